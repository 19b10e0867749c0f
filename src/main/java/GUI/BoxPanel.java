package GUI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * BoxPanel: up to three components stacked in a box layout (vertical or horizontal) with a gap between them.
 * Panels other than the middle one keep their height, so the middle one (LTable's table) takes the spare space.
 */
public class BoxPanel extends JPanel
{
	public Component two;

	public BoxPanel(boolean vertical, int width, int height, int gap, String title, Component one, Component two, Component three)
	{
		this.two = two;
		setLayout(new BoxLayout(this, vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		if (title != null && title.length() > 0)
			setBorder(BorderFactory.createTitledBorder(title));
		setPreferredSize(new Dimension(width, height));
		Component[] parts = { one, two, three };
		boolean first = true;
		for (int ct = 0; ct < parts.length; ct++)
		{
			if (parts[ct] == null)
				continue;
			if (!first && gap > 0)
				add(Box.createRigidArea(vertical ? new Dimension(0, gap) : new Dimension(gap, 0)));
			first = false;
			if (vertical && ct != 1 && parts[ct] instanceof JPanel)
			{
				JPanel p = (JPanel) parts[ct];
				int h = p.getHeight() > 0 ? p.getHeight() : p.getPreferredSize().height;
				p.setPreferredSize(new Dimension(p.getPreferredSize().width, h));
				p.setMinimumSize(new Dimension(0, h));
				p.setMaximumSize(new Dimension(Integer.MAX_VALUE, h));
			}
			add(parts[ct]);
		}
	}
}
