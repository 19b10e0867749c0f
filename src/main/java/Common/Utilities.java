/*
 * Provides static helpers, most of which work on a table held as a Vector of row Vectors, each row
 * a Vector of cell objects: copying, blank creation, search, in-place sorting and subsets. List
 * strings go through Split, a literal split that drops one trailing empty field, and FindInList,
 * GetFieldFromList and VectorList build on it. Evaluate parses arithmetic text by recursive
 * descent: ParseSum calls ParseProduct, which calls ParseFactor, and all three advance a shared
 * one-element position array. The Swing helpers set the cursor on every visible window, strip
 * listeners, and show a modal pick list whose keys are bound through SetAcceleratorKey.
 */
package Common;

// Utilities: static helpers used by the worksheet: vectors of rows, strings, dates, arithmetic evaluation,
// cursors, listeners and key bindings.

import GUI.GUI_2;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class Utilities
{
	/**
	 * TextAttributes has no instance fields, so one shared object serves every caller.
	 */
	public static TextAttributes ta = new TextAttributes();

	// ---------------- Vectors of row Vectors ----------------

	public static Vector CopyVector(Vector v)
	{
		// Copies only the nesting of Vectors; any other element, such as a String cell, is shared
		// by reference. For [[a,b],[c]] the outer and both inner Vectors are new, but a, b and c
		// are the same objects.
		Vector copy = new Vector(v.size());
		for (int ct = 0; ct < v.size(); ct++)
		{
			Object o = v.get(ct);
			if (o instanceof Vector) copy.add(CopyVector((Vector) o));
			else copy.add(o);
		}
		return (copy);
	}

	public static Vector CreateBlankVector(int n)
	{
		Vector v = new Vector(n);
		// Blank cells are empty strings, not null, so String.valueOf in the search code sees ""
		// rather than "null".
		for (int ct = 0; ct < n; ct++) v.add("");
		return (v);
	}

	public static Vector CreateBlankVector(int rows, int cols)
	{
		Vector v = new Vector(rows);
		// Each row is its own Vector, so setting a cell in one row leaves the others unchanged.
		for (int ct = 0; ct < rows; ct++) v.add(CreateBlankVector(cols));
		return (v);
	}

	public static void SetCell(Vector rows, int row, int col, Object value)
	{
		((Vector) rows.get(row)).set(col, value);
	}

	// first row >= startRow whose column col equals text (exact case when matchCase is true); -1 if none
	public static int Find(String text, Vector rows, int startRow, int col, boolean matchCase)
	{
		// A negative startRow is clamped to 0, and rows too short to have column col are skipped
		// rather than throwing. String.valueOf turns a null cell into "null". Example: Find("abc",
		// rows, -3, 1, false) starts at row 0 and matches a cell "ABC".
		for (int row = Math.max(startRow, 0); row < rows.size(); row++)
		{
			Vector line = (Vector) rows.get(row);
			if (col >= line.size()) continue;
			String cell = String.valueOf(line.get(col));
			if (matchCase ? cell.equals(text) : cell.equalsIgnoreCase(text)) return (row);
		}
		return (-1);
	}

	// index of text in list: exact when matchMode is Constants.matchExactly, else case-insensitive startsWith
	public static int Find(Vector list, String text, int matchMode)
	{
		for (int ct = 0; ct < list.size(); ct++)
		{
			String item = String.valueOf(list.get(ct));
			if (matchMode == Constants.matchExactly)
			{
				if (item.equals(text)) return (ct);
			}
			else if (item.toLowerCase().startsWith(text.toLowerCase())) return (ct);
		}
		return (-1);
	}

	public static void SortVectoredArray(Vector rows, int col, boolean ascending, int start, int end, int formatType)
	{
		// end is inclusive, so a range of one row or an empty range is left unchanged.
		if (end <= start) return;
		// subList is a view, so sorting it rearranges the rows inside rows itself; end + 1 past
		// rows.size() throws IndexOutOfBoundsException.
		List sub = rows.subList(start, end + 1);
		// col, ascending and formatType are captured by this anonymous comparator, so they must
		// stay effectively final; assigning to them in this method would not compile.
		Comparator cmp = new Comparator()
		{
			public int compare(Object a, Object b)
			{
				String sa = String.valueOf(((Vector) a).get(col));
				String sb = String.valueOf(((Vector) b).get(col));
				int r;
				// Only text_format compares as text, ignoring case; every other format compares
				// the Convert.StringToDouble values of the cells.
				if (formatType == Constants.text_format) r = sa.compareToIgnoreCase(sb);
				else r = Double.compare(Convert.StringToDouble(sa), Convert.StringToDouble(sb));
				// Negating the result reverses the order. Collections.sort is stable, so rows with
				// equal keys keep their relative order in both directions.
				return (ascending ? r : -r);
			}
		};
		Collections.sort(sub, cmp);
	}

	public static Vector VectorList(String csv)
	{
		Vector v = new Vector();
		// A null or empty csv gives an empty Vector, not a Vector holding one blank item.
		if (csv == null || csv.length() == 0) return (v);
		// "a, b,,c," gives a, b, "", c: the inner empty field is kept, each item is trimmed, and
		// the one trailing empty field is dropped by Split.
		String[] items = Split(csv, ",");
		for (int ct = 0; ct < items.length; ct++) v.add(items[ct].trim());
		return (v);
	}

	public static void VectorMoveRow(Vector v, int from, int to)
	{
		Object o = v.remove(from);
		// to counts positions after the removal: moving index 1 to 3 in [a,b,c,d] removes b to
		// give [a,c,d], then appends it to give [a,c,d,b].
		v.insertElementAt(o, to);
	}

	// rows whose column col (any column when col < 0) contains searchText, ignoring case
	public static Vector VectorSubSet(Vector rows, String searchText, int col)
	{
		Vector v = new Vector();
		String find = searchText.toLowerCase();
		for (int row = 0; row < rows.size(); row++)
		{
			Vector line = (Vector) rows.get(row);
			// With col >= 0 the loop tests that one column and then breaks at the check below; a
			// row shorter than col + 1 is skipped. With col < 0 every column is tested.
			for (int c = (col < 0 ? 0 : col); c < line.size(); c++)
			{
				if (String.valueOf(line.get(c)).toLowerCase().indexOf(find) > -1)
				{
					// The source row itself is added, not a copy, so edits to the result change
					// rows. The break keeps any row from being added twice.
					v.add(line);
					break;
				}
				if (col >= 0) break;
			}
		}
		return (v);
	}

	public static Vector VectorSubSet(Vector rows, int startRow, int endRow, int startCol, int endCol)
	{
		Vector v = new Vector();
		// Both ranges are inclusive and clipped to the data. A row shorter than startCol still
		// adds an empty Vector, so the row count matches the row range.
		for (int row = startRow; row <= endRow && row < rows.size(); row++)
		{
			Vector line = (Vector) rows.get(row);
			Vector newLine = new Vector();
			for (int col = startCol; col <= endCol && col < line.size(); col++) newLine.add(line.get(col));
			v.add(newLine);
		}
		return (v);
	}

	// element 0: headings of the selected columns, then one Vector per selected row
	public static Vector VectorizeRangedData(JTable table)
	{
		Vector v = new Vector();
		// Selected indices are view indices, and getValueAt and the column model both take view
		// indices, so the result follows the on-screen column order. Scattered selections give the
		// cross product of the selected rows and columns.
		int[] rows = table.getSelectedRows();
		int[] cols = table.getSelectedColumns();
		Vector headings = new Vector();
		for (int c = 0; c < cols.length; c++) headings.add(table.getColumnModel().getColumn(cols[c]).getHeaderValue());
		v.add(headings);
		for (int r = 0; r < rows.length; r++)
		{
			Vector line = new Vector();
			for (int c = 0; c < cols.length; c++) line.add(table.getValueAt(rows[r], cols[c]));
			v.add(line);
		}
		return (v);
	}

	// ---------------- Arithmetic ----------------

	// evaluates + - * / ( ) with unary minus and decimals; blank or malformed text gives 0
	public static double Evaluate(String expression)
	{
		if (expression == null) return (0);
		String s = expression.trim();
		if (s.startsWith("=")) s = s.substring(1);
		// Commas are dropped as thousands separators, so "=1,000 * (2 + -3)" becomes
		// "1000*(2+-3)", which evaluates to -1000; "1,5" becomes 15.
		s = s.replace(",", "").replace(" ", "").replace("\t", "");
		if (s.length() == 0) return (0);
		try
		{
			int[] pos = {0};
			double value = ParseSum(s, pos);
			// Text left unread means a malformed expression: for "2)3" ParseSum stops at ')' with
			// pos 1 of 4, so the result is 0.
			if (pos[0] != s.length()) return (0);
			return (value);
		}
		catch (Exception e)
		{
			// Catches the exception from charAt past the end ("2+"), NumberFormatException
			// ("1.2.3" or "*2") and an unmatched '(' alike, and all of them give 0. Division by
			// zero is not an exception: it gives Infinity or NaN.
			return (0);
		}
	}

	private static double ParseSum(String s, int[] pos)
	{
		// Handles left-associative + and -, so "8-3-2" is (8-3)-2 = 3. Products are parsed first,
		// so * and / bind tighter.
		double value = ParseProduct(s, pos);
		while (pos[0] < s.length())
		{
			char c = s.charAt(pos[0]);
			if (c == '+') { pos[0]++; value += ParseProduct(s, pos); }
			else if (c == '-') { pos[0]++; value -= ParseProduct(s, pos); }
			else break;
		}
		return (value);
	}

	private static double ParseProduct(String s, int[] pos)
	{
		// Handles left-associative * and /, so "8/4/2" is (8/4)/2 = 1.
		double value = ParseFactor(s, pos);
		while (pos[0] < s.length())
		{
			char c = s.charAt(pos[0]);
			if (c == '*') { pos[0]++; value *= ParseFactor(s, pos); }
			else if (c == '/') { pos[0]++; value /= ParseFactor(s, pos); }
			else break;
		}
		return (value);
	}

	private static double ParseFactor(String s, int[] pos)
	{
		char c = s.charAt(pos[0]);
		// The unary sign recurses and binds tighter than *, so "--2" is 2 and "-2*3" is (-2)*3.
		if (c == '-') { pos[0]++; return (-ParseFactor(s, pos)); }
		if (c == '+') { pos[0]++; return (ParseFactor(s, pos)); }
		if (c == '(')
		{
			pos[0]++;
			double value = ParseSum(s, pos);
			if (pos[0] >= s.length() || s.charAt(pos[0]) != ')') throw new IllegalArgumentException(s);
			pos[0]++;
			return (value);
		}
		int start = pos[0];
		while (pos[0] < s.length() && (Character.isDigit(s.charAt(pos[0])) || s.charAt(pos[0]) == '.')) pos[0]++;
		return (Double.parseDouble(s.substring(start, pos[0])));
	}

	// ---------------- Strings ----------------

	// 1-based position of item in a comma-separated list, 0 if absent
	public static int FindInList(String item, String list)
	{
		String[] items = Split(list, ",");
		// Each list item is trimmed but item is not, and the match is case-sensitive: "b" in "a, b
		// ,c" gives 2. An empty list splits to one empty item, so FindInList("", "") gives 1.
		for (int ct = 0; ct < items.length; ct++) if (items[ct].trim().equals(item)) return (ct + 1);
		return (0);
	}

	// field index (1-based) of a comma-separated list; "" past the end
	public static String GetFieldFromList(String list, int index)
	{
		String[] items = Split(list, ",");
		// Positions are 1-based: "x,y,z" with index 2 gives "y", and an index of 0 or less gives
		// "".
		if (index < 1 || index > items.length) return ("");
		return (items[index - 1].trim());
	}

	public static boolean IsOverRiddenCell(String cell)
	{
		// A leading '~' marks an overridden cell; null and empty text are not overridden.
		return (cell != null && cell.length() > 0 && cell.charAt(0) == '~');
	}

	public static boolean IsPrintable(char c)
	{
		// CHAR_UNDEFINED is the key character of events that produce no character, and control
		// characters such as Enter and Backspace are rejected too.
		return (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c) && Character.isDefined(c));
	}

	public static boolean IsValidDate(String text, String pattern)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Strict parsing rejects impossible values, such as day 31 of a 30-day month, instead of
		// rolling them into the next month. A null text throws inside the try and so gives false.
		sdf.setLenient(false);
		try
		{
			ParsePosition pos = new ParsePosition(0);
			sdf.parse(text.trim(), pos);
			return (pos.getErrorIndex() < 0 && pos.getIndex() == text.trim().length()); // the whole text, not a date at its start
		}
		catch (Exception e)
		{
			return (false);
		}
	}

	// pad the spaces between words so the text fills width pixels in c's font
	public static String JustifyText(String text, Component c, int width)
	{
		FontMetrics fm = c.getFontMetrics(c.getFont());
		String[] words = text.trim().split(" +");
		// The text comes back unchanged when it has fewer than two words, when it already fills
		// the width, or when a space has no width. That last case matters because each pass must
		// widen the line, or the loop below would never reach the break.
		if (words.length < 2 || fm.charWidth(' ') <= 0 || fm.stringWidth(text) >= width) return (text);
		StringBuilder[] gaps = new StringBuilder[words.length - 1];
		for (int ct = 0; ct < gaps.length; ct++) gaps[ct] = new StringBuilder(" ");
		int g = 0;
		// Adds one space per gap in turn, round-robin, so gaps differ by at most one space with
		// the earlier gaps wider. The space that would overflow the width is taken back out before
		// stopping.
		while (true)
		{
			gaps[g].append(' ');
			if (fm.stringWidth(Join(words, gaps)) > width)
			{
				gaps[g].setLength(gaps[g].length() - 1);
				break;
			}
			g = (g + 1) % gaps.length;
		}
		// Leading and trailing spaces and runs of spaces in the input are not kept, since words
		// were split on " +".
		return (Join(words, gaps));
	}

	private static String Join(String[] words, StringBuilder[] gaps)
	{
		StringBuilder sb = new StringBuilder(words[0]);
		// Gap ct - 1 is placed before word ct, so the number of gaps is one less than the number
		// of words.
		for (int ct = 1; ct < words.length; ct++) sb.append(gaps[ct - 1]).append(words[ct]);
		return (sb.toString());
	}

	// strip <b>,<i>,<u>,<c>,<r> tags and the '`'+RGB colour prefix from every cell of every line
	public static String RemoveFontEffects(String text)
	{
		// The -1 limit keeps trailing empty lines and cells, so the tab and newline structure is
		// kept exactly.
		String[] lines = text.split("\n", -1);
		StringBuilder sb = new StringBuilder();
		for (int l = 0; l < lines.length; l++)
		{
			if (l > 0) sb.append("\n");
			String[] cells = lines[l].split("\t", -1);
			for (int c = 0; c < cells.length; c++)
			{
				if (c > 0) sb.append("\t");
				String cell = cells[c];
				// The colour prefix is always four characters, '`' plus three colour characters,
				// and it is removed only when the cell is longer than three characters.
				if (cell.length() > 3 && cell.charAt(0) == '`') cell = cell.substring(4);
				// Tags are removed ignoring case, unlike TextAttributes.GetText, which removes
				// lower-case tags only.
				sb.append(cell.replaceAll("(?i)</?[biucr]>", ""));
			}
		}
		return (sb.toString());
	}

	public static String ReplaceAll(String find, String replacement, String text)
	{
		// The replacement is literal, not a regex. The argument order (find, replacement, text)
		// differs from Substitute's (replacement, find, text).
		return (text.replace(find, replacement));
	}

	// literal split keeping empty fields but the one after a closing separator (copied cells end in a tab, copied rows in a line end)
	public static String[] Split(String text, String separator)
	{
		// Pattern.quote makes separators such as "." or "|" literal, and -1 keeps empty fields.
		// Example: "a\t\tb" gives a, "", b, while "a\tb\t" gives only a and b because the closing
		// separator's field is dropped. Only one field is dropped, so "a,," gives a and "".
		String[] items = text.split(java.util.regex.Pattern.quote(separator), -1);
		return (text.endsWith(separator) ? java.util.Arrays.copyOf(items, items.length - 1) : items);
	}

	public static String SubString(String s, int start, int end)
	{
		// Both ends are clamped, so SubString("hello", -2, 10) gives "hello", and start past end
		// gives "": (3, 1) sets end to 3.
		start = Math.max(0, Math.min(start, s.length()));
		end = Math.max(start, Math.min(end, s.length()));
		return (s.substring(start, end));
	}

	public static String Substitute(String replacement, String find, String text, boolean caseSensitive)
	{
		// An empty find would match at every position with zero length, and the loop below would
		// never advance.
		if (find.length() == 0) return (text);
		if (caseSensitive) return (text.replace(find, replacement));
		StringBuilder sb = new StringBuilder();
		String lowerText = text.toLowerCase();
		// Matches are found in lower-cased copies, but text is copied from the original, so
		// unmatched parts keep their case: Substitute("X", "ab", "aBcAB", false) gives "XcX".
		String lowerFind = find.toLowerCase();
		int start = 0;
		int pos;
		while ((pos = lowerText.indexOf(lowerFind, start)) > -1)
		{
			sb.append(text, start, pos).append(replacement);
			start = pos + find.length();
		}
		sb.append(text.substring(start));
		return (sb.toString());
	}

	// ---------------- Dates and times ----------------

	// like Date.toString() but usable as a file name (no ':' or '/')
	public static String CurrentTime()
	{
		// Each call builds its own SimpleDateFormat, which is not thread-safe to share. Day and
		// month names follow the default locale.
		return (new SimpleDateFormat("EEE MMM dd HH-mm-ss yyyy").format(new Date()));
	}

	public static String FormattedDate(String pattern)
	{
		return (new SimpleDateFormat(pattern).format(new Date()));
	}

	public static String TimeOfDay()
	{
		return (new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	// ---------------- Windows, cursors, listeners ----------------

	public static void WaitCursor()
	{
		SetCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void DefaultCursor()
	{
		SetCursor(Cursor.getDefaultCursor());
	}

	private static void SetCursor(Cursor cursor)
	{
		Window[] windows = Window.getWindows();
		// Only windows visible at this moment are changed; a window shown later keeps its own
		// cursor.
		for (int ct = 0; ct < windows.length; ct++) if (windows[ct].isVisible()) windows[ct].setCursor(cursor);
	}

	public static void DisposeClass(Class<?> c)
	{
		// disposal bookkeeping hook: nothing is tracked in this program
	}

	public static Rectangle GetDisplayBounds(Component c)
	{
		// Asking for the screen device throws HeadlessException when headless, so a fixed
		// rectangle is returned instead.
		if (GraphicsEnvironment.isHeadless()) return (new Rectangle(0, 0, 1024, 768));
		GraphicsConfiguration gc = (c == null ? null : c.getGraphicsConfiguration());
		// A component that is not displayable has no configuration, so the default screen is used.
		// The bounds are in virtual-screen coordinates, so a second monitor can have a non-zero x
		// or y.
		if (gc == null) gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		return (gc.getBounds());
	}

	public static void PositionInComponent(Component parent, Window dialog)
	{
		// A null parent centres the dialog on the screen.
		dialog.setLocationRelativeTo(parent);
	}

	public static void RemoveComponentListeners(Component c)
	{
		GUI_2.RemoveComponentListeners(c); // component, mouse, mouse-motion and key listeners
	}

	public static void RemoveComponentKeyListeners(Component c)
	{
		if (c == null) return; // a table not yet placed in its scroll pane has no parent
		KeyListener[] listeners = c.getKeyListeners();
		for (int ct = 0; ct < listeners.length; ct++) c.removeKeyListener(listeners[ct]);
	}

	public static void RemoveComponentMouseListeners(Component c)
	{
		// Unlike the key-listener version, c must not be null here.
		MouseListener[] listeners = c.getMouseListeners();
		for (int ct = 0; ct < listeners.length; ct++) c.removeMouseListener(listeners[ct]);
	}

	public static void RemoveWindowListeners(Window w)
	{
		WindowListener[] listeners = w.getWindowListeners();
		for (int ct = 0; ct < listeners.length; ct++) w.removeWindowListener(listeners[ct]);
	}

	// modal list at 'where'; double-click or Enter chooses, Esc cancels; "" when nothing is chosen
	public static String SelectFromList(Point where, int width, int height, Vector items)
	{
		// A one-element array, because the anonymous listeners can only capture effectively final
		// locals but must store the choice.
		final String[] chosen = {""};
		// A null owner with the default modality makes setVisible below block until a listener
		// disposes the dialog; only then does chosen[0] get returned.
		final JDialog dlg = new JDialog((Window) null, JDialog.DEFAULT_MODALITY_TYPE);
		dlg.setUndecorated(true);
		final JList list = new JList(items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting the first item lets Enter choose it without a click.
		if (items.size() > 0) list.setSelectedIndex(0);
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && list.getSelectedValue() != null)
				{
					chosen[0] = list.getSelectedValue().toString();
					dlg.dispose();
				}
			}
		});
		SetAcceleratorKey(dlg.getRootPane(), KeyEvent.VK_ENTER, 0, "Select", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Enter on an empty list still closes the dialog and leaves "".
				if (list.getSelectedValue() != null) chosen[0] = list.getSelectedValue().toString();
				dlg.dispose();
			}
		});
		SetAcceleratorKey(dlg.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dlg.dispose();
			}
		});
		dlg.getContentPane().add(new JScrollPane(list));
		dlg.setSize(width, height);
		// A null point leaves the dialog at its default location.
		if (where != null) dlg.setLocation(where);
		dlg.setVisible(true);
		return (chosen[0]);
	}

	public static void SetAcceleratorKey(JComponent c, int keyCode, int modifiers, String actionName, final ActionListener action)
	{
		// WHEN_IN_FOCUSED_WINDOW fires while any component in the window has focus, such as the
		// list above. Reusing an actionName replaces the action bound earlier under that name.
		c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, modifiers), actionName);
		// An ActionMap holds Actions, so the plain listener is wrapped and called through.
		c.getActionMap().put(actionName, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				action.actionPerformed(e);
			}
		});
	}
}
