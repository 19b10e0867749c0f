/*
 * Reads numbers from text leniently, returning 0 rather than throwing, and rounds or formats
 * doubles through BigDecimal so results follow their decimal digits. Round and RoundedString share
 * RoundDecimal, and the public double methods pass NaN and infinity through unchanged, as
 * Double.toString text for the string ones; the rest are small char, boolean, colour and point
 * helpers.
 */
package Common;

// Static conversion and number formatting helpers.

import java.awt.Color;
import java.awt.Point;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Convert
{
	public static double StringToDouble(String s)
	{
		if (s == null) return 0;
		try
		{
			// Commas are dropped as thousands separators, so "1,234.5" gives 1234.5; unparsable
			// text gives 0.
			return Double.parseDouble(s.replace(",", "").trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static int StringToInt(String s)
	{
		if (s == null) return 0;
		try
		{
			return Integer.parseInt(s.replace(",", "").trim());
		}
		catch (NumberFormatException e)
		{
			// Retries as a double and truncates toward zero: "12.7" gives 12 and "-3.9" gives -3,
			// while a value beyond int range saturates, so "3000000000" gives Integer.MAX_VALUE.
			return (int) StringToDouble(s);
		}
	}

	public static boolean IsNumber(String s)
	{
		if (s == null || s.trim().length() == 0) return false;
		try
		{
			Double.parseDouble(s.replace(",", "").trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public static String IntToString(int i)
	{
		return Integer.toString(i);
	}

	public static int CharToInt(char c)
	{
		if (c >= '0' && c <= '9') return c - '0';
		return 0;
	}

	public static boolean CharToBoolean(char c)
	{
		return c == 'Y' || c == 'y' || c == 'T' || c == 't' || c == '1';
	}

	public static int BooleanToInt(boolean b)
	{
		return b ? 1 : 0;
	}

	public static int GetChar(String s, int index)
	{
		// Null or out-of-range input yields 0, which StringToChar turns into the char '\0'.
		if (s == null || index < 0 || index >= s.length()) return 0;
		return s.charAt(index);
	}

	public static char StringToChar(String s, int index)
	{
		return (char) GetChar(s, index);
	}

	public static String DoubleToString(double d)
	{
		if (Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
		// Scale 10 followed by stripping zeros: 2.50 gives "2.5", 1.0/3 gives "0.3333333333", and
		// toPlainString keeps large values out of exponent form.
		return BigDecimal.valueOf(d).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	// Rounds to 'decimals' places: up (toward +infinity) or half up.
	static BigDecimal RoundDecimal(double d, int decimals, boolean roundUp)
	{
		BigDecimal bd = BigDecimal.valueOf(d);
		if (roundUp)
			return bd.setScale(Math.max(9, decimals), RoundingMode.HALF_UP).setScale(decimals, RoundingMode.CEILING);
		return bd.setScale(decimals, RoundingMode.HALF_UP);
	}

	public static double Round(double d, int decimals, boolean roundUp)
	{
		if (Double.isNaN(d) || Double.isInfinite(d)) return d;
		return RoundDecimal(d, decimals, roundUp).doubleValue();
	}

	public static String RoundedString(double d, int decimals, boolean roundUp)
	{
		if (Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
		if (decimals < 0) decimals = 0;
		return RoundDecimal(d, decimals, roundUp).toPlainString();
	}

	public static String Format(double d, int decimals)
	{
		if (Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
		if (decimals < 0) decimals = 0;
		String pattern = "#,##0";
		if (decimals > 0) pattern += "." + "0".repeat(decimals);
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
		// Pre-rounding with HALF_UP keeps DecimalFormat's own half-even rounding out of the
		// result: 1234.5 at 0 places gives "1,235".
		return df.format(BigDecimal.valueOf(d).setScale(decimals, RoundingMode.HALF_UP));
	}

	public static Color InvertColour(Color c)
	{
		return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
	}

	// 0 when equal, else compares row (y) then column (x).
	public static int ComparePoints(Point a, Point b)
	{
		// Row comes first, so (5,1) sorts before (0,2).
		if (a.y != b.y) return a.y < b.y ? -1 : 1;
		if (a.x != b.x) return a.x < b.x ? -1 : 1;
		return 0;
	}
}
