/*
 * Supplies drag-and-drop data from a file tree: whatever flavor is asked for, the tree's selected
 * path is read when the data is requested, not when this object is built. Failures go to
 * LMessage.ExceptionError and yield null.
 */
package lwst;

import Common.Constants;
import Common.LMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

class JTreeTransferable implements Transferable
{
	FileTree         tree;
  	TableTransferHandler th;
  	public int firstRow, firstCol, rowCt, colCt;
  	
  	boolean inited = false;
   boolean lineMode       = false;
   DataFlavor[] df = {Constants.jtreeFlavor, DataFlavor.stringFlavor};
   String rootFolder;
   
   JTreeTransferable(FileTree t, String rf)
   {
		try
		{
	     tree = t;
	     rootFolder = rf;
		}
    	catch (Exception e) {ReportException(e);}
   } 
   /**
    * The flavor argument is ignored, so both advertised flavors receive the same object.
    */
   public Object getTransferData(DataFlavor flavor)
   {
   	try
   	{	
     	return tree.GetSelectedPath();
   	}
   	catch (Exception e) {ReportException(e); return null;}
   }
   public DataFlavor[] getTransferDataFlavors()
   {
   	try {return df;}
   	catch (Exception e) {ReportException(e); return null;}
   }
   public boolean isDataFlavorSupported(DataFlavor flavor)
   {
     // Compares by reference, so an equal but separate DataFlavor instance is rejected.
     if (flavor!=Constants.jtreeFlavor && flavor!=DataFlavor.stringFlavor) return false;
     return true;
   }
   public void ReportException(Exception e)
   {
   	LMessage.ExceptionError("Drag/Drop Failed", e, true);
   }
}
