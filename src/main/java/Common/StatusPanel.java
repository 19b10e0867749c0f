/*
 * Shows a status bar of five equal cells in one grid row; Message replaces the text of the cell at
 * index 0 to 4.
 */
package Common;

// Status bar: a panel of message fields.

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel
{
	JLabel[] fields = new JLabel[5];

	public StatusPanel()
	{
		setLayout(new GridLayout(1, fields.length));
		for (int ct = 0; ct < fields.length; ct++)
		{
			// A single space keeps each empty label one text line tall.
			fields[ct] = new JLabel(" ");
			fields[ct].setBorder(BorderFactory.createLoweredBevelBorder());
			add(fields[ct]);
		}
	}

	public void Message(int field, String message)
	{
		fields[field].setText(message);
	}
}
