package GUI;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * LTextArea: a line-wrapping text area with a plain Dialog font of the given size.
 */
public class LTextArea extends JTextArea
{
	public LTextArea(String text, int size)
	{
		super(text);
		setFont(new Font("Dialog", Font.PLAIN, size));
		setLineWrap(true);
	}
}
