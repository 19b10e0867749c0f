/*
 * Creates Swing controls at absolute positions: each Add method builds its control and hands it to
 * Place, which sets bounds and an optional font and adds it to the container. The bounds only take
 * effect in a container with no layout manager, and a null container returns the control
 * unattached for the caller to add. The remaining helpers build html colour text, give the
 * alternate table row colour and strip listeners from a component.
 */
package GUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * GUI_2: static factories that create a control at x,y,w,h with a font size,
 * add it to the container (when not null) and return it; plus a few small GUI helpers.
 */
public class GUI_2
{
	static JComponent Place(Container c, JComponent jc, int x, int y, int w, int h, int fontSize)
	{
		jc.setBounds(x, y, w, h);
		// A fontSize of 0 or less keeps the look-and-feel default font, which the icon, image and
		// arrow factories rely on by passing 0.
		if (fontSize > 0)
			jc.setFont(new Font("Dialog", Font.PLAIN, fontSize));
		if (c != null)
			c.add(jc);
		return (jc);
	}

	public static JButton AddButton(Container c, int x, int y, int w, int h, String text, int fontSize)
	{
		// The cast holds because Place returns the same object it was given.
		return ((JButton) Place(c, new JButton(text), x, y, w, h, fontSize));
	}

	public static JCheckBox AddCheckBox(Container c, int x, int y, int w, int h, String text, int fontSize, boolean selected)
	{
		return ((JCheckBox) Place(c, new JCheckBox(text, selected), x, y, w, h, fontSize));
	}

	public static JLabel AddLabel(Container c, int x, int y, int w, int h, String text, int fontSize)
	{
		return ((JLabel) Place(c, new JLabel(text), x, y, w, h, fontSize));
	}

	public static JRadioButton AddRadioButton(Container c, int x, int y, int w, int h, String text, int fontSize, boolean selected)
	{
		return ((JRadioButton) Place(c, new JRadioButton(text, selected), x, y, w, h, fontSize));
	}

	public static JTextField AddTextField(Container c, int x, int y, int w, int h, String text, int fontSize)
	{
		return ((JTextField) Place(c, new JTextField(text), x, y, w, h, fontSize));
	}

	// a button showing the image file, with a tool tip
	public static JButton AddIcon(Container c, int x, int y, int w, int h, String imageFile, String toolTip)
	{
		// ImageIcon loads the image by file path; no text is set, so the button shows only the
		// image.
		JButton b = new JButton(new ImageIcon(imageFile));
		b.setToolTipText(toolTip);
		return ((JButton) Place(c, b, x, y, w, h, 0));
	}

	// a label with the image scaled to size x size and the text under it (flag unused)
	public static JLabel AddImageLabel(Container c, int x, int y, int w, int h, int size, String text, String imageFile, int flag)
	{
		// Scaling produces a size by size image with smooth filtering, regardless of the source
		// aspect ratio.
		Image image = new ImageIcon(imageFile).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
		JLabel l = new JLabel(text, new ImageIcon(image), SwingConstants.CENTER);
		l.setHorizontalTextPosition(SwingConstants.CENTER);
		l.setVerticalTextPosition(SwingConstants.BOTTOM);
		return ((JLabel) Place(c, l, x, y, w, h, 0));
	}

	// direction: SwingConstants.NORTH/SOUTH/EAST/WEST
	public static JButton AddArrowButton(Container c, int direction, int x, int y, int w, int h, String toolTip)
	{
		JButton b = new BasicArrowButton(direction);
		b.setToolTipText(toolTip);
		return ((JButton) Place(c, b, x, y, w, h, 0));
	}

	public static String ColouredText(String text, int red, int green, int blue)
	{
		// Each component is written as two hex digits, so (255, 0, 128) gives "#ff0080" around the
		// text.
		return (String.format("<html><font color=#%02x%02x%02x>", red, green, blue) + text + "</font></html>");
	}

	public static Color GetAlternateRowBackgroundColour()
	{
		// A new Color object is returned on each call, a light blue-grey.
		return (new Color(232, 238, 247));
	}

	// remove the component, mouse, mouse-motion and key listeners of c
	public static void RemoveComponentListeners(Component c)
	{
		// The get...Listeners calls return arrays, so removing listeners inside these loops does
		// not disturb the iteration.
		for (ComponentListener l : c.getComponentListeners())
			c.removeComponentListener(l);
		for (MouseListener l : c.getMouseListeners())
			c.removeMouseListener(l);
		for (MouseMotionListener l : c.getMouseMotionListeners())
			c.removeMouseMotionListener(l);
		for (KeyListener l : c.getKeyListeners())
			c.removeKeyListener(l);
	}
}
