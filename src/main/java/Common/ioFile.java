/*
 * Reads a text file by lines or comma-separated pieces, and appends text to it. Only one of reader
 * or writer is open at a time, because each Open call closes first. Character and field reads
 * share the current line and pos cursor, and get_line returns whatever of that line is still
 * unread, so mixed calls continue where the last one stopped.
 */
package Common;

// Line and comma-field oriented text file (.parm files, import specs, clip files).
// Failures are reported by results, null from get_line and errorFlag, never by exceptions.

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ioFile
{
	public boolean errorFlag = false;
	String fileName;
	BufferedReader reader;
	PrintWriter writer;
	String line; // current line being read (null = none)
	int pos;

	public ioFile(String fileName)
	{
		this.fileName = fileName;
	}

	public boolean Exists()
	{
		return new File(fileName).exists();
	}

	public boolean OpenReadOnly()
	{
		close();
		try
		{
			reader = new BufferedReader(new FileReader(fileName));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public boolean OpenReadWrite()
	{
		close();
		try
		{
			// Opens in append mode, so writes add to existing content; errorFlag is cleared only
			// here.
			writer = new PrintWriter(new FileWriter(fileName, true));
			errorFlag = false;
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public void Delete()
	{
		new File(fileName).delete();
	}

	public void close()
	{
		try
		{
			if (reader != null) reader.close();
		}
		catch (IOException e)
		{
		}
		reader = null;
		if (writer != null)
		{
			// checkError also flushes, so a failure in the final buffered write is still recorded
			// before closing.
			if (writer.checkError()) errorFlag = true;
			writer.close();
		}
		writer = null;
		line = null;
	}

	public void SetPos(int position)
	{
		OpenReadOnly();
		try
		{
			// Skips characters, not bytes, from the start of the freshly reopened file.
			if (reader != null) reader.skip(position);
		}
		catch (IOException e)
		{
		}
	}

	String ReadLine()
	{
		if (reader == null) return null;
		try
		{
			return reader.readLine();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	// Makes sure a current line with unread text is held; false at end of file.
	boolean FillLine()
	{
		// A fully read line, or an empty one, counts as used up, so the next line is fetched.
		if (line != null && pos < line.length()) return true;
		line = ReadLine();
		pos = 0;
		return line != null;
	}

	public String get_line()
	{
		if (line != null)
		{
			String rest = pos < line.length() ? line.substring(pos) : "";
			line = null;
			return rest;
		}
		return ReadLine();
	}

	public int get_int_line()
	{
		return Convert.StringToInt(get_line());
	}

	public String get_quoted_line()
	{
		String s = get_line();
		if (s == null) return "";
		return Unquote(s);
	}

	public char get_char()
	{
		if (!FillLine()) return ' ';
		return line.charAt(pos++);
	}

	public String get_field()
	{
		if (!FillLine()) return "";
		int end = line.indexOf(',', pos);
		if (end < 0) end = line.length();
		String field = line.substring(pos, end).trim();
		// pos may pass the line end by one, which FillLine treats as used up; for 3,"ab",x the
		// reads give 3, ab, x and then move to the next line. Splitting happens at every comma,
		// quoted or not.
		pos = end + 1;
		return Unquote(field);
	}

	public int get_int()
	{
		return Convert.StringToInt(get_field());
	}

	static String Unquote(String s)
	{
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) return s.substring(1, s.length() - 1);
		return s;
	}

	void Write(String s)
	{
		if (writer == null)
		{
			errorFlag = true;
			return;
		}
		writer.print(s);
		// errorFlag stays true once set until the file is reopened for writing.
		if (writer.checkError()) errorFlag = true;
	}

	public void put_field(int value)
	{
		Write(value + ",");
	}

	public void put_quoted_field(String text)
	{
		Write("\"" + text + "\",");
	}

	public void put_line(String text)
	{
		Write(text + "\n");
	}

	public void put_line(double value)
	{
		Write(Convert.DoubleToString(value) + "\n");
	}
}
