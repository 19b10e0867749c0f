/*
 * Lets a JTable accept plain-text transfers and writes them as a grid starting at the selected
 * cell, while drags out of the table are packaged by JTableTransferable. The TransferSupport form
 * of canImport delegates to the flavor-array form with the table, and importData hands the text to
 * Paste.
 */
package lwst;

import Common.Constants;
import Common.LMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class JTableTransferHandler extends TransferHandler {
   public JTable table;

   public JTableTransferHandler (JTable t) {
      table = t;
   }
   public boolean canImport (JComponent c, DataFlavor [] flavors) {
      try {
         for (int ct = 0 ; ct < flavors.length ; ct++)
            if (flavors[ct].equals (DataFlavor.stringFlavor)) {
               // A transfer offering text brings the table's window to the front.
               SwingUtilities.getWindowAncestor (c).toFront ();
               return (true);
            }

         return (false);
      } catch (Exception e) {
         LMessage.ExceptionError (e);
      }
   
      return (false);
   }
   public boolean canImport (TransferHandler.TransferSupport support) {
      try {
         if (canImport (table, support.getDataFlavors ()))
            return (true);
      } catch (Exception e) {}

      return (false);
   }
   public boolean importData (TransferHandler.TransferSupport support) {
      try {
         Transferable transferable = support.getTransferable ();
         String data = (String) transferable.getTransferData (DataFlavor.stringFlavor);

         Paste (data);

         return (true);
      } catch (Exception e) {
         LMessage.ExceptionError (e);
      }
   
      return (false);
   }
   public int getSourceActions (JComponent c) {
      return (TransferHandler.COPY_OR_MOVE);
   }
   public Transferable createTransferable (JComponent c){
      try {
         return (new JTableTransferable (table));
      } catch (Exception e) {}

      return (null);
   }
   public void Paste (String data) {
      // Line i, field j of the text lands at the selected row plus i and column plus j. Example:
      // "a\tb" with cell (2, 1) selected fills (2, 1) and (2, 2).
      String [] lines = data.split (Constants.lineSeparator);

      int row = table.getSelectedRow ();
      int col = table.getSelectedColumn ();

      String [] fields = data.split ("\t");

      for (int linesCt = 0 ; linesCt < lines.length ; linesCt++) {
         fields = lines[linesCt].split ("\t");
      
         for (int colCt = 0 ; colCt < fields.length ; colCt++)
            if (row >= 0 && col >= 0 && row + linesCt < table.getRowCount () && col + colCt < table.getColumnCount ())
               table.getModel ().setValueAt (fields[colCt], row + linesCt, col + colCt);
      }
   }
}
