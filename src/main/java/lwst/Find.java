/*
 * Runs a find-and-replace dialog over the cells of an LTable's JTable. The constructor reads the
 * current selection, builds the dialog and calls SetUp. SetUp fixes the search range and places
 * currentRow/currentColumn one step before the first cell to test. FindNext walks that range row
 * by row in the chosen direction, wrapping at most once, and selects and scrolls to a match
 * through UpdateText. Replace rewrites the current cell, while ReplaceAll repeats FindNext and
 * Replace without wrapping and can then recurse into nested worksheets. All search state lives in
 * shared fields, so SetUp must run before each new search.
 */
package lwst;

import Common.LMessage;
import Common.Utilities;

import GUI.CCSDialog;
import GUI.GUI_2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class Find {
  String findText, replaceText = "";
  LTable ltable;
  JTable table;
  CCSDialog dlg;
  Container c;
  int width, depth;
  /**
   * currentRow/currentColumn hold the view cell last stepped to, and FindNext moves them before
   * testing. firstRow..firstRow+rowCount-1 and firstColumn..firstColumn+columnCount-1 bound the
   * search. lastRow and lastColumn are one past the last selected row and column.
   */
  int currentRow, currentColumn, lastRow, lastColumn, firstRow, firstColumn, rowCount, columnCount;
  /**
   * +1 for downward and -1 for upward, used only by SetUp to offset the start row.
   */
  int direction;
  boolean caseSensitive = false, downDirection = true, wrapFlag = true;
  JCheckBox caseCB, includeWUS;
  JRadioButton downRB, upRB;
  public JTextField findTF, replaceTF;
  /**
   * Selected view indices taken once in the constructor.
   */
  int[] rows, columns;

  public Find(LTable t, String s) {
    ltable = t;
    table = ltable.table;
    findText = s;
    rows = table.getSelectedRows();
    columns = table.getSelectedColumns();
    // Needs at least one selected row and column, otherwise indexing element 0 throws.
    currentRow = firstRow = rows[0];
    currentColumn = firstColumn = columns[0];
    lastRow = rows[rows.length - 1] + 1;
    lastColumn = columns[columns.length - 1] + 1;
    LWindow lwindow = ltable.lwindow;
    width = 500;
    depth = 130;
    dlg = new CCSDialog(lwindow, "Find and Replace", false, 0,0, width,depth);
    dlg.addWindowListener(new WindowAdapter() {
      // Losing focus hides the dialog rather than disposing it, so its fields and listeners
      // persist for the next use.
      public void windowDeactivated(WindowEvent we) {dlg.setVisible(false);}
    });
    c = dlg.c;

    JLabel l;
    l = GUI_2.AddLabel(c,5,2,80,20,"Find",12);
    l.setHorizontalAlignment(SwingConstants.RIGHT);

    findTF = GUI_2.AddTextField(c,90,2,width - 95,20,findText,12);

    l = GUI_2.AddLabel(c,5,24,80,20,"Replace",12);
    l.setHorizontalAlignment(SwingConstants.RIGHT);

    replaceTF = GUI_2.AddTextField(c,90,24,width - 95,20,replaceText,12);

    GUI_2.AddCheckBox(c,10,55,100,20,"Wrap Around",10,wrapFlag).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {wrapFlag = ((JCheckBox) ae.getSource()).isSelected();}
    });
    GUI_2.AddCheckBox(c,120,55,120,20,"Case sensitive",10,caseSensitive).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {caseSensitive = ((JCheckBox) ae.getSource()).isSelected();}
    });

    GUI_2.AddLabel(c,22,85,60,20,"Direction",12);
    JPanel jp = new JPanel();
    jp.setBounds(80, 80, 150,32);
    jp.setBorder(BorderFactory.createLoweredBevelBorder());
    upRB = GUI_2.AddRadioButton(jp,0,0,70,20,"Up",12,!downDirection);
    downRB = GUI_2.AddRadioButton(jp,0,0,70,20,"Down",12,downDirection);
    // The two radio buttons are not grouped, so each listener clears the other to keep exactly one
    // selected.
    upRB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        downDirection = false;
        downRB.setSelected(false);
      }
    });
    downRB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        downDirection = true;
        upRB.setSelected(false);
      }
    });
    jp.setVisible(true);
    c.add(jp);
    dlg.base.setVisible(false);

    includeWUS = GUI_2.AddCheckBox(c,240,depth - 75,250,15,"Include Child Worksheets in 'Replace All'",9,false);

    GUI_2.AddButton(c,240, depth - 60,125,30,"Replace All",12).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ltable.SaveForUndo(Undo.WORKSHEET);
        SetUp();
        ReplaceAll();
      }
    });
    GUI_2.AddButton(c,240, depth - 30,125,30,"Replace & Find",12).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ltable.SaveForUndo(Undo.CHANGE);
        Replace();
        FindNext(true);
      }
    });
    GUI_2.AddButton(c,375, depth - 60,125,30,"Replace",12).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ltable.SaveForUndo(Undo.CHANGE);
        Replace();
      }
    });
    JButton b = GUI_2.AddButton(c,375, depth - 30,125,30,"Find",12);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (table.getSelectedRow() != currentRow || table.getSelectedColumn() != currentColumn || !findTF.getText().equals(findText))
          SetUp(); // a new search, unless Find goes on from the cell it found last
        FindNext(true);
      }
    });
    // Enter in the dialog triggers Find.
    dlg.getRootPane().setDefaultButton(b);

    dlg.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    Rectangle r = ltable.lwindow.getBounds();
    // Anchors the dialog to the window's bottom-right corner, 20 pixels above its bottom edge.
    dlg.setLocation(r.x + r.width - width,r.y + r.height - depth - 20);
    dlg.setBackground(new Color(225,225,225)); //light gray
    SetUp(); // the first Find searches the selection as a new search does
    dlg.setVisible(true);
  }

  /**
   * Reads the texts and the selection, then backs the current cell up one step. For example, with
   * rows 3-5 and columns 2-3 searched downwards, currentRow becomes 2 and currentColumn 3, so
   * FindNext's first step wraps the column and lands on row 3, column 2. Upwards, currentRow
   * becomes 6 and the first step lands on row 5, column 3. For a single cell the current cell is
   * left as is, so the search starts at the next cell.
   */
  void SetUp() {
    table = ltable.table;
    findText = findTF.getText();
    replaceText = replaceTF.getText();
    firstRow = currentRow = table.getSelectedRow();
    rowCount = table.getSelectedRowCount();
    firstColumn = currentColumn = table.getSelectedColumn();
    columnCount = table.getSelectedColumnCount();
    if (downDirection) direction = 1;
    else { // upwards
      direction = -1;
      currentRow = firstRow + rowCount - 1;
    }
    if (rowCount + columnCount == 2) {
      firstRow = 0; // a single cell searches its whole column, from the cell on
      rowCount = table.getRowCount();
    } else { currentRow -= direction; if (downDirection) currentColumn += columnCount - 1; }
  }

  /**
   * Sets the range and texts directly but leaves currentRow, currentColumn, direction and
   * caseSensitive untouched, so the caller must position the current cell before calling FindNext.
   */
  void SetUp(LTable lt,String find, String replace, int fr,int rct, int fc, int cct, boolean down) {
    table = lt.table;
    findText = find;
    replaceText = replace;
    firstRow = fr;
    rowCount = rct;
    firstColumn = fc;
    columnCount = cct;
    downDirection = down;
  }

  /**
   * Acts on whatever cell is current, re-reading both text fields so edits made since SetUp apply.
   * The model column is used for data access, so reordered columns still hit the right data.
   */
  boolean Replace() {
    findText = findTF.getText();
    replaceText = replaceTF.getText();
    String text = ltable.td.GetString(currentRow,table.convertColumnIndexToModel(currentColumn));
    text = Utilities.Substitute(replaceText,findText,text,caseSensitive);
    // Saves the row before it is changed so the edit can be undone.
    ltable.SaveForUndo(currentRow, 1, Undo.CHANGE);
    // A flag-column cell is cleared and written straight into the model and its row recalculated.
    // Other cells go through SetCell and a parent-row recalculation, and a unit-column change
    // recalculates the whole model.
    if(table.convertColumnIndexToModel(currentColumn) == ltable.td.cp.FlagColumn) {
      ltable.DeleteBlock(currentRow,currentRow,currentColumn, currentColumn);
      ltable.tableModel.setValueAt(text,currentRow,table.convertColumnIndexToModel(currentColumn));
      ltable.tableModel.RecalculateRow(currentRow, -1, false);
    } else {
      ltable.RecalculateParentRow(ltable.SetCell(text, currentRow, table.convertColumnIndexToModel(currentColumn)), true);
      if(table.convertColumnIndexToModel(currentColumn) == ltable.td.cp.UnitColumn) ltable.tableModel.Recalculate();
    }
    UpdateText();
    return true;
  }

  boolean ReplaceAll() {
    // When the search is case-insensitive, find and replace texts that match ignoring case are
    // refused before anything is saved or changed.
    if(!caseSensitive && findTF.getText().equalsIgnoreCase(replaceTF.getText())) {
      LMessage.Inform(ltable.lwindow,"Replacing with the same text will cause CYCLIC error ");
      return false;
    }
    ltable.SaveForUndo(Undo.WORKSHEET);
    // Relies on currentColumn as SetUp left it: downwards the column is the last one, so the first
    // step wraps to row firstRow. Upwards it is firstColumn, so the first step lands on the last
    // row.
    currentRow = downDirection ? firstRow - 1 : firstRow + rowCount; // the first step lands on the range's first cell
    // Passing false stops at the range's end instead of wrapping. FindNext always steps before
    // testing, so a replaced cell is never tested again.
    while (FindNext(false)) {
      Replace();
    }
    if (includeWUS.isSelected()) ReplaceInChildren(ltable.td);
    return true;
  }
  /**
   * Recurses into every cell holding a TableData and substitutes String cells in nested tables
   * only. The top table is skipped because the loop in ReplaceAll has already handled it.
   */
  void ReplaceInChildren(TableData td) {
    for(int row = 0; row < td.tableData.size(); row++) {
      for(int col = 0; col < td.btd.colnum; col++) {
        if(td.IsTableData(row, col)) ReplaceInChildren((TableData) td.Cell(row, col));
        else if (td != ltable.td && td.Cell(row, col) instanceof String) td.Set(row,col, Utilities.Substitute(replaceText,findText,td.GetString(row, col),caseSensitive));
      }
    }
  }

  /**
   * Advances one cell per iteration, moving along columns first and then to the next or previous
   * row. When the range is exhausted it wraps once only if wrapping is enabled, not yet done, and
   * allowed by the caller. Otherwise it beeps and returns false, leaving the current cell at the
   * range's end.
   */
  boolean FindNext(boolean continueToWrap) {
    String cellText, searchText;
    boolean hasWrapped = false;

    for (;;) {
      if (downDirection) {
        if (currentColumn >= firstColumn + columnCount - 1) {
          currentColumn = firstColumn;
          if (currentRow >= firstRow + rowCount - 1) {
            if (wrapFlag && !hasWrapped && continueToWrap) {
              hasWrapped = true;
              currentRow = firstRow;
            } else {
              Toolkit.getDefaultToolkit().beep();
              return false;
            }
          } else currentRow++;
        } else currentColumn++;
      } else {
        if (currentColumn <= firstColumn) {
          currentColumn = firstColumn + columnCount - 1;
          if (currentRow <= firstRow) {
            if (wrapFlag && !hasWrapped && continueToWrap) {
              hasWrapped = true;
              currentRow = firstRow + rowCount - 1;
            } else {
              Toolkit.getDefaultToolkit().beep();
              return false;
            }
          } else currentRow--;
        } else currentColumn--;
      }
      cellText = ltable.td.GetString(currentRow,ltable.table.convertColumnIndexToModel(currentColumn));
      searchText = findText;
      // Ignoring case is done by upper-casing both strings. An empty search text matches every
      // cell, since indexOf("") is 0.
      if (!caseSensitive) {
        cellText = cellText.toUpperCase();
        searchText = searchText.toUpperCase();
      }
      if (cellText.indexOf(searchText) >= 0) break;
    }
    UpdateText();
    return true;
  }

  void UpdateText() {
    Rectangle r = ltable.table.getCellRect(currentRow, currentColumn, true);
    ltable.table.repaint(r);
    // The cell rectangle is converted into viewport coordinates before scrolling. The found cell
    // becomes the only selection, which is what the Find button compares against to decide whether
    // to continue.
    r = SwingUtilities.convertRectangle(ltable.table,r,ltable.scrollPane.getViewport());
    ltable.table.setRowSelectionInterval(currentRow, currentRow);
    ltable.table.setColumnSelectionInterval(currentColumn, currentColumn);
    ltable.scrollPane.getViewport().scrollRectToVisible(r);
  }
}
