/*
 * Exercises the worksheet's dialogs, editors and table helpers the way a user would. A dialog is
 * opened from a queued runnable so the test thread stays free, then its buttons, tables and lists
 * are found among the showing windows and clicked or sent keys. The helpers at the top search
 * windows by component type and button text, wait for components to appear, answer colour
 * choosers, and send mouse presses and drag-and-drop events to a JTable. Tests cover the error
 * list, DataTableEditor, JTableEditor's undo, paste and drop rules, table variables,
 * JTableTransferHandler, colour choices, printing, backups and revert, saved defaults, cell links,
 * subcontract collection and the print renderers.
 */
package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import FileUtilities.ObjectFile;

public class DialogsTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	// ---- helpers: find what a showing dialog holds and answer it as a user would ----

	static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		// The search is depth first over every descendant. With text given, only an AbstractButton
		// whose label equals it, once HTML tags are removed, matches, so buttons with HTML labels
		// are found by their words.
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k) && (text == null || (k instanceof AbstractButton
					&& ((AbstractButton) k).getText().replaceAll("<[^>]*>", "").equals(text))))
				return type.cast(k);
			if (k instanceof Container)
			{
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	// waits for a showing window holding the component (a button by its text, or any of the type)
	static <T extends Component> T await(Class<T> type, String text) throws Exception
	{
		// There are up to 200 tries 25 ms apart, with Sheet.idle before each, so a component gets
		// about five seconds of sleep time to appear before the test fails.
		for (int tries = 0; tries < 200; tries++)
		{
			Sheet.idle();
			Window[] windows = Window.getWindows();
			for (int ct = windows.length - 1; ct >= 0; ct--) // the newest first
				if (windows[ct].isShowing())
				{
					T t = find(windows[ct], type, text);
					if (t != null)
						return t;
				}
			Thread.sleep(25);
		}
		throw new AssertionError("no showing " + type.getSimpleName() + " " + text);
	}

	static void later(Runnable r)
	{
		// The runnable is queued on the event thread and the caller goes on, so a modal dialog it
		// opens does not hold the test thread.
		SwingUtilities.invokeLater(r);
	}

	static void click(String text) throws Exception
	{
		// The click is queued for the same reason, since the button may open or close a modal
		// dialog.
		final AbstractButton b = await(AbstractButton.class, text);
		later(new Runnable() { public void run() { b.doClick(); } });
		Sheet.idle();
	}

	// answers the showing colour chooser: a colour and OK, or Cancel when colour is null
	static void chooseColour(final Color colour) throws Exception
	{
		final JColorChooser cc = await(JColorChooser.class, null);
		// The colour is set on the event thread; with null, the chooser's colour is left as it is
		// and Cancel is pressed instead of OK.
		Sheet.run(new Runnable() { public void run() { if (colour != null) cc.setColor(colour); } });
		click(colour == null ? "Cancel" : "OK");
	}

	static boolean showing(Window w)
	{
		return w != null && w.isShowing();
	}

	static Vector rows(String... cells)
	{
		Vector rows = new Vector();
		// Cells are taken in pairs, so rows("a","1","b","2") gives the rows [a, 1] and [b, 2]; the
		// count must be even.
		for (int r = 0; r < cells.length; r += 2)
			rows.add(new Vector(java.util.Arrays.asList(cells[r], cells[r + 1])));
		return rows;
	}

	Sheet sheetWithRows() throws Exception
	{
		// Walls and then, after Tab, 12 go into row 0, and Roof goes into DESCRIPTION of row 1,
		// giving later tests rows to read, print and link.
		Sheet s = new Sheet(folder.getRoot());
		s.select(0, 1);
		s.type("Walls");
		s.edit(KeyEvent.VK_TAB, 0);
		s.type("12");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(1, 1);
		s.type("Roof");
		s.edit(KeyEvent.VK_ENTER, 0);
		return s;
	}

	// ---- ErrorList ----

	@Test(timeout = 30000)
	public void errorListReportsTheCollectedErrorsWithAPrintButton() throws Exception
	{
		// The repeat of Missing rate and the second XYZ add nothing, and the false entry is shown
		// but not counted, so two errors remain.
		final ErrorList el = new ErrorList();
		el.Add("Missing rate");
		el.Add(true, "Missing rate"); // already listed
		el.AddUnique("XYZ", "unknown code");
		el.AddUnique("XYZ", "unknown code");
		el.Add("note only", false);
		assertEquals(2, el.ErrorNumber());
		// With false as the last argument, Report returns while its dialog is still showing, which
		// the reads below need.
		Sheet.run(new Runnable() { public void run() { el.Report(null, "Errors", "Section 1", 350, 250, false); } });
		assertTrue(showing(el.d));
		String text = await(JLabel.class, null).getText();
		// Entries follow the heading and a blank line, one per br; an AddUnique entry shows its
		// code in quotes, then a colon and the message.
		assertEquals("<html>Section 1<br><br>Missing rate<br>'XYZ' : unknown code<br>note only<br></html>", text);
		// Print: with no printer here the failure is reported, not thrown
		click("Print");
		// OK dismisses the print failure message, and the error list dialog itself is then
		// disposed directly.
		click("OK");
		Sheet.run(new Runnable() { public void run() { el.d.dispose(); } });

		ErrorList none = new ErrorList();
		none.Report(null, "Errors", "Nothing", 350, 250, true); // no errors: no dialog, no block
		assertNull(none.d);
	}

	// ---- DataTableEditor ----

	@Test(timeout = 30000)
	public void dataTableEditorEditsTheCallersRowsDoneOrEnterTrueCancelOrEscFalse() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final Vector data = rows("a", "1", "b", "2");
		final Vector heads = Utilities.VectorList("Code,Value");
		final boolean[] result = new boolean[1];
		// EditData returns only when its dialog closes, so each call is queued with later and its
		// result is read after the closing click or key.
		Runnable edit = new Runnable() { public void run() { result[0] = DataTableEditor.EditData(s.lt, 300, 100, "Codes", heads, data, "100,100", 1); } };

		later(edit);
		await(JTable.class, null);
		// The change made through the editor's table reaches the caller's own row vectors once
		// Done is pressed.
		Sheet.run(new Runnable() { public void run() { DataTableEditor.table.setValueAt("9", 0, 1); } });
		click("Done");
		assertTrue(result[0]);
		assertEquals("9", ((Vector) data.get(0)).get(1));
		// a value typed into a cell still being edited is kept by Done
		later(edit);
		await(JTable.class, null);
		// The cell is left mid-edit with nothing committed, so Done itself must stop the editing
		// to keep 7.
		Sheet.run(new Runnable() { public void run() { DataTableEditor.table.editCellAt(1, 1); ((JTextField) DataTableEditor.table.getEditorComponent()).setText("7"); } });
		click("Done");
		assertTrue(result[0]);
		assertEquals("7", ((Vector) data.get(1)).get(1));

		later(edit);
		await(JTable.class, null);
		// Escape closes the dialog with false, the same as Cancel.
		Sheet.key(DataTableEditor.table, KeyEvent.VK_ESCAPE, 0, KeyEvent.CHAR_UNDEFINED);
		assertFalse(result[0]);
		assertFalse(showing(DataTableEditor.d));

		later(edit);
		await(JTable.class, null);
		// Enter closes it with true, the same as Done.
		Sheet.key(DataTableEditor.table, KeyEvent.VK_ENTER, 0, KeyEvent.CHAR_UNDEFINED);
		assertTrue(result[0]);

		later(edit);
		// There is no wait for the table here, because click waits for the Cancel button itself.
		click("Cancel");
		assertFalse(result[0]);
		s.close();
	}

	// ---- JTableEditor ----

	@Test(timeout = 30000)
	public void jTableEditorUndoRedoRevertClipboardDeleteAndSave() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final Vector data = rows("a", "1", "b", "2");
		final JTableEditor je = editor(s, data, "Code,Value", "100,100");
		final JTable t = je.table;
		// The editor's table is the one found among the showing windows, so keys sent to t reach
		// the visible dialog.
		assertSame(t, await(JTable.class, null));

		// Delete blanks the selected cell (no cell is being edited)
		Sheet.key(t, KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
		assertEquals("", t.getValueAt(0, 0));
		// Ctrl+Z undoes it, Ctrl+Shift+Z redoes it
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("a", t.getValueAt(0, 0));
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("", t.getValueAt(0, 0));

		// Ctrl+C on b, Ctrl+V on the blank cell; Ctrl+X cuts 2
		s.select(0, 0);
		// b is copied from row 1 of column 0 onto the blank cell; then 2 is cut from row 1 of
		// column 1 and pasted over 1 in row 0.
		Sheet.run(new Runnable() { public void run() { t.changeSelection(1, 0, false, false); } });
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 0, false, false); } });
		Sheet.key(t, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("b", t.getValueAt(0, 0));
		Sheet.run(new Runnable() { public void run() { t.changeSelection(1, 1, false, false); } });
		Sheet.key(t, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("", t.getValueAt(1, 1));
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 1, false, false); } });
		Sheet.key(t, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("2", t.getValueAt(0, 1));

		// Ctrl+Alt+Z goes back to the rows the editor was given
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// The revert brings back all three cells changed above: a, the overwritten 1 and the cut
		// 2.
		assertEquals("a", t.getValueAt(0, 0));
		assertEquals("1", t.getValueAt(0, 1));
		assertEquals("2", t.getValueAt(1, 1));
		// and Ctrl+Z undoes the revert
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("b", t.getValueAt(0, 0));
		// Redo then applies the revert again, so the rows saved next start with a.
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);

		// Save writes the rows, then Done closes the dialog keeping its widths
		String file = new File(folder.getRoot(), "codes.obj").getPath();
		assertTrue(je.Save(file));
		ObjectFile of = new ObjectFile(file, false);
		// The file holds the rows as one Vector of row Vectors, read back as the first object.
		assertEquals("a", ((Vector) ((Vector) of.Read()).get(0)).get(0));
		of.Close();
		// a file that cannot be written is reported and Save answers false
		final boolean[] saved = { true };
		// Save is queued because its error message is modal; the OK click closes that message, and
		// only then is the answer set.
		later(new Runnable() { public void run() { saved[0] = je.Save(new File(folder.getRoot(), "none/codes.obj").getPath()); } });
		click("OK");
		Sheet.idle();
		assertFalse(saved[0]);
		click("Done");
		assertFalse(je.dlg.isShowing());
		// Done records the final widths as a list of numbers, each followed by a comma.
		assertTrue(je.parms.columnWidths.matches("\\d+,\\d+,"));
		s.close();
	}

	@Test(timeout = 30000)
	public void jTableEditorPastesOnTheLastColumnAndRowCopiesEmptyCellsRedoEndsAtANewStepAndPrintsOnce() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final JTableEditor je = editor(s, rows("a", "1", "b", "2"), "Code,Value", "100,100");
		final JTable t = je.table;
		// one print listener on Print: LTable.Edit's is gone
		assertEquals(1, je.dlg.noButton.getMouseListeners().length);

		// a 2x2 block pasted on the last column fills that column only
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\ty\nz\tw"), null);
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 1, false, false); } });
		Sheet.key(t, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// Pasted at row 0 of the last column, x and z land in that column, y and w are not placed,
		// and column 0 keeps a.
		assertEquals("x", t.getValueAt(0, 1));
		assertEquals("z", t.getValueAt(1, 1));
		assertEquals("a", t.getValueAt(0, 0));

		// two steps undone, then a new step: nothing is left to redo
		Sheet.key(t, KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// The Delete and the paste have both been undone, restoring 1.
		assertEquals("1", t.getValueAt(0, 1));
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 0, false, false); } });
		Sheet.key(t, KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// The Delete on a is a new step, so the Ctrl+Shift+Z after it finds nothing to redo and 1
		// stays.
		assertEquals("", t.getValueAt(0, 0));
		assertEquals("1", t.getValueAt(0, 1));

		// a 2-row block pasted on the last row fills that row only
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\nz"), null);
		Sheet.run(new Runnable() { public void run() { t.changeSelection(1, 1, false, false); } });
		Sheet.key(t, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("x", t.getValueAt(1, 1));
		// Only x lands, since z has no row below it, and no row is added.
		assertEquals(2, t.getRowCount());
		// the empty cell of a line added with Add is copied as no text
		Sheet.run(new Runnable() { public void run() { je.dlg.add.dispatchEvent(new MouseEvent(je.dlg.add, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)); } });
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// One copied cell is its text plus a tab, and the line ends with the line end, so an empty
		// cell gives just a tab.
		assertEquals("\t" + Constants.EOL, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// that empty line copied whole pastes as a line of its own
		Sheet.run(new Runnable() { public void run() { t.setColumnSelectionInterval(0, 1); } });
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 0, false, false); } });
		Sheet.key(t, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// The rows go from 3 to 4 and the new row 0 is blank, so the paste inserted a line instead
		// of overwriting a.
		assertEquals(4, t.getRowCount());
		assertEquals("", t.getValueAt(0, 0));
		Sheet.run(new Runnable() { public void run() { je.dlg.dispose(); } });
		s.close();
	}

	@Test(timeout = 30000)
	public void jTableEditorCopiesPasteIntoTheSheetAsLinesOrCells() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final JTableEditor je = editor(s, rows("a", "1", "b", "2", "c", "3"), "Code,Value", "100,100");
		final JTable t = je.table;
		// The number of sheet lines before the paste, used to tell an inserted line from
		// overwritten cells.
		final int lines = s.lt.td.tableData.size();
		// line a copied whole is inserted as a line
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 0, false, false); t.setColumnSelectionInterval(0, 1); } });
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		s.select(0, 1);
		s.key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		// Pasted in the sheet at row 0, a takes column 0 and 1 takes column 1 of a new line, and
		// Ctrl+Z removes that line again.
		assertEquals(lines + 1, s.lt.td.tableData.size());
		assertEquals("a", s.cell(0, 0));
		assertEquals("1", s.cell(0, 1));
		s.key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals(lines, s.lt.td.tableData.size());
		// a two-line block of values goes into the cells from the selected one
		Sheet.run(new Runnable() { public void run() { t.changeSelection(1, 1, false, false); t.changeSelection(2, 1, false, true); } });
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		s.select(0, 1);
		s.key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals("2", s.cell(0, 1));
		assertEquals("3", s.cell(1, 1));
		Sheet.run(new Runnable() { public void run() { je.dlg.dispose(); } });
		s.close();
	}

	// ---- TableVariables ----

	@Test(timeout = 30000)
	public void tableVariablesAddGetSetEditAndSelect() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		if (s.lt.td.tableVariables == null)
			s.lt.td.tableVariables = new TableVariables(); // as TableData.Save does for a new sheet
		final TableVariables tv = s.lt.td.tableVariables;
		// Add answers true for a name not yet present.
		assertTrue(tv.Add("rate", "12", "Labour rate", "hr"));
		assertEquals("12", tv.GetValue("rate"));
		tv.SetValue("rate", "15");
		// SetValue on a name not yet present adds it, as the reads below show.
		tv.SetValue("waste", "5");
		assertEquals("15", tv.GetValue("rate"));
		assertEquals("5", tv.GetValue("waste"));
		assertNull(tv.GetValue("none"));

		Sheet.run(new Runnable() { public void run() { tv.Edit(s.lt.td); } });
		final JTable t = tv.table;
		// Edit registers its dialog with the sheet, and Done clears that reference again.
		assertSame(tv.dlg, s.lt.editVariableDialog);
		// Delete on the value of 'rate', then Ctrl+Alt+Z: back to the variables as the dialog opened
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 3, false, false); } });
		Sheet.key(t, KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
		assertEquals("", tv.GetValue("rate"));
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// Both the variable and the shown cell return to 15.
		assertEquals("15", tv.GetValue("rate"));
		assertEquals("15", t.getValueAt(0, 3));
		// Ctrl+C copies without a cell being edited
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		click("Done");
		assertNull(s.lt.editVariableDialog);

		// Select puts the chosen name at the caret of a formula field
		final JTextField f = new JTextField("2*");
		f.setCaretPosition(2);
		// Select shows a list that must be answered, so it is queued; Enter on the chosen name
		// inserts it at the caret, after 2*.
		later(new Runnable() { public void run() { tv.Select(f, new Point(10, 10)); } });
		final JList list = await(JList.class, null);
		Sheet.run(new Runnable() { public void run() { list.setSelectedValue("waste", false); } });
		Sheet.key(list, KeyEvent.VK_ENTER, 0, KeyEvent.CHAR_UNDEFINED);
		assertEquals("2*waste", f.getText());
		s.close();
	}

	// ---- JTableTransferHandler ----

	@Test
	public void jTableTransferHandlerMovesTabSeparatedTextBetweenTables() throws Exception
	{
		final JTable from = new JTable(new DefaultTableModel(new Object[][] { { "a", "1" }, { "b", "2" } }, new Object[] { "C", "V" }));
		final JTable to = new JTable(new DefaultTableModel(3, 3));
		final javax.swing.JFrame frame = new javax.swing.JFrame();
		Sheet.run(new Runnable() { public void run() {
			frame.getContentPane().add(from, java.awt.BorderLayout.WEST);
			frame.getContentPane().add(to, java.awt.BorderLayout.EAST);
			frame.pack();
			frame.setVisible(true);
		} });
		from.setCellSelectionEnabled(true);
		to.setCellSelectionEnabled(true);
		// Each table has its own handler: one makes the transferable from the source selection,
		// and the other imports it.
		final JTableTransferHandler fh = new JTableTransferHandler(from), th = new JTableTransferHandler(to);
		Sheet.run(new Runnable() { public void run() {
			from.changeSelection(0, 0, false, false);
			from.changeSelection(1, 1, false, true);
			to.changeSelection(1, 1, false, false);
			// createTransferable gives the data that a copy or drag of the 2x2 selection would
			// carry, wrapped as if it had arrived at to.
			TransferHandler.TransferSupport ts = new TransferHandler.TransferSupport(to, fh.createTransferable(from));
			assertTrue(th.canImport(ts));
			assertTrue(th.importData(ts));
		} });
		assertEquals("a", to.getValueAt(1, 1));
		assertEquals("1", to.getValueAt(1, 2));
		assertEquals("b", to.getValueAt(2, 1));
		assertEquals("2", to.getValueAt(2, 2));
		// The block lands down and right from to's selected cell (1,1), and cells outside it stay
		// null.
		assertNull(to.getValueAt(0, 0));
		Sheet.run(new Runnable() { public void run() { frame.dispose(); } });
	}

	@Test
	public void jTableTransferableSendsTheCellsSelectedAtCopyWithAnEmptyCellAsNoText() throws Exception
	{
		JTable from = new JTable(new DefaultTableModel(new Object[][] { { null, "1" } }, new Object[] { "C", "V" }));
		from.setCellSelectionEnabled(true);
		from.changeSelection(0, 0, false, false);
		// Row 0 is selected whole, and its first cell is null.
		from.changeSelection(0, 1, false, true);
		java.awt.datatransfer.Transferable copied = new JTableTransferHandler(from).createTransferable(from);
		from.changeSelection(0, 1, false, false);	// a click elsewhere before the paste
		// The text is taken at copy time, not when it is read: the null cell gives no text, then
		// come a tab, 1, a tab and the line separator.
		assertEquals("\t1\t" + Constants.lineSeparator, copied.getTransferData(DataFlavor.stringFlavor));
	}

	// ---- LTable calls ----

	@Test(timeout = 60000)
	public void chooseWSAttributesCancelledColourAcceptAndCancel() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final LTable lt = s.lt;
		Runnable choose = new Runnable() { public void run() { lt.ChooseWSAttributes(); } };

		// The attributes dialog is modal, so it is opened with later and answered through click
		// and chooseColour.
		later(choose);
		click("Foreground");
		chooseColour(null); // the chooser cancelled: the colour is kept
		assertNotNull(lt.td.ds.fgd);
		click("Foreground");
		chooseColour(Color.red);
		// Accept applies the chosen foreground both to lt.td.ds.fgd and to the table's own
		// foreground.
		click("Accept");
		assertEquals(Color.red, lt.td.ds.fgd);
		assertEquals(Color.red, lt.table.getForeground());

		// A second round changes the line and foreground colours, then Cancel discards both,
		// keeping the grid colour and the red from before.
		Color grid = lt.td.ds.gridColour;
		later(choose);
		click("Line Colour");
		chooseColour(Color.blue);
		click("Foreground");
		chooseColour(Color.green);
		click("Cancel");
		assertEquals(grid, lt.td.ds.gridColour);
		assertEquals(Color.red, lt.td.ds.fgd);
		s.close();
	}

	@Test(timeout = 30000)
	public void setColourColoursTheTextOfTheSelectedCells() throws Exception
	{
		final Sheet s = sheetWithRows();
		s.select(0, 1);
		later(new Runnable() { public void run() { s.lt.SetColour(); } });
		chooseColour(new Color(10, 20, 30));
		// The cell text gets a backquote and three characters with codes 10, 20 and 30, the chosen
		// colour's red, green and blue, before Walls.
		assertEquals("`\n\u0014\u001eWalls", s.cell(0, 1));
		s.close();
	}

	@Test(timeout = 30000)
	public void printDrawsThePrintableColumnsAndLeavesTheLiveTableAlone() throws Exception
	{
		final Sheet s = sheetWithRows();
		final LTable lt = s.lt;
		// UNIT is marked not printable before the page is drawn, and the live table must still
		// show it afterwards.
		lt.td.cp.lcolumn[3].printable = false; // UNIT
		final int columns = lt.table.getColumnCount();
		final String third = lt.table.getColumnName(3);
		final BufferedImage page = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Sheet.run(new Runnable() { public void run() {
			Graphics2D g = page.createGraphics();
			// Print draws into an image's graphics on the event thread, in place of a printer
			// page.
			lt.Print(g, 10, 10, 500, 300, 0, 1);
			g.dispose();
		} });
		// Afterwards the printing flag is clear, and the live table has its columns, names and
		// values and no fixed preferred size.
		assertFalse(lt.printing);
		assertTrue(lt.minimumRows > 0);
		assertEquals(columns, lt.table.getColumnCount());
		assertEquals(third, lt.table.getColumnName(3));
		assertEquals("Walls", lt.table.getValueAt(0, 1));
		assertFalse(lt.table.isPreferredSizeSet());
		s.close();
	}

	@Test(timeout = 60000)
	public void backupsAndRevertToATimedBackup() throws Exception
	{
		final Sheet s = sheetWithRows();
		final LTable lt = s.lt;
		lt.td.SetAsAltered();
		// The plain backup lands in a Backup folder beside the data file, under the file's own
		// name.
		assertTrue(lt.Backup());
		assertTrue(new File(folder.getRoot(), "Backup/Test.lws").exists());
		lt.td.SetDataAsAltered();
		// The timed backup appears some time after Backup(1) returns, so the loop polls the
		// TimedBackup folder and then waits 300 ms more before using the file.
		assertTrue(lt.Backup(1));
		File timed = new File(folder.getRoot(), "TimedBackup/Test.lws");
		while (timed.list() == null || timed.list().length == 0)
			Thread.sleep(50);
		Thread.sleep(300);
		final File backup = timed.listFiles()[0];

		s.select(0, 0);
		s.type("A1");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals("A1", s.cell(0, 0));
		// Revert asks for a file through a chooser, so it is queued; picking the timed backup and
		// approving it loads that copy.
		later(new Runnable() { public void run() { lt.Revert(); } });
		final JFileChooser fc = await(JFileChooser.class, null);
		Sheet.run(new Runnable() { public void run() { fc.setSelectedFile(backup); fc.approveSelection(); } });
		// A1, typed after the backup, is gone and Walls is back, while the sheet keeps its own
		// file name and the table is inside the scroll pane's viewport.
		assertEquals("", s.cell(0, 0));
		assertEquals("Walls", s.cell(0, 1));
		assertEquals(s.file, lt.td.dataFilename);
		assertSame(lt.scrollPane.getViewport(), lt.table.getParent());
		assertEquals("Walls", lt.table.getValueAt(0, 1));
		// the reverted sheet still takes keys on screen
		s.select(2, 1);
		s.type("Doors");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals("Doors", s.cell(2, 1));
		s.close();

		// a sheet built from table defaults knows its file, so it can be backed up
		String file = new File(folder.getRoot(), "New.lws").getPath();
		// Built from WSTableDefaults rather than a parm file, the sheet still records the file
		// name given, which Backup needs.
		LTable fresh = new LTable(file, new WSTableDefaults(7), file);
		assertEquals(file, fresh.fileName);
		fresh.td.SetAsAltered();
		assertTrue(fresh.Backup());
		assertTrue(new File(folder.getRoot(), "Backup/New.lws").exists());
	}

	@Test(timeout = 30000)
	public void saveAsDefaultsIsUsedByANewSheet() throws Exception
	{
		final String parms = new File(folder.getRoot(), "Estimate.SectionParms").getPath();
		Files.copy(new File(Sheet.PARMS).toPath(), new File(parms).toPath());
		final LWindow[] w = new LWindow[1];
		// Both sheets are opened with the same parm file, Estimate.SectionParms, whose base name
		// the defaults file below shares.
		Sheet.run(new Runnable() { public void run() { w[0] = Main.Open(new File(folder.getRoot(), "A.lws").getPath(), parms); w[0].setVisible(true); } });
		w[0].ltable.td.ds.font = new Font("Dialog", Font.BOLD, 17);
		later(new Runnable() { public void run() { w[0].ltable.SaveAsDefaults(); } });
		// SaveAsDefaults reports with a message, closed by OK, after which
		// Estimate.SectionDefaults exists.
		assertNotNull(await(JLabel.class, null));
		click("OK");
		assertTrue(new File(folder.getRoot(), "Estimate.SectionDefaults").exists());
		Sheet.run(new Runnable() { public void run() { w[0].dispose(); w[0] = Main.Open(new File(folder.getRoot(), "B.lws").getPath(), parms); } });
		// B.lws, a new sheet on the same parm file, picks up the bold 17-point font saved as a
		// default.
		assertEquals(17, w[0].ltable.td.ds.font.getSize());
		Sheet.run(new Runnable() { public void run() { w[0].dispose(); } });
	}

	@Test(timeout = 30000)
	public void altDoubleClickLinksACellToOthersAndHighlightsThem() throws Exception
	{
		final Sheet s = sheetWithRows();
		final LTable lt = s.lt;
		final JTable t = lt.table;
		// Alt+double-click on the QTY of row 1 starts the formula in the editor line
		mouse(t, 1, 2, 2, InputEvent.ALT_DOWN_MASK);
		// A bright cyan editor background marks that a link formula is being built.
		assertEquals(Color.CYAN.brighter(), lt.editor.getBackground());
		// a click on the QTY of row 0 puts a reference to it in the formula
		mouse(t, 0, 2, 1, 0);
		Sheet.run(new Runnable() { public void run() {
			// Losing focus ends the edit and writes the formula into the QTY cell of row 1.
			lt.editor.dispatchEvent(new FocusEvent(lt.editor, FocusEvent.FOCUS_LOST));
		} });
		String formula = s.cell(1, 2);
		int refCol = lt.td.FindColumn("VarRef");
		assertTrue(refCol > 0);
		// A VarRef column now holds the linked row's reference, but it is not shown, so the view
		// has one column fewer.
		assertEquals(t.getColumnCount(), lt.td.btd.colnum - 1); // the VarRef column is not shown
		String ref = lt.td.GetString(0, refCol);
		assertTrue(ref.startsWith(Constants.vrPrefix));
		// The formula is the prefix, then Q, then the linked row's reference without its first
		// character.
		assertEquals(Constants.vrPrefix + "Q" + ref.substring(1), formula);
		// For display, the formula becomes the letter and the linked row's DESCRIPTION, Walls, in
		// braces.
		assertEquals("{Q@Walls}", lt.ShowVRReference(formula));
		// The referenced cell, column 2 of row 0, is highlighted; the Point holds the column as x
		// and the row as y.
		assertEquals(new Point(2, 0), lt.highLightedCell[0]);
		// a reference to no row reads no row past the end
		assertEquals("{Q@Not Found}", lt.ShowVRReference(Constants.vrPrefix + "Q0" + Constants.vrPrefix));
		s.close();
	}

	static void mouse(final JTable t, final int row, final int col, final int clicks, final int modifiers) throws Exception
	{
		Sheet.run(new Runnable() { public void run() {
			// Each call sends a press and a release 2 pixels inside the cell with the click count
			// given, and the press also carries the button-down mask.
			Rectangle r = t.getCellRect(row, col, false);
			long now = System.currentTimeMillis();
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, now, modifiers | InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, clicks, false, MouseEvent.BUTTON1));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, now, modifiers, r.x + 2, r.y + 2, clicks, false, MouseEvent.BUTTON1));
		} });
	}

	@Test(timeout = 30000)
	public void jTableEditorRevertEndsRedoAndKeysWithNoCellSelectedDoNothing() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final JTableEditor je = editor(s, rows("a", "1", "b", "2"), "Code,Value", "100,100");
		final JTable t = je.table;
		// two steps, both undone, then Ctrl+Alt+Z: nothing is left to redo
		Sheet.key(t, KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 1, false, false); } });
		Sheet.key(t, KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// Deletes on (0,0) and (0,1) were both undone, then came the revert, so the redo after it
		// finds nothing and a and 1 stay.
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		Sheet.key(t, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("a", t.getValueAt(0, 0));
		assertEquals("1", t.getValueAt(0, 1));
		// Ctrl+click takes the only selected cell off; Delete and Ctrl+C then do nothing
		mouse(t, 0, 0, 1, 0);
		// A plain click selects the cell, then a Ctrl+click on it takes it off, leaving no
		// selected column.
		mouse(t, 0, 0, 1, InputEvent.CTRL_DOWN_MASK);
		assertEquals(-1, t.getSelectedColumn());
		Sheet.key(t, KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// With nothing selected, Delete changes no cell and Ctrl+C does not fail.
		assertEquals("a", t.getValueAt(0, 0));
		Sheet.run(new Runnable() { public void run() { je.dlg.dispose(); } });
		s.close();
	}

	@Test(timeout = 30000)
	public void jTableEditorDropsRowsAndBlocks() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final JTableEditor je = editor(s, rows("a", "1", "b", "", "c", "3"), "Code,Value", "100,100");
		final JTable t = je.table;
		// a block dropped on the last row fills that row only
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 0, false, false); } });
		// Dragged over row 0 and dropped on row 2, the first line fills row 2 with y in its last
		// cell; the z line has no row below it, and no row is added.
		dnd(t, "x\ty\nz\tw", true, 0, 2);
		assertEquals("y", t.getValueAt(2, 1));
		assertEquals(3, t.getRowCount());
		// rows only: row 2 dragged over row 0, off the grid, then dropped elsewhere
		je.AllowColumnSelection(false);
		Sheet.run(new Runnable() { public void run() { t.changeSelection(2, 0, false, false); } });
		// This drag leaves the table without a drop, and its effect is checked through the next
		// drag.
		dnd(t, null, true, 2, 0, -1);
		// the next drag, from row 1 (its last cell empty), dropped on row 0, moves row 1 there
		Sheet.run(new Runnable() { public void run() { t.changeSelection(1, 0, false, false); } });
		dnd(t, "b\t", true, 1, 0);
		// b with its empty cell is now at row 0, a is pushed to row 1, and row 2 still holds y.
		assertEquals("b", t.getValueAt(0, 0));
		assertEquals("", t.getValueAt(0, 1));
		assertEquals("a", t.getValueAt(1, 0));
		assertEquals("y", t.getValueAt(2, 1));
		// a line from another application is inserted; no row of the grid goes
		dnd(t, "n\t5", false, 1);
		assertEquals(4, t.getRowCount());
		assertEquals("n", t.getValueAt(1, 0));
		assertEquals("a", t.getValueAt(2, 0));
		Sheet.run(new Runnable() { public void run() { je.dlg.dispose(); } });
		s.close();
	}

	// a drag over the rows of a table (-1: it leaves the table), then a drop of the text, if any, on the last row given
	static void dnd(final JTable t, final String text, final boolean local, final int... rows) throws Exception
	{
		later(new Runnable() { public void run() {
			// Each row given sends a drag-over 2 pixels inside its column 0 cell, -1 sends a drag
			// exit, and the drop goes to the last point reached.
			java.awt.dnd.DropTarget dt = t.getDropTarget();
			Point pt = null;
			for (int row : rows)
				if (row < 0)
					dt.dragExit(new java.awt.dnd.DropTargetEvent(dt.getDropTargetContext()));
				else
				{
					Rectangle r = t.getCellRect(row, 0, false);
					pt = new Point(r.x + 2, r.y + 2);
					dt.dragOver(new java.awt.dnd.DropTargetDragEvent(dt.getDropTargetContext(), pt, java.awt.dnd.DnDConstants.ACTION_MOVE, java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE));
				}
			if (text != null)
				dt.drop(new java.awt.dnd.DropTargetDropEvent(dt.getDropTargetContext(), pt, java.awt.dnd.DnDConstants.ACTION_MOVE, java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE, local) {
					// The drop carries the text given, not the grid's own selection.
					public java.awt.datatransfer.Transferable getTransferable() { return new StringSelection(text); }
				});
		} });
		Sheet.idle();
		// A failed drop shows an error dialog, which is closed before the failure is raised.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle()))
			{
				click("OK");
				throw new AssertionError("the drop failed");
			}
	}

	@Test(timeout = 30000)
	public void tableBuiltForAWindowFollowsItsSelection() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		// A TableData made from the sheet's own parts reports the column selected in the sheet, 3
		// here.
		TableData td = new TableData(s.lt.id, null, s.lt.td.btd, s.lt.td.cp, new TableDisplayState(), s.lt.td.tableData);
		s.select(0, 3);
		assertEquals(3, td.CurrentColumn());
		s.close();
	}

	@Test(timeout = 30000)
	public void backupOfParmFileSheetRestoresItsPaperClips() throws Exception
	{
		TableData td = new TableData(null, "", Sheet.PARMS); // built from the parm file: no table variables
		td.SetCell("Walls", 0, 1);
		td.paperClips = new Vector();
		td.paperClips.add(Utilities.VectorList("Clip,1"));
		String backup = new File(folder.getRoot(), "Test.bak").getPath();
		// The backup round trip keeps both the cell text and the paper clips.
		assertTrue(td.SaveAsBackup(backup));
		TableData r = new TableData(null, "", Sheet.PARMS);
		assertTrue(r.LoadFromBackup(backup));
		assertEquals("Walls", r.GetString(0, 1));
		assertEquals(td.paperClips, r.paperClips);
	}

	@Test(timeout = 30000)
	public void subcontractDataCombinesMatchingLinesOnce() throws Exception
	{
		// no BQREF column, an SCDE column: two Brick lines in m2 for SC1 make one entry
		List<String> lines = Files.readAllLines(new File(Sheet.PARMS).toPath());
		// REF replaces BQREF and SCDE takes DONE's place, with a new flag line to match.
		lines.set(2, "REF,DESCRIPTION,QTY,UNIT,RATE,COST,SCDE");
		lines.set(3, "0010110");
		File parms = new File(folder.getRoot(), "Sub.SectionParms");
		Files.write(parms.toPath(), lines);
		TableData td = new TableData(null, "", parms.getPath());
		// A second line is added so that rows 0 and 1 can both be filled.
		td.tableData.add(td.NewLine());
		for (int row = 0; row < 2; row++)
		{
			td.SetCell("Brick", row, 1);
			td.SetCell(row == 0 ? "2" : "3", row, 2);
			td.SetCell("m2", row, 3);
			td.SetCell(row == 0 ? "10" : "15", row, 5);
			td.SetCell("SC1", row, 6);
		}
		Vector data = new Vector();
		td.CollectSubcontractData(data, "SC1", "B1", "", "", new Vector(), Utilities.VectorList("SC1"), new ErrorList(), 1);
		// In the entry, the description is at index 1, QTY is summed 2 + 3 = 5 at index 3, and
		// COST is summed 10 + 15 = 25 at index 5.
		assertEquals(1, data.size());
		Vector entry = (Vector) data.get(0);
		assertEquals("Brick", entry.get(1));
		assertEquals(5.0, Convert.StringToDouble((String) entry.get(3)), 0);
		assertEquals(25.0, Convert.StringToDouble((String) entry.get(5)), 0);
	}

	@Test(timeout = 30000)
	public void basicTableDataLoadsFromASavedSheet() throws Exception
	{
		TableData td = new TableData(null, "", Sheet.PARMS);
		String file = new File(folder.getRoot(), "Saved.lws").getPath();
		assertTrue(td.Save(file));
		TableData r = new TableData(1);
		// new TableData(1) reads back the saved sheet's basic data, its seven columns included.
		assertTrue(r.LoadBasicTableData(file));
		assertEquals(7, r.btd.colnum);
		// A missing file gives false rather than an exception.
		assertFalse(r.LoadBasicTableData(new File(folder.getRoot(), "None.lws").getPath()));
	}

	@Test(timeout = 30000)
	public void printRenderersPaintAnEmptyCellAndKeepTheTallestCellOfARow() throws Exception
	{
		final JTable t = new JTable(new DefaultTableModel(new Object[][] { { null, "Walls" } }, new Object[] { "A", "B" }));
		final JTable m = new JTable(new DefaultTableModel(new Object[][] { { "a\nb\nc\nd", "x" } }, new Object[] { "A", "B" }));
		later(new Runnable() { public void run() {
			// ThePrintCellRenderer gets a row whose first cell is null; MyPrintCellRenderer gets a
			// cell of four lines.
			t.setDefaultRenderer(Object.class, new ThePrintCellRenderer());
			m.setDefaultRenderer(Object.class, new MyPrintCellRenderer(false));
			for (JTable table : new JTable[] { t, m })
			{
				table.setSize(300, 200);
				Graphics2D g = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).createGraphics();
				g.setClip(0, 0, 300, 200);
				table.paint(g);
				g.dispose();
			}
		} });
		Sheet.idle();
		JDialog error = null;
		// A showing option pane afterwards would mean painting failed, so one is looked for and
		// closed before it is reported.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && find(w, javax.swing.JOptionPane.class, null) != null) error = (JDialog) w;
		if (error != null) error.dispose();
		Sheet.idle();
		assertNull(error);
		// The four-line cell must make its row at least three default row heights tall.
		assertTrue(m.getRowHeight(0) >= 3 * m.getRowHeight());
	}

	@Test(timeout = 30000)
	public void tablesBuiltFromSheetDataShowItsRows() throws Exception
	{
		final Sheet s = sheetWithRows();
		final LTable[] lt = new LTable[2];
		Sheet.run(new Runnable() { public void run() {
			// Two other constructors are used, one from the sheet's TableData and one from a
			// MyTableModel with a title, and both must show every row.
			lt[0] = new LTable(s.lt.td);
			lt[1] = new LTable(new MyTableModel(s.lt.td), "Model", false, false);
		} });
		assertEquals(s.lt.td.tableData.size(), lt[0].tableModel.getRowCount());
		assertEquals(s.lt.td.tableData.size(), lt[1].tableModel.getRowCount());
		s.close();
	}

	@Test(timeout = 30000)
	public void eachEditorParmsKeepsItsOwnPopup() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final JTableEditor[] je = new JTableEditor[1];
		Sheet.run(new Runnable() { public void run() {
			// A second EditorParms built after the first must not change the first one's rows,
			// title or modal setting.
			EditorParms first = new EditorParms(s.window, "Codes", new Dimension(400, 300), rows("a", "1"), Utilities.VectorList("Code,Value"), "100,100", false);
			new EditorParms(s.window, "Units", new Dimension(200, 200), rows("m2", "x", "m3", "y"), Utilities.VectorList("Unit,Note"), "50,50", true);
			je[0] = new JTableEditor(first);
		} });
		assertEquals(1, je[0].table.getRowCount());
		assertEquals("a", je[0].table.getValueAt(0, 0));
		assertEquals("Codes", je[0].parms.windowTitle);
		// With false as the last argument, the dialog is not modal.
		assertFalse(je[0].dlg.isModal());
		s.close();
	}

	@Test(timeout = 30000)
	public void jTableEditorCopiesCutsAndKeepsSelectedTheCellsShownInMovedColumns() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final Vector data = new Vector();
		data.add(new Vector(java.util.Arrays.asList("a", "1", "x")));
		data.add(new Vector(java.util.Arrays.asList("b", "2", "y")));
		final JTableEditor je = editor(s, data, "Code,Value,Note", "100,100,100");
		final JTable t = je.table;
		Sheet.run(new Runnable() { public void run() { t.moveColumn(0, 2); } }); // shown as Value, Note, Code
		// Ctrl+C copies the cell shown
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 0, false, false); } });
		Sheet.key(t, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// The first shown column is Value, so the copy is its 1, a tab and the line end.
		assertEquals("1\t" + Constants.EOL, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// Ctrl+X blanks the cell shown, which stays selected
		Sheet.run(new Runnable() { public void run() { t.changeSelection(1, 0, false, false); } });
		Sheet.key(t, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// The cut blanks Value's 2 in row 1 while Note's y is untouched, and the selection stays
		// on shown column 0.
		assertEquals("", t.getValueAt(1, 0));
		assertEquals("y", t.getValueAt(1, 1));
		assertEquals(0, t.getSelectedColumn());
		Sheet.run(new Runnable() { public void run() { je.dlg.dispose(); } });
		s.close();
	}

	@Test(timeout = 30000)
	public void jTableEditorPasteKeepsTheCellsNoTextReaches() throws Exception
	{
		final Sheet s = new Sheet(folder.getRoot());
		final JTableEditor je = editor(s, rows("a", "1", "b", "2"), "Code,Value", "100,100");
		final JTable t = je.table;
		// a clipboard holding no text pastes nothing
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[0]; }
			public boolean isDataFlavorSupported(DataFlavor df) { return false; }
			public Object getTransferData(DataFlavor df) throws java.awt.datatransfer.UnsupportedFlavorException { throw new java.awt.datatransfer.UnsupportedFlavorException(df); }
		}, null);
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 1, false, false); } });
		Sheet.key(t, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("1", t.getValueAt(0, 1));
		// a shorter second line leaves the cell it does not reach
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\ty\nz"), null);
		// Over a 2x2 selection from (0,0), the text is laid out from its top left cell.
		Sheet.run(new Runnable() { public void run() { t.changeSelection(0, 0, false, false); t.changeSelection(1, 1, false, true); } });
		Sheet.key(t, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("y", t.getValueAt(0, 1));
		assertEquals("z", t.getValueAt(1, 0));
		assertEquals("2", t.getValueAt(1, 1));
		Sheet.run(new Runnable() { public void run() { je.dlg.dispose(); } });
		s.close();
	}

	// a JTableEditor of these rows under these headings, shown over the sheet
	static JTableEditor editor(final Sheet s, final Vector data, final String headings, final String widths) throws Exception
	{
		final JTableEditor[] je = new JTableEditor[1];
		Sheet.run(new Runnable() { public void run() {
			// The dialog is shown without waiting because, built with false, it is not modal, so
			// the tests can send it keys right away.
			je[0] = new JTableEditor(new EditorParms(s.window, "Codes", new Dimension(400, 300), data, Utilities.VectorList(headings), widths, false));
			je[0].dlg.setVisible(true);
		} });
		return je[0];
	}
}
