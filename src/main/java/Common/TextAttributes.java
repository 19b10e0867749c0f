package Common;

// Cell text attribute markup: <b>,<i>,<u> (and closing tags), <c>/<r> alignment tags and an optional
// colour prefix: a leading '`' followed by three chars whose code points are the R, G and B values.

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextAttributes
{
	static Pattern tagPattern = Pattern.compile("(?i)</?[biu]>");

	// Plain text of a cell with the markup removed.
	public String GetText(String s)
	{
		if (s.length() > 3 && s.charAt(0) == '`') s = s.substring(4);
		return s.replaceAll("</?[biucr]>", "");
	}

	// Imported markup to the cell encoding: lower-case b/i/u tags, drop <html> wrappers.
	public String ConvertAttributes(String s)
	{
		s = s.replaceAll("(?i)</?html>", "");
		Matcher m = tagPattern.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) m.appendReplacement(sb, m.group().toLowerCase());
		m.appendTail(sb);
		return sb.toString();
	}
}
