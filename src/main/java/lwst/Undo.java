/*
 * Keeps the undo and redo history for one LTable in a single vector of UndoElement steps. Entries
 * up to undoPointer can be undone, and entries above it can be redone. A step either saves the
 * whole sheet to a file (WORKSHEET) or copies the affected rows for CHANGE, INSERT or DELETE,
 * together with column totals, selection and scroll position. Undo and ReDo first record the
 * inverse of the step they apply, so the two can alternate, and LoadElement restores a step and
 * passes the value-column total change to the parent.
 */
package lwst;

import Common.Constants;
import Common.LMessage;

import java.awt.Rectangle;
import java.util.Date;
import java.util.Vector;

public class Undo
{
	public LTable ltable;
	public Vector undoElements;
	/**
	 * Index of the step Undo would reverse next; -1 when there is none.
	 */
	public int undoPointer;
	public int row, col;
	boolean stepping=false;	// true while Undo or ReDo saves its inverse step
	/**
	 * These values are the case labels used in LoadElement, Undo and ReDo.
	 */
	public static int WORKSHEET=0, CHANGE=1, INSERT=2, DELETE=3;

	public Undo(LTable lt)
	{
		ltable=lt;
		undoElements=new Vector();
		undoPointer=-1;
	}

	public void Clear()
	{
		undoElements.clear();
		undoPointer=-1;
	}

	/**
	 * Restores the step at elementNumber but leaves undoPointer and the vector alone; the callers
	 * move the pointer and remove the element.
	 */
	public void LoadElement(int elementNumber)
	{
		UndoElement currentElement=(UndoElement)undoElements.get(elementNumber);
		switch (currentElement.undoType) {
			case 0: {
						String filename=currentElement.tdFilename;
						String dataFilename=ltable.td.dataFilename;	// Load takes the undo file's name: the sheet keeps its own
						double valueColumnAdjustment=-ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
						try {
							ltable.td.Load(filename);
							ltable.td.dataFilename=dataFilename;
							ltable.ResetTable();	// the loaded sheet's columns, not only its rows
							ltable.scrollPane.repaint();
							ltable.UpdateParent(valueColumnAdjustment);
			 				ltable.scrollPane.getViewport().setViewPosition(currentElement.viewPosition);				  				
							ltable.SetColumn(currentElement.selection.x);	// a step saved with no cell selected selects the first
							ltable.SetRow(currentElement.selection.y);
						} catch (Exception e) {LMessage.ExceptionError("Error performing UNDO", e, true);}
						break;
			}
			case 1: {
						MyTableModel tm=(MyTableModel)ltable.table.getModel();
						// The total before the restore is negated here and the restored total is
						// added below, so the parent gets the difference: 100 before and 80
						// restored passes -20.
						double valueColumnAdjustment=-ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
						// Each saved row replaces the row at the same offset from atLine, removing
						// it and inserting the copy one row at a time.
						for (int ct=0; ct<currentElement.data.size(); ct++) {
							tm.removeRow(currentElement.atLine+ct);
							tm.insertRow(currentElement.atLine+ct, (Vector)currentElement.data.get(ct));
						}
						ltable.td.btd.columnTotals=currentElement.totals;
						valueColumnAdjustment+=ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
						ltable.AdjustParentTotal(valueColumnAdjustment);
		 				ltable.scrollPane.getViewport().setViewPosition(currentElement.viewPosition);
 						// The saved rectangle is restored as a block, columns x to x+width-1 and
 						// rows y to y+height-1.
 						ltable.table.setColumnSelectionInterval(currentElement.selection.x, currentElement.selection.x+currentElement.selection.width-1);
  						ltable.table.setRowSelectionInterval(currentElement.selection.y, currentElement.selection.y+currentElement.selection.height-1);
 						ltable.ShowColumnTotals();
						break;
			}
			case 2: { // Remove inserted lines
						MyTableModel tm=(MyTableModel)ltable.table.getModel();
						double valueColumnAdjustment=-ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
						// Removing at atLine lineCt times deletes the whole inserted block, since
						// each removal shifts later rows up.
						for (int ct=0; ct<currentElement.lineCt; ct++) {
							tm.removeRow(currentElement.atLine);
						}
						ltable.td.btd.columnTotals=currentElement.totals;
						valueColumnAdjustment+=ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
						ltable.AdjustParentTotal(valueColumnAdjustment);
		 				ltable.scrollPane.getViewport().setViewPosition(currentElement.viewPosition);
 						ltable.table.setColumnSelectionInterval(currentElement.selection.x, currentElement.selection.x+currentElement.selection.width-1);
  						ltable.table.setRowSelectionInterval(currentElement.selection.y, currentElement.selection.y+currentElement.selection.height-1);
 						ltable.ShowColumnTotals();
						break;
			}
			case 3: { // Insert deleted data
						MyTableModel tm=(MyTableModel)ltable.table.getModel();
						double valueColumnAdjustment=-ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
						// Inserting in reverse order at one index leaves the first saved row at
						// atLine and keeps the original order.
						for (int ct=currentElement.lineCt-1; ct>=0; ct--) 
							tm.insertRow(currentElement.atLine, (Vector)currentElement.data.get(ct));
						
						ltable.td.btd.columnTotals=currentElement.totals;
						valueColumnAdjustment+=ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
						ltable.AdjustParentTotal(valueColumnAdjustment);
		 				ltable.scrollPane.getViewport().setViewPosition(currentElement.viewPosition);
 						ltable.table.setColumnSelectionInterval(currentElement.selection.x, currentElement.selection.x+currentElement.selection.width-1);
  						ltable.table.setRowSelectionInterval(currentElement.selection.y, currentElement.selection.y+currentElement.selection.height-1);
 						ltable.ShowColumnTotals();
						break;
			}
		}
	}
	
