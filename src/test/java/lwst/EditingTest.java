/*
 * Tests for editing the worksheet window, driven through a Sheet built afresh in a temporary
 * folder before each test and closed after it. Each test selects cells, types text and sends
 * editing or window keys through Sheet, then checks the stored cells, the selection, the editor
 * text and the running column totals. Several tests depend on the order of their steps, because
 * each key acts on the cell or mode left by the one before. Sheet.run is used where a test calls
 * table or model methods directly instead of sending keys.
 */
package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Common.Constants;

/** Typing into cells, text effects and column totals, through the keys of the worksheet window. */
public class EditingTest
{
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so no test sees files
	 * written by another.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Sheet s;

	/**
	 * Model column indexes used by every test; column 4 is never addressed here.
	 */
	static final int DESCRIPTION = 1, QTY = 2, UNIT = 3, COST = 5, DONE = 6;

	@Before
	public void open() throws Exception
	{
		s = new Sheet(folder.getRoot());
	}

	@After
	public void close() throws Exception
	{
		s.close();
	}

	int rows()
	{
		// Counts rows from the stored table data rather than from the view.
		return s.lt.td.tableData.size();
	}

	int selectedRow()
	{
		return s.lt.table.getSelectedRow();
	}

	int selectedColumn()
	{
		return s.lt.table.getSelectedColumn();
	}

	/**
	 * Tab, Right and Down each commit the typed text before moving: Tab and Right move one column
	 * right, Down moves one row down. Escape is sent with no edit open, and the window stops being
	 * displayable.
	 */
	@Test(timeout = 30000)
	public void typedCellsCommitAndMoveWhileTheEditorLineMirrorsThem() throws Exception
	{
		s.select(0, DESCRIPTION);
		s.type("Walls");
		assertEquals("Walls", s.lt.editor.getText());
		s.edit(KeyEvent.VK_TAB, 0);
		assertEquals("Walls", s.cell(0, DESCRIPTION));
		assertEquals(QTY, selectedColumn());
		s.type("12");
		s.edit(KeyEvent.VK_RIGHT, 0);
		assertEquals("12", s.cell(0, QTY));
		assertEquals(UNIT, selectedColumn());
		s.type("m2");
		s.edit(KeyEvent.VK_DOWN, 0);
		assertEquals("m2", s.cell(0, UNIT));
		assertEquals(1, selectedRow());
		s.select(0, DESCRIPTION);
		assertEquals("Walls", s.lt.editor.getText());
		s.key(KeyEvent.VK_ESCAPE, 0);
		assertFalse(s.window.isDisplayable());
	}

	@Test(timeout = 30000)
	public void enterOnTheLastLineAddsOneLine() throws Exception
	{
		// The row index is taken before typing, so with 5 rows the text lands in row 4, the count
		// becomes 6 and row 5 is selected.
		s.select(rows() - 1, DESCRIPTION);
		int before = rows();
		s.type("Roof");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals("Roof", s.cell(before - 1, DESCRIPTION));
		assertEquals(before + 1, rows());
		assertEquals(before, selectedRow());
	}

