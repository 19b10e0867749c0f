/*
 * Renders table cells for printing, reusing this one label for every text cell. Booleans return
 * one of two prebuilt check boxes. A PrintCell supplies its own font, style, colours, border and
 * justification. Any other value is turned into text, stripped of <c> and <r>, coloured through a
 * backtick marker, then either justified to the cell width or shown in 6pt HTML. Every text cell
 * then gets a row stripe, which replaces any PrintCell background.
 */
package lwst;

import Common.LMessage;
import Common.Utilities;

import GUI.GUI_2;

import Miscellaneous.PrintCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.SimpleAttributeSet;

public class ThePrintCellRenderer extends DefaultTableCellRenderer 
{
	public int alignment, precision;
	/**
	 * just is the default for justifying plain text; a <c> or <r> in a cell turns it off for that
	 * cell only.
	 */
	public boolean underline, bold, italic, just=false;
	public SimpleAttributeSet sas=new SimpleAttributeSet();
	Color background;
	JCheckBox cbTrue=new JCheckBox("", true);
	JCheckBox cbFalse=new JCheckBox("", false);


	public ThePrintCellRenderer()
	{
		// The stripe colour for odd rows is read once, when the renderer is built.
		background=GUI_2.GetAlternateRowBackgroundColour();
		cbTrue.setPreferredSize(new Dimension(12, 12));
		cbFalse.setPreferredSize(new Dimension(12, 12));
	}

	public ThePrintCellRenderer(boolean justify)
	{
		background=GUI_2.GetAlternateRowBackgroundColour();
		just=justify;
		cbTrue.setPreferredSize(new Dimension(12, 12));
		cbFalse.setPreferredSize(new Dimension(12, 12));
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
													boolean isSelected, boolean hasFocus, int row, int column) 
	{
		try {			
			// Boolean cells print as check boxes and get no stripe.
			if (value instanceof Boolean) {
				if ((Boolean)value)
					return(cbTrue);
				return(cbFalse);
			}
			if (value==null)
				return(null);

			String displayedValue;
			if (value.getClass()==PrintCell.class) {

				PrintCell cell=(PrintCell)value;
				Font f=cell.f;
				displayedValue=cell.text;
				int fontHeight;
				// A positive cell.height overrides the font's own size, and cell.style replaces
				// the font's style.
				if (cell.height>0)
					fontHeight=cell.height;
				else
					fontHeight=f.getSize();

				f=new Font(f.getName(), cell.style, fontHeight);
				setBackground(cell.bgd);
				this.setForeground(cell.fgd);
				setBorder(cell.b);
				setFont(f);
				alignment=cell.justification;
				// Justification codes: 0 and 3 give left, 1 gives right, and any other code is
				// centred.
				switch (alignment) {
					case 0: setHorizontalAlignment(LEFT); break;
					case 1: setHorizontalAlignment(RIGHT); break;
					case 3: setHorizontalAlignment(LEFT); break;
					default: setHorizontalAlignment(CENTER);
				}
			} else {
				boolean doJustify=just;
				Graphics2D g=(Graphics2D)getGraphics();
				double scalex=1.0;

				if (value.getClass()!=String.class) {
						value=value.toString();
				}
				if (g!=null) 
					scalex=g.getTransform().getScaleX();

				
				displayedValue=(String)value;
				
				setHorizontalAlignment(LEFT);
				
					if (displayedValue.indexOf("<c>")>-1) {
						displayedValue=displayedValue.replaceAll("<c>", "");
						setHorizontalAlignment(CENTER);
						doJustify=false;
					}
					if (displayedValue.indexOf("<r>")>-1) {
						displayedValue=displayedValue.replaceAll("<r>", "");
						setHorizontalAlignment(RIGHT);
						doJustify=false;
					}

				int cpos;
				// Only the first backtick is handled. The three chars after it are used as RGB
				// codes, the text after them goes to GUI_2.ColouredText and the text before it is
				// kept as is. If fewer than three chars follow, charAt throws and the cell prints
				// blank.
				if ((cpos=displayedValue.indexOf('`'))>-1) { // Change colour
					try {
						int red=displayedValue.charAt(cpos+1),
						    green=displayedValue.charAt(cpos+2),
						    blue=displayedValue.charAt(cpos+3);
						StringBuffer buf=new StringBuffer();
						buf.append(displayedValue.substring(0, cpos));
						buf.append(GUI_2.ColouredText(displayedValue.substring(cpos+4), red, green, blue));
						displayedValue=buf.toString();
					} catch (Exception e) {LMessage.ExceptionError(e); setText(""); return(this);}
				}
				// Plain text uses the table font, replacing any font a PrintCell left on this
				// shared label.
				setFont(table.getFont());
				if (doJustify) { // Justify to the cell width
					// The target width is the cell width less 3 pixels, so a 120-pixel cell
					// justifies to 117.
					displayedValue=Utilities.JustifyText(displayedValue, this, table.getCellRect(row, column, false).width-3);
				} else
					displayedValue="<html><span style='font-size: 6pt;'>"+displayedValue+"</span></html>";
			}

			setText(displayedValue);
			// Row 0 is white, row 1 is striped, and so on.
			if (row%2==1) 
				setBackground(background);
			else
				setBackground(Color.white);
			return(this);
		} catch (Exception e) {LMessage.ExceptionError("Cell Renderer", e); setText(""); return(this);}
	}

}
