package FileUtilities;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

/**
 * ObjectFile: a sequential file of serialized objects, opened for writing or reading;
 * objects are read back in the order they were written. success is cleared by any failure.
 */
public class ObjectFile
{
	public boolean success = false;

	ObjectOutputStream out = null;
	ObjectInputStream in = null;

	public ObjectFile(String fileName, boolean write)
	{
		// Held outside the try so the file can be closed when the ObjectInputStream constructor
		// fails reading the stream header, for example on an empty file.
		FileInputStream fis = null;
		try
		{
			if (write)
				out = new ObjectOutputStream(new FileOutputStream(fileName));
			else
				in = new ObjectInputStream(fis = new FileInputStream(fileName));
			success = true;
		}
		catch (Exception e)
		{
			success = false;
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (Exception ce)
			{
			}
		}
	}

	public void Write(Object o)
	{
		try
		{
			out.writeObject(o);
		}
		catch (Exception e)
		{
			success = false;
		}
	}

	// the next object, or null at the end of the file (or on failure)
	public Object Read()
	{
		try
		{
			return (in.readObject());
		}
		catch (EOFException e)
		{
			return (null);
		}
		catch (OptionalDataException e)
		{
			// eof true means the end of the object data, a normal end; otherwise primitive data
			// stood where an object was expected.
			if (!e.eof)
				success = false;
			return (null);
		}
		catch (Exception e)
		{
			success = false;
			return (null);
		}
	}

	public void Close()
	{
		try
		{
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
		catch (Exception e)
		{
			success = false;
		}
	}
}
