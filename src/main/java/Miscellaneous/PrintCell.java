package Miscellaneous;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * PrintCell: one printed cell, its text and formatting (rendered by lwst.ThePrintCellRenderer).
 * height <= 0 means the font's size; justification 0 left, 1 right, 3 left, otherwise centre.
 */
public class PrintCell
{
	public Font f;
	public String text;
	public int height;
	public int style;
	public Color bgd;
	public Color fgd;
	public Border b;
	public int justification;
}
