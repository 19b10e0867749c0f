/*
 * Copies the table's selected block into tab-separated text once, at construction, and hands it to
 * clipboard or drag-and-drop as the single string flavor.
 */
package lwst;

import Common.Constants;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JTable;

public class JTableTransferable implements Transferable {
   public JTable table;
   public String text;

   public JTableTransferable (JTable t) {
      table = t;
      StringBuffer sb = new StringBuffer ();
      int srow = table.getSelectedRow ();
      int scol = table.getSelectedColumn ();

      // The selection is read as one rectangle from the first selected row and column. Rows 2–3 by
      // columns 1–2 give two lines of two cells, each cell followed by a tab. No selection gives
      // empty text.
      for (int row = 0 ; row < table.getSelectedRowCount () ; row++) {
         for (int col = 0 ; col < table.getSelectedColumnCount () ; col++) {
            sb.append (table.getValueAt (row + srow, col + scol) == null ? "" : table.getValueAt (row + srow, col + scol));
            sb.append ("\t");
         }

         sb.append (Constants.lineSeparator);
      }

      text = sb.toString ();
   }
   public Object getTransferData (DataFlavor flavor) {
      if (flavor.equals (DataFlavor.stringFlavor)) {
         return text;
      }

      // Other flavors get an empty string instead of an exception.
      return ("");
   }
   public DataFlavor [] getTransferDataFlavors () {
      DataFlavor [] dataFlavors = {(DataFlavor.stringFlavor)};

      return (dataFlavors);
   }
   public boolean isDataFlavorSupported (DataFlavor flavor) {
      return (flavor.equals (DataFlavor.stringFlavor));
   }
}
