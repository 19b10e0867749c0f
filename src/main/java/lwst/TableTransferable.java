/*
 * Carries a block of worksheet cells, or whole lines, to TableTransferHandler as a Vector of row
 * Vectors. The handler builds one per export and calls GetSelection on it. getTransferData reads
 * the handler's lineMode and table model later, when Swing asks for the data.
 */
package lwst;

import Common.Constants;
import Common.LMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JTable;

class TableTransferable implements Transferable {
	public TableData td;
	JTable table;
	TableTransferHandler th;
	public int firstRow, firstCol;
	public int rowCt, colCt;
	public int action=0;
	boolean inited=false;
	boolean lineMode=false;
	DataFlavor[] df;
	
	TableTransferable(JTable t,TableData w, TableTransferHandler tth) {
		try {
			df= new DataFlavor[] {
				Constants.jtableFlavor,
				DataFlavor.stringFlavor
			};
			table=t;
			td=w;
			th=tth;
		} catch(Exception e) { ReportException(e); }
	}

	public void GetSelection() {
		firstRow=table.getSelectedRow();
		rowCt=table.getSelectedRowCount();
		firstCol=table.getSelectedColumn();
		colCt=table.getSelectedColumnCount();
		// A selection that reaches the last view column is widened to the end of the model's
		// columns. Example: firstCol 2 with btd.colnum 6 gives colCt 4.
		if(firstCol+colCt == table.getColumnCount())
			colCt=td.btd.colnum-firstCol;
		lineMode=firstCol == 0 && colCt == table.getColumnCount();
	}

	public Object getTransferData(DataFlavor flavor) {
		try {
			if(flavor != Constants.jtableFlavor)
				return null;
			Vector data=new Vector();
			for(int row=firstRow;row<firstRow+rowCt;row++) {
				if(th.lineMode) {
					// Line mode hands over the worksheet's own row Vectors, not copies.
					data.add(th.ltable.td.tableData.get(row));
				} else {
					Vector line=new Vector();
					for(int col=firstCol;col<firstCol+colCt;col++)
						line.add(th.ltable.td.CopyOfCell(row,th.ltable.tableModel.WSColumn(col)));
					data.add(line);
				}
			}
			return data;
		} catch(Exception e) { ReportException(e); return null; }
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		try {
			return df;
		} catch(Exception e) { ReportException(e); return null; }
		
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(Constants.jtableFlavor);
	}
	
	public void ReportException(Exception e) {
        LMessage.ExceptionError("Drag/Drop Failed",e,true);
	}

}
