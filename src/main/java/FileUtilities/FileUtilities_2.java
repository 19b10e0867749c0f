/*
 * Wraps java.io.File and JFileChooser in static helpers that report failure through return values
 * instead of exceptions. The choosers return an absolute path, or "" when the dialog is not
 * approved, so callers test for an empty string, not null. LoadVector reads back one serialized
 * Vector of the kind SaveVector writes, and any failure gives null. CreateFolder and DeleteFile
 * discard their results.
 */
package FileUtilities;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * FileUtilities_2: static file helpers: chooser dialogs, path splitting, folder listing,
 * existence/deletion/timestamps and whole-Vector serialisation.
 */
public class FileUtilities_2
{
	// File-open chooser starting in folder; filter is a name ending ("" or null = all files); "" when cancelled
	public static String ChooseOpenFile(Component parent, String folder, final String filter)
	{
		// A null folder makes JFileChooser start in the user's default directory.
		JFileChooser fc = new JFileChooser(folder);
		if (filter != null && filter.length() > 0)
			fc.setFileFilter(new FileFilter()
			{
				public boolean accept(File f)
				{
					// Directories are always accepted so the user can navigate; endsWith is
					// case-sensitive, so ".csv" does not match "x.CSV".
					return (f.isDirectory() || f.getName().endsWith(filter));
				}

				public String getDescription()
				{
					return ("*" + filter);
				}
			});
		// Cancelling, closing the dialog or an error all give "".
		if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return ("");
		return (fc.getSelectedFile().getAbsolutePath());
	}

	public static String ChooseOpenFile(Component parent, String folder, FilenameFilter filter)
	{
		JFileChooser fc = new JFileChooser(folder);
		// filter must not be null, because the wrapped accept calls it for every non-directory
		// file.
		fc.setFileFilter(Wrap(filter));
		if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return ("");
		return (fc.getSelectedFile().getAbsolutePath());
	}

	public static String ChooseSaveFile(Component parent, String folder, String defaultName, FilenameFilter filter)
	{
		JFileChooser fc = new JFileChooser(folder);
		fc.setFileFilter(Wrap(filter));
		// defaultName is placed in the chooser's current directory, which is folder when that
		// exists.
		fc.setSelectedFile(new File(fc.getCurrentDirectory(), defaultName));
		if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return ("");
		return (fc.getSelectedFile().getAbsolutePath());
	}

	static FileFilter Wrap(final FilenameFilter filter)
	{
		return (new FileFilter()
		{
			public boolean accept(File f)
			{
				// filter gets the parent folder and the name, as in File.list; the empty
				// description leaves the filter entry blank.
				return (f.isDirectory() || filter.accept(f.getParentFile(), f.getName()));
			}

			public String getDescription()
			{
				return ("");
			}
		});
	}

	public static void CreateFolder(String path)
	{
		// Missing parent folders are created too; an existing folder or a failure gives no signal.
		new File(path).mkdirs();
	}

	public static void DeleteFile(String path)
	{
		// The result is discarded, so a missing file or a non-empty folder is silently left.
		new File(path).delete();
	}

	public static boolean FileExists(String path)
	{
		return (new File(path).exists());
	}

	// one row Vector per file of the folder, element 0 the file name; filter null = all files, else a name ending
	public static Vector GetFileList(String folder, String filter)
	{
		Vector list = new Vector();
		File[] files = new File(folder).listFiles();
		// listFiles gives null when folder is missing, is not a directory or cannot be read, which
		// yields an empty list; the order of the files is not defined.
		if (files == null)
			return (list);
		for (int ct = 0; ct < files.length; ct++)
		{
			// Subfolders are skipped, and the filter is a case-sensitive name ending.
			if (!files[ct].isFile())
				continue;
			if (filter != null && !files[ct].getName().endsWith(filter))
				continue;
			Vector row = new Vector();
			row.add(files[ct].getName());
			list.add(row);
		}
		return (list);
	}

	// parent folder, without a trailing separator
	public static String GetParentPath(String path)
	{
		String parent = new File(path).getParent();
		// "/a/b/c.txt" gives "/a/b", and a bare file name with no folder gives "".
		return (parent == null ? "" : parent);
	}

	public static String GetPathFilename(String path)
	{
		return (new File(path).getName());
	}

	public static long LastModified(String path)
	{
		// Gives 0 when the file does not exist.
		return (new File(path).lastModified());
	}

	// one serialized Vector from the file, null if it cannot be loaded
	public static Vector LoadVector(String path)
	{
		// Both streams are closed by try-with-resources. An object that is not a Vector fails the
		// cast and, like an I/O error, gives null.
		try (FileInputStream fis = new FileInputStream(path); ObjectInputStream in = new ObjectInputStream(fis))
		{
			return ((Vector) in.readObject());
		}
		catch (Exception e)
		{
			return (null);
		}
	}

	public static boolean SaveVector(String path, Vector v)
	{
		// The file is truncated when opened, so a failure such as a non-Serializable element
		// returns false and can leave a partly written file.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path)))
		{
			out.writeObject(v);
			return (true);
		}
		catch (Exception e)
		{
			return (false);
		}
	}
}
