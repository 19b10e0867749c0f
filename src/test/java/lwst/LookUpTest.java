/*
 * Tests lookup files: a sheet's selected rows are saved as a .lookup file, opened in another
 * sheet's lookup panel, filtered, sorted, closed and shown again when that sheet is reopened, and
 * lookup rows are brought into a sheet by double-click, Enter, drag and the modal pick dialog.
 * Modal dialogs are answered through answer, which starts a thread that polls for a showing dialog
 * holding a component of a given class and runs an action on it through Sheet.run. answer must be
 * called before the call that opens the dialog, because that call blocks until the dialog closes.
 * sheetAndLookUp sets s and lookup for the other helpers, so it runs first in every test that uses
 * them.
 */
package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import Common.Utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LookUpTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * BQREF, DESCRIPTION and QTY for rows 1 to 3, in an order that is not sorted on either text
	 * column.
	 */
	static final String[][] ROWS = { { "A2", "Block wall", "20" }, { "B1", "Concrete slab", "5" }, { "A1", "Brick wall", "10" } };

	// a sheet with a title row and the ROWS typed in, and a .lookup file written from them by LookUp.Save
	Sheet s;
	String lookup;

	void sheetAndLookUp() throws Exception
	{
		s = new Sheet(folder.getRoot());
		s.select(0, 1);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		for (int r = 0; r < ROWS.length; r++)
		{
			s.select(r + 1, 0);
			for (int c = 0; c < ROWS[r].length; c++)
			{
				s.type(ROWS[r][c]);
				// Tab moves to the next cell of the row and Enter ends the row, so each row starts
				// again at column 0.
				s.edit(c < ROWS[r].length - 1 ? KeyEvent.VK_TAB : KeyEvent.VK_ENTER, 0);
			}
		}
		// lookup keeps the .lookup extension, while the chooser below is given the name without
		// it, so Save must add the extension itself.
		lookup = new File(folder.getRoot(), "Walls.lookup").getPath();
		Sheet.run(() -> {
			// Rows 1 to 3 over every column are selected, so the title row 0 is left out of the
			// lookup.
			s.lt.table.setRowSelectionInterval(1, ROWS.length);
			s.lt.table.setColumnSelectionInterval(0, s.lt.table.getColumnCount() - 1);
		});
		// The chooser answer is queued before Save opens the dialog, because Save blocks until the
		// dialog is answered.
		answer(JFileChooser.class, c -> { ((JFileChooser) c).setSelectedFile(new File(lookup.replace(".lookup", ""))); ((JFileChooser) c).approveSelection(); });
		Sheet.run(() -> assertTrue(new LookUp(s.lt).Save(s.lt)));
	}

	// a second sheet, untouched, with the lookup chosen in its LookUp panel through Select LookUp
	Sheet other() throws Exception
	{
		Sheet b = new Sheet(new File(folder.getRoot(), "B.lws").getPath());
		// Here the chooser gets the full .lookup path, as the existing file to open.
		answer(JFileChooser.class, c -> { ((JFileChooser) c).setSelectedFile(new File(lookup)); ((JFileChooser) c).approveSelection(); });
		Sheet.run(() -> b.lt.luListPanel.selectLookUp.doClick());
		return b;
	}

	// answers the next modal dialog holding a component of class type, from another thread
	static void answer(final Class<?> type, final Consumer<Component> act)
	{
		new Thread(() -> {
			// Up to 200 polls 50 ms apart, about 10 seconds. Each thread answers one dialog and
			// then ends.
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
				{
					Component c = w instanceof Dialog && w.isShowing() ? find(w, type) : null;
					if (c != null)
					{
						// The action runs on the event thread; a failure there ends this polling
						// thread with the exception.
						try { Sheet.run(() -> act.accept(c)); } catch (Exception e) { throw new RuntimeException(e); }
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	static Component find(Container p, Class<?> type)
	{
		for (Component c : p.getComponents())
		{
			if (type.isInstance(c)) return c;
			// Depth-first: the first component of the class in component order is returned, and
			// null if there is none.
			Component f = c instanceof Container ? find((Container) c, type) : null;
			if (f != null) return f;
		}
		return null;
	}

	static void mouse(Component c, int id, int x, int clicks) throws Exception
	{
		// A left-button event at x and y = 5 with the given click count, dispatched on the event
		// thread.
		Sheet.run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, 5, clicks, false, MouseEvent.BUTTON1)));
	}

	@Test(timeout = 30000)
	public void panelListsTheLookUpFiltersSortsAndCloses() throws Exception
	{
		sheetAndLookUp();
		Sheet b = other();
		LookUpListPanel p = b.lt.luListPanel;
		SelectionTable st = p.selectionTable;
		assertEquals(lookup, b.lt.lookUpSettings.filename);
		assertSame(st.table, p.jsp.getViewport().getView());
		assertEquals(3, st.table.getRowCount());
		// typing in the search field filters the selected column
		b.select(0, 0);
		Sheet.run(() -> st.table.changeSelection(0, 1, false, false));
		// The field's text is set directly, and the key event that follows is what applies the
		// filter: "wal" keeps Block wall and Brick wall.
		Sheet.run(() -> p.search.setText("wal"));
		Sheet.key(p.search, KeyEvent.VK_L, 0, 'l');
		assertEquals(2, st.table.getRowCount());
		Sheet.run(() -> p.search.setText(""));
		Sheet.key(p.search, KeyEvent.VK_BACK_SPACE, 0, KeyEvent.CHAR_UNDEFINED);
		assertEquals(3, st.table.getRowCount());
		// a click on a heading sorts on that column (descending first)
		mouse(st.table.getTableHeader(), MouseEvent.MOUSE_PRESSED, st.table.getCellRect(0, 1, true).x + 5, 1);
		// A press on the DESCRIPTION heading sorts that column descending: Concrete slab comes
		// first and Block wall last.
		assertEquals("Concrete slab", st.table.getValueAt(0, 1));
		assertEquals("Block wall", st.table.getValueAt(2, 1));
		// the close icon clears it
		Sheet.run(() -> p.luClose.doClick());
		assertNull(p.selectionTable);
		assertNull(p.jsp.getViewport().getView());
		assertEquals("", b.lt.lookUpSettings.filename);
		b.close();
		s.close();
	}

	@Test(timeout = 30000)
	public void doubleClickEnterAndDragPutLookUpRowsIntoTheSheetWithUndo() throws Exception
	{
		sheetAndLookUp();
		Sheet b = other();
		SelectionTable st = b.lt.luListPanel.selectionTable;
		b.select(0, 1);
		// double-click on a lookup row inserts it at the sheet's row
		Sheet.run(() -> st.table.changeSelection(1, 1, false, false));
		// The lookup rows are still in file order, so row 1 is B1, Concrete slab, 5. It goes into
		// the sheet's row 0, and the sheet selection moves to row 1.
		mouse(st.table, MouseEvent.MOUSE_CLICKED, 5, 2);
		assertEquals("B1", b.cell(0, 0));
		assertEquals("Concrete slab", b.cell(0, 1));
		assertEquals(5.0, b.lt.td.GetValue(0, 2), 0);
		assertEquals(1, b.lt.table.getSelectedRow());
		// Enter on a lookup row inserts it below; Ctrl+Z takes it out again
		Sheet.run(() -> st.table.changeSelection(2, 0, false, false));
		// Enter puts Brick wall in at row 1 and leaves row 2 empty, and Ctrl+Z takes it out again.
		Sheet.key(st.table, KeyEvent.VK_ENTER, 0, '\n');
		assertEquals("Brick wall", b.cell(1, 1));
		assertEquals("", b.cell(2, 1));
		b.key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals("Concrete slab", b.cell(0, 1));
		assertEquals("", b.cell(1, 1));
		// a lookup row's DESCRIPTION and QTY dragged onto BQREF are inserted where dropped, under their headings
		Sheet.run(() -> { st.table.setRowSelectionInterval(0, 0); st.table.setColumnSelectionInterval(1, 2); });
		Transferable t = ((SelectionTableTransferHandler) st.table.getTransferHandler()).createTransferable(st.table);
		TableTransferHandler th = b.lt.transferHandler;
		assertTrue(th.canImport(b.lt.table, t.getTransferDataFlavors()));
		th.destRow = 0;
		th.destCol = 0;
		Sheet.run(() -> assertTrue(th.importData(b.lt.table, t)));
		assertEquals("", b.cell(0, 0));
		assertEquals("Block wall", b.cell(0, 1));
		assertEquals(20.0, b.lt.td.GetValue(0, 2), 0);
		assertEquals("Concrete slab", b.cell(1, 1));
		b.close();
		s.close();
	}

	@Test(timeout = 30000)
	public void chosenLookUpIsShownAgainWhenTheSheetIsReopened() throws Exception
	{
		sheetAndLookUp();
		Sheet b = other();
		// Escape closes the sheet, and reopening its file must bring back the chosen lookup.
		b.key(KeyEvent.VK_ESCAPE, 0);
		Sheet again = new Sheet(b.file);
		assertEquals(lookup, again.lt.lookUpSettings.filename);
		SelectionTable st = again.lt.luListPanel.selectionTable;
		assertNotNull(st);
		assertSame(st.table, again.lt.luListPanel.jsp.getViewport().getView());
		assertEquals("Brick wall", st.table.getValueAt(2, 1));
		// The lookup table's description column takes its width from the source sheet's column 1.
		assertEquals(s.lt.td.cp.lcolumn[1].cwidth, st.table.getColumnModel().getColumn(1).getPreferredWidth());
		assertSame(again.lt, st.wst);
		again.close();
		s.close();
	}

	@Test(timeout = 30000)
	public void saveWritesTheSelectionAndSelectFromFilePicksAFilteredRow() throws Exception
	{
		sheetAndLookUp();
		LookUp lu = new LookUp(s.lt);
		assertTrue(lu.LoadData(lookup));
		assertEquals("DESCRIPTION", lu.head.get(1));
		// LoadData reads back the headings, 7 column widths and the 3 rows in their saved order.
		assertEquals(7, lu.widths.size());
		assertEquals(3, lu.loadedData.size());
		assertEquals("Concrete slab", ((Vector) lu.loadedData.get(1)).get(1));
		// the pick dialog waits for the user: type B to keep the BQREF B rows, select two cells, press Select
		answer(JTable.class, c -> {
			JTable table = (JTable) c;
			SelectionTable st = (SelectionTable) table.getModel();
			// act is already run through Sheet.run, so the steps are passed to a fresh thread, and
			// each goes back through Sheet.run or Sheet.key.
			new Thread(() -> {
				try
				{
					Sheet.run(() -> table.changeSelection(0, 0, false, false));
					// Typing b with column 0 selected keeps only the BQREF B rows, so row 0
					// becomes B1.
					Sheet.key(table, KeyEvent.VK_B, 0, 'b');
					Sheet.run(() -> { table.setRowSelectionInterval(0, 0); table.setColumnSelectionInterval(0, 1); });
					Sheet.run(() -> st.select.doClick());
				}
				catch (Exception e) { throw new RuntimeException(e); }
			}).start();
		});
		Object[] picked = new Object[1];
		Sheet.run(() -> picked[0] = new LookUp(s.lt).SelectFromFile(lookup));
		Vector v = (Vector) picked[0];
		// The pick returns the heading row first, followed by the picked row trimmed to the two
		// selected columns.
		assertEquals(2, v.size());
		assertEquals("DESCRIPTION", ((Vector) v.get(0)).get(1));
		assertEquals("B1", ((Vector) v.get(1)).get(0));
		assertEquals("Concrete slab", ((Vector) v.get(1)).get(1));
		// Enter at once picks the first cell, not the one below it
		answer(JTable.class, c -> new Thread(() -> {
			try { Sheet.key(c, KeyEvent.VK_ENTER, 0, '\n'); }
			catch (Exception e) { throw new RuntimeException(e); }
		}).start());
		Sheet.run(() -> picked[0] = new LookUp(s.lt).SelectFromFile(lookup));
		// Enter straight away picks the first row in file order, A2.
		assertEquals("A2", ((Vector) ((Vector) picked[0]).get(1)).get(0));
		// Cancel picks nothing
		answer(JTable.class, c -> new Thread(() -> {
			try { Sheet.run(() -> ((SelectionTable) ((JTable) c).getModel()).cancel.doClick()); }
			catch (Exception e) { throw new RuntimeException(e); }
		}).start());
		Sheet.run(() -> picked[0] = new LookUp(s.lt).SelectFromFile(lookup));
		assertEquals(null, picked[0]);
		s.close();
	}

	@Test
	public void fileFilterKeepsLookUpFilesAndFoldersAndCloneKeepsLookUpSettings() throws Exception
	{
		File dir = folder.getRoot();
		folder.newFolder("sub");
		// The filter works without a sheet: it accepts .lookup files and folders and refuses other
		// files.
		LookUp.LookUpFileFilter f = new LookUp(null).filter;
		assertTrue(f.accept(dir, "Walls.lookup"));
		assertTrue(f.accept(dir, "sub"));
		assertFalse(f.accept(dir, "Walls.txt"));
		// a sheet's lookup settings without a view position survive TableData.Clone (as for undo snapshots)
		Sheet b = new Sheet(folder.getRoot());
		b.lt.td.lus.filename = "Walls.lookup";
		// Clone keeps the lookup settings of the copy, including the filename.
		assertEquals("Walls.lookup", b.lt.td.Clone().lus.filename);
		b.close();
	}

	@Test(timeout = 30000)
	public void selectionTableWithNoRowsOrNoMatchStaysUsable() throws Exception
	{
		// Queued in case building the tables shows an error; it is answered with OK.
		answer(JOptionPane.class, c -> ((JOptionPane) c).setValue(JOptionPane.OK_OPTION)); // an error, if one is shown
		SelectionTable[] st = new SelectionTable[2];
		// A table with no rows must still build its scroll pane and Select button.
		Sheet.run(() -> st[0] = new SelectionTable(new Vector(), Utilities.VectorList("Code,Value"), true, true, null));
		assertNotNull(st[0].scrollPane);
		assertNotNull(st[0].select);
		// a search that matches no row leaves an empty list
		Sheet.run(() -> st[1] = new SelectionTable(DialogsTest.rows("A1", "Brick"), Utilities.VectorList("Code,Value"), true, false, null));
		Sheet.run(() -> st[1].dlg.setVisible(true));
		// The key goes straight to the table's key listeners: z enters the search field as Z, and
		// no row matches it.
		Sheet.run(() -> { for (KeyListener k : st[1].table.getKeyListeners()) k.keyPressed(new KeyEvent(st[1].table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Z, 'z')); });
		assertEquals(0, st[1].table.getRowCount());
		assertEquals("Z", st[1].search.getText());
		Sheet.run(() -> st[1].dlg.dispose());
	}

	@Test(timeout = 30000)
	public void plainTableCellsDraggedIntoTheSheetArePlacedByHeading() throws Exception
	{
		Sheet b = new Sheet(folder.getRoot());
		JTable plain = new JTable(new javax.swing.table.DefaultTableModel(new Object[][] { { "Block wall", "20" } }, new Object[] { "DESCRIPTION", "QTY" }));
		plain.changeSelection(0, 0, false, false);
		// The second call extends the selection, so both cells of the single row are dragged.
		plain.changeSelection(0, 1, false, true);
		Transferable t = new SelectionTableTransferHandler(plain).createTransferable(plain);
		// The plain table's transfer must offer the vectorized flavor that the sheet's drop
		// handler reads.
		assertNotNull(t.getTransferData(Common.Constants.vectorizedFlavor));
		TableTransferHandler th = b.lt.transferHandler;
		th.destRow = 0;
		th.destCol = 0;
		Sheet.run(() -> assertTrue(th.importData(b.lt.table, t)));
		assertEquals("Block wall", b.cell(0, 1));
		// The cells are placed by heading: DESCRIPTION into column 1 and QTY into column 2 as the
		// number 20.
		assertEquals(20.0, b.lt.td.GetValue(0, 2), 0);
		b.close();
	}
}
