/*
 * Carries entries from a FileTree into cells of ltable's table by drag and drop. Drags out of the
 * tree are packaged by JTreeTransferable together with the root folder. Drops pass canImport's
 * checks first; importData then turns a vector or file list into a TableData at the drop cell and
 * recalculates, or otherwise pastes after taking an undo snapshot.
 */
package lwst;

import Common.Constants;
import Common.LMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class JTreeTransferHandler extends TransferHandler {

   FileTree tree;
   LTable ltable;
   TableData td;
   JTreeTransferable tf;
   int firstRow, firstCol, destRow, destCol;
   Vector data;
   JTable table;
   boolean insertFlag = true;
   String rootFolder;

   public JTreeTransferHandler (FileTree t, String rf) {
      tree = t;
      rootFolder = rf;
   }

   /**
    * Empty, so a MOVE leaves the tree unchanged.
    */
   protected void cleanup (boolean remove) { }

   protected Transferable createTransferable (JComponent c) {
   try {
      tf = new JTreeTransferable (tree, rootFolder);

      return tf;
      }
   catch (Exception e)
      {
      ReportException (e);
      return null;
      }
   }

   public int getSourceActions (JComponent c) {
      return COPY_OR_MOVE;
   }


   public boolean importData (TransferHandler.TransferSupport support) {
      // Rechecks canImport so a direct call gets the same guards.
      if (!canImport (support))
         return false;

      JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation ();

      destRow = dl.getRow ();
      destCol  = ltable.tableModel.WSColumn (dl.getColumn ());

      Transferable tf = support.getTransferable ();
      tf.getTransferDataFlavors ();

      if (support.isDataFlavorSupported (Constants.vectorFlavor)) {
         try {
            Vector v = (Vector)tf.getTransferData (Constants.vectorFlavor);

            // Only the first vector element is used, appended to rootFolder to build the cell's
            // TableData.
            ltable.td.Set (destRow, destCol, new TableData (ltable.td, rootFolder + (String)v.get (0)));
            ltable.Recalculate ();
            return true;
         } catch (Exception e) {
            ReportException (e);
            return false; 
         }
      }
      if (support.isDataFlavorSupported (DataFlavor.javaFileListFlavor)) {
         try {
            List files = (List)tf.getTransferData (DataFlavor.javaFileListFlavor);

            Iterator i = files.iterator ();

            // Only the first dropped file is used; an empty list throws, is reported, and the drop
            // returns false.
            String filename = i.next ().toString ();

            ltable.td.Set (destRow, destCol, new TableData (ltable.td, filename));
            ltable.Recalculate ();


            return true; 
         
            } 
         catch (Exception e) 
            {
            ReportException (e);
            return false; 
            }
         }
      

      try {
         // The snapshot comes before Paste so the paste can be undone.
         ltable.SaveForUndo (Undo.WORKSHEET);
         ltable.Paste (false);
         return true;
      } catch (Exception e) {
         LMessage.Inform (null, e.toString ());
         return false;
      }
   }

public void ReportException (Exception e)
   {
   LMessage.ExceptionError ("Drag/Drop Failed", e, true);
   }

   protected void exportDone (JComponent c, Transferable data, int action) {
   try
      {
      cleanup (action == MOVE);
      }
   catch (Exception e)
      {
      ReportException (e);
      }
   }


   public boolean canImport (TransferHandler.TransferSupport support) {
      if (ltable == null)
         return false;

      if (!ltable.editable)
         return false;

      if (!support.isDrop ())
         return false;

      // Every drop must offer jtreeFlavor, even one later handled as a vector or a file list.
      if (!support.isDataFlavorSupported (Constants.jtreeFlavor))
         return false;

      JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation ();
      int row = dl.getRow ();
      int col = dl.getColumn ();

      //
      // is the drop within the table
      //
      if (row < ltable.table.getRowCount ()) {
         if (col < ltable.table.getColumnCount ()) {
            ltable.lwindow.toFront ();
            return (true);
            }
         }

      return (false);
   }
}
