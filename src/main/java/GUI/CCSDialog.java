package GUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * CCSDialog: a dialog with a content panel c (null layout, width x depth) and a button bar base
 * holding yesButton and noButton. The buttons have no behaviour of their own: callers add it.
 * add, subtract and theJTable are slots filled by LTable.Edit.
 */
public class CCSDialog extends JDialog
{
	public Container c;
	public JPanel base;
	public JButton yesButton;
	public JButton noButton;
	public JLabel add;
	public JLabel subtract;
	public JTable theJTable;

	public CCSDialog(Frame owner, String title, boolean modal, int x, int y, int width, int depth)
	{
		super(owner, title, modal);
		c = new JPanel(null);
		c.setPreferredSize(new Dimension(width, depth));
		yesButton = new JButton("OK");
		noButton = new JButton("Cancel");
		base = new JPanel();
		base.add(yesButton);
		base.add(noButton);
		getContentPane().add(c, BorderLayout.CENTER);
		getContentPane().add(base, BorderLayout.SOUTH);
		pack();
		setLocation(x, y);
	}
}
