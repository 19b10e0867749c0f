/*
 * Shows modal option-pane dialogs for information, yes/no confirmation and text input, and records
 * errors. Every dialog message passes through Html so the simple markup renders. Error paths build
 * one timestamped entry with optional stack frames, print it to System.err, append it to the log
 * file and, where the caller asks for it, show it in an error dialog unless no display exists.
 */
package Common;

// LMessage: static message dialogs (inform, confirm, request) and the error log
// (Constants.userFolderName + "ErrorLog.txt", also echoed to System.err).

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import javax.swing.JOptionPane;

public class LMessage
{
	// messages use <br> and <c>..</c> (centred) markup
	private static String Html(String message)
	{
		String text = (message == null ? "" : message);
		// The html wrapper makes the option pane render <br> and the translated <center> tags; a
		// null message shows as empty.
		return ("<html>" + text.replace("<c>", "<center>").replace("</c>", "</center>") + "</html>");
	}

	public static void Inform(Component parent, String message)
	{
		JOptionPane.showMessageDialog(parent, Html(message), "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void Inform(String message)
	{
		Inform(null, message);
	}

	public static boolean Confirm(Component parent, String message)
	{
		return (JOptionPane.showConfirmDialog(parent, Html(message), "Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
	}

	// the entered text; the default value when cancelled (never null)
	public static String Request(Component parent, String prompt, String defaultValue)
	{
		String s = (String) JOptionPane.showInputDialog(parent, Html(prompt), "Request", JOptionPane.QUESTION_MESSAGE, null, null, defaultValue);
		// Cancelling or closing the dialog makes showInputDialog return null.
		if (s == null) return (defaultValue == null ? "" : defaultValue);
		return (s);
	}

	public static void ErrorLog(String message)
	{
		ErrorLog(message, null);
	}

	public static void ErrorLog(String message, StackTraceElement[] trace)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(new Date()).append(": ").append(message).append(System.lineSeparator());
		if (trace != null) for (int ct = 0; ct < trace.length; ct++) sb.append("\tat ").append(trace[ct]).append(System.lineSeparator());
		System.err.print(sb);
		try
		{
			File f = new File(Constants.userFolderName + "ErrorLog.txt");
			// Creates the log folder on first use; append mode lets entries accumulate across
			// runs.
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(f, true));
			pw.print(sb);
			pw.close();
		}
		catch (Exception e)
		{
			// Logging failures only reach System.err, so callers never see an exception from
			// ErrorLog.
			System.err.println("ErrorLog: " + e);
		}
	}

	public static void ExceptionError(Exception e)
	{
		// Logs without a dialog, whereas the (context, e) overload shows one.
		ExceptionError(null, e, false);
	}

	public static void ExceptionError(Exception e, boolean show)
	{
		ExceptionError(null, e, show);
	}

	public static void ExceptionError(String message)
	{
		// With no exception, the current thread's own stack is logged so the entry points at the
		// caller; the dialog is always shown.
		ErrorLog(message, Thread.currentThread().getStackTrace());
		ShowError(message);
	}

	public static void ExceptionError(String context, Exception e)
	{
		ExceptionError(context, e, true);
	}

	public static void ExceptionError(String context, Exception e, boolean show)
	{
		String message = (context == null ? "" : context + ": ") + e;
		ErrorLog(message, e.getStackTrace());
		if (show) ShowError(message);
	}

	private static void ShowError(String message)
	{
		// Skipping the dialog when headless avoids the HeadlessException JOptionPane would raise
		// there.
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(null, Html(message), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
