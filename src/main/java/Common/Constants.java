/*
 * Holds the program's shared constants and mutable globals, all static, so every class reads and
 * writes the same values. The field initializers and the static block run once, from top to
 * bottom, when the class is first used. As a result the user and undo folders already exist when
 * fkeys is built from a file in the user folder. robot is left null when it cannot be created.
 */
package Common;

// Application-wide constants and shared globals (all static).

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

import lwst.DataCopy;
import lwst.FKeys;

public class Constants
{
	// column format types (LColumn.column_format_type)
	public static final int text_format = 0;
	public static final int number_format = 1;
	public static final int boolean_format = 2;

	// entry modes (LColumn.edit_type), indexes of entryModeText
	public static final int insert_mode = 0;
	public static final int overtype_mode = 1;
	public static final int replace_mode = 2;
	/**
	 * Indexed by insert_mode, overtype_mode and replace_mode, so the order must match those
	 * values: overtype_mode 1 shows "OVR".
	 */
	public static String[] entryModeText = {"INS", "OVR", "REP"};

	public static final int left_justify = 0;
	public static final int round_up = 2;
	/**
	 * Utilities.Find(Vector, String, int) tests for this value only: 1 means exact, case-sensitive
	 * equality, and any other mode means a case-insensitive prefix match.
	 */
	public static final int matchExactly = 1;

	// module type codes (also the work-up sheet types of LColumn.workup_sheet_type)
	public static final int ews_fl = 1;
	public static final int rwus_fl = 2;
	/**
	 * The codes are not contiguous (cwus_fl is 17), so they cannot index a small array directly.
	 */
	public static final int cwus_fl = 17;
	public static final int qwus_fl = 3;
	public static final int rcf_fl = 5;
	public static final int codelist_fl = 6;
	public static final int schedule_fl = 7;
	public static final int vet_fl = 8;

	public static int maxcols = 50;
	public static int maxVariables = 40;
	public static int iconSize = 24;
	public static double programVersion = 3.0;

	public static String lineSeparator = "\n";
	/**
	 * Both are a bare newline, whatever the platform's own line separator is.
	 */
	public static String EOL = "\n";
	public static String vrPrefix = "\u00B6";

	public static String images = "images/";
	/**
	 * The path is relative to the working directory, and ImageIcon does not throw for a missing
	 * file.
	 */
	public static Icon showWUSRightIcon = new ImageIcon(images + "ShowWUSRight.gif");
	public static Icon showWUSDownIcon = new ImageIcon(images + "ShowWUSDown.gif");
	public static Image EstimatorVJImage = Toolkit.getDefaultToolkit().createImage(images + "EstimatorVJ.gif");

	public static Font buttonFont = new Font("Dialog", Font.PLAIN, 11);
	public static Font systemFont = new Font("Dialog", Font.PLAIN, 12);
	public static Font textFont = new Font("Dialog", Font.PLAIN, 12);
	public static Color menuColour = new Color(238, 238, 238);
	public static Border buttonBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	public static Border lineBorder = BorderFactory.createLineBorder(Color.black);

	// drag and drop flavors (compared by identity)
	public static DataFlavor jtableFlavor = new DataFlavor("application/x-lwst-jtable; class=java.util.Vector", "JTable rows");
	public static DataFlavor jtreeFlavor = new DataFlavor("application/x-lwst-jtree; class=java.lang.Object", "JTree nodes");
	public static DataFlavor vectorFlavor = new DataFlavor("application/x-lwst-vector; class=java.lang.Object", "Vector");
	public static DataFlavor vectorizedFlavor = new DataFlavor("application/x-lwst-vectorized; class=java.util.Vector", "Vectorized data");

	public static boolean debugMode = false;
	public static boolean isShuttingDown = false;
	public static boolean useControlPanel = false;
	public static boolean pasteFlag = false;
	public static int lTableCounter = 0;

	public static Object copy = new DataCopy();
	public static Object find = null;
	public static Hashtable windowList = new Hashtable();
	/**
	 * Stays null when the static block could not create it, so callers must test it before use.
	 */
	public static Robot robot;

	public static String userFolderName = System.getProperty("user.home") + "/.lwst/";
	public static String undoFolder = userFolderName + "Undo/";

	static
	{
		// mkdirs also creates the user folder above Undo if it is missing. This runs before fkeys
		// is initialized below, because static initializers run in text order.
		new File(undoFolder).mkdirs();
		try
		{
			// The Robot constructor throws in a headless environment or where the platform refuses
			// low-level input control; catching the exception leaves robot null instead of failing
			// class loading.
			robot = new Robot();
		}
		catch (Exception e)
		{
			robot = null;
		}
	}

	public static FKeys fkeys = new FKeys(userFolderName + "FKeys");
}
