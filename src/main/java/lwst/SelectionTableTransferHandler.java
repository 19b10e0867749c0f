/*
 * Lets the cells of a SelectionTable, or of any JTable, be dragged out but never dropped in:
 * canImport always answers false, so importData returns false. Starting a drag builds a
 * Transferable whose constructor at once copies the selected cells into the shared Constants.copy
 * buffer. Its only flavor, Constants.vectorizedFlavor, yields a headings row and then the cell
 * rows, preceded by a flag.
 */
package lwst;

import Common.Constants;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class SelectionTableTransferHandler extends TransferHandler
{
private int[] rows=null;
private int addIndex=-1;		//Location where items were added.
private int addCount=0;			//Number of items added.
SelectionTable st;
JTable table;

/**
 * Must be constructed after t.table is assigned, since the table is read only once here.
 */
public SelectionTableTransferHandler(SelectionTable t)
{
	st=t;
	table=st.table;
}

public SelectionTableTransferHandler(JTable t)
{
	st=null;
	table=t;
}

protected void cleanup(JComponent c,boolean remove){}

protected Transferable createTransferable(JComponent c)
{
	return new SelectionTableTransferable(this);
}

public int getSourceActions(JComponent c){return COPY_OR_MOVE;}

/**
 * With a SelectionTable this returns the raw model value; otherwise it returns the table's
 * displayed value.
 */
public Object GetCell(int row,int col)
{
	Object o;
	
	if(st!=null)o=st.GetValue(row,col);
	else o=table.getValueAt(row,col);
	return o;
}

public boolean importData(JComponent c,Transferable t)
{
	if(canImport(c,t.getTransferDataFlavors()))
	{
		try
		{
			t.getTransferData(DataFlavor.stringFlavor);
			return true;
		}
		catch(UnsupportedFlavorException ufe){}
		catch(IOException ioe){}
	}
	return false;
}

protected void exportDone(JComponent c,Transferable data,int action)
{
	cleanup(c,(action==MOVE));
}

public boolean canImport(JComponent c,DataFlavor[] flavors)
{
	return false;
}

/**
 * Each name is followed by a comma, so headings A and B give "A,B,".
 */
public String GetHeadingList()
{
	StringBuilder s=new StringBuilder();
	for(int col=0;col<table.getColumnCount();col++){s.append(table.getColumnName(col));s.append(",");}
	return s.toString();
}

class SelectionTableTransferable implements Transferable
{
SelectionTableTransferHandler th;

SelectionTableTransferable(SelectionTableTransferHandler t)
{
	th=t;
	DoCopy();
}

public Object getTransferData(DataFlavor flavor)
{
	// Any other flavor yields null.
	if(!flavor.equals(Constants.vectorizedFlavor))return null;
	Vector data;
	if(th.st!=null)data=th.st.VectorizeRangedData();	// the headings, then the rows
	else	// a plain table: the headings of its selected columns, then its selected cells
	{
		data=new Vector();
		Vector headings=new Vector();
		for(int col:table.getSelectedColumns())headings.add(table.getColumnName(col));
		data.add(headings);
		for(int row:table.getSelectedRows())
		{
			Vector line=new Vector();
			for(int col:table.getSelectedColumns())line.add(th.GetCell(row,col));
			data.add(line);
		}
	}
	data.insertElementAt(new Boolean(true),0);	// placed by heading, as ImportSelectionIntoWorksheet places them
	return data;
}

public DataFlavor[] getTransferDataFlavors()
{
	DataFlavor[] df={Constants.vectorizedFlavor};
	return df;
}

public boolean isDataFlavorSupported(DataFlavor flavor)
{
	return flavor.equals(Constants.vectorizedFlavor);
}

/**
 * Fills the shared copy buffer with one Vector per selected row, holding the values the table
 * reports for the selected columns.
 */
public void DoCopy()
{
	((DataCopy)Constants.copy).lineMode=false;
	((DataCopy)Constants.copy).data=new Vector();
		
	for(int row:table.getSelectedRows())
	{
		Vector line=new Vector();
		for(int col:table.getSelectedColumns())
			line.add(table.getValueAt(row,col));
		((DataCopy)Constants.copy).data.add(line);
	}
}
}
} // SelectionTableTransferHandler
