/*
 * Types a row into a new sheet, saves it with Esc, reopens the same file in a second window and
 * checks that the row came back.
 */
package lwst;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void typedRowIsSavedOnEscapeAndShownOnRestart() throws Exception
	{
		Sheet s = new Sheet(folder.getRoot());
		assertEquals("DESCRIPTION", s.lt.table.getColumnName(1));
		s.select(0, 1);
		s.type("Walls");
		// Tab commits "Walls" and moves the edit to column 2, which 12 is read from as a number.
		s.edit(KeyEvent.VK_TAB, 0);
		s.type("12");
		s.edit(KeyEvent.VK_ENTER, 0);
		s.key(KeyEvent.VK_ESCAPE, 0);
		Sheet again = new Sheet(s.file);
		assertEquals("Walls", again.cell(0, 1));
		assertEquals(12.0, again.lt.td.GetValue(0, 2), 0);
		again.close();
	}
}
