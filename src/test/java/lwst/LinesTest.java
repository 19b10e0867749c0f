/*
 * Checks the line and block keys of a live Sheet: inserting, deleting, moving, clearing and adding
 * lines, go-to-row, sum of a selection, select all, undo and redo, the clipboard keys, drag and
 * drop, a hidden column, and entries in a date column. Before each sheet opens, a closer thread
 * starts polling every 50 ms for option panes; it logs each pane's message with tags stripped into
 * messages and answers OK with the current answer text. Tests set answer before the key that
 * raises a dialog and read messages afterwards. fill writes rows straight into the table model,
 * and refs reduces column 0 to a string such as "AB-" so that line order can be asserted in one
 * line.
 */
package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinesTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Modifier masks for Sheet.key, combined with | as in CTRL | SHIFT.
	 */
	static final int CTRL = InputEvent.CTRL_DOWN_MASK, SHIFT = InputEvent.SHIFT_DOWN_MASK, ALT = InputEvent.ALT_DOWN_MASK;
	Sheet s;
	/**
	 * A Vector: its synchronized methods let the event thread add messages while the test thread
	 * reads them.
	 */
	Vector<String> messages = new Vector<String>();
	String answer = "";
	/**
	 * volatile so that the closer thread sees the false written by shut and ends its loop.
	 */
	volatile boolean closing = true;
	Thread closer;

	@Before
	public void open() throws Exception
	{
		// The closer starts before the Sheet is built, so any option pane shown while the sheet
		// opens is answered too.
		closer = new Thread() { public void run() { while (closing) { AnswerDialogs(); try { Thread.sleep(50); } catch (Exception e) {} } } };
		closer.start();
		s = new Sheet(folder.getRoot());
	}

	@After
	public void shut() throws Exception
	{
		s.close();
		// The flag drops only after s.close(), so dialogs raised while closing are still answered.
		closing = false;
	}

	// answers any option pane that shows: records its message, enters the answer text and presses OK
	void AnswerDialogs()
	{
		// Runs on the closer thread and only scans the windows; the dialog itself is read and
		// answered on the event thread.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
			{
				final JDialog d = (JDialog) w;
				final JOptionPane p = (JOptionPane) d.getContentPane().getComponent(0);
				javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run()
				{
					// Polling every 50 ms can queue the same dialog twice, so a run that finds it
					// already hidden does nothing.
					if (!d.isShowing()) return;
					// Tags are stripped, so a message like "<html><b>Nothing to REDO</b>" is
					// logged as "Nothing to REDO".
					messages.add(String.valueOf(p.getMessage()).replaceAll("<[^>]*>", ""));
					// Only input dialogs get the answer text; all of them are then given OK and
					// disposed.
					if (p.getWantsInput()) p.setInputValue(answer);
					p.setValue(JOptionPane.OK_OPTION);
					d.dispose();
				}});
			}
	}

	// rows of BQREF/DESCRIPTION/QTY (number) text: "A1" gives row A, qty 1
	void fill(final String... rows) throws Exception
	{
		Sheet.run(new Runnable() { public void run()
		{
			for (int row = 0; row < rows.length; row++)
			{
				// A line is added whenever the sheet has fewer lines than rows given.
				if (row >= s.lt.td.tableData.size()) s.lt.tableModel.addRow(s.lt.td.NewLine());
				s.lt.tableModel.setValueAt(rows[row].substring(0, 1), row, 0);
				s.lt.tableModel.setValueAt(rows[row].substring(0, 1) + " text", row, 1);
				// "B2.5" gives B in column 0, "B text" in column 1 and "2.5" in column 2.
				s.lt.tableModel.setValueAt(rows[row].substring(1), row, 2);
			}
		}});
	}

	// column 0 of every row, e.g. "AB-"  ("-" for a blank line)
	String refs()
	{
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < s.lt.td.tableData.size(); row++)
			sb.append(s.cell(row, 0).isEmpty() ? "-" : s.cell(row, 0));
		return sb.toString();
	}

	void selectLines(final int from, final int to) throws Exception
	{
		Sheet.run(new Runnable() { public void run()
		{
			s.lt.table.setRowSelectionInterval(from, to);
			// Selecting every column makes the rows whole lines, which is what the line keys and
			// whole-line Delete act on.
			s.lt.table.setColumnSelectionInterval(0, s.lt.table.getColumnCount() - 1);
		}});
	}

	void selectBlock(final int row, final int erow, final int col, final int ecol) throws Exception
	{
		Sheet.run(new Runnable() { public void run()
		{
			s.lt.table.setRowSelectionInterval(row, erow);
			s.lt.table.setColumnSelectionInterval(col, ecol);
		}});
	}

	@Test(timeout = 60000)
	public void lineKeysInsertDeleteMoveClearAndAdd() throws Exception
	{
		fill("A1", "B2", "C3", "D4");
		s.select(1, 1);
		// Ctrl+Insert puts a blank line above row 1: ABCD becomes A-BCD.
		s.key(KeyEvent.VK_INSERT, CTRL);
		assertEquals("A-BCD", refs());
		s.key(KeyEvent.VK_EQUALS, CTRL | SHIFT);
		assertEquals("A--BCD", refs());
		selectLines(1, 2);
		s.key(KeyEvent.VK_DELETE, CTRL);
		assertEquals("ABCD", refs());
		assertTrue("no check box editor left on the lead cell", !s.lt.table.isEditing());
		s.select(0, 0);
		s.key(KeyEvent.VK_MINUS, CTRL);
		assertEquals("BCD", refs());
		selectLines(1, 2);
		s.key(KeyEvent.VK_UP, CTRL | SHIFT);
		assertEquals("CDB", refs());
		assertEquals(0, s.lt.table.getSelectedRow());
		assertEquals(2, s.lt.table.getSelectedRowCount());
		s.key(KeyEvent.VK_DOWN, CTRL | SHIFT);
		assertEquals("BCD", refs());
		assertEquals(2, s.lt.table.getSelectedRowCount());
		selectBlock(0, 0, 1, 2);
		// A block that is not a whole line is only cleared: row 0 stays, but its description
		// becomes empty.
		s.key(KeyEvent.VK_DELETE, 0);
		assertEquals("BCD", refs());
		assertEquals("", s.cell(0, 1));
		selectLines(0, 0);
		s.key(KeyEvent.VK_DELETE, 0);
		assertEquals("CD", refs());
		s.select(1, 1);
		// Enter on the last line adds a blank line at the end: CD becomes CD-.
		s.key(KeyEvent.VK_ENTER, 0);
		assertEquals("CD-", refs());
	}

	@Test(timeout = 60000)
	public void goToRowSumOfSelectionAndSelectAll() throws Exception
	{
		fill("A1", "B2.5", "C3", "D4");
		// The go-to answer is one-based: "3" selects row index 2.
		answer = "3";
		s.key(KeyEvent.VK_G, CTRL);
		assertEquals(2, s.lt.table.getSelectedRow());
		selectBlock(1, 2, 2, 2);
		s.key(KeyEvent.VK_EQUALS, CTRL);
		// Rows 1 and 2 of column 2 hold 2.5 and 3, and the message must end with their sum written
		// with two decimals, 5.50.
		assertTrue(messages.toString(), messages.lastElement().endsWith("5.50"));
		s.key(KeyEvent.VK_A, CTRL);
		assertEquals(4, s.lt.table.getSelectedRowCount());
		assertEquals(s.lt.table.getColumnCount(), s.lt.table.getSelectedColumnCount());
	}

	@Test(timeout = 60000)
	public void undoAndRedoChangesInsertsAndDeletes() throws Exception
	{
		fill("A1", "B2", "C3");
		s.select(1, 3);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals("Walls", s.cell(1, 3));
		s.select(1, 3);
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("", s.cell(1, 3));
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		assertEquals("Walls", s.cell(1, 3));
		s.key(KeyEvent.VK_INSERT, CTRL);
		assertEquals("A-BC", refs());
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("ABC", refs());
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		assertEquals("A-BC", refs());
		selectLines(2, 3);
		s.key(KeyEvent.VK_DELETE, CTRL);
		assertEquals("A--", refs());
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("A-BC-", refs());
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		assertEquals("A--", refs());
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		// A second redo finds nothing left, which the closer logs from the message dialog.
		assertTrue(messages.toString(), messages.lastElement().contains("Nothing to REDO"));
	}

	@Test(timeout = 60000)
	public void aNewStepAfterUndoLeavesNothingToRedo() throws Exception
	{
		fill("A1", "B2");
		s.select(0, 3);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(0, 3);
		s.key(KeyEvent.VK_Z, CTRL);
		s.select(1, 3);
		s.type("Roof");
		s.edit(KeyEvent.VK_ENTER, 0);
		// The new edit after the undo drops the redo step, so Walls does not return to row 0.
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		assertEquals("", s.cell(0, 3));
		assertEquals("Roof", s.cell(1, 3));
	}

	@Test(timeout = 60000)
	public void wholeSheetUndoKeepsTheWorksheetFileAndRemovesSnapshots() throws Exception
	{
		fill("A1", "B2");
		s.select(0, 0);
		// A whole-worksheet snapshot is saved to a file whose name the first undo element records.
		Sheet.run(new Runnable() { public void run() { s.lt.SaveForUndo(Undo.WORKSHEET); } });
		String snapshot = ((UndoElement) s.lt.undo.undoElements.get(0)).tdFilename;
		assertTrue(new java.io.File(snapshot).exists());
		s.select(0, 3);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.key(KeyEvent.VK_Z, CTRL);
		// The first undo reverses the typed Walls and the second restores the snapshot, and the
		// sheet must still point to its own file rather than to the snapshot.
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("", s.cell(0, 3));
		assertEquals(s.file, s.lt.td.dataFilename);
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		assertEquals("Walls", s.cell(0, 3));
		s.key(KeyEvent.VK_ESCAPE, 0);
		// After Escape the snapshot file is gone, and reopening the file shows Walls, so the
		// redone state was written to the worksheet.
		assertTrue(!new java.io.File(snapshot).exists());
		Sheet again = new Sheet(s.file);
		assertEquals("Walls", again.cell(0, 3));
		again.close();
	}

	String clipboard() throws Exception
	{
		return (String) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor);
	}

	@Test(timeout = 60000)
	public void copyCutAndPasteKeys() throws Exception
	{
		fill("A1", "B2", "C3");
		selectBlock(0, 1, 1, 2);
		s.key(KeyEvent.VK_C, CTRL);
		// Each copied row ends with a tab before the newline. Carriage returns are removed so the
		// check does not depend on the platform's line ending.
		assertEquals("A text\t1\t\nB text\t2\t\n", clipboard().replace("\r", ""));
		s.select(2, 1);
		// Pasting two rows at row 2 writes rows 2 and 3, adding row 3, and the quantity arrives as
		// the number 2.0.
		s.key(KeyEvent.VK_V, CTRL);
		assertEquals("A text", s.cell(2, 1));
		assertEquals("B text", s.cell(3, 1));
		assertEquals(2.0, s.lt.td.GetValue(3, 2), 0);
		selectLines(0, 0);
		s.key(KeyEvent.VK_X, CTRL);
		assertEquals("BC--", refs());
		s.select(1, 0);
		s.key(KeyEvent.VK_V, CTRL);
		assertEquals("BAC--", refs());
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("BC--", refs());
		Sheet.run(new Runnable() { public void run() { s.lt.SetClipboard("X\tX text\nY\tY text\n"); } });
		s.select(0, 0);
		// Ctrl+Alt+V writes the two clipboard lines over rows 0 and 1 from column 0, so BC--
		// becomes XY--, and a single undo restores both lines.
		s.key(KeyEvent.VK_V, CTRL | ALT);
		assertEquals("XY--", refs());
		assertEquals("Y text", s.cell(1, 1));
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("BC--", refs());
	}

	@Test(timeout = 60000)
	public void copySpecialAndPasteSpecial() throws Exception
	{
		fill("A1", "B2", "C3");
		selectBlock(1, 1, 1, 2);
		s.key(KeyEvent.VK_C, InputEvent.META_DOWN_MASK | ALT);	// Meta+Alt: Ctrl+Alt+C/V are taken before this branch
		s.select(0, 0);
		// Meta+Alt+V at row 0 inserts a new line holding the copied description and quantity, so
		// the lines become -ABC and the count becomes 4.
		s.key(KeyEvent.VK_V, InputEvent.META_DOWN_MASK | ALT);
		assertEquals("-ABC", refs());
		assertEquals("B text", s.cell(0, 1));
		assertEquals(2.0, s.lt.td.GetValue(0, 2), 0);
		assertEquals(4, s.lt.table.getRowCount());
		// one cell is written in place, and undone as a change
		s.select(3, 1);
		s.key(KeyEvent.VK_C, InputEvent.META_DOWN_MASK | ALT);
		s.select(0, 1);
		s.key(KeyEvent.VK_V, InputEvent.META_DOWN_MASK | ALT);
		assertEquals("C text", s.cell(0, 1));
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("-ABC", refs());
		assertEquals("B text", s.cell(0, 1));
	}

	// a drag inside the sheet as Swing runs it: the source's createTransferable, the drop's importData
	// (importData(TransferSupport) takes the drop row, column and action from the drop location), then exportDone
	void drag(final int row, final int col, final int action) throws Exception
	{
		Sheet.run(new Runnable() { public void run()
		{
			TableTransferHandler th = (TableTransferHandler) s.lt.table.getTransferHandler();
			java.awt.datatransfer.Transferable t = th.createTransferable(s.lt.table);
			// The drop position and action are set on the handler directly, in place of the drop
			// location that a real drag would carry.
			th.destRow = row;
			th.destCol = col;
			th.userAction = action;
			// exportDone runs only after a successful import, which is the step where a MOVE takes
			// the dragged source away.
			if (th.importData(s.lt.table, t))
				th.exportDone(s.lt.table, t, action);
		}});
	}

	@Test(timeout = 60000)
	public void dragLinesDownAndUp() throws Exception
	{
		fill("A1", "B2", "C3", "D4");
		selectLines(0, 0);
		// Line A dragged to row 3 lands before D once it has left row 0: BCAD.
		drag(3, 0, javax.swing.TransferHandler.MOVE);
		assertEquals("BCAD", refs());
		selectLines(2, 3);
		drag(0, 0, javax.swing.TransferHandler.MOVE);
		assertEquals("ADBC-", refs());
		s.key(KeyEvent.VK_Z, CTRL);
		// A dragged move is undone in two steps: the first brings back the moved lines at their
		// old place (ADBCAD), and the second removes the inserted copies (BCAD).
		assertEquals("ADBCAD", refs());
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("BCAD", refs());
	}

	@Test(timeout = 60000)
	public void dragBlocksCopyAndMove() throws Exception
	{
		fill("A1", "B2", "C3");
		selectBlock(0, 1, 1, 2);
		// A COPY of rows 0 and 1, columns 1 and 2, dropped at row 1, column 3, fills columns 3 and
		// 4 of rows 1 and 2, and the source keeps its text.
		drag(1, 3, javax.swing.TransferHandler.COPY);
		assertEquals("A text", s.cell(1, 3));
		assertEquals("1", s.cell(1, 4));
		assertEquals("B text", s.cell(2, 3));
		assertEquals("A text", s.cell(0, 1));
		selectBlock(0, 0, 1, 1);
		drag(2, 1, javax.swing.TransferHandler.MOVE);
		assertEquals("A text", s.cell(2, 1));
		assertEquals("", s.cell(0, 1));
		selectBlock(1, 1, 2, s.lt.table.getColumnCount() - 1); // a block to the last column
		// A block that reaches the last column, dropped two columns to its left at column 2, still
		// lands: row 0, column 2 gets row 1's 2.
		drag(0, 2, javax.swing.TransferHandler.COPY);
		assertEquals("2", s.cell(0, 2));
	}

	@Test(timeout = 60000)
	public void delOnWholeLinesWithAHiddenColumnIsUndoneAsADelete() throws Exception
	{
		fill("A1", "B2", "C3");
		s.select(0, 3);
		// Ctrl+Alt+H on column 3 hides it, so one fewer column is shown.
		s.key(KeyEvent.VK_H, CTRL | ALT);
		assertEquals(6, s.lt.table.getColumnCount());
		selectLines(1, 1);
		// With one column hidden, the selection spans every shown column and still counts as a
		// whole line, so Delete removes line B and the undo restores it.
		s.key(KeyEvent.VK_DELETE, 0);
		assertEquals("AC", refs());
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("ABC", refs());
	}

	@Test(timeout = 60000)
	public void aStepSavedWithNoCellSelectedIsUndoneAndRedone() throws Exception
	{
		fill("A1", "B2");
		Sheet.run(new Runnable() { public void run()
		{
			s.lt.table.clearSelection();
			// The step is saved while no cell is selected; undo and redo must still work, and the
			// undo pointer must end at 0.
			s.lt.SaveForUndo(0, 1, Undo.CHANGE);
			s.lt.tableModel.setValueAt("X", 0, 0);
		}});
		s.select(1, 1);
		s.key(KeyEvent.VK_Z, CTRL);
		assertEquals("AB", refs());
		s.key(KeyEvent.VK_Z, CTRL | SHIFT);
		assertEquals("XB", refs());
		assertEquals(0, s.lt.undo.undoPointer);
	}

	@Test(timeout = 60000)
	public void concatenateDescriptionsMergesTheLastRow() throws Exception
	{
		// Standalone data with no parent sheet. Row 0 holds Brick, and the added row 1 holds
		// "wall" with quantity 2.
		TableData td = new TableData(null, "", Sheet.PARMS);
		td.tableData.add(td.NewLine());
		td.SetCell("Brick", 0, 1);
		td.SetCell("wall", 1, 1);
		td.SetCell("2", 1, 2);
		// The last row's description is joined onto the row above with a space, and that row's
		// quantity is kept, leaving one line.
		td.ConcatenateDescriptions();
		assertEquals(1, td.tableData.size());
		assertEquals("Brick wall", td.GetString(0, 1));
		assertEquals("2", td.GetString(0, 2));
	}

	@Test
	public void delClearsADateCellAndOnlyAWholeDateIsTaken() throws Exception
	{
		answer = "Start";
		s.select(0, 0);
		s.key(KeyEvent.VK_R, CTRL | ALT);
		// The answer Start becomes column 0's heading. The message from that dialog is then
		// cleared so only entry messages are counted.
		assertEquals("Start", s.lt.td.cp.lcolumn[0].heading);
		messages.clear();
		s.select(0, 0);
		s.type("01/02/2024");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals("01/02/2024", s.cell(0, 0));
		s.select(0, 0);
		s.key(KeyEvent.VK_DELETE, 0);
		assertEquals("", s.cell(0, 0));
		// Delete empties the date cell without raising any message.
		assertEquals("[]", messages.toString());
		s.select(0, 0);
		s.type("01/02/2024x");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals("", s.cell(0, 0));
		// A date followed by extra text is refused: the cell stays empty and one Invalid Entry
		// message is logged.
		assertEquals("[Invalid Entry]", messages.toString());
	}

	@Test(timeout = 60000)
	public void textFromAnotherProgramDropsIntoTheCells() throws Exception
	{
		// The flavor is equal to stringFlavor but is a separate object, so the drop must match
		// flavors by equals.
		final DataFlavor text = new DataFlavor(DataFlavor.stringFlavor.getMimeType(), null); // equal, not the same object: as another process offers it
		NestedTest.drop(s.lt.table, 0, 0, new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { text }; }
			public boolean isDataFlavorSupported(DataFlavor df) { return df.equals(text); }
			public Object getTransferData(DataFlavor df) { return "X\tX text"; }
		});
		assertEquals("X", s.cell(0, 0));
		// The tab splits the dropped text across columns 0 and 1 of row 0.
		assertEquals("X text", s.cell(0, 1));
	}
}
