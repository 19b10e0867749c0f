package GUI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * LScrollPane: a scroll pane around a view with a preferred size of width x height.
 */
public class LScrollPane extends JScrollPane
{
	public LScrollPane(int width, int height, Component view)
	{
		super(view);
		setPreferredSize(new Dimension(width, height));
	}
}
