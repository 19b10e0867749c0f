/*
 * Paints each worksheet cell on screen, reusing this one label for every text cell. Boolean-format
 * columns return one of two prebuilt check boxes. Other values are rounded by the owning LTable,
 * have their inline markers removed (a backtick colour prefix, the override marker, <c> and <r>)
 * and are usually wrapped in HTML. Colours are then applied in a fixed order, each later rule
 * overriding the earlier ones: IsWUS and value-column colouring, selected-row text, the CO column
 * swap, the sight line, highlights and cell references.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.TextAttributes;
import Common.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TheCellRenderer extends DefaultTableCellRenderer 
{

	LTable thisTable;
	TableData td;
	Dimension cellSize;
	FontMetrics fm;
	/**
	 * The constructor always replaces these starting values through SetupValueColumnColours,
	 * either in its try block or in its catch.
	 */
	Color wusBgd=Color.red, wusFgd=Color.black;
	static TextAttributes textA=new TextAttributes();
	/**
	 * Returned as the whole component for boolean-format cells; the constructor sets them to 12x12
	 * with the sheet background.
	 */
	JCheckBox cbTrue=new JCheckBox("", true);
	JCheckBox cbFalse=new JCheckBox("", false);
	ImageIcon tickIcon=new ImageIcon(Toolkit.getDefaultToolkit().
							  createImage(Constants.images+"Tick.png").
							  getScaledInstance(16, 16, Image.SCALE_SMOOTH));
	JLabel tickedLabel;
	JLabel untickedLabel=new JLabel();

	public TheCellRenderer(LTable lt)
	{		
		thisTable=lt;
		td=thisTable.td;
		setVerticalAlignment(CENTER);
		fm=getFontMetrics(thisTable.td.ds.font);
		setBorder(null);
		// Type 2 moves the blue channel, so a background of (200,200,200) gives a wusBgd of
		// (200,200,150).
		SetupValueColumnColours(2);
		cbTrue.setPreferredSize(new Dimension(12, 12));
		cbFalse.setPreferredSize(new Dimension(12, 12));
		cbTrue.setBackground(thisTable.td.ds.bgd);
		cbFalse.setBackground(thisTable.td.ds.bgd);
		tickedLabel=new JLabel(tickIcon);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
													boolean isSelected, boolean hasFocus, int row, int column) 
	{
		try {
			// Format is looked up by the worksheet column that WSColumn maps the view column to,
			// and boolean columns skip all colouring below.
			if (thisTable.td.cp.lcolumn[thisTable.tableModel.WSColumn(column)].column_format_type==Constants.boolean_format) {
				if (thisTable.tableModel.getValueAt(row, column).getClass()==Boolean.class && (Boolean)value)
					return(cbTrue);
				return(cbFalse);
			}
			if (value==null)
				return(null);
			int wsCol=thisTable.tableModel.WSColumn(column), tagStart=-1, tagEnd=-1;
			Color fgd=td.cp.lcolumn[wsCol].fg, bgd=td.cp.lcolumn[wsCol].bg;
			setOpaque(true); // MUST do this for background to show up.
			String displayedValue;

			// Doubles are shown through toString; any other non-String type fails the cast and
			// reaches the catch, which reports it and returns null.
			if (value.getClass()==Double.class)
				displayedValue=value.toString();
			else
				displayedValue=(String)value;
			displayedValue=thisTable.RoundedDisplayString(displayedValue, row, wsCol);
			
			if (fgd==null) fgd=td.ds.fgd;  // If have not been set up yet, set them.
			if (bgd==null) bgd=td.ds.bgd;

			// A leading '`' is followed by three chars giving the foreground RGB
			if (displayedValue.length()>3 && displayedValue.charAt(0)=='`') {
				// The char codes are used directly as 0-255 channels, so codes 255, 0, 0 before
				// "abc" paint "abc" red; a code above 255 makes Color throw into the catch.
				fgd=new Color(displayedValue.charAt(1), displayedValue.charAt(2), displayedValue.charAt(3));
				displayedValue=displayedValue.substring(4);
			}
				
			if (Utilities.IsOverRiddenCell(displayedValue))
				displayedValue=displayedValue.substring(1);
			// The column's alignment is the default, and an inline <c> or <r> overrides it; if
			// both are present <r> wins because it is applied last.
			SetAlignment(wsCol);
			if (displayedValue.indexOf("<c>")>-1) {
				displayedValue=displayedValue.replaceAll("<c>", "");
				setHorizontalAlignment(CENTER);
			}
			if (displayedValue.indexOf("<r>")>-1) {
				displayedValue=displayedValue.replaceAll("<r>", "");
				setHorizontalAlignment(RIGHT);
			}
			if (displayedValue.indexOf("<=>")<=0) {
				tagStart=displayedValue.indexOf("<");
				tagEnd=displayedValue.indexOf(">");
			}
			// Wrapping applies outside the value column when "<=>" does not appear past the first
			// char and the text does not hold a '<' with no '>'; tag positions stay -1 when "<=>"
			// lies past the start.
			if ((tagStart<=-1 || tagEnd>=0) && wsCol != td.ValueColumn()  && displayedValue.indexOf("<=>")<=0) 
					if (td.ds.adjustCellHeight==true)
						displayedValue="<html><p align=justify>"+displayedValue+"</p></html>";
					else
					  displayedValue="<html>"+displayedValue+"</html>";  // Allow html codes for newlines.
			setVerticalAlignment(TOP);					
			// On IsWUS rows the value column gets wusBgd behind wusFgd and the other columns get
			// the reverse pair. On other rows only the value column is coloured, with the reverse
			// pair, and the rest keep their column colours; doNotColourValueColumn makes the value
			// column behave like the other columns.
			if (td.IsWUS(row, wsCol)) {
				if (wsCol== td.ValueColumn() && !td.ds.doNotColourValueColumn) { // Colour in opposite
					setBackground(wusBgd);
					setForeground(wusFgd);
				} else {
					setBackground(wusFgd);
					setForeground(wusBgd);
				}
			}
			else {  // Don't do the value colum if told not to.
				if (wsCol== td.ValueColumn() && !td.ds.doNotColourValueColumn) {
					setBackground(wusFgd);
					setForeground(wusBgd);
				} else {
					setForeground(fgd);
					setBackground(bgd);						
					}
			}
			if (row==table.getSelectedRow() && wsCol!= td.ValueColumn())
				setForeground(td.ds.valueText);
			// The column's own colours, or the sheet defaults, are swapped here, replacing both
			// colours chosen above.
			if (wsCol==td.cp.FindColumn("CO") && thisTable.EWSExists(row+1)) {
				setForeground(bgd);
				setBackground(fgd);
			}
			// Rows only grow: a row is raised to the preferred height but never lowered, and
			// sizing is skipped while a cell is being edited.
			if (!thisTable.isEditing && td.ds.adjustCellHeight==true) {
				cellSize=getPreferredSize();
				if (cellSize.height>table.getRowHeight(row))
					table.setRowHeight(row, cellSize.height);
			}
			// Darkens whatever background the rules above chose, so it must stay after them.
			if (row==table.getSelectedRow() && !thisTable.td.ds.doNotShowSightLine)
				setBackground(this.getBackground().darker());
			// Highlights are found by view (column, row) and override the sight line; the text
			// takes the inverse of the highlight colour.
			int whichhighlight=thisTable.FindHighlightedCell(new Point(column, row));
			if (whichhighlight>=0) {
				setBackground(thisTable.highLightColours[whichhighlight]);
				setForeground(Color.red);
				setForeground(Convert.InvertColour(thisTable.highLightColours[whichhighlight]));
			}
			if (thisTable.ContainsCellReference(row, column)) {
				displayedValue=thisTable.ConvertReferencedVariableDisplay(displayedValue, row, isSelected);
				setBackground(Color.white);
				setForeground(Color.black);
				setBorder(Constants.lineBorder);
			}
			return super.getTableCellRendererComponent
												(table, displayedValue, isSelected, hasFocus, row, column);
		} catch (Exception e) {LMessage.ExceptionError(e); return(null);}
	}

	public void SetAlignment(int wsCol)
	{
		switch (td.cp.lcolumn[wsCol].allign) {
			case 1: setHorizontalAlignment(RIGHT); break;
			case 2: setHorizontalAlignment(CENTER); break;
			default: setHorizontalAlignment(LEFT); break;
		}
	}

	/**
	 * Derives wusBgd and wusFgd from the sheet defaults by moving one channel by 50: type 0 moves
	 * red, 1 green and 2 blue, and any other type changes nothing. A channel under 50 is raised
	 * and any other is lowered, keeping it in 0-255, so 30 becomes 80 and 50 becomes 0. If reading
	 * td.ds fails, the catch sets wusFgd to red and wusBgd to black.
	 */
	public void SetupValueColumnColours(int type)
	{
		int red, green, blue;
		
		try{
		if (type==0) {
			red=td.ds.bgd.getRed();
			if (red<50) red+=50; else red-=50;
			wusBgd=new Color(red, td.ds.bgd.getGreen(), td.ds.bgd.getBlue());
			red=td.ds.fgd.getRed();
			if (red<50) red+=50; else red-=50;
			wusFgd=new Color(red, td.ds.fgd.getGreen(), td.ds.fgd.getBlue());
		}
		if (type==1) {
			green=td.ds.bgd.getGreen();
			if (green<50) green+=50; else green-=50;
			wusBgd=new Color(td.ds.bgd.getRed(), green, td.ds.bgd.getBlue());
			green=td.ds.fgd.getGreen();
			if (green<50) green+=50; else green-=50;
			wusFgd=new Color(td.ds.fgd.getRed(), green, td.ds.fgd.getBlue());
		}
		if (type==2) {
			blue=td.ds.bgd.getBlue();
			if (blue<50) blue+=50; else blue-=50;
			wusBgd=new Color(td.ds.bgd.getRed(), td.ds.bgd.getGreen(), blue);
			blue=td.ds.fgd.getBlue();
			if (blue<50) blue+=50; else blue-=50;
			wusFgd=new Color(td.ds.fgd.getRed(), td.ds.fgd.getGreen(), blue);
		}
		} catch (Exception e) {wusFgd=Color.red;  wusBgd=Color.black;}
	}

}
