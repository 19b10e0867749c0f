package Miscellaneous;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import Common.LMessage;

/**
 * PrintUtilities: prints a component over as many pages as it needs, scaled down to the page width
 * (or by a given scale), with an optional title line at the top of each page.
 * When showDialog is true the print dialog is shown first, else the default printer is used.
 */
public class PrintUtilities implements Printable
{
	Component component;
	boolean showDialog;
	String title = null;
	double scale = 0; // 0: fit the page width

	public PrintUtilities(Component c, boolean showDialog)
	{
		component = c;
		this.showDialog = showDialog;
	}

	public static void printComponent(String title, boolean showDialog, Component c, double scale)
	{
		PrintUtilities pu = new PrintUtilities(c, showDialog);
		pu.title = title;
		pu.scale = scale;
		pu.print();
	}

	public void print()
	{
		try
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(this);
			if (showDialog && !job.printDialog())
				return;
			job.print();
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("PrintUtilities.print", e);
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		Graphics2D g2 = (Graphics2D) g;
		double s = scale;
		if (s <= 0)
			s = Math.min(1.0, pf.getImageableWidth() / Math.max(1, component.getWidth()));
		int titleHeight = (title != null && title.length() > 0) ? 20 : 0;
		double bodyHeight = pf.getImageableHeight() - titleHeight;
		int pages = Math.max(1, (int) Math.ceil(component.getHeight() * s / bodyHeight));
		if (pageIndex >= pages)
			return (NO_SUCH_PAGE);
		g2.translate(pf.getImageableX(), pf.getImageableY());
		if (titleHeight > 0)
		{
			g2.setFont(new Font("Dialog", Font.BOLD, 11));
			g2.drawString(title, 0, 12);
			g2.translate(0, titleHeight);
		}
		g2.clip(new java.awt.Rectangle(0, 0, (int) pf.getImageableWidth(), (int) bodyHeight));
		g2.translate(0, -pageIndex * bodyHeight);
		g2.scale(s, s);
		component.printAll(g2);
		return (PAGE_EXISTS);
	}
}
