/*
 * Drives a live Sheet through key presses and dialog button clicks to check find and replace,
 * recorded function keys, F11 copying from above and F15 window capture. Each test starts with the
 * static Constants.find cleared and a fresh Sheet in a temporary folder, and teardown disposes any
 * find dialog the test opened before closing the sheet. Swing work goes through Sheet.run, buttons
 * are found by their text anywhere in a container tree, and the find and replace fields and block
 * selections are set directly. find() only works after Ctrl+F, Ctrl+Alt+F or a direct Find
 * construction has filled Constants.find.
 */
package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Common.Constants;

public class FindKeysTest
{
	/**
	 * Each test gets its own empty root folder, which is where the Sheet is created.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Sheet s;

	@Before
	public void open() throws Exception
	{
		// Constants.find is static and outlives a test, so clearing it keeps a dialog from an
		// earlier test from being reused.
		Constants.find = null;
		s = new Sheet(folder.getRoot());
	}

	@After
	public void close() throws Exception
	{
		// Disposing releases the dialog's window, so no find window from this test stays listed
		// among the open windows.
		if (Constants.find != null) ((Find) Constants.find).dlg.dispose();
		Constants.find = null;
		s.close();
	}

	// the description column, one row per text
	void rows(String... texts) throws Exception
	{
		// Each Enter moves down one row, so the texts fill column 1 from row 0 in order:
		// rows("Walls", "Floor") puts Walls in row 0 and Floor in row 1.
		s.select(0, 1);
		for (String t : texts)
		{
			s.type(t);
			s.edit(KeyEvent.VK_ENTER, 0);
		}
	}

	Find find()
	{
		// Returns null until a find dialog has been opened, so callers must open one first.
		return (Find) Constants.find;
	}

	// clicks the button with this text inside c
	static void click(Container c, final String text) throws Exception
	{
		final AbstractButton b = button(c, text);
		// The button's text is the failure message, so a missing button is named in the report.
		assertNotNull(text, b);
		// doClick(0) presses and releases at once, and it runs on the event thread through
		// Sheet.run.
		Sheet.run(new Runnable() { public void run() { b.doClick(0); } });
	}

	static AbstractButton button(Container c, String text)
	{
		// Depth-first in component order: the first button whose text matches exactly wins, and
		// null means there is none anywhere below c.
		for (Component k : c.getComponents())
		{
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			if (k instanceof Container)
			{
				AbstractButton b = button((Container) k, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	void findText(final String f, final String r) throws Exception
	{
		// Both fields are set in a single event-thread step before the next button click.
		Sheet.run(new Runnable() { public void run() { find().findTF.setText(f); find().replaceTF.setText(r); } });
	}

	void block(final int r0, final int r1, final int c0, final int c1) throws Exception
	{
		Sheet.run(new Runnable() { public void run() {
			// Both intervals are inclusive, so block(1, 3, 1, 1) covers rows 1 to 3 of column 1
			// only.
			s.lt.table.setRowSelectionInterval(r0, r1);
			s.lt.table.setColumnSelectionInterval(c0, c1);
		} });
	}

	@Test
	public void ctrlFFindsNextAndPreviousReplacesAndReplaceFinds() throws Exception
	{
		rows("Walls", "Floor", "Wall paint", "Roof");
		s.select(0, 1);
		s.key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		assertTrue(find().dlg.isVisible());
		findText("wall", "Brick");
		click(find().dlg, "Find");
		// The search starts below the selected row 0 and ignores case, so Walls is skipped and
		// Wall paint in row 2 is the first match.
		assertEquals(2, s.lt.table.getSelectedRow());
		click(find().dlg, "Find");                       // wraps round to the top
		assertEquals(0, s.lt.table.getSelectedRow());
		// Replacing ignores case as well: "wall" matches the Wall in Walls, so row 0 becomes
		// Bricks.
		click(find().dlg, "Replace");
		assertEquals("Bricks", s.cell(0, 1));
		click(find().dlg, "Up");
		s.select(3, 1);
		// With Up chosen, the search starts from row 3 and goes upward, reaching Wall paint in row
		// 2.
		click(find().dlg, "Find");
		assertEquals(2, s.lt.table.getSelectedRow());
		click(find().dlg, "Replace & Find");             // nothing more above: stays on the replaced row
		assertEquals("Brick paint", s.cell(2, 1));
		assertEquals("Floor", s.cell(1, 1));
		// a flag put into UNIT by Replace leaves the line out of the total
		s.select(0, 5);
		s.type("5");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(0, 3);
		s.type("m2");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(0, 3);
		findText("m2", "#");
		click(find().dlg, "Find");
		click(find().dlg, "Replace");
		assertEquals(0.0, s.lt.td.btd.columnTotals[5], 1e-9);
	}

	@Test
	public void findAgainGoesOnInsideTheBlock() throws Exception
	{
		rows("Brick", "Wall", "Brick", "Wall", "Brick");
		s.select(0, 1);
		s.key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		findText("brick", "");
		// Rows 1 to 3 of column 1 hold Wall, Brick and Wall, so the block contains a single Brick,
		// in row 2.
		block(1, 3, 1, 1);
		click(find().dlg, "Find");
		assertEquals(2, s.lt.table.getSelectedRow());
		click(find().dlg, "Find");                       // wraps round inside the block
		assertEquals(2, s.lt.table.getSelectedRow());
		// This click on Wrap Around switches wrapping, and the next Find stays on row 2 instead of
		// returning to it from the top of the block.
		click(find().dlg, "Wrap Around");
		click(find().dlg, "Find");                       // no more in the block: stays
		assertEquals(2, s.lt.table.getSelectedRow());
	}

	@Test
	public void ctrlAltFIsFilledWithTheCellAndReplaceAllReplacesTheWholeColumn() throws Exception
	{
		rows("Roof", "Roof tile", "Floor", "roof felt");
		s.select(1, 1);
		// Ctrl+Alt+F copies the selected cell's text into the find field, so it shows Roof tile
		// from row 1.
		s.key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
		assertEquals("Roof tile", find().findTF.getText());
		findText("Roof", "Deck");
		click(find().dlg, "Replace All");
		assertEquals("Deck", s.cell(0, 1));                 // above the selected cell
		assertEquals("Deck tile", s.cell(1, 1));            // the selected cell itself
		assertEquals("Floor", s.cell(2, 1));
		// "roof felt" is also matched, so Replace All ignores case and covers every row of column
		// 1, above and below the selection.
		assertEquals("Deck felt", s.cell(3, 1));
	}

	@Test
	public void replaceAllStaysInsideTheBlockGoingDownAndUp() throws Exception
	{
		rows("Wall", "Wall", "Wall", "Wall", "Wall");
		s.select(0, 0);
		s.type("Wall");
		s.edit(KeyEvent.VK_ENTER, 0);
		// Column 0 of row 0 also holds Wall, and the block of rows 1 to 3 over columns 0 and 1
		// must leave rows 0 and 4 untouched.
		block(1, 3, 0, 1);
		s.key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		findText("Wall", "Tile");
		click(find().dlg, "Replace All");
		assertEquals("Wall", s.cell(0, 0));
		assertEquals("Wall", s.cell(0, 1));
		assertEquals("Tile", s.cell(1, 1));
		assertEquals("Tile", s.cell(3, 1));
		assertEquals("Wall", s.cell(4, 1));

		findText("Tile", "Slab");
		click(find().dlg, "Up");
		// The second pass searches upward inside rows 2 and 3, so the Tile in row 1, just above
		// the block, must stay.
		block(2, 3, 0, 1);
		click(find().dlg, "Replace All");
		assertEquals("Tile", s.cell(1, 1));
		assertEquals("Slab", s.cell(2, 1));
		assertEquals("Slab", s.cell(3, 1));
		assertEquals("Wall", s.cell(0, 1));
	}

	@Test
	public void replaceAllInChildSheetsLeavesTheRestOfTheTopSheet() throws Exception
	{
		rows("Roof", "Wall", "", "Floor");
		s.select(3, 0);
		s.type("Wall");
		s.edit(KeyEvent.VK_ENTER, 0);
		// A TableData made with the sheet's data as its parent is stored as the value of row 2,
		// column 1, which makes it a child worksheet of that line.
		final TableData wus = new TableData(s.lt.td, "", Sheet.PARMS);
		Sheet.run(new Runnable() { public void run() {
			wus.Set(0, 1, "Wall tie");
			wus.Set(0, 6, Boolean.TRUE);
			s.lt.td.Set(2, 1, wus);
		} });
		s.select(0, 1);
		s.key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		findText("Wall", "Brick");
		// The option is switched on before Replace All, so the child's Wall tie is reached as well
		// as the top sheet's column 1.
		click(find().dlg, "Include Child Worksheets in 'Replace All'");
		click(find().dlg, "Replace All");
		assertEquals("Brick", s.cell(1, 1));
		assertEquals("Brick tie", wus.GetString(0, 1));
		assertEquals(Boolean.TRUE, wus.Cell(0, 6));        // a tick box stays a Boolean
		// Row 3's Wall is in column 0, outside the column being replaced, so it must stay.
		assertEquals("Wall", s.cell(3, 0));
	}

	// opens FKeys.Edit (modal) later on the event thread, then clicks these buttons of its dialog in turn
	void edit(final String... buttons) throws Exception
	{
		// Edit opens a modal dialog, so it is queued with invokeLater; calling it through
		// Sheet.run would block until the dialog closed.
		SwingUtilities.invokeLater(new Runnable() { public void run() { Constants.fkeys.Edit(s.lt); } });
		JDialog dlg = null;
		// Polls every 50 ms for up to 100 tries, about 5 seconds, for a showing dialog with that
		// exact title.
		for (int t = 0; t < 100 && dlg == null; t++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Program Function Keys".equals(((JDialog) w).getTitle())) dlg = (JDialog) w;
		}
		assertNotNull(dlg);
		for (String b : buttons) click(dlg.getRootPane(), b);
		// The pause and Sheet.idle let the dialog's button actions and any following events finish
		// before the test goes on.
		Thread.sleep(100);
		Sheet.idle();
	}

	void record(int row, String text, String... settings) throws Exception
	{
		edit(settings);
		s.select(row, 1);
		// Upper-case letters are sent with Shift held, so the recording holds the same key events
		// a user would type.
		for (int i = 0; i < text.length(); i++)              // as typed: the first key on the grid, the rest in the editor
		{
			char ch = text.charAt(i);
			Sheet.key(i == 0 ? s.lt.table : s.lt.jta, KeyEvent.getExtendedKeyCodeForChar(ch),
				Character.isUpperCase(ch) ? InputEvent.SHIFT_DOWN_MASK : 0, ch);
		}
		// Enter commits the edit before Stop ends the recording, so the commit is part of what is
		// recorded.
		s.edit(KeyEvent.VK_ENTER, 0);
		edit("Stop");
	}

	@Test(timeout = 60000)
	public void recordedKeysReplayOnShiftAndCtrlF2AndAreKeptInTheFile() throws Exception
	{
		rows("", "", "");
		// The empty-text button is clicked first, then Shift FKey, then Record, so the keys typed
		// next are recorded for Shift+F2.
		record(0, "Tile", "", "Shift FKey", "Record");                  // the up arrow: F2
		record(1, "Slab", "Shift FKey", "Control FKey", "Record");
		s.select(2, 1);
		s.key(KeyEvent.VK_F2, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("Tile", s.cell(2, 1));
		s.select(3, 1);
		s.key(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK);
		assertEquals("Slab", s.cell(3, 1));
		// A new FKeys reads the key file in the user folder by name, so the check covers what was
		// written to disk; the recording read back must have 5 entries.
		Vector kept = new FKeys(Constants.userFolderName + "FKeys").Get(2, true, false);
		assertEquals(5, kept.size());
	}

	@Test
	public void f11CopiesTheCellAboveAndAltF11TheLineAbove() throws Exception
	{
		rows("Walls", "");
		s.select(0, 2);
		s.type("12");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.select(1, 1);
		s.key(KeyEvent.VK_F11, 0);
		assertEquals("Walls", s.cell(1, 1));
		// F11 copies only the cell above, so the quantity column of row 1 stays 0.
		assertEquals(0.0, s.lt.td.GetValue(1, 2), 0);
		s.select(2, 1);
		s.key(KeyEvent.VK_F11, InputEvent.ALT_DOWN_MASK);
		assertEquals("Walls", s.cell(2, 1));
		// Alt+F11 brings the whole line, so row 2 gets both the description and the 12 in column
		// 2.
		assertEquals(12.0, s.lt.td.GetValue(2, 2), 0);
	}

	@Test
	public void f15SavesThePictureAndAltF15PutsItOnTheClipboard() throws Exception
	{
		// The capture folder is relative to the working directory and named after the sheet
		// window's title.
		File dir = new File("Capture/" + s.window.getTitle());
		s.key(KeyEvent.VK_F15, 0);
		File[] shots = null;
		// Polls every 50 ms for up to about 5 seconds until the saved picture shows up in the
		// folder.
		for (int t = 0; t < 100 && (shots == null || shots.length == 0); t++)
		{
			Thread.sleep(50);
			shots = dir.listFiles();
		}
		try
		{
			assertEquals(1, shots.length);
			assertTrue(shots[0].getName().endsWith(".png"));
		}
		finally
		{
			for (File f : shots) f.delete();
			dir.delete();
			// File.delete removes a directory only when it is empty, so the shared Capture parent
			// is removed only if nothing else is left in it.
			dir.getParentFile().delete();
		}
		s.key(KeyEvent.VK_F15, InputEvent.ALT_DOWN_MASK);
		boolean image = false;
		for (int t = 0; t < 100 && !image; t++)
		{
			Thread.sleep(50);
			// The clipboard is polled until it offers an image, for up to about 5 seconds.
			image = Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor);
		}
		assertTrue(image);
	}

	@Test
	public void firstFindOfANewFindDialogSearchesTheColumn() throws Exception
	{
		rows("Walls", "Floor", "Wall paint");
		s.select(1, 1);
		// The Find is constructed directly with "wall", so this checks the first search of a new
		// dialog: from row 1 the next match below is row 2.
		Sheet.run(new Runnable() { public void run() { Constants.find = new Find(s.lt, "wall"); } });
		click(find().dlg, "Find");
		assertEquals(2, s.lt.table.getSelectedRow());
	}
}
