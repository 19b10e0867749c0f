package lwst;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;

/**
 * This is the object passed to a popup table object so that the popup can be identically recreated
 * at a new location or on an exact size according to requirements. 
 */
public class EditorParms
{
    /**
     * The screen size of the popup table
     */
	Dimension size;
    /**
     * The parent component
     */
	Component parent;
    /**
     * The data Vector of Vectors passed to the dialog for each row
     */
	Vector data;
    /**
     * The headings Vector to use
     */
	Vector headings;
    /**
     * The columns widths comma separated
     */
	String columnWidths;
    /**
     * The editable control flags
     */
	boolean[] columnIsEditable;
    /**
     * Whether the dialog is modal
     */
	boolean isModal;
    /**
     * Whether a column can be selected
     */
	boolean columnSelectionAllowed;
    /**
     * Whether a row can be selected
     */
	boolean rowSelectionAllowed;
    /**
     * Whether the dialog is to be always above other windows
     */
	boolean alwaysOnTop;
    /**
     * The title
     */
	String windowTitle;
    /**
     * The table resize mode
     */
	int resizeMode;
    /**
     * The constructor to set things up
     * @param c The parent component
     * @param wt The title of the table
     * @param s The screen size of the popup table
     * @param d The data Vector of Vectors passed to the dialog for each row
     * @param h The headings Vector to use
     * @param cw The columns widths comma separated
     * @param m Whether the dialog is modal
     */
	public EditorParms(Component c,String wt, Dimension s,Vector d,Vector h,String cw, boolean m)
	{
			// The construction values are kept so the popup can be rebuilt identically at a new
			// location or size.
			parent=c;
			size=s;
			data=d;
			headings=h;
			columnWidths=cw;
			isModal=m;
			// All columns are editable in the popup table
			columnIsEditable=new boolean[headings.size()];
			Arrays.fill(columnIsEditable,true);
			// We start with columns and rows being able to be selected
			columnSelectionAllowed=true;
			rowSelectionAllowed=true;
			windowTitle=wt;
			// Automatic resizing off
			resizeMode=JTable.AUTO_RESIZE_OFF;
	}
}
