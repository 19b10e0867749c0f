/*
 * Holds the saved layout and look of a table window: its tab, cell, position, size, scroll view,
 * colours, font and display flags. It is serializable so it can be stored. The constructor sets
 * defaults sized from the screen, clone copies it with fresh Point, Color and Font objects, and
 * dispose clears those references.
 */
package lwst;

import Common.Utilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.Serializable;

import javax.swing.JTable;

@SuppressWarnings("unused")

public class TableDisplayState implements Serializable, Cloneable
	{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	public static final long serialVersionUID = 3001L;

	public String		currentTabName		= "";
	public int			currentRow;
	public int			currentColumn;
	public int			tableResizeMode;
	public int			xpos;
	public int			ypos;
	public int			width;
	public int			depth;
	public int			dividerLocation		= 0; // divider location for tabbed table form 
	public Point		viewPosition;
	public Color		bgd;
	public Color		fgd;
	public Color		wus;
	public Color		valueText;
	public Color		gridColour;
	public Font			font;
	public boolean		mlDisplay;
	public boolean		adjustCellHeight	= false;
	public boolean		doNotColourValueColumn = true;
	public boolean		doNotShowSightLine = false;
	
	public TableDisplayState()
		{
		tableResizeMode = JTable.AUTO_RESIZE_OFF;
		// The size is 60% of the screen, truncated by the cast; a 1920 by 1080 screen gives 1152
		// by 648.
		width = (int)(Toolkit.getDefaultToolkit().getScreenSize().width * 0.6);
		depth = (int)(Toolkit.getDefaultToolkit().getScreenSize().height * 0.6);
		viewPosition = new Point(0, 0);
		bgd = Color.white;
		fgd = Color.black;
		wus = Color.cyan;
		valueText = Color.red;
		gridColour = Color.lightGray;
		adjustCellHeight = false;
		font = new Font("Arial", Font.PLAIN, 9);
		mlDisplay = false;
		} // TableDisplayState


	// *****************************************************************************************
	/**
	 * Returns a clone of this TableDisplayState instance.
	 *
	 * @return 
	 * the cloned TableDisplayState instance
	 */
	// *****************************************************************************************
	public Object clone()
		{
		try
			{
			TableDisplayState ds = (TableDisplayState)super.clone();
			// Point is mutable, so the copy gets its own and moving one view position does not
			// move the other.
			ds.viewPosition = new Point(viewPosition.x, viewPosition.y);
			ds.bgd = new Color(bgd.getRGB());
			ds.fgd = new Color(fgd.getRGB());
			ds.wus = new Color(wus.getRGB());
			ds.valueText = new Color(valueText.getRGB());
			ds.gridColour = new Color(gridColour.getRGB());
			// Only the name, style and size are carried over, so any other attributes of the
			// original font are lost.
			ds.font = new Font(font.getName(), font.getStyle(), font.getSize());
			return ds;
			}
		catch (Exception e)
			{
			// A null field, for example after dispose, throws inside the try and ends here, so
			// callers must check for null.
			return null;
			}
		} // clone

	
	// *****************************************************************************************
	/**
	 * Nulls all references and disposes of the class via Utilities.DisposeClass.
	 */
	// *****************************************************************************************
	public void dispose()
		{
		try
			{
			font = null;
			gridColour = null;
			valueText = null;
			wus = null;
			fgd = null;
			bgd = null;
			viewPosition = null;
			Utilities.DisposeClass(getClass());
			}
		catch (Exception e)
			{}
		} // dispose

	} // TableDisplayState
