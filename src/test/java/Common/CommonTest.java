/*
 * Checks the shared helpers the worksheet rests on by calling them directly and comparing them
 * with literal results. Arithmetic and number parsing give zero on unreadable text instead of
 * throwing. The file tests write into a JUnit temporary folder and read the data back in the order
 * it was written.
 */
package Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import FileUtilities.ObjectFile;

/** The rules of the shared code that the worksheet rests on: arithmetic, lenient numbers, rounding, files. */
public class CommonTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void evaluateKeepsPrecedenceParenthesesAndSignsAndGivesZeroForBadText()
	{
		assertEquals(15.0, Utilities.Evaluate("2*(3+4.5)"), 0);
		assertEquals(-1.0, Utilities.Evaluate("=2-3*1"), 0);
		// Grouping commas are dropped and a double negation is allowed, so this is 1000 + 500 =
		// 1500.
		assertEquals(1500.0, Utilities.Evaluate("1,000 + -(-500)"), 0);
		assertEquals(2.5, Utilities.Evaluate("10/4"), 0);
		assertEquals(0.0, Utilities.Evaluate(""), 0);
		// An unclosed parenthesis, like the plain word below, evaluates to 0 rather than raising
		// an error.
		assertEquals(0.0, Utilities.Evaluate("2*(3"), 0);
		assertEquals(0.0, Utilities.Evaluate("Walls"), 0);
	}

	@Test
	public void numbersAreReadLenientlyAndRoundedAsTheColumnAsks()
	{
		assertEquals(0.0, Convert.StringToDouble(""), 0);
		assertEquals(0.0, Convert.StringToDouble("m2"), 0);
		assertEquals(1234.5, Convert.StringToDouble("1,234.5"), 0);
		assertEquals(0, Convert.StringToInt("x"));
		assertEquals("12", Convert.DoubleToString(12.0));
		// 0.1 + 0.2 is 0.30000000000000004 as a double, a tail that DoubleToString must not show.
		assertEquals("0.3", Convert.DoubleToString(0.1 + 0.2));
		assertEquals(2.35, Convert.Round(2.345, 2, false), 1e-9);
		// With the flag true the value rounds up, so 2.341 gives 2.35 where plain rounding would
		// give 2.34.
		assertEquals(2.35, Convert.Round(2.341, 2, true), 1e-9);
		// 1.1 * 3 is 3.3000000000000003 as a double, yet rounding up to one place must still give
		// 3.3.
		assertEquals(3.3, Convert.Round(1.1 * 3, 1, true), 1e-9);
		assertEquals("1,234.50", Convert.Format(1234.5, 2));
		assertEquals(3, Convert.CharToInt('3'));
		assertTrue(Convert.CharToBoolean('Y'));
		assertFalse(Convert.CharToBoolean('N'));
	}

	@Test
	public void textHelpersKeepMarkupRulesAndLiteralText()
	{
		// GetText drops the backquote, the three characters after it, and the b and u tags.
		assertEquals("Brick wall", new TextAttributes().GetText("`" + (char) 255 + (char) 0 + (char) 0 + "<b>Brick</b> <u>wall</u>"));
		assertEquals("A\t1\t\nB", Utilities.RemoveFontEffects("<i>A</i>\t1\t\nB"));
		assertEquals("Brick Brick", Utilities.Substitute("Brick", "wall", "Wall WALL", false));
		assertEquals("a.b", Utilities.ReplaceAll("[x]", ".", "a[x]b"));
		assertEquals(2, Utilities.FindInList("QTY", "DESCRIPTION,QTY,UNIT"));
		assertEquals("", Utilities.GetFieldFromList("A,B", 3));
	}

	@Test
	public void ioFileReadsCharsFieldsAndLinesAsTheParmFileIsLaidOut() throws Exception
	{
		File f = folder.newFile("t.parm");
		PrintWriter w = new PrintWriter(f);
		// The file holds one int, four ints, three fields, three flag characters, an empty line
		// and a quoted formula, and they are read below in this order.
		w.print("3\n0,10,20,30\nA,B B,\"C\"\nYNY\n\n\"[A]*2\"\n");
		w.close();
		ioFile io = new ioFile(f.getPath());
		assertTrue(io.OpenReadOnly());
		assertEquals(3, io.get_int_line());
		assertEquals(0, io.get_int());
		assertEquals(10, io.get_int());
		io.get_int();
		io.get_int();
		assertEquals("A", io.get_field());
		assertEquals("B B", io.get_field());
		assertEquals("C", io.get_field());
		assertEquals('Y', io.get_char());
		assertEquals('N', io.get_char());
		assertEquals("Y", io.get_line());
		assertEquals("", io.get_line());
		assertEquals("[A]*2", io.get_quoted_line());
		assertNull(io.get_line());
		io.close();
	}

	@Test
	public void objectFileReadsObjectsInOrderAndNullAtTheEnd() throws Exception
	{
		String name = new File(folder.getRoot(), "o.obj").getPath();
		ObjectFile out = new ObjectFile(name, true);
		out.Write(Double.valueOf(3.0));
		out.Write(new Vector());
		out.Close();
		assertTrue(out.success);
		ObjectFile in = new ObjectFile(name, false);
		assertEquals(3.0, (Double) in.Read(), 0);
		assertTrue(in.Read() instanceof Vector);
		assertNull(in.Read());
		in.Close();
		// Opening a missing file for reading reports the failure through success rather than
		// throwing.
		assertFalse(new ObjectFile(new File(folder.getRoot(), "none").getPath(), false).success);
	}
}
