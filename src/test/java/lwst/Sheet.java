package lwst;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/** Test helper: a worksheet window opened from the sample parm file, driven by key events as a user types them. */
public class Sheet
{
	public static final String PARMS = "data/Estimate.SectionParms";
	public LWindow window;
	public LTable lt;
	public String file;

	public Sheet(File folder) throws Exception
	{
		this(new File(folder, "Test.lws").getPath());
	}

	public Sheet(final String dataFile) throws Exception
	{
		file = dataFile;
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				window = Main.Open(dataFile, PARMS);
				window.setVisible(true);
			}
		});
		lt = window.ltable;
		// Waits for events queued while the window opened, so the grid is ready before the first
		// key.
		idle();
	}

	public static void idle() throws Exception
	{
		// An empty task queued behind pending events returns only after they have all run.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	public static void run(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
		// The second wait lets events posted by r run before returning.
		idle();
	}

	// a key pressed (and typed, when it has a character) on a component, with modifiers such as InputEvent.CTRL_DOWN_MASK
	public static void key(final Component c, final int code, final int modifiers, final char ch) throws Exception
	{
		run(new Runnable()
		{
			public void run()
			{
				long now = System.currentTimeMillis();
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, modifiers, code, ch));
				// A KEY_TYPED event must carry VK_UNDEFINED as its key code; keys without a
				// character get none.
				if (ch != KeyEvent.CHAR_UNDEFINED)
					c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, ch));
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, modifiers, code, ch));
			}
		});
	}

	public void key(int code, int modifiers) throws Exception
	{
		key(lt.table, code, modifiers, KeyEvent.CHAR_UNDEFINED);
	}

	public void select(final int row, final int col) throws Exception
	{
		run(new Runnable() { public void run() { lt.table.changeSelection(row, col, false, false); } });
	}

	// types text into the selected cell: the first key starts the cell editor, the rest go to it
	public void type(String text) throws Exception
	{
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			Component target = lt.table.isEditing() ? lt.jta : lt.table;
			key(target, KeyEvent.getExtendedKeyCodeForChar(ch), 0, ch);
			// If the first key started the editor but its character never reached the editor's
			// text, send it there again.
			if (target == lt.table && lt.table.isEditing() && lt.jta.getText().indexOf(ch) < 0)
				key(lt.jta, KeyEvent.VK_UNDEFINED, 0, ch);
		}
	}

	// the key sent to the cell being edited, or to the grid when no cell is
	public void edit(int code, int modifiers) throws Exception
	{
		key(lt.table.isEditing() ? lt.jta : lt.table, code, modifiers, KeyEvent.CHAR_UNDEFINED);
	}

	public String cell(int row, int col)
	{
		return lt.td.GetString(row, col);
	}

	public void close() throws Exception
	{
		// Disposing only when still displayable makes close do nothing on a window already gone.
		run(new Runnable() { public void run() { if (window.isDisplayable()) window.dispose(); } });
	}
}
