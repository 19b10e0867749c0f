package GUI;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * LLabel: a label with a preferred size of width x height (20 when height is 0) and an optional font.
 */
public class LLabel extends JLabel
{
	public LLabel(String text, int width, int height, Font font)
	{
		super(text);
		if (font != null)
			setFont(font);
		setPreferredSize(new Dimension(width, height > 0 ? height : 20));
	}
}