	/**
	 * Records one step covering lct rows from row; nothing is recorded in codelist_fl modules.
	 */
	public void Save(int row, int lct, int type)
	{
		if (ltable.td.btd.moduleType==Constants.codelist_fl)
			return;
		UndoElement el=new UndoElement();
		el.selection=new Rectangle(Math.max(ltable.table.getSelectedColumn(), 0), Math.max(ltable.table.getSelectedRow(), 0), Math.max(ltable.table.getSelectedColumnCount(), 1), Math.max(ltable.table.getSelectedRowCount(), 1));	// no cell selected: the first
		el.viewPosition=ltable.scrollPane.getViewport().getViewPosition();
		el.atLine=row;
		el.lineCt=lct;
		el.undoType=type;
		// The totals are cloned so later changes to the sheet's array do not alter the saved step.
		el.totals=ltable.td.btd.columnTotals.clone();
		if (type==Undo.WORKSHEET) { // Save a copy of the whole worksheet to a file
			ltable.SaveTableSettings();
			// The file name is the undo folder followed by the current time in milliseconds.
			el.tdFilename=Constants.undoFolder+new Date().getTime();
			TableData undotd=ltable.td.Clone();
			ltable.undoList.add(el.tdFilename);	// deleted when the sheet closes
			try {undotd.Save(el.tdFilename);} catch (Exception e) {LMessage.ExceptionError("Undo.Save", e);}
		} else {
			el.tdFilename=null;
			// Only rows that exist are copied: with 10 rows, row 8 and lct 5 copies 2 rows, and
			// the loop below adds 3 blank ones.
			el.data=ltable.td.SubSet(row, Math.min(lct, ltable.td.tableData.size()-row));
			while (el.data.size()<lct) el.data.add(ltable.td.NewLine());	// lines not there yet (a paste at the end, deleted lines Undo puts back) are blank
		}
		if (!stepping) undoElements.setSize(undoPointer+1);	// a new step ends what can be redone
		// Inserting rather than appending keeps redo entries above the new step: with the pointer
		// at 2, the step goes to index 3 and the older entries from 3 shift up.
		undoElements.insertElementAt(el, ++undoPointer);
	}
	
	/**
	 * Reverses the step at undoPointer. Its inverse is saved first: CHANGE as CHANGE, an insert as
	 * DELETE so ReDo puts the rows back, and a delete as INSERT so ReDo removes them. With the
	 * pointer at 4, the inverse goes to 5, the pointer returns to 4 to load the step, the step is
	 * removed, and the pointer ends at 3 with the inverse at 4.
	 */
	public void Undo()
	{
		if (undoPointer>-1) {
			UndoElement currentElement=(UndoElement)undoElements.get(undoPointer);
			double valueColumnAdjustment=-ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];

			stepping=true;
			switch (currentElement.undoType) {
				case 0: {
							Save(0, 0, WORKSHEET);
							ltable.tableModel.table.repaint();
							break;
						}
				case 1: {
							Save(currentElement.atLine, currentElement.lineCt, CHANGE);
							break;
				}
				case 2: {
							Save(currentElement.atLine, currentElement.lineCt, DELETE);
							break;
				}
				case 3: {
							Save(currentElement.atLine, currentElement.lineCt, INSERT);
							break;
				}
					
			}
			stepping=false;
			LoadElement(--undoPointer);
			undoElements.removeElementAt(undoPointer--);
			// The parent row is recalculated with the value-column total change across the whole
			// step.
			valueColumnAdjustment+=ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];
			ltable.RecalculateParentRow(valueColumnAdjustment, true);
		} else
			LMessage.Inform(ltable.lwindow, "Nothing to UNDO");
	}
	
	/**
	 * Reapplies the step just above undoPointer after saving its inverse. With the pointer at 3
	 * and the step at 4, the inverse goes to 4 and the pointer moves to 4; the step shifts to 5,
	 * where it is loaded and then removed.
	 */
	public void ReDo()
	{
		if (undoPointer<undoElements.size()-1) {
			UndoElement currentElement=(UndoElement)undoElements.get(undoPointer+1);
			double valueColumnAdjustment=-ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];

			stepping=true;
			switch (currentElement.undoType) { // save the inverse step for Undo, as Undo saves one for ReDo
				case 0: Save(0, 0, WORKSHEET); break;
				case 1: Save(currentElement.atLine, currentElement.lineCt, CHANGE); break;
				case 2: Save(currentElement.atLine, currentElement.lineCt, DELETE); break;
				case 3: Save(currentElement.atLine, currentElement.lineCt, INSERT); break;
			}
			stepping=false;
			LoadElement(undoPointer+1);
			undoElements.removeElementAt(undoPointer+1);
			valueColumnAdjustment+=ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];
			ltable.RecalculateParentRow(valueColumnAdjustment, true);
		} else
			LMessage.Inform(ltable.lwindow, "Nothing to REDO");
	}
}
