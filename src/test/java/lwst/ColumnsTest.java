/*
 * Drives the worksheet's column commands by key presses on an open Sheet, then checks the shown
 * headings, the LColumn entries and what a reopened file holds. Each test selects a cell to pick
 * the column, then sends Ctrl+Alt with a letter. Where the command asks for text, answer is
 * started first so that another thread can fill in and close the option pane. Several tests move
 * or resize columns before hiding, showing, renaming or deleting one, to check that those layout
 * changes are kept.
 */
package lwst;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColumnsTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	static final int CA = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;

	// answers the next dialogs in turn from another thread: an input dialog gets the text, then each is closed with OK
	static void answer(final String... texts)
	{
		// The answers come from a separate thread because the command's modal dialog holds the
		// caller until it is closed; the loop polls every 50 ms for up to 200 rounds, about ten
		// seconds.
		new Thread()
		{
			public void run()
			{
				Window last = null;
				for (int n = 0, t = 0; n < 200 && t < texts.length; n++)
				{
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && w != last && find(w, JOptionPane.class) != null)
						{
							final Window dlg = last = w;
							final String text = texts[t++];
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									JTextField f = (JTextField) find(dlg, JTextField.class);
									if (f != null) f.setText(text);
									for (Component b : all(dlg))
										if (b instanceof JButton && "OK".equals(((JButton) b).getText())) ((JButton) b).doClick();
								}
							});
							// Only one dialog is handled per round, so a message raised by an
							// answer is found and answered on a later round.
							break;
						}
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			}
		}.start();
	}

	static java.util.List<Component> all(Container c)
	{
		java.util.List<Component> l = new java.util.ArrayList<Component>();
		for (Component k : c.getComponents())
		{
			l.add(k);
			if (k instanceof Container) l.addAll(all((Container) k));
		}
		return l;
	}

	static Component find(Container c, Class<?> type)
	{
		for (Component k : all(c))
			if (type.isInstance(k)) return k;
		return null;
	}

	static String headings(Sheet s)
	{
		StringBuilder b = new StringBuilder();
		// Names come from the JTable in view order, so hidden columns are absent and moved ones
		// appear where they are shown.
		for (int c = 0; c < s.lt.table.getColumnCount(); c++) b.append(c == 0 ? "" : ",").append(s.lt.table.getColumnName(c));
		return b.toString();
	}

	@Test(timeout = 60000)
	public void ctrlAltAAddsACopyOfTheSelectedColumnAfterIt() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		s.select(0, 1);
		s.key(KeyEvent.VK_A, CA);
		// The copy goes right after the selected DESCRIPTION, starts blank and takes the width of
		// its source.
		assertEquals("BQREF,DESCRIPTION,Copy of DESCRIPTION,QTY,UNIT,RATE,COST,DONE", headings(s));
		assertEquals(8, s.lt.td.btd.colnum);
		assertEquals("", s.cell(0, 2));
		assertEquals(s.lt.td.cp.lcolumn[1].cwidth, s.lt.td.cp.lcolumn[2].cwidth);
		s.key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals("BQREF,DESCRIPTION,QTY,UNIT,RATE,COST,DONE", headings(s));
		assertEquals(7, s.lt.td.btd.colnum);
		s.close();
	}

	@Test(timeout = 60000)
	public void ctrlAltDDeletesTheSelectedColumnAndKeepsTotals() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		s.select(0, 5);
		// 40 goes into COST, view column 5, so there is a total to carry through the deletion.
		s.type("40");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(0, 3);
		// Deleting UNIT moves COST from index 5 to 4; the cost column index, the column total and
		// the cell value must all follow it.
		s.key(KeyEvent.VK_D, CA);
		assertEquals("BQREF,DESCRIPTION,QTY,RATE,COST,DONE", headings(s));
		assertEquals(6, s.lt.td.btd.colnum);
		assertEquals(4, s.lt.td.cp.CostColumn);
		assertEquals(40.0, s.lt.td.btd.columnTotals[4], 0);
		assertEquals(40.0, s.lt.td.GetValue(0, 4), 0);
		s.close();
	}

	@Test(timeout = 60000)
	public void ctrlAltRRenamesTheColumnAndTheNameIsSaved() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		s.select(0, 3);
		// answer starts before the key press, since the rename dialog it answers blocks until it
		// is closed.
		answer("MEASURE");
		s.key(KeyEvent.VK_R, CA);
		assertEquals("BQREF,DESCRIPTION,QTY,MEASURE,RATE,COST,DONE", headings(s));
		// Escape closes the window, which saves the sheet, so a new Sheet on the same file must
		// show the new name.
		s.key(KeyEvent.VK_ESCAPE, 0);
		Sheet again = new Sheet(s.file);
		assertEquals("BQREF,DESCRIPTION,QTY,MEASURE,RATE,COST,DONE", headings(again));
		assertEquals(3, again.lt.td.FindColumn("MEASURE"));
		again.close();
	}

	@Test(timeout = 60000)
	public void renamingToAnExistingNameIsRefused() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		s.select(0, 3);
		answer("QTY", "");	// the new name, then the "already exists" message
		s.key(KeyEvent.VK_R, CA);
		// The refusal leaves every heading as it was, UNIT included.
		assertEquals("BQREF,DESCRIPTION,QTY,UNIT,RATE,COST,DONE", headings(s));
		s.close();
	}

	@Test(timeout = 60000)
	public void ctrlAltHHidesAndCtrlAltUShowsAllAgain() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		s.select(0, 3);
		// UNIT leaves the view but keeps its LColumn entry, flagged hidden.
		s.key(KeyEvent.VK_H, CA);
		assertEquals("BQREF,DESCRIPTION,QTY,RATE,COST,DONE", headings(s));
		assertTrue(s.lt.td.cp.lcolumn[3].hidden);
		s.select(0, 0);
		// Unhide-all works from any selected cell and puts UNIT back between QTY and RATE.
		s.key(KeyEvent.VK_U, CA);
		assertEquals("BQREF,DESCRIPTION,QTY,UNIT,RATE,COST,DONE", headings(s));
		assertFalse(s.lt.td.cp.lcolumn[3].hidden);
		s.close();
	}

	@Test(timeout = 60000)
	public void ctrlAltEqualsSetsTheFormulaShownAsTheHeaderTooltip() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		s.select(0, 5);
		answer("[QTY]*[RATE]");
		s.key(KeyEvent.VK_EQUALS, CA);
		assertEquals("[QTY]*[RATE]", s.lt.td.cp.lcolumn[5].forms);
		JTableHeader h = s.lt.table.getTableHeader();
		Rectangle r = h.getHeaderRect(5);
		assertEquals("[QTY]*[RATE]", h.getToolTipText(new MouseEvent(h, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false)));
		r = h.getHeaderRect(3);
		// A column with no formula gets a fixed fallback text.
		assertEquals("No Formula Set", h.getToolTipText(new MouseEvent(h, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false)));
		s.close();
	}

	// a column moved and a width changed before another column is hidden are kept, hidden or not, on save and reopen
	@Test(timeout = 60000)
	public void orderWidthsAndHiddenColumnsAreKeptOnSave() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		Sheet.run(new Runnable()
		{
			public void run()
			{
				// RATE goes to the front, and DESCRIPTION, now view column 2, is widened to 150.
				s.lt.table.moveColumn(4, 0);
				s.lt.table.getColumnModel().getColumn(2).setPreferredWidth(150);
			}
		});
		// After the move, view column 4 is UNIT, model index 3, and that is the column hidden.
		s.select(0, 4);
		s.key(KeyEvent.VK_H, CA);
		assertEquals("RATE,BQREF,DESCRIPTION,QTY,COST,DONE", headings(s));
		s.key(KeyEvent.VK_ESCAPE, 0);
		// Reopening the saved file checks that the order, the width and the hidden flag were all
		// written.
		Sheet again = new Sheet(s.file);
		assertEquals("RATE,BQREF,DESCRIPTION,QTY,COST,DONE", headings(again));
		assertEquals(150, again.lt.table.getColumnModel().getColumn(2).getPreferredWidth());
		assertTrue(again.lt.td.cp.lcolumn[3].hidden);
		again.close();
	}

	@Test(timeout = 60000)
	public void aHiddenColumnIsShownAgainByName() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		s.select(0, 3);
		s.key(KeyEvent.VK_H, CA);
		Sheet.run(new Runnable() { public void run() { s.lt.UnHideColumn("UNIT"); } });
		assertEquals("BQREF,DESCRIPTION,QTY,UNIT,RATE,COST,DONE", headings(s));
		s.select(0, 3);
		s.key(KeyEvent.VK_H, CA);
		// a column moved and a width changed since the column was hidden are kept
		Sheet.run(new Runnable() { public void run() { s.lt.table.moveColumn(4, 0); s.lt.table.getColumnModel().getColumn(2).setPreferredWidth(150); } });
		// Before this, UNIT was hidden again and COST was moved to the front. UNIT returns after
		// QTY, while COST stays first and DESCRIPTION keeps its width of 150.
		Sheet.run(new Runnable() { public void run() { s.lt.ShowColumn("UNIT"); } });
		assertEquals("COST,BQREF,DESCRIPTION,QTY,UNIT,RATE,DONE", headings(s));
		assertEquals(150, s.lt.table.getColumnModel().getColumn(2).getPreferredWidth());
		// and by a rename
		Sheet.run(new Runnable() { public void run() { s.lt.table.getColumnModel().getColumn(2).setPreferredWidth(120); } });
		// View column 4 is UNIT again, and renaming it to MEASURE must not reset DESCRIPTION's new
		// width of 120.
		s.select(0, 4);
		answer("MEASURE");
		s.key(KeyEvent.VK_R, CA);
		assertEquals(120, s.lt.table.getColumnModel().getColumn(2).getPreferredWidth());
		// and by hiding another column by name
		Sheet.run(new Runnable() { public void run() { s.lt.table.moveColumn(0, 6); s.lt.table.getColumnModel().getColumn(0).setPreferredWidth(90); } });
		// COST was moved to the end and BQREF widened to 90 just before this; hiding QTY by name
		// keeps both changes.
		Sheet.run(new Runnable() { public void run() { s.lt.HideColumn("QTY"); } });
		assertEquals("BQREF,DESCRIPTION,MEASURE,RATE,DONE,COST", headings(s));
		assertEquals(90, s.lt.table.getColumnModel().getColumn(0).getPreferredWidth());
		s.close();
	}

	// a deleted column's place is given up, so showing one hidden column leaves the others hidden
	@Test(timeout = 60000)
	public void aColumnDeletedBeforeHiddenOnesLeavesThemHidden() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		s.select(0, 1);
		s.key(KeyEvent.VK_A, CA);
		s.select(0, 4);
		s.key(KeyEvent.VK_H, CA);
		s.select(0, 6);
		s.key(KeyEvent.VK_H, CA);
		s.select(0, 2);
		s.key(KeyEvent.VK_D, CA);
		// Traced: a copy was added after DESCRIPTION, UNIT at 4 and DONE at 6 were hidden, and the
		// copy at 2 was deleted. Showing UNIT must bring back UNIT alone, with DONE staying
		// hidden.
		Sheet.run(new Runnable() { public void run() { s.lt.ShowColumn("UNIT"); } });
		assertEquals("BQREF,DESCRIPTION,QTY,UNIT,RATE,COST", headings(s));
		s.close();
	}

	// LTable.AddColumn(name, wsColumn) appends a copy of that column, stored in the next worksheet slot
	@Test(timeout = 60000)
	public void addColumnByNameStoresTheNewColumnInTheNextSlot() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		// Worksheet column 2 is QTY, so EXTRA takes QTY's width and appears at view column 7.
		Sheet.run(new Runnable() { public void run() { s.lt.AddColumn("EXTRA", 2); } });
		assertEquals("BQREF,DESCRIPTION,QTY,UNIT,RATE,COST,DONE,EXTRA", headings(s));
		assertEquals("EXTRA", s.lt.td.cp.lcolumn[7].heading);
		assertEquals(s.lt.td.cp.lcolumn[2].cwidth, s.lt.table.getColumnModel().getColumn(7).getPreferredWidth());
		// it has a place of its own
		Sheet.run(new Runnable() { public void run() { s.lt.HideColumn("QTY"); } });
		assertEquals("BQREF,DESCRIPTION,UNIT,RATE,COST,DONE,EXTRA", headings(s));
		Sheet.run(new Runnable() { public void run() { s.lt.UnHideColumn("QTY"); } });
		// after a deletion the slot past the last column still holds an old LColumn
		s.select(0, 3);
		// Deleting UNIT leaves seven columns, so MORE goes into slot 7 over the LColumn left
		// there, and the count is back to 8.
		s.key(KeyEvent.VK_D, CA);
		Sheet.run(new Runnable() { public void run() { s.lt.AddColumn("MORE", 2); } });
		assertEquals("MORE", s.lt.td.cp.lcolumn[7].heading);
		assertEquals(8, s.lt.td.btd.colnum);
		s.close();
	}

	@Test(timeout = 60000)
	public void aFullColumnArrayIsCountedAndListed() throws Exception
	{
		// Built for 50 columns, every slot is counted and is listed by a default name followed by
		// a comma, from Col 0 to Col 49.
		TableColumnParameters cp = new TableColumnParameters(50);
		assertEquals(50, cp.ColumnNumber());
		assertTrue(cp.ColumnList().startsWith("Col 0,Col 1,") && cp.ColumnList().endsWith("Col 49,"));
	}

	@Test(timeout = 60000)
	public void columnsMovedOrAddedKeepTheirPlacesBesideOthersOutOfSheetOrder() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		// a column dragged back while one before it is hidden goes before the column it is dropped on
		Sheet.run(new Runnable() { public void run() { s.lt.HideColumn("BQREF"); s.lt.table.moveColumn(1, 0); } });
		assertEquals("QTY,DESCRIPTION,UNIT,RATE,COST,DONE", headings(s));
		assertEquals("BQREF,QTY,DESCRIPTION", String.join(",", s.lt.tableModel.columnPositions.subList(0, 3)));
		// a column added after QTY takes the place after QTY's, and the columns after it move along
		Sheet.run(new Runnable() { public void run() { s.lt.SaveTablePositions(); s.lt.tableModel.AddColumn("EXTRA", "QTY"); } });
		for (int ct = 0; ct < s.lt.td.btd.colnum; ct++)
			assertEquals(s.lt.td.cp.lcolumn[ct].heading, s.lt.tableModel.FindColumnPosition(s.lt.td.cp.lcolumn[ct].heading), s.lt.td.cp.lcolumn[ct].position);
		s.close();
	}

	// a parm file like the sample with some of its lines (0 based) changed: line number, text, ...
	String parms(Object... changes) throws Exception
	{
		// The sample parm file is read whole, the given lines are replaced by index, and the
		// result is written as a new file in the temporary folder.
		List<String> lines = Files.readAllLines(new File(Sheet.PARMS).toPath());
		for (int i = 0; i < changes.length; i += 2)
			lines.set((Integer) changes[i], (String) changes[i + 1]);
		File f = new File(folder.getRoot(), "Test.SectionParms");
		Files.write(f.toPath(), lines);
		return f.getPath();
	}

	@Test(timeout = 60000)
	public void parmFileFormulasConvertAndLoseHiddenColumns() throws Exception
	{
		// BQREF hidden: the QTY formula naming it is cleared, the DESCRIPTION formula stays
		TableData td = new TableData(null, "", parms(12, "YNNNNNN", 19, "\"[UNIT]\"", 20, "\"[BQREF]*2\""));
		// A hidden parm column gets no LColumn, so DESCRIPTION moves down to slot 0 and QTY to
		// slot 1.
		assertEquals("DESCRIPTION", td.cp.lcolumn[0].heading);
		assertEquals("[UNIT]", td.cp.lcolumn[0].forms);
		assertEquals("", td.cp.lcolumn[1].forms);
		// an old-style formula with two functions: the column letter after both is converted
		td = new TableData(null, "", parms(20, "\"@ABS(E)+@ABS(F)+E\""));
		// Letters count from A for BQREF, so E is RATE; the E and F inside the two function calls
		// are left as they are.
		assertEquals("@ABS(E)+@ABS(F)+[RATE]", td.cp.lcolumn[2].forms);
	}
}
