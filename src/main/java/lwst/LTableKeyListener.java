/*
 * Turns key presses on the worksheet's JTable into commands on the owning LTable. ProcessKeyPress
 * reads the selected view row and column and the matching model column, then handles a few chords
 * that apply whatever the mode (recalculate, shift lines, full-row selection, boolean toggle,
 * function-key recording). It then picks one action by modifier combination and key code, and most
 * branches return straight after. Many editing commands call SaveForUndo before changing anything,
 * so Undo and ReDo can restore the table. The Find dialog and the clipboard are shared through
 * Constants.find and Constants.copy.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JTable;

public class LTableKeyListener implements KeyListener
{
	/**
	 * The worksheet whose commands every key maps to; each action below is delegated to it.
	 */
	LTable ltable;
	/**
	 * Read once in the constructor, so the listener acts on the JTable that the LTable held when
	 * the listener was built.
	 */
	JTable table;
	
	public LTableKeyListener(LTable t)
	{
		ltable = t;
		table  = ltable.table;
	}
	/**
	 * Only keyPressed does any work; released and typed events are ignored.
	 */
	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}
	public void keyPressed(KeyEvent e)
   {
      ProcessKeyPress(e);
   }
	public void ProcessKeyPress(KeyEvent e)
	{
  		// row and col are view indices. wsCol is the model index into td.cp.lcolumn, and it stays
  		// -1 when no column is selected, which the checks before lcolumn lookups rely on.
  		int row    = table.getSelectedRow();
  		int col    = table.getSelectedColumn();
  		int wsCol  = table.convertColumnIndexToModel(col);
      int key    = e.getKeyCode();
      table.getKeyListeners();
      int rowCt, colCt;

      // Ctrl+Shift+Alt+X recalculates the current cell but does not return, so the same event
      // still goes through the dispatch below.
      if (e.isShiftDown() && e.isControlDown() && e.isAltDown() && e.getKeyCode()=='X') ltable.RecalculateCurrentCell();
      // Only the local key is remapped. Switches on e.getKeyCode() still see the back quote, so
      // only the switch on key near the end turns Ctrl+` into an inserted line.
      if (key == KeyEvent.VK_BACK_QUOTE) key = KeyEvent.VK_INSERT;	// treat the back quote key as insert
      // shift up and down
      if (e.isShiftDown() && e.isControlDown() && !e.isAltDown() && !e.isMetaDown())
      {
         // Ctrl+Shift+Up moves the selected lines up one place and Ctrl+Shift+Down moves them
         // down. The later Ctrl+Shift block then keeps the view and the selection in place.
         if (e.getKeyCode() == KeyEvent.VK_UP) ltable.ShiftLines(-1);
         if (e.getKeyCode() == KeyEvent.VK_DOWN) ltable.ShiftLines(1);
      }
      // make sure that all columns are selected if alt-shift down
      if (e.isAltDown() && e.isShiftDown())
      {
          // Widens the selection to every column so that the JTable's own Alt+Shift+arrow handling
          // extends a whole-row selection.
          if ((key == KeyEvent.VK_DOWN || key == KeyEvent.VK_UP) && table.getSelectedColumnCount() != ltable.tableModel.getColumnCount())
          {
             table.setColumnSelectionInterval(0, ltable.tableModel.getColumnCount() - 1);
          }
          if (key == 'S')
          {
				// Alt+Shift+S copies each selected row to the WUS, using the model index of the
				// single selected column, and then stops processing.
				int rows[] = table.getSelectedRows();
				Utilities.WaitCursor();
				for (rowCt = 0; rowCt < rows.length; rowCt++)
					ltable.CopyThisToWUS(rows[rowCt], table.convertColumnIndexToModel(table.getSelectedColumn()));
				Utilities.DefaultCursor();
				return;
          }
      }

      // Space on a boolean-format column toggles the cell. Consuming the event keeps the JTable
      // from also starting an edit with the space.
      if (wsCol > -1 && ltable.td.cp.lcolumn[wsCol].column_format_type == Constants.boolean_format && e.getKeyCode() == KeyEvent.VK_SPACE) 
      {
         ltable.ToggleBooleanCell(row, wsCol);
         e.consume();
         return;
      }
      if (e.isShiftDown() && !e.isAltDown() && !e.isMetaDown())
      {
         switch (e.getKeyCode())
         {
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN:
               // Shift+PageUp/PageDown first selects all columns so the page selection covers
               // whole rows. Processing then continues.
               table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
               break;
            default:
               break;
         }
      }
      // While function-key recording is on, every key except the bare modifiers and Escape is
      // added to the recording. The key is still processed normally afterwards.
      if (Constants.fkeys.recordFKey)
      {
         switch (e.getKeyCode())
         {
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_META:
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_ALT: break;
            default: 	Constants.fkeys.AddKeyStroke(ltable,e); break;
         }
      }
      // Plain Ctrl+Down acts like a double click on the cell. Because this chain is an else-if,
      // that combination never reaches the later Ctrl+Down cases.
      if (e.isControlDown() && !e.isMetaDown() && !e.isAltDown() && !e.isShiftDown() && key == KeyEvent.VK_DOWN) ltable.DoubleClicked(row, col, false);
      else if (e.getKeyCode() == KeyEvent.VK_F15)	// F15 captures the frame in the background
      {
      	// The frame capture runs on its own thread, so the event thread is not held up while it
      	// works.
      	new Thread() 
			{ 
				public void run() 
				{ 
				   ltable.CaptureFrame(e);
				} 
			}.start();
			return;	
      }
      else if (e.getKeyCode() == KeyEvent.VK_F1) ltable.DoEditPopup(table);
      else if ((e.isControlDown() || e.isMetaDown()) && !e.isShiftDown() && !e.isAltDown() && e.getKeyCode() == KeyEvent.VK_EQUALS) ltable.DisplaySumOf();
      else if (ltable.editable || (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP))
      	|| (!(e.isMetaDown() || e.isControlDown() || e.isAltDown())
            && (e.getKeyCode() == KeyEvent.VK_ENTER
               || e.getKeyCode() == KeyEvent.VK_ESCAPE
               || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
               || e.getKeyCode() == KeyEvent.VK_PAGE_UP
               || e.getKeyCode() == KeyEvent.VK_HOME
               || e.getKeyCode() == KeyEvent.VK_END
               || e.getKeyCode() == KeyEvent.VK_RIGHT
               || e.getKeyCode() == KeyEvent.VK_LEFT
               || e.getKeyCode() == KeyEvent.VK_UP
               || e.getKeyCode() == KeyEvent.VK_DOWN
               || e.getKeyCode() == KeyEvent.VK_SHIFT
               || e.getKeyCode() == KeyEvent.VK_TAB)))
      {
         // This block is entered when the table is editable, for Ctrl+Up/Down, or for unmodified
         // navigation keys, Enter, Escape, Shift and Tab. In a read-only table a typed letter
         // therefore does nothing. Ctrl/Cmd+Z is checked first, with Shift choosing redo.
         if ((e.isMetaDown() || e.isControlDown()) && e.getKeyCode() == KeyEvent.VK_Z)
         {
            if (e.isShiftDown())
               ltable.ReDo();
            else
               ltable.Undo();
            return;
         }
         // F1 was taken by the edit popup above, so F2 to F12 land here. They run the recorded
         // function key, then recalculate the current row and refresh the totals so the results
         // show.
         if (e.getKeyCode()>=KeyEvent.VK_F1 && e.getKeyCode()<=KeyEvent.VK_F12)
         {
            Constants.fkeys.Execute(ltable, e);
            ltable.RecalculateRow(row, -1, false);
				ltable.ShowColumnTotals();
            return;
         }
         if (e.isControlDown() && !e.isAltDown() && !e.isMetaDown() && e.getKeyCode() == KeyEvent.VK_G)
         {
            // The user types a 1-based row number. For example, 10 is passed to SetRow as index 9.
            int gotorow = Convert.StringToInt(LMessage.Request(ltable.lwindow, "Enter the Row to go to", ""));
            ltable.SetRow(gotorow - 1);
            return;
         }
         else if (!e.isControlDown() && !e.isAltDown() && !e.isMetaDown())
            switch (e.getKeyCode())
            {
               case KeyEvent.VK_BACK_SPACE:
               case KeyEvent.VK_DELETE:
						Utilities.WaitCursor();
               	// If every column is selected, whole lines are removed, so the snapshot is a
               	// DELETE. A partial selection, such as 5 of 8 columns, only blanks cells, so the
               	// snapshot is a CHANGE.
               	if(ltable.table.getSelectedColumnCount()==ltable.table.getColumnCount())
               		ltable.SaveForUndo(Undo.DELETE);
               	else
               		ltable.SaveForUndo(Undo.CHANGE);
                  ltable.DeleteSelection();
					   ltable.ShowColumnTotals();
						Utilities.DefaultCursor();
                  return;
               // Navigation keys return without consuming the event, so the JTable's own bindings
               // still move the selection.
               case KeyEvent.VK_PAGE_DOWN:
               case KeyEvent.VK_PAGE_UP:
               case KeyEvent.VK_HOME:
               case KeyEvent.VK_END:
               case KeyEvent.VK_UP:
               case KeyEvent.VK_DOWN:
               case KeyEvent.VK_LEFT:
               case KeyEvent.VK_RIGHT:
               case KeyEvent.VK_TAB:
               case KeyEvent.VK_SHIFT:
               case KeyEvent.VK_ALT:
                  return;
               case KeyEvent.VK_ESCAPE:
                  ltable.EscapeKeyPressed();
                  return;
               case KeyEvent.VK_ENTER:
                  // The argument is false while a function key is being recorded.
                  ltable.EnterKeyPressed(!Constants.fkeys.recordFKey);
                  return;
               default:
                  // Any other unmodified key starts editing the cell. canEdit is true only for the
                  // length of the editCellAt call. The last argument is true when the column's
                  // edit_type is replace_mode.
                  if (wsCol < 0) return;
                  ltable.canEdit = true;
                  ltable.editCellAt(row, col, ltable.td.cp.lcolumn[wsCol].edit_type == Constants.replace_mode);
                  ltable.canEdit = false;
                  return;
            }
         else if (e.isAltDown() && e.isControlDown())
            switch (e.getKeyCode())
            {
               // Ctrl+Alt+= opens the formula editor, but only when both the table and this column
               // may be modified.
               case KeyEvent.VK_EQUALS:
                  if (ltable.CanModify())
                     if (ltable.CanModifyColumn(wsCol))
                        ltable.EditFormula(null);
                  return;
               case KeyEvent.VK_ADD:
               case KeyEvent.VK_PLUS:
               case KeyEvent.VK_A:
                  if (ltable.CanModify())
                     if (ltable.CanModifyColumn(wsCol))
                     {
                        // A WORKSHEET snapshot is taken because adding or removing a column
                        // changes the table's structure, not just cell values.
                        ltable.SaveForUndo(Undo.WORKSHEET);
                        ltable.tableModel.AddColumn();
                     }
                  return;
               case KeyEvent.VK_MINUS:
               case KeyEvent.VK_SUBTRACT:              
               case KeyEvent.VK_D:
                  if (ltable.CanModify())
                     if (ltable.CanModifyColumn(wsCol))
                     {
                        ltable.SaveForUndo(Undo.WORKSHEET);
                        ltable.tableModel.DeleteColumn(table.getColumnName(table.getSelectedColumn()));
                     }
                  return;
               case KeyEvent.VK_P:
                  ltable.ToggleShowWUS();
						return;
               case KeyEvent.VK_H:
                  ltable.HideColumn(table.getSelectedColumn());
                  return;
               case KeyEvent.VK_V:
                  ltable.SaveForUndo(Undo.WORKSHEET);
                  ltable.Paste(true);
                  return;
               case KeyEvent.VK_F:
                  // The shared Find dialog is created on first use. Ctrl+Alt+F fills it with the
                  // selected cell's text and selects all of it, so typing replaces it. Setting
                  // ltable points the shared dialog at the table that opened it.
                  if (Constants.find == null) Constants.find = new Find(ltable, "");
                  ((Find) Constants.find).findTF.setText(ltable.GetString(ltable.table.getSelectedRow(),ltable.table.convertColumnIndexToModel(ltable.table.getSelectedColumn())));
                  ((Find) Constants.find).findTF.setSelectionStart(0);
                  ((Find) Constants.find).findTF.setSelectionEnd(((Find) Constants.find).findTF.getText().length());
                  ((Find) Constants.find).dlg.setVisible(true);
                  ((Find) Constants.find).dlg.setAlwaysOnTop(true);
                  ((Find) Constants.find).ltable = ltable;
                  ((Find) Constants.find).SetUp();
                  return;
               case KeyEvent.VK_R:
                  if (ltable.CanModify())
                     if (ltable.CanModifyColumn(wsCol))
                     {
                        // A new name is rejected only when it matches a different column, so
                        // re-entering the column's own heading is accepted. SetColumnHeading is
                        // given the view index col.
                        String newHeading = LMessage.Request(ltable.lwindow, "Enter the NEW Column Name", ltable.td.cp.lcolumn[wsCol].heading);
                        int tcol = ltable.tableModel.FindColumn(newHeading, ltable.tableModel.allColumnNames);
                        if (tcol >= 0 && tcol != wsCol)
                           LMessage.Inform(ltable.lwindow, "This Column Already exists");
                        else
                           ltable.SetColumnHeading(col, newHeading);
                     }
                  return;
               case KeyEvent.VK_U:
                  ltable.UnHideColumns();
                  return;
               default:
                  // Ctrl+Alt keys not listed here are passed to the table's own handler.
                  ltable.ProcessLocalKeystroke(e);
                  return;
            }
         // Every branch of the two switches above returns. From here on the event therefore has
         // Control, Meta or Alt held, but never both Control and Alt.
         if ((e.isControlDown() || e.isMetaDown()) && !e.isAltDown() && !e.isShiftDown())
         {
            switch (key)
            {
               case KeyEvent.VK_LEFT:
                  ltable.SaveForUndo(Undo.CHANGE);
                  ltable.ActivateLeftPanel();
                  return;
               case KeyEvent.VK_SUBTRACT:
               case KeyEvent.VK_MINUS:
               case KeyEvent.VK_DELETE:
               case KeyEvent.VK_BACK_SPACE:
                  ltable.SaveForUndo(Undo.DELETE);
                  ltable.DeleteLines();
                  return;
               case KeyEvent.VK_INSERT:
               case KeyEvent.VK_PLUS:
               case KeyEvent.VK_ADD:
                  // Records one inserted line at the selected row before InsertLine runs.
                  ltable.SaveForUndo(ltable.table.getSelectedRow(), 1, Undo.INSERT);
                  ltable.InsertLine();
                  return;
               case KeyEvent.VK_A:
                  ltable.SelectAll();
                  return;
               case KeyEvent.VK_B:
                  ltable.SaveForUndo(Undo.CHANGE);
                  ltable.ToggleBold();
						return;
               case KeyEvent.VK_C:
                  ltable.Copy();
                  return;
               case KeyEvent.VK_E:
                  ltable.SaveForUndo(Undo.CHANGE);
                  ltable.SetAlignment(KeyEvent.VK_E);
						return;
               case KeyEvent.VK_F:
                  if (Constants.find == null) Constants.find = new Find(ltable, "");
                  ((Find) Constants.find).dlg.setVisible(true);
                  ((Find) Constants.find).dlg.setAlwaysOnTop(true);
                  ((Find) Constants.find).ltable = ltable;
                  ((Find) Constants.find).SetUp();
                  return;
               case KeyEvent.VK_I:
                  ltable.SaveForUndo(Undo.CHANGE);
                  ltable.ToggleItalic();
						return;
               case KeyEvent.VK_L:
                  ltable.SaveForUndo(Undo.CHANGE);
                  ltable.SetAlignment(KeyEvent.VK_L);
						return;
               case KeyEvent.VK_DOWN:
                  ltable.DoubleClicked(row, col, false);
                  return;
               case KeyEvent.VK_Z:
                  ltable.Undo();
                  return;
               case KeyEvent.VK_R:
                  ltable.SaveForUndo(Undo.CHANGE);
                  ltable.SetAlignment(KeyEvent.VK_R);
						return;
               case KeyEvent.VK_X:
                  return;
					case KeyEvent.VK_S:
						ltable.SetCellText();
						return;
               case KeyEvent.VK_U:
                  ltable.SaveForUndo(Undo.CHANGE);
                  ltable.ToggleUnderline();
						return;
               case KeyEvent.VK_V:
                  // A line-mode copy is pasted as new lines, so the undo records an INSERT of
                  // data.size() rows. Otherwise the same number of rows is recorded as a CHANGE.
                  if (((DataCopy) Constants.copy).lineMode)
                     ltable.SaveForUndo(ltable.table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.INSERT);
                  else
                     ltable.SaveForUndo(ltable.table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.CHANGE);
                  ltable.Paste(false);
                  return;
               default:
            }
         }
         // Control+Alt returned above, so only Meta+Alt reaches this block.
         if ((e.isControlDown() || e.isMetaDown()) && e.isAltDown() && !e.isShiftDown())
         {
            switch (e.getKeyCode())
            {
               case KeyEvent.VK_C:
                  ltable.CopySpecial();
                  return;
               case KeyEvent.VK_V:
            		// specialData's size minus two is taken as the number of rows, and nothing is
            		// pasted unless there is at least one. For example, size 5 records 3 rows as
            		// an INSERT. Size 3 whose second element holds one value or fewer counts as a
            		// single cell and is recorded as a CHANGE.
            		if(((DataCopy) Constants.copy).specialData.size()>2)
            		{
                    boolean oneCell = ((DataCopy) Constants.copy).specialData.size() == 3 && ((Vector) ((DataCopy) Constants.copy).specialData.get(1)).size() <= 1;	// written in place by ImportVectorizedData
                    ltable.SaveForUndo(ltable.table.getSelectedRow(), ((DataCopy) Constants.copy).specialData.size()-2, oneCell ? Undo.CHANGE : Undo.INSERT);
                    ltable.PasteSpecial();
                 }
                 return;
               default:
            }
         }
         if (e.isControlDown() && !e.isMetaDown() && !e.isAltDown() && e.isShiftDown())
         {
            switch (e.getKeyCode())
            {
               case KeyEvent.VK_EQUALS:
                  // Ctrl+Shift+= inserts a line in the same way as Ctrl+Insert.
                  ltable.SaveForUndo(ltable.table.getSelectedRow(), 1, Undo.INSERT);
                  ltable.InsertLine();
						return;
               case KeyEvent.VK_ENTER:
                  ltable.ControlEnterPressed(Constants.userFolderName);
                  return;
               case KeyEvent.VK_Z:
                  ltable.ReDo();
                  return;
               default:
            }
         }
         if (e.isControlDown() && !e.isMetaDown() && !e.isAltDown() && !e.isShiftDown())
         {
            switch (e.getKeyCode())
            {
               case KeyEvent.VK_DOWN:
                  ltable.DoubleClicked(row, col, false);
                  return;
               case KeyEvent.VK_ENTER:
                  ltable.ControlEnterPressed(Constants.userFolderName);
                  return;
               case KeyEvent.VK_Z:
                  ltable.ReDo();
                  return;
               case KeyEvent.VK_UP:
                  // Ctrl+Up brings the parent table's window to the front, but only if there is a
                  // parent table and it has a window.
                  if (ltable.parentTable != null)
                     if (ltable.parentTable.lwindow != null)
                        ltable.parentTable.lwindow.toFront();
                  return;
               default:
            }
         }
         if (e.isMetaDown() && !e.isControlDown() && !e.isAltDown() && e.isShiftDown())
         {
            switch (e.getKeyCode())
            {
               case KeyEvent.VK_Z:
                  ltable.ReDo();
                  return;
               default:
            }
         }
         if (e.isControlDown() && e.isShiftDown() && !e.isAltDown() && !e.isMetaDown())
         {
         	// The scroll position is saved before all columns are selected and restored
         	// afterwards, so the view does not jump sideways. Consuming the event stops the
         	// JTable's extend-selection binding, so the lines just moved by ShiftLines stay
         	// selected.
         	Point pt = ltable.scrollPane.getViewport().getViewPosition();
            switch (e.getKeyCode())
            {
               case KeyEvent.VK_DOWN:
               case KeyEvent.VK_UP:
                  table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                  ltable.scrollPane.getViewport().setViewPosition(pt);
                  e.consume();	// the moved lines stay selected: no JTable extend-selection binding
                  return;
               default:
            }
         }
         // Covers the rectangle that starts at the first selected row and column and spans the
         // selected counts. For example, rows 3 to 4 and columns 1 to 2 give four cells. Each view
         // column is mapped to its worksheet column through WSColumn.
         if (e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && !e.isMetaDown() && key == KeyEvent.VK_DOWN)
         {
				// alt down, convert to lowercase
            for (rowCt = 0; rowCt < ltable.table.getSelectedRowCount(); rowCt++)
					for (colCt = 0; colCt < ltable.table.getSelectedColumnCount(); colCt++)
						ltable.ConvertToLowercase(row+rowCt, ltable.tableModel.WSColumn(col+colCt));
         	return;                	
         }
         if (e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && !e.isMetaDown() && key == KeyEvent.VK_UP)
         {
				// alt up, convert to uppercase
            for (rowCt = 0; rowCt < ltable.table.getSelectedRowCount(); rowCt++)
					for (colCt = 0; colCt < ltable.table.getSelectedColumnCount(); colCt++)
						ltable.ConvertToUppercase(row+rowCt, ltable.tableModel.WSColumn(col+colCt));
         	return;                	
         }
				// Keys that match no case above end here with no action.
				return;
      }
	}
}
