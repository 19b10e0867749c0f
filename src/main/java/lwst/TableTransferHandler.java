/*
 * Moves and copies worksheet cells and whole lines by drag and drop and by the clipboard. On
 * export, createTransferable captures the selection into a TableTransferable and into this
 * handler's firstRow, rowCt, firstCol, colCt and lineMode. canImport and importData record the
 * drop cell and action in destRow, destCol and userAction before Swing calls the two-argument
 * overloads. The paste stores its size in destRowCt and destColCt. exportDone then calls cleanup,
 * which on a move deletes the source using those shared fields, so the order export, import,
 * exportDone must hold.
 */
package lwst;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class TableTransferHandler extends TransferHandler {
	LTable ltable;
	TableData td;
	TableTransferable ttf;
	/**
	 * Source selection, set by GetSelection when a drag starts; importData may raise firstRow when
	 * it inserts rows above it.
	 */
	int firstRow, firstCol;
	int rowCt, colCt;
	/**
	 * Drop cell, and the size of the last pasted block; together they form the rectangle that
	 * cleanup leaves alone.
	 */
	int destRow,destCol;
	int destRowCt,destColCt;
	int userAction;
	Vector data;
	String stringData=null;
	JTable table;
	boolean insertFlag=true;
	boolean dragged=false;
	/**
	 * True when the selection starts at column 0 and spans every view column, so whole lines are
	 * moved instead of cells.
	 */
	boolean lineMode=false;

	public TableTransferHandler(LTable l) {
		ltable=l;
		td=ltable.td;
		table=ltable.table;
	}
	
	/**
	 * Deletes what was dragged once the drop has been pasted; remove is false for copies, and then
	 * nothing happens.
	 */
	protected void cleanup(boolean remove) {
		try {
			if(remove) {
				int offset=0;
				ltable.SaveForUndo(Undo.WORKSHEET);
				if(ltable == td.ParentTable() && firstRow > destRow && lineMode)
					offset=rowCt;
				if(ttf.th.table == table) {
					if(lineMode) {
						ltable.DeleteLines(firstRow+offset,firstRow+offset+rowCt-1,userAction==TransferHandler.MOVE);
						ltable.tableModel.Recalculate();
					
					} else {
						// Rectangle x is the column and y the row. Source cells now under the
						// pasted block are kept and the rest are blanked one by one. Example:
						// source rows 2-3, columns 1-2 dropped at row 3, column 1 gives a
						// destination of rows 3-4, so only row 2 is cleared.
						Rectangle destRect = new Rectangle(destCol,destRow,destColCt,destRowCt);
						for (int row=firstRow+offset; row < firstRow+rowCt+offset; row++)
			            	for (int col=firstCol; col < firstCol+colCt; col++) {
			            		if(!destRect.contains(new Rectangle(col,row,1,1)))
			            			ltable.DeleteBlock(row,row,col,col);
			            	}
					}
				} else {
					ltable.DeleteBlock(firstRow+offset,firstRow+rowCt+offset-1,firstCol,firstCol+colCt-1);
				}
			}		
		} catch(Exception e) { ReportException(e); }
	}

	/**
	 * Cut and copy go through the parent table's Cut or Copy; any exception here is dropped
	 * without a message.
	 */
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		try {
			if (action == MOVE)
				td.ParentTable().Cut();
			else
				td.ParentTable().Copy();
			// The super call gets a new Clipboard object rather than clip, so its transferable is
			// not placed on the clipboard passed in.
			super.exportToClipboard(comp, new Clipboard(Toolkit.getDefaultToolkit().getSystemClipboard().toString()), COPY);	// Cut has removed the selection: exportDone(MOVE) would remove more
		} catch(Exception e) {}
	}
	
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		try {
			super.exportAsDrag(comp, e, action);
		} catch(Exception ee) { ReportException(ee); }
	}

    /**
     * Returning null on failure makes Swing abandon the transfer.
     */
    protected Transferable createTransferable(JComponent c) {
        try {
        	ttf=new TableTransferable(table,td,this);
        	ttf.GetSelection();
        	GetSelection();
		return ttf;
        } catch(Exception e) { ReportException(e); return null; }
    }

	public void GetSelection() {
		try {
			firstRow=table.getSelectedRow();
			rowCt=table.getSelectedRowCount();
			firstCol=table.getSelectedColumn();
			colCt=table.getSelectedColumnCount();
			// Uses the raw selected column count, not the widened count that
			// TableTransferable.GetSelection computes.
			lineMode=firstCol == 0 && colCt == table.getColumnCount();
		} catch(Exception ee) { ReportException(ee); }
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}


    /**
     * A drop location that is not a JTable.DropLocation throws, and the drop is refused.
     */
    public boolean importData(TransferHandler.TransferSupport support) {
		try {
			JTable.DropLocation dl=(JTable.DropLocation)support.getDropLocation();
	    	destRow=dl.getRow();
	    	destCol=dl.getColumn();
	    	userAction=support.getUserDropAction();
	        return super.importData(support);
		} catch(Exception ee) { return false; }
    }

	/**
	 * Flavours are tested in a fixed order. Tree or file-list data puts a sub-table into one cell
	 * and returns. Vectorized data goes to TableData. String, vector and jtable data are gathered
	 * as a Vector of row Vectors, with a later flavour replacing an earlier one, and are then
	 * inserted as lines, inserted as full-width rows, or written cell by cell.
	 */
	public boolean importData(JComponent c,Transferable tr) {
		try {
			Vector vdata=new Vector();
			tr.getTransferDataFlavors();
			boolean flavourSupported=false;
			// The view position is saved and restored after the paste, so the table does not
			// scroll.
			Point pt=ltable.scrollPane.getViewport().getViewPosition();
			if(tr.isDataFlavorSupported(Constants.jtreeFlavor)) {
				try {
					String filename=(String)tr.getTransferData(Constants.vectorFlavor);
					// The value column total is taken before and after the sub-table is set, and
					// the difference is passed to the parent row. Example: 100 before and 140
					// after gives 40.
					double valueColumnAdjustment = -ltable.td.ValueColumnTotal();
					TableData itd=new TableData(ltable.td,filename);
					ltable.Set(destRow,ltable.tableModel.WSColumn(destCol),itd,false,false);	// setValueAt adjusts the total
	            	ltable.CheckForNewResources(itd,true);
					ltable.RecalculateRow(destRow,-1,false);
					ltable.ShowColumnTotals();
					valueColumnAdjustment += ltable.td.ValueColumnTotal();
					ltable.RecalculateParentRow(valueColumnAdjustment,true);
					return true;
				} catch(Exception e) { return false; }
			}
			if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				try {
					List files = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
					Iterator i=files.iterator();
					// Only the first file is used; an empty list throws and the drop fails.
					String filename=i.next().toString();
					ltable.Set(destRow,ltable.tableModel.WSColumn(destCol),new TableData(ltable.td,filename));
					ltable.Recalculate();
					
					return true;
				} catch(Exception e) { return false; }
			}
			if(tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				try {
					String sdata=(String)tr.getTransferData(DataFlavor.stringFlavor);
					// Removing carriage returns lets CRLF and LF text both split on newlines.
					// split drops trailing empty fields, so a row may come out shorter than the
					// first row.
					sdata=sdata.replaceAll("\r","");
					String[] lines=sdata.split("\n");
					for(int row=0;row<lines.length;row++) {
						Vector line=new Vector();
						String[] fields=lines[row].split("\t");
						for(int col=0;col<fields.length;col++) {
							line.add(fields[col]);
						}
						vdata.add(line);
					}
					flavourSupported=true;
				} catch(Exception e) { return false; }
			}
			if(tr.isDataFlavorSupported(Constants.vectorFlavor)) {
				vdata=(Vector)tr.getTransferData(Constants.vectorFlavor);
				flavourSupported=true;
			}
			if(tr.isDataFlavorSupported(Constants.vectorizedFlavor)) {
				table.changeSelection(destRow,destCol,false,false);
				ltable.SaveForUndo(Undo.INSERT);
				ltable.td.ImportVectorizedData((Vector)tr.getTransferData(Constants.vectorizedFlavor),table);
				return true;
			}
			if(tr.isDataFlavorSupported(Constants.jtableFlavor)) {
				vdata=(Vector)tr.getTransferData(Constants.jtableFlavor);
				flavourSupported=true;
			}
			if(!flavourSupported) {
				return false;
			}
			try {
				// Block size is taken from the first row; an empty vector throws here and is shown
				// as a message.
				destRowCt=vdata.size();
				destColCt=((Vector)vdata.get(0)).size();
				if(userAction != TransferHandler.MOVE || lineMode)	// moved lines too: DeleteLines blanks a last line in place
					vdata=Utilities.CopyVector(vdata);
				ltable.SaveForUndo(Undo.WORKSHEET);
				int lineCt=0, colCt;
				if(lineMode) {
					for(lineCt=0;lineCt<vdata.size();lineCt++) {
						ltable.tableModel.insertRow(destRow+lineCt,(Vector)vdata.get(lineCt));
						ltable.tableModel.RecalculateRow(destRow+lineCt,-1,false);
					}
				} else if(((Vector)vdata.get(0)).size() == table.getColumnCount()) {
					for(lineCt=0;lineCt<vdata.size();lineCt++) {
						Vector line=Utilities.CreateBlankVector(ltable.td.btd.colnum);
						for(int col=0;col < ltable.td.btd.colnum;col++) {
							line.setElementAt(((Vector)vdata.get(lineCt)).get(col),table.convertColumnIndexToModel(col));
						}
						ltable.tableModel.insertRow(destRow+lineCt, line);
						ltable.tableModel.RecalculateRow(destRow+lineCt, -1, false);
						// Each row inserted above the source moves the source down one, so
						// firstRow keeps pointing at it for cleanup. Example: source at 10 with
						// two rows inserted at 4 gives 12.
						if(firstRow > destRow)
							firstRow++;
					}
				} else {
					// Cells are overwritten in place, skipping columns past the right edge, cells
					// missing from short rows, and null cells.
					for(lineCt=0;lineCt<vdata.size();lineCt++) {
						for(colCt=0;colCt<((Vector)vdata.get(0)).size();colCt++) {
							if(destCol+colCt < ltable.tableModel.table.getColumnCount() && ((Vector)vdata.get(lineCt)).size() > colCt && ((Vector)vdata.get(lineCt)).get(colCt) != null)
								ltable.tableModel.setValueAt(((Vector)vdata.get(lineCt)).get(colCt), destRow+lineCt, ltable.tableModel.table.convertColumnIndexToModel(destCol+colCt));
						}
						ltable.tableModel.RecalculateRow(destRow+lineCt, -1, false);
						// Writing into the last row appends a blank row, so the next pasted row
						// has a line to go into.
						if(destRow+lineCt == ltable.tableModel.getRowCount()-1)
							ltable.tableModel.addRow(Utilities.CreateBlankVector(ltable.tableModel.getColumnCount()));
					}
				}
				ltable.tableModel.fireTableDataChanged();
				ltable.SelectCell(destRow,destCol);
				ltable.scrollPane.getViewport().setViewPosition(pt);
				dragged=false;
				return true;
			} catch(Exception e) {
				LMessage.Inform(null,e.toString());
				return false;
			}
		} catch(Exception e) { ReportException(e); }
		return false;
	}

	public void ReportException(Exception e) {
        LMessage.ExceptionError("Drag/Drop Failed",e,true);
	}

    protected void exportDone(JComponent c,Transferable data,int action) {
        try {
			cleanup(action == MOVE);
		} catch(Exception e) { ReportException(e); }
    }

    /**
     * Records the drop target as the drag moves, so importData and cleanup see the latest cell.
     */
    public boolean canImport(TransferHandler.TransferSupport support) {
    	try {
			JTable.DropLocation dl=(JTable.DropLocation)support.getDropLocation();
			destRow=dl.getRow();
	    	destCol=dl.getColumn();
	    	userAction=support.getDropAction();
			ltable.lwindow.toFront();
    		return super.canImport(support);
		} catch(Exception e) { ReportException(e); return false; }
    }

    /**
     * Accepts only on an editable table, and only when some offered flavour is string, vector,
     * vectorized or file list. TableTransferable lists stringFlavor, so its transfers match here.
     */
    public boolean canImport(JComponent c,DataFlavor[] df) {
        boolean supportedFlavour=false;
        try {
        	if(!ltable.editable)
        		return false;
        	for(int ct=0;ct<df.length;ct++) {
        		DataFlavor thedf=df[ct];
        		if(thedf.equals(DataFlavor.stringFlavor) || thedf.equals(Constants.vectorFlavor) || thedf.equals(Constants.vectorizedFlavor) || thedf.equals(DataFlavor.javaFileListFlavor)) {
        			supportedFlavour=true;
        			break;
        		}
        	}
        	if(!supportedFlavour)
        		return false;
        	int row=table.getSelectedRow();
        	int col=table.getSelectedColumn();
			// With no selection both indices are -1, which still passes this test.
			if(row < ltable.table.getRowCount() && col < ltable.table.getColumnCount()) {
				ltable.lwindow.toFront();
				return true;
        	} else
        		return false;
        } catch(Exception ee) { ReportException(ee); return false; }
    }

}