	@Test(timeout = 30000)
	public void fontEffectsAlignmentAndCaseChangeTheSelectedText() throws Exception
	{
		s.select(0, DESCRIPTION);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(0, DESCRIPTION);
		// Each effect key toggles a tag prefix on the stored text: a second Ctrl+B removes "<b>".
		// Ctrl+R replaces "<c>" rather than adding to it, and Ctrl+L clears the alignment tag.
		s.key(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		assertEquals("<b>Walls", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		assertEquals("Walls", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
		assertEquals("<i>Walls", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
		s.key(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK);
		assertEquals("<u>Walls", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK);
		s.key(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
		assertEquals("<c>Walls", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		assertEquals("<r>Walls", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
		assertEquals("Walls", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
		// Alt+Up upper-cases only the text and leaves the "<i>" tag as it was.
		s.key(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK);
		assertEquals("<i>WALLS", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
		s.key(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
		assertEquals("walls", s.cell(0, DESCRIPTION));
	}

	@Test(timeout = 30000)
	public void spaceTogglesABooleanCell() throws Exception
	{
		s.select(0, DESCRIPTION);
		s.type("Walls");
		// Commits the row's text before the Boolean cell is toggled.
		s.edit(KeyEvent.VK_TAB, 0);
		s.select(0, DONE);
		s.key(KeyEvent.VK_SPACE, 0);
		assertEquals(Boolean.TRUE, s.lt.td.Cell(0, DONE));
		s.key(KeyEvent.VK_SPACE, 0);
		assertEquals(Boolean.FALSE, s.lt.td.Cell(0, DONE));
	}

	@Test(timeout = 30000)
	public void editorKeysBreakLinesToggleOvertypeAndCloseBrackets() throws Exception
	{
		s.select(0, DESCRIPTION);
		s.type("ab");
		// Ctrl+Enter adds a "<br>" break and keeps the cell open, unlike a plain Enter.
		s.edit(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
		assertTrue(s.lt.table.isEditing());
		assertEquals("ab<br>", s.lt.jta.getText());
		s.edit(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);	// to the editor line: the grid keeps the cell
		assertTrue(s.lt.table.isEditing());
		int mode = s.lt.entryMode;
		s.edit(KeyEvent.VK_INSERT, 0);
		// Insert switches between the two entry modes, so two presses bring back the starting
		// mode.
		assertEquals(mode == Constants.overtype_mode ? Constants.insert_mode : Constants.overtype_mode, s.lt.entryMode);
		s.edit(KeyEvent.VK_INSERT, 0);
		assertEquals(mode == Constants.overtype_mode ? Constants.overtype_mode : Constants.insert_mode, s.lt.entryMode);
		s.type("(x");
		// An opening round or curly bracket adds its closing bracket after the caret, so "{y" goes
		// inside "(x)"; "[" gets no closing bracket.
		assertEquals("ab<br>(x)", s.lt.jta.getText());
		s.type("{y");
		assertEquals("ab<br>(x{y})", s.lt.jta.getText());
		s.type("[z");
		assertEquals("ab<br>(x{y[z})", s.lt.jta.getText());
	}

	@Test(timeout = 30000)
	public void arithmeticInATotalledColumnGivesTheColumnTotal() throws Exception
	{
		s.select(0, COST);
		s.type("2*3.5");
		s.edit(KeyEvent.VK_DOWN, 0);
		s.type("3");
		s.edit(KeyEvent.VK_ENTER, 0);
		// Row 0 gives 2*3.5 = 7 and row 1 gives 3, so the total is 10.
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// editing another cell of the row recalculates it without counting the cost again
		s.select(0, DESCRIPTION);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		assertEquals(10.0, s.lt.CalculateColumnTotal(COST), 1e-9);
		// a sub-total row shows the cost above it and is not counted in the total
		s.select(2, UNIT);
		// A "*" in UNIT turns row 2 into a sub-total row.
		s.type("*");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals(10.0, Double.parseDouble((String) s.lt.table.getValueAt(2, COST)), 1e-9);
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// a case change on the line keeps its stored text, not the sub-totals shown
		Sheet.run(new Runnable() { public void run() { s.lt.table.setRowSelectionInterval(2, 2); s.lt.table.setColumnSelectionInterval(6, 0); } });
		s.key(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK);
		s.edit(KeyEvent.VK_ENTER, 0);	// the key also opened the cell
		assertEquals("", s.cell(2, COST));
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// a cost typed on the sub-total row is not counted either
		s.select(2, COST);
		s.type("5");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// the flag taken off counts the line again
		s.select(2, UNIT);
		// Typing adds to the "*" already there, and Home then Delete takes the "*" off, leaving
		// "m2"; the 5 typed earlier now counts, giving 15.
		s.type("m2");
		s.edit(KeyEvent.VK_HOME, 0);
		s.edit(KeyEvent.VK_DELETE, 0);
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals("m2", s.cell(2, UNIT));
		assertEquals(15.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// an edit on a line the total leaves out takes nothing off it
		s.select(2, UNIT);
		s.key(KeyEvent.VK_DELETE, 0);
		// "#=" in UNIT leaves the line out of the total, so the later edit of its description
		// keeps the total at 10.
		s.type("#=");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(2, DESCRIPTION);
		s.type("x");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// the flag cleared with Del counts the line again
		s.select(2, UNIT);
		s.key(KeyEvent.VK_DELETE, 0);
		assertEquals(15.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// a flag pasted into UNIT leaves the line out, and deleting that line takes nothing off
		s.select(3, UNIT);
		s.type("#=");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(3, UNIT);
		// The flag is copied from row 3 and pasted over row 2's UNIT, which leaves the 5 out
		// again.
		s.key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		s.select(2, UNIT);
		s.key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		Sheet.run(new Runnable() { public void run() { s.lt.table.setRowSelectionInterval(2, 2); s.lt.table.setColumnSelectionInterval(0, 6); } });
		// Deleting a whole row that the total already leaves out must not subtract its cost a
		// second time.
		s.key(KeyEvent.VK_DELETE, 0);
		assertEquals("", s.cell(2, DESCRIPTION));
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
	}

	@Test(timeout = 30000)
	public void roundingUsesThePrecisionOfTheColumn() throws Exception
	{
		// The per-cell precision the model uses for row 0 must equal the column precision in both
		// a cost and a quantity column.
		assertEquals(s.lt.Precision(COST), s.lt.tableModel.Precision(0, COST));
		assertEquals(s.lt.Precision(QTY), s.lt.tableModel.Precision(0, QTY));
	}

	@Test(timeout = 30000)
	public void keysActOnTheSelectedColumnWhenAColumnIsHidden() throws Exception
	{
		s.select(0, DESCRIPTION);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		Sheet.run(new Runnable() { public void run() { s.lt.HideColumn(0); } });
		// With model column 0 hidden, view column 0 shows DESCRIPTION, so each view index is the
		// model index minus one.
		assertEquals("DESCRIPTION", s.lt.table.getColumnName(0));
		s.select(0, 0);
		s.key(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK);
		assertEquals("WALLS", s.cell(0, DESCRIPTION));
		s.key(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
		assertEquals("walls", s.cell(0, DESCRIPTION));
		// View column DONE - 1 is model column DONE, which the space key must toggle.
		s.select(0, DONE - 1);
		s.key(KeyEvent.VK_SPACE, 0);
		assertEquals(Boolean.TRUE, s.lt.td.Cell(0, DONE));
		s.select(0, 0);
		s.key(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
		assertTrue(s.lt.table.isEditing());
		assertEquals(0, s.lt.table.getEditingColumn());
	}

	@Test(timeout = 30000)
	public void aCancelledCellEditKeepsTheOldText() throws Exception
	{
		s.select(0, DESCRIPTION);
		s.type("Walls");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(0, DESCRIPTION);
		s.type("Roof");
		// Cancelling the editor directly, not by a key, must leave the stored text untouched and
		// end the edit.
		Sheet.run(new Runnable() { public void run() { s.lt.table.getCellEditor().cancelCellEditing(); } });	// as JTable cancels an edit
		assertEquals("Walls", s.cell(0, DESCRIPTION));
		assertFalse(s.lt.table.isEditing());
	}

	// a column named in another column's formula recalculates that column as well, once each
	@Test(timeout = 30000)
	public void recalculatingAColumnRecalculatesTheColumnsThatUseIt() throws Exception
	{
		final java.util.List<Integer> done = new java.util.ArrayList<Integer>();
		// The override records which columns are recalculated instead of computing them.
		TableData td = new TableData(3)
		{
			public void RecalculateCell(int row, int wsCol) { done.add(wsCol); }
		};
		// Column 2's formula names column 0, so recalculating column 0 must also recalculate
		// column 2, once, after it.
		td.cp.lcolumn[2].forms = "Col 0*2";
		new Recalculator(td).RecalculateCell(0, 0);
		assertEquals("[0, 2]", done.toString());
		// GetVRReference returns only the part between the two vrPrefix marks, marks included,
		// dropping the arithmetic around it.
		assertEquals(Constants.vrPrefix + "1a2b" + Constants.vrPrefix, s.lt.tableModel.GetVRReference("2*" + Constants.vrPrefix + "1a2b" + Constants.vrPrefix + "+1"));
	}

	@Test
	public void setWithTotalAndRowAdjustsTheColumnTotalOnce() throws Exception
	{
		s.select(0, COST);
		s.type("10");
		s.edit(KeyEvent.VK_ENTER, 0);
		assertEquals(10.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// Replacing 10 with 7 in this call gives a total of 7, not 17, so the old value is taken
		// off before the new one is added.
		Sheet.run(new Runnable() { public void run() { s.lt.Set(0, COST, "7", true, true); } });
		assertEquals(7.0, s.lt.td.btd.columnTotals[COST], 1e-9);
		// With the last argument false, replacing 7 with 4 still leaves the total at 4.
		Sheet.run(new Runnable() { public void run() { s.lt.Set(0, COST, "4", true, false); } });
		assertEquals(4.0, s.lt.td.btd.columnTotals[COST], 1e-9);
	}
}
