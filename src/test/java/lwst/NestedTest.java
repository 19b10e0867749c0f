/*
 * Tests worksheets held inside cells of other worksheets, and rows carried between sheets through
 * text and object clip files. Each test works in its own temporary folder: nestedFile types and
 * saves a one-row sheet there, which tests then place into a parent cell by a simulated drop, by
 * Set or SetCell, or through an import. drop replays a drag-enter and a drop on the table's
 * DropTarget on the event thread, fed by Transferables built from files or written inline. GUI
 * steps go through Sheet.run, which waits for its task and then for one more empty task on the
 * event queue, so the asserts read settled state.
 */
package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Common.ioFile;

public class NestedTest
{
	/**
	 * A fresh folder per test, removed afterwards, so files such as Nested.lws and Dst.lws never
	 * carry over from one test to the next.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	// a sheet file whose first row costs 10, saved by Esc
	String nestedFile() throws Exception
	{
		Sheet n = new Sheet(new File(folder.getRoot(), "Nested.lws").getPath());
		// "Brick" goes in column 1, 2 in column 2 and 10 in column 5; Enter after each value
		// commits the edit before the next cell is selected.
		n.select(0, 1);
		n.type("Brick");
		n.edit(KeyEvent.VK_ENTER, 0);
		n.select(0, 2);
		n.type("2");
		n.edit(KeyEvent.VK_ENTER, 0);
		n.select(0, 5);
		n.type("10");
		n.edit(KeyEvent.VK_ENTER, 0);
		n.key(KeyEvent.VK_ESCAPE, 0);
		// Callers read the saved sheet from this path, so nestedFile must run before any sheet
		// embeds or imports it.
		return n.file;
	}

	// drops a transferable on a grid cell as Swing's drop handler does: through the table's DropTarget
	static void drop(final JTable table, final int row, final int viewCol, final Transferable t) throws Exception
	{
		Sheet.run(new Runnable()
		{
			public void run()
			{
				// The point is the cell's top-left corner moved 2 pixels in, so it falls inside
				// the cell; viewCol is a view index, so after a column move the cell reached may
				// hold a different model column.
				Point p = table.getCellRect(row, viewCol, false).getLocation();
				p.translate(2, 2);
				// The drag enters before it drops, in the order a real drag delivers them; both
				// events answer their data and flavor queries from t directly, and their accept,
				// reject and complete calls do nothing, so no live drag session is needed.
				table.getDropTarget().dragEnter(new DropTargetDragEvent(table.getDropTarget().getDropTargetContext(), p,
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE)
				{
					public Transferable getTransferable() { return t; }
					public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
					public boolean isDataFlavorSupported(DataFlavor df) { return t.isDataFlavorSupported(df); }
					public void acceptDrag(int action) {}
					public void rejectDrag() {}
				});
				table.getDropTarget().drop(new DropTargetDropEvent(table.getDropTarget().getDropTargetContext(), p,
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE)
				{
					public Transferable getTransferable() { return t; }
					public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
					public boolean isDataFlavorSupported(DataFlavor df) { return t.isDataFlavorSupported(df); }
					public void acceptDrop(int action) {}
					public void rejectDrop() {}
					public void dropComplete(boolean success) {}
				});
			}
		});
	}

	static Transferable files(final File f)
	{
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { new DataFlavor(DataFlavor.javaFileListFlavor.getMimeType(), null) }; } // equal, not the same object: as another process offers it
			// Compared with equals, not identity, so the offered flavor matches the library
			// constant.
			public boolean isDataFlavorSupported(DataFlavor df) { return df.equals(DataFlavor.javaFileListFlavor); }
			// The file-list flavor carries a List of File, here holding the single file.
			public Object getTransferData(DataFlavor df) { return Arrays.asList(f); }
		};
	}

	@Test(timeout = 60000)
	public void desktopDropMakesNestedSheetPreviewedEditedAndParentReached() throws Exception
	{
		String nested = nestedFile();
		final Sheet s = new Sheet(folder.getRoot());
		Sheet.run(new Runnable() { public void run() { s.lt.table.moveColumn(4, 1); } }); // RATE shown second
		// moveColumn(4, 1) put model column 4 at view index 1, so this drop lands in model column
		// 4, which the next asserts read.
		drop(s.lt.table, 0, 1, files(new File(nested)));
		assertTrue(s.lt.td.IsWUS(0, 4));
		// The nested sheet's 10, from its column 5, becomes this cell's value.
		assertEquals(10.0, s.lt.td.CellValue(0, 4), 0);
		// View column 5 is still model column 5: the move shifted model columns 1 to 3 to view 2
		// to 4 and left the rest in place.
		drop(s.lt.table, 0, 5, files(new File(nested)));
		assertEquals(10.0, s.lt.td.btd.columnTotals[5], 0); // a drop into COST reaches its total

		s.key(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK); // WUS preview on
		assertTrue(s.lt.autoShowWUS);
		// The preview is checked after the selection moves from one cell to another in row 0,
		// where the nested sheets sit.
		s.select(0, 0);
		s.select(0, 1);
		assertNotNull(s.lt.previewWindow);
		// The preview's table is shown as the bottom component of the window's table split pane.
		assertSame(s.lt.previewWindow.ltable, s.window.tableSplitPane.getBottomComponent());
		// Row 0 of the preview is the nested file's first row.
		assertEquals("Brick", s.lt.previewWindow.ltable.td.GetString(0, 1));
		s.key(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK); // off again: torn down
		assertEquals(null, s.window.tableSplitPane.getBottomComponent());

		final LWindow[] lw = new LWindow[2];
		// Both calls run in one event-thread task on the same cell.
		Sheet.run(new Runnable() { public void run() { lw[0] = s.lt.EditWUS(0, 4); lw[1] = s.lt.EditWUS(0, 4); } });
		assertNotNull(lw[0]);
		assertSame(lw[0], lw[1]); // found again, not opened twice
		assertTrue(lw[0].isShowing());
		assertEquals("Brick", lw[0].ltable.td.GetString(0, 1));
		// The parent is iconified first, so a return to NORMAL can only come from the Ctrl+Up
		// pressed in the nested window.
		Sheet.run(new Runnable() { public void run() { s.window.setExtendedState(javax.swing.JFrame.ICONIFIED); } });
		Sheet.key(lw[0].ltable.table, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals(javax.swing.JFrame.NORMAL, s.window.getExtendedState()); // Ctrl+Up brought the parent window to the front
		// A second sheet embeds the same nested file while the first sheet's window for that file
		// is still open.
		final Sheet b = new Sheet(new File(folder.getRoot(), "B.lws").getPath());
		Sheet.run(new Runnable() { public void run() { b.lt.td.Set(0, 4, new TableData(b.lt.td, nested)); lw[1] = b.lt.EditWUS(0, 4); } });
		assertSame(b.lt, lw[1].ltable.parentTable); // its own nested window, not the first sheet's
	}

	@Test(timeout = 60000)
	public void fileTreeLeafDroppedIntoCell() throws Exception
	{
		// Nested.lws is written in the root folder, which the tree lists; the parent sheet is kept
		// in a subfolder of it.
		nestedFile();
		final Sheet s = new Sheet(new File(folder.newFolder("parent"), "Parent.lws").getPath());
		final FileTree ft = new FileTree();
		final Transferable[] t = new Transferable[1];
		Sheet.run(new Runnable()
		{
			public void run()
			{
				JTree tree = ft.GetTree(folder.getRoot().getPath(), true, "Nested", false);
				// The first leaf under the tree's root is selected, and the tree's own handler
				// turns that selection into the Transferable dropped below.
				DefaultMutableTreeNode leaf = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
				tree.setSelectionPath(new TreePath(leaf.getPath()));
				t[0] = ((JTreeTransferHandler) tree.getTransferHandler()).createTransferable(tree);
			}
		});
		// No column was moved here, so view column 5 is model column 5.
		drop(s.lt.table, 0, 5, t[0]);
		assertTrue(s.lt.td.IsWUS(0, 5));
		// The cell now holds a TableData read from the file, whose first row is the nested
		// sheet's.
		assertEquals("Brick", ((TableData) s.lt.td.Cell(0, 5)).GetString(0, 1));
		assertEquals(10.0, s.lt.td.btd.columnTotals[5], 0); // COST counts the nested sheet once
	}

	// a sheet with an existing row, loaded from the sample parm file copied next to the Rate parm file nested sheets use
	TableData sheet(String name) throws Exception
	{
		File parms = new File(folder.getRoot(), "Estimate.SectionParms");
		// Files.copy throws when the target exists, so the parm files are copied only on the first
		// call in a test and later calls reuse them.
		if (!parms.exists())
		{
			Files.copy(new File(Sheet.PARMS).toPath(), parms.toPath());
			// The Rate parm file is a copy of the same sample.
			Files.copy(parms.toPath(), new File(folder.getRoot(), "Estimate.RateParms").toPath());
		}
		// No parent table: the sheet is top level, loaded with its own data file and the copied
		// parm file.
		return new TableData(null, new File(folder.getRoot(), name).getPath(), parms.getPath());
	}

	TableData withNested() throws Exception
	{
		// Row 0 of the result gets "Walls" in column 1, TRUE in column 6 and, in column 4, the
		// nested sheet with src as its parent.
		TableData src = sheet("Src.lws");
		src.SetCell("Walls", 0, 1);
		src.SetCell(Boolean.TRUE, 0, 6);
		src.SetCell(new TableData(src, nestedFile()), 0, 4);
		return src;
	}

	@Test(timeout = 60000)
	public void textClipFileRoundTripsNestedSheetAndBooleans() throws Exception
	{
		TableData src = withNested();
		String clip = new File(folder.getRoot(), "clip.txt").getPath();
		assertTrue(src.ExportClipFile(0, 6, 0, 0, clip, true));
		List<String> lines = Files.readAllLines(new File(clip).toPath());
		// Seven quoted fields, one per column 0 to 6, each followed by a comma; column 4's nested
		// sheet is written as a marker field in place of a value, its rows following on later
		// lines, and the boolean is written as "true".
		assertEquals("\"\",\"Walls\",\"\",\"\",\"`\",\"\",\"true\",", lines.get(0));
		assertEquals(7, lines.get(2).split(",").length); // the nested row: its seven columns, no more

		TableData dst = sheet("Dst.lws");
		assertEquals(new File(folder.getRoot(), "Dst.lws").getPath(), dst.dataFilename); // not the defaults file
		dst.SetCell("Old", 0, 1);
		dst.ds.currentRow = 1; // a cursor saved elsewhere: the import starts at its start row
		// With false, unlike the dialog test below, the wizard reads the file without showing the
		// Field Alignment dialog.
		ImportWizard iw = new ImportWizard(clip, "", dst, false);
		assertTrue(dst.ImportClipFile(0, -1, 0, 6, iw));
		assertEquals("Walls", dst.GetString(0, 1));
		assertEquals("Brick", ((TableData) dst.Cell(0, 4)).GetString(0, 1));
		assertEquals("Old", dst.GetString(1, 1)); // inserted before, not overwritten
		assertEquals(Boolean.TRUE, dst.Cell(0, 6));
	}

	@Test(timeout = 60000)
	public void objectClipFileRoundTripsWithoutExtraLine() throws Exception
	{
		TableData src = withNested();
		src.tableData.add(src.NewLine());
		// A second row, so the export covers rows 0 and 1.
		src.SetCell("Roof", 1, 1);
		String clip = new File(folder.getRoot(), "clip.obj").getPath();
		assertTrue(src.ExportObjectClipFile(0, 6, 0, 1, clip));
		TableData dst = sheet("Dst.lws");
		dst.ds.currentRow = 1;
		ImportWizard iw = new ImportWizard(clip, "", dst, false);
		// One record per exported row, two here, with no extra record after them.
		assertEquals(2, iw.dataVector.size());
		assertTrue(dst.ImportClipFile(0, -1, 0, 6, iw));
		assertEquals("Walls", dst.GetString(0, 1));
		assertEquals("Roof", dst.GetString(1, 1));
		assertEquals("Brick", ((TableData) dst.Cell(0, 4)).GetString(0, 1));
	}

	@Test(timeout = 60000)
	public void textSpecFileAndKeyedUpdate() throws Exception
	{
		File clip = new File(folder.getRoot(), "clip.csv");
		// Two records whose second fields, "Walls" and "Roof", are compared against column 1.
		Files.write(clip.toPath(), Arrays.asList("\"A1\",\"Walls\",\"7\"", "\"A2\",\"Roof\",\"3\""));
		StringBuilder spec = new StringBuilder("3\n");
		// The spec is "3" and then three lines for each column from 1 up to maxcols - 1: for
		// columns 1 and 2 their own number twice, else -1 twice, then the criterion, "<=>" only
		// for column 1. For ct = 1 this writes "1", "1", "<=>"; for ct = 3 it writes "-1", "-1"
		// and an empty line.
		for (int ct = 1; ct < Common.Constants.maxcols; ct++)
			spec.append(ct < 3 ? ct : -1).append('\n').append(ct < 3 ? ct : -1).append('\n').append(ct == 1 ? "<=>" : "").append('\n');
		File specFile = new File(folder.getRoot(), "clip.spec");
		Files.write(specFile.toPath(), spec.toString().getBytes());
		TableData dst = sheet("Dst.lws");
		dst.SetCell("Walls", 0, 1);
		dst.SetCell("1", 0, 2);
		// A blank row 1 after the keyed row, so the record with no match is expected after it, at
		// row 2.
		dst.tableData.add(dst.NewLine());
		ImportWizard iw = new ImportWizard(clip.getPath(), specFile.getPath(), dst, false);
		// Reading a spec with a criterion on column 1 sets criteriaFlag.
		assertTrue(iw.criteriaFlag);
		// Record A1 matches row 0 on "Walls", so its third field, 7, replaces the "1" in column 2;
		// A2's "Roof" matches no row.
		assertTrue(dst.ImportClipFile(0, -1, 0, 6, iw));
		assertEquals("Walls", dst.GetString(0, 1));
		assertEquals("7", dst.GetString(0, 2)); // the keyed row updated
		assertEquals("Roof", dst.GetString(2, 1)); // the unmatched record added
	}

	@Test(timeout = 60000)
	public void fieldAlignmentDialogImports() throws Exception
	{
		File clip = new File(folder.getRoot(), "clip.csv");
		Files.write(clip.toPath(), Arrays.asList("\"A1\",\"Walls\""));
		final Sheet s = new Sheet(folder.getRoot());
		// The wizard, built on the event thread with true, shows the dialog before its constructor
		// returns, and Sheet.run waits for that; this thread polls every 100 ms for a showing
		// Field Alignment dialog and clicks its Import button.
		Thread answer = new Thread()
		{
			public void run()
			{
				while (true)
				{
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("Field Alignment"))
						{
							// Only the content pane's direct children are searched for the button.
							for (java.awt.Component c : ((JDialog) w).getContentPane().getComponents())
								if (c instanceof AbstractButton && "Import".equals(((AbstractButton) c).getText()))
									((AbstractButton) c).doClick();
							// Ends after the first matching dialog, whether or not an Import
							// button was found there.
							return;
						}
					// An interrupt ends the polling too.
					try { Thread.sleep(100); } catch (InterruptedException e) { return; }
				}
			}
		};
		answer.start();
		final ImportWizard[] iw = new ImportWizard[1];
		Sheet.run(new Runnable() { public void run() { iw[0] = new ImportWizard(clip.getPath(), "", s.lt.td, true); } });
		// 1 is the result the wizard holds once Import was clicked.
		assertEquals(1, iw[0].result);
		assertTrue(s.lt.td.ImportClipFile(0, -1, 0, 6, iw[0]));
		assertEquals("Walls", s.cell(0, 1));
		s.close();
	}

	@Test(timeout = 60000)
	public void disposingNestedSheetKeepsItsMaster() throws Exception
	{
		String file = nestedFile();
		// master is a top-level sheet on the nested file itself, then holds a second TableData on
		// that same file as its child in column 4.
		TableData master = new TableData(null, file);
		master.SetCell(new TableData(master, file), 0, 4);
		((TableData) master.Cell(0, 4)).dispose();
		assertNotNull(master.tableData);
		assertEquals("Brick", master.GetString(0, 1));
	}

	@Test(timeout = 60000)
	public void nestedSheetReachesTheParentTotalAndMakesTheSheetNotBlank() throws Exception
	{
		final String nested = nestedFile();
		final Sheet s = new Sheet(new File(folder.getRoot(), "Parent.lws").getPath());
		// A new parent sheet starts blank; a nested sheet alone in column 5 is enough to make it
		// not blank.
		assertTrue(s.lt.IsWorksheetBlank());
		final LWindow[] lw = new LWindow[1];
		Sheet.run(new Runnable() { public void run() { s.lt.td.Set(0, 5, new TableData(s.lt.td, nested)); lw[0] = s.lt.EditWUS(0, 5); } });
		assertFalse(s.lt.IsWorksheetBlank());
		// The total before the change, to compare against below.
		final double total = s.lt.td.btd.columnTotals[5];
		// Adjusting the nested window's value column by 3 must carry on to the parent: a column 5
		// total of 10 becomes 13.
		Sheet.run(new Runnable() { public void run() { lw[0].ltable.AdjustColumnTotal(3.0, lw[0].ltable.td.ValueColumn()); } });
		// The 1e-9 tolerance absorbs floating-point rounding in the sum.
		assertEquals(total + 3.0, s.lt.td.btd.columnTotals[5], 1e-9);
		s.close();
	}

	@Test(timeout = 60000)
	public void objectClipFileFromALiveSheetWithNotesStillImports() throws Exception
	{
		final Sheet s = new Sheet(new File(folder.getRoot(), "Live.lws").getPath());
		final TableData nested = new TableData(s.lt.td, nestedFile());
		// A note tree, "Check" with child "Levels", attached to the nested sheet, which the object
		// clip file must carry with it.
		Note note = new Note("Check");
		note.add(new Note("Levels"));
		nested.notesData = note;
		Sheet.run(new Runnable() { public void run() { s.lt.td.Set(0, 4, nested); } });
		s.lt.td.SetCell("Walls", 0, 1);
		s.lt.td.SetCell(Boolean.TRUE, 0, 6);
		String clip = new File(folder.getRoot(), "live.obj").getPath();
		assertTrue(s.lt.td.ExportObjectClipFile(0, 6, 0, 0, clip));
		TableData dst = sheet("Dst.lws");
		ImportWizard iw = new ImportWizard(clip, "", dst, false);
		// One exported row gives one record.
		assertEquals(1, iw.dataVector.size());
		assertTrue(dst.ImportClipFile(0, -1, 0, 6, iw));
		assertEquals("Walls", dst.GetString(0, 1));
		assertEquals(Boolean.TRUE, dst.Cell(0, 6));
		TableData got = (TableData) dst.Cell(0, 4);
		assertEquals("Brick", got.GetString(0, 1));
		assertEquals("Levels", ((Note) got.notesData.getFirstChild()).title);
		s.close();
	}

	// a text spec file: fields 1 and 2 go to columns 1 and 2, with a criterion on field 1
	ImportWizard criterionOnField1(String criterion, String record) throws Exception
	{
		// Files.write replaces eq.csv and sheet() copies the parms only once, so the helper can
		// run several times in one test.
		File clip = new File(folder.getRoot(), "eq.csv");
		Files.write(clip.toPath(), Arrays.asList(record));
		StringBuilder spec = new StringBuilder("3\n");
		for (int ct = 1; ct < Common.Constants.maxcols; ct++)
			spec.append(ct < 3 ? ct : -1).append('\n').append(ct < 3 ? ct : -1).append('\n').append(ct == 1 ? criterion : "").append('\n');
		File specFile = new File(folder.getRoot(), "eq.spec");
		Files.write(specFile.toPath(), spec.toString().getBytes());
		TableData dst = sheet("Eq.lws");
		// Row 0 holds "Walls" and "1" before each import.
		dst.SetCell("Walls", 0, 1);
		dst.SetCell("1", 0, 2);
		ImportWizard iw = new ImportWizard(clip.getPath(), specFile.getPath(), dst, false);
		assertTrue(dst.ImportClipFile(0, -1, 0, 6, iw));
		// Callers read the imported sheet through the wizard's td.
		return iw;
	}

	@Test(timeout = 60000)
	public void criteriaAndKeysReadTheirOwnField() throws Exception
	{
		assertEquals("7", criterionOnField1("=", "\"A1\",\"Walls\",\"7\"").td.GetString(0, 2)); // DESCRIPTION equal: the record imports
		assertEquals("7", criterionOnField1("=", "\"A1\",\"\",\"7\"").td.GetString(0, 2)); // an empty field 1 leaves field 2 unchecked
		assertEquals("A1", criterionOnField1("<=>", "\"A1\",\"Walls\"").td.GetString(0, 0)); // a key in the last field finds its row
	}

	@Test(timeout = 60000)
	public void treeHandlerDropOfANodeSetsTheCellAndPastesNothing() throws Exception
	{
		final String nested = nestedFile();
		final Sheet s = new Sheet(new File(folder.newFolder("tree"), "Tree.lws").getPath());
		// "Walls" is typed into (0,1) and copied with Ctrl+C, then (1,1) selected: a paste there
		// would show "Walls", which the last assert rules out.
		s.select(0, 1);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(0, 1);
		s.key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		s.select(1, 1);
		// The table gets a tree transfer handler tied to this sheet's LTable in place of its own.
		final JTreeTransferHandler h = new JTreeTransferHandler(null, "");
		h.ltable = s.lt;
		Sheet.run(new Runnable() { public void run() { s.lt.table.setTransferHandler(h); } });
		drop(s.lt.table, 1, 5, new Transferable()
		{
			// Offers the tree and vector flavors, and hands back a Vector with the nested file's
			// path whichever flavor is asked.
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { Common.Constants.jtreeFlavor, Common.Constants.vectorFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor df) { return Arrays.asList(getTransferDataFlavors()).contains(df); }
			public Object getTransferData(DataFlavor df) { return new java.util.Vector(Arrays.asList(nested)); }
		});
		assertTrue(s.lt.td.IsWUS(1, 5));
		assertEquals("", s.cell(1, 1));
		s.close();
	}
}
