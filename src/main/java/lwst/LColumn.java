package lwst;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class LColumn implements Serializable, Cloneable
{
	static public final long serialVersionUID=3001;
	public Color fg, bg;
	public Font  thisFont;
	public int   cwidth, disableWrap, coltotal, ucase;
	public int decplaces;
	public int workup_sheet_type, column_format_type, edit_type, allign;
	public int round         = 1;
	public int position      = -1; // original position of column.
	public boolean allowSpace, showComma;
	public boolean hidden;
	public boolean protect;             // whether column is protected.
	public boolean printable;
	public boolean isRC;                // whether column is Row Column values.
	public boolean isLocked;            // is column locked.
	public boolean recalcFlag; 	        // whether this column can be recalculated
	public boolean receiveOHFlag;       // whether this calculated column is totalled against OH.
	public boolean colourFlag; 		     // whether this column has its own colour
	public boolean fontFlag;    	        // whether this column has its own font
	public boolean visibilitySet;      // whether this column has its own visibility
	public String  forms;				     // the formula of the column
	public String  heading;		        	// used to show the column
	public int     ispare1;
	public boolean bspare1;
	public String  spare1;
	
	public LColumn()
	{
		cwidth 		   = 120;
		decplaces 		= 2;
		fontFlag       = true;
		colourFlag     = true;
		recalcFlag     = true;
		receiveOHFlag  = true;
		showComma      = true;
		printable      = true;
		allowSpace     = true;
		isLocked       = false;
		isRC 				 = false;
		visibilitySet  = false;
		protect        = false;
		hidden         = false;
		spare1     		= "";
		heading  		= "";
		forms     		= "";
		workup_sheet_type = 1;
	}
	public Object clone()
	{
		try
		{
			LColumn col = (LColumn) super.clone();
			col.forms  = new String(forms);
			col.heading= new String(heading);
			col.spare1 = new String(spare1);
        return col;
		}
		catch (Exception e) {return null;}
	}
	public Object ValidateData(Object data)
	{
   	if (data.getClass()==String.class)
   	{
   		String s = (String) data;
   		if (ucase == 1)  s = s.toUpperCase();
   		if(!allowSpace) s = s.replaceAll(" ","");
   		s = s.replaceAll("\n","");
   		s = s.replaceAll("\t","");
   		return s;
   	}
   	return data;
	}
}
