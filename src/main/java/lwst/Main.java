package lwst;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The start of lwst: opens a worksheet in its own window.
 * Arguments: the data file (built from the parm file when it does not exist yet) and the parm file.
 */
public class Main
{
	public static void main(final String[] args)
	{
		if (args.length < 2)
		{
			System.err.println("usage: lwst <data file> <parm file>");
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Open(args[0], args[1]).setVisible(true);
			}
		});
	}

	// the worksheet of a data file in a new window; closing the window saves the sheet
	public static LWindow Open(String dataFile, String parmFile)
	{
		LTable lt = new LTable(dataFile, parmFile, dataFile);
		return new LWindow(null, new File(dataFile).getName(), null, lt, null);
	}
}
