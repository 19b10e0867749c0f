/*
 * Shows a Vector of rows in a JTable inside a dialog built by LTable, with undo, redo, revert,
 * clipboard keys, drag and drop, printing and saving. Each edit path shown (cell edit commit,
 * Delete, Ctrl+X, Ctrl+V, drop) first calls SaveForUndo, which pushes a copy of parms.data and the
 * selected cell onto two parallel vectors. Ctrl+Z and Ctrl+Shift+Z swap those snapshots with the
 * live rows, and Ctrl+Alt+Z installs a copy of the data taken at construction. The yes button
 * records position, size and column widths, and Save writes them with the rows.
 */
package lwst;

import Common.LMessage;
import Common.Utilities;

import FileUtilities.ObjectFile;

import GUI.CCSDialog;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
An editor to display and edit a Vector of rows in a JTable, with undo/redo,
clipboard and drag and drop support.
*/
public
class JTableEditor {
    /**
     * Carries data, headings, editable flags and layout in, and receives size and column widths
     * back when the yes button is pressed.
     */
    public EditorParms parms;
    /**
     * Index of the newest snapshot that Ctrl+Z would swap in; -1 means nothing to undo, and
     * entries above it are redo steps.
     */
    int undoPointer = -1;
    public JTable table;
    /**
     * Taken once in the constructor; the table only ever receives copies of it, so it can be
     * restored any number of times.
     */
    public Vector originalData;
    /**
     * Parallel vectors: undoData[i] is a row snapshot and undoCellPointer[i] the cell selected
     * when it was taken; both are trimmed to undoPointer + 1 together, so their indices stay
     * aligned.
     */
    public Vector undoData = new Vector(), undoCellPointer = new Vector();
    public CCSDialog dlg;
    /**
     * Null until the yes button is pressed; Save writes it as it stands.
     */
    public Point location = null;
    DropTargetAdapter dtl;


    /** Constructor.

        @param p The editor parameters.
    */
    public JTableEditor(EditorParms p) {
        parms = p;
        originalData = Utilities.CopyVector(parms.data);
        undoData.clear();
        // The anonymous subclass hooks the commit of a cell edit for undo and routes editability
        // to parms.columnIsEditable.
        table = new JTable(parms.data, parms.headings) {
            public void editingStopped(ChangeEvent ce) {
                // The snapshot comes before super.editingStopped writes the new value into the
                // model, so it holds the pre-edit state.
                SaveForUndo();
                super.editingStopped(ce);
            }


            public boolean isCellEditable(int row, int column) {
                // Converting the view column to a model index lets a column keep its editable flag
                // after the user drags it to a new position.
                return parms.columnIsEditable[convertColumnIndexToModel(column)];
            }
        }
        ;

        LTable ltable = new LTable();

        // dlg supplies the yes and no buttons that are rewired below.
        dlg = ltable.Edit(this.table, parms.windowTitle, "", "", null, null, parms.columnWidths);
        this.table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                // Delete acts only with no modifier keys and an editable selected column;
                // otherwise the event falls through to the later checks.
                if ((!ke.isControlDown() && !ke.isMetaDown()) && !ke.isShiftDown() && !ke.isAltDown() && JTableEditor.this.table.getSelectedColumn() > -1 &&
                            parms.columnIsEditable[JTableEditor.this.table.convertColumnIndexToModel(JTableEditor.this.table.getSelectedColumn())])
                    switch (ke.getKeyCode()) {
                    case KeyEvent.VK_DELETE:
                        SaveForUndo();
                        Table.DeleteSelection(table);
                        Table.ClearSelection(table);
                        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
                        ke.consume(); // a handled key does not go on to start editing the cell
                        return;
                    default:
                        break;
                    }

                // Ctrl+Alt+Z reverts to the original data
                if (((ke.isControlDown() || ke.isMetaDown()) && ke.isAltDown()) && (ke.getKeyCode() == KeyEvent.VK_Z)) {
                    // The revert is recorded the same way as SaveForUndo, so a later Ctrl+Z brings
                    // back the rows as they were before it.
                    undoPointer++;

                    if (undoPointer >= undoData.size()) {
                        undoData.add (Utilities.CopyVector(parms.data));
                        undoCellPointer.add (Table.GetSelectedCell(table));
                    } else {
                        undoData.setElementAt (Utilities.CopyVector(parms.data), undoPointer);
                        undoCellPointer.setElementAt (Table.GetSelectedCell(table), undoPointer);
                    }

                    undoData.setSize (undoPointer + 1); // the revert is a new step: it ends what can be redone
                    undoCellPointer.setSize (undoPointer + 1);
                    // A copy is installed so that later edits never change originalData and the
                    // revert can be repeated.
                    parms.data = Utilities.CopyVector(originalData);
                    ((DefaultTableModel)table.getModel()).setDataVector(parms.data, parms.headings);
                    ((DefaultTableModel)table.getModel()).fireTableDataChanged();
                    Table.SetColumnWidths(table, parms.columnWidths);
                    Table.SelectCell(table, new Point(0, 0));
                    ke.consume();
                    return;
                }

                // Undo and redo work in any column, unlike Delete and the clipboard keys, which
                // need an editable selected column.
                if ((ke.isControlDown() || ke.isMetaDown()) && !ke.isAltDown())
                    switch (ke.getKeyCode()) {
                    case KeyEvent.VK_Z:

                        if (ke.isShiftDown()) {
                            // Redo swaps the live rows with the snapshot one above the pointer.
                            // Example: after one edit and one undo, undoPointer is -1 and slot 0
                            // holds the post-edit rows, so the pointer moves to 0, those rows
                            // return and the pre-edit rows go back into slot 0.
                            if (undoPointer < (undoData.size() - 1)) {
                                Vector currentData = Utilities.CopyVector(parms.data);
                                undoPointer++;
                                parms.data = (Vector)undoData.get (undoPointer);
                                undoData.setElementAt (currentData, undoPointer);
                                ((DefaultTableModel)table.getModel()).setDataVector(parms.data, parms.headings);
                                ((DefaultTableModel)table.getModel()).fireTableDataChanged();
                                Table.SetColumnWidths(table, parms.columnWidths);
                                Table.SelectCell(table, (Point)undoCellPointer.get(undoPointer));
                            }
                        } else if (undoPointer >= 0) {
                            Vector currentData = Utilities.CopyVector(parms.data);
                            parms.data = (Vector)undoData.get (undoPointer);
                            undoData.setElementAt (currentData, undoPointer);
                            ((DefaultTableModel)table.getModel()).setDataVector(parms.data, parms.headings);
                            undoPointer--;
                            ((DefaultTableModel)table.getModel()).fireTableDataChanged();
                            Table.SetColumnWidths(table, parms.columnWidths);
                            // undoPointer was already decremented, so + 1 addresses the cell
                            // stored with the snapshot just restored.
                            Table.SelectCell(table, (Point)undoCellPointer.get (undoPointer + 1));
                        }

                        // Cancelling an open editor keeps it from later committing its value, and
                        // calling SaveForUndo through editingStopped, over the restored rows.
                        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
                        ke.consume();
                        break;

                    default:
                        break;
                    }

                // The clipboard keys, even Ctrl+C, act only when the selected column is editable;
                // in other columns the event is left unconsumed.
                if ((ke.isControlDown() || ke.isMetaDown()) && !ke.isAltDown()) {
                    if (JTableEditor.this.table.getSelectedColumn() > -1 && parms.columnIsEditable[JTableEditor.this.table.convertColumnIndexToModel(JTableEditor.this.table.getSelectedColumn())]) {
                        switch (ke.getKeyCode()) {
                        case KeyEvent.VK_C:
                            Table.CopyToClipboard(table, false);
                            if (table.isEditing()) table.getCellEditor().cancelCellEditing();
                            ke.consume();
                            break;

                        case KeyEvent.VK_X:
                            SaveForUndo();
                            Table.CopyToClipboard(table, true);
                            Table.DeleteSelection(table);
                            Table.ClearSelection(table);
                            if (table.isEditing()) table.getCellEditor().cancelCellEditing();
                            ke.consume();
                            break;

                        case KeyEvent.VK_V:
                            SaveForUndo();
                            Table.PasteFromClipboard(table);
                            Table.ClearSelection(table);
                            if (table.isEditing()) table.getCellEditor().cancelCellEditing();
                            ke.consume();
                            break;

                        default:
                            break;
                        }
                    }
                }
            }
        })
        ;

        Table.SelectCell(table, new Point(0, 0));
        table.setAutoResizeMode(parms.resizeMode);

        // Widths are read in view order as a comma-terminated list; for example, two columns of 80
        // and 120 pixels give "80,120,".
        dlg.yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                location = dlg.getLocationOnScreen();
                parms.size = dlg.getSize();

                TableColumnModel tm = table.getColumnModel();

                StringBuffer buff = new StringBuffer();

                for (int ct = 0; ct < tm.getColumnCount(); ct++) {
                    buff.append(tm.getColumn (ct).getWidth());
                    buff.append(",");
                }

                parms.columnWidths = buff.toString();
                dlg.dispose();
            }
        });

        Utilities.RemoveComponentListeners(dlg.noButton);

        // The no button serves as a print button; print failures are reported, not thrown.
        dlg.noButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                try {
                    table.print();
                } catch (Exception e) {
                    LMessage.ExceptionError ("Print", e);
                }
            }
        });

        dlg.setModal(parms.isModal);

        dtl = new DropTargetAdapter() {
                // srow and scol hold the selection at the start of a drag, -1 when none is in
                // progress; currentRow and currentCol track the cell under the pointer.
                int srow = -1, scol = -1;
                int currentRow;
                int currentCol;

                public void dragOver(DropTargetDragEvent de) {
                    Point pt = de.getLocation();

                    // Only the first dragOver of a drag records the source, because later ones
                    // would read the selection that this method itself moves.
                    if (srow == -1) {
                        srow = table.getSelectedRow();
                        scol = table.getSelectedColumn();
                    }

                    currentRow = table.rowAtPoint(pt);
                    currentCol = table.columnAtPoint(pt);
                    table.setRowSelectionInterval(currentRow, currentRow);

                    if (table.getColumnSelectionAllowed()) {
                        table.setColumnSelectionInterval(currentCol, currentCol);
                    }
                }


                public void dragExit(DropTargetEvent de) {
                    if (srow > -1) table.setRowSelectionInterval(srow, srow); // the drag left or was cancelled: back to its source row
                    srow = scol = -1;
                }

                /**
                <ul>
                    <li>Get the destination from the table.
                    <li>If it is a row oriented grid, then we don't care what the table column is.
                    <li>Otherwise, we are looking for the start column.
                    <li>Split the text in multiple lines.
                    <li>For each of the lines split it further into columns.
                    <li>In case of a row based grid, move the dropped row to the drop position.
                    <li>Otherwise, copy each of the columns into the table cells.
                </ul>
                */
                public void drop(DropTargetDropEvent de) {
                    // The drop is accepted before the data is read, and the snapshot is taken
                    // before any row changes.
                    de.acceptDrop(de.getDropAction());

                    try {
                        Transferable t = de.getTransferable();
                        SaveForUndo();

                        if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            String text = (String)t.getTransferData(DataFlavor.stringFlavor);
                            // dir 1 covers an insert above the source row, which shifts the source
                            // down by one; a local drag downward sets 0 because the source stays
                            // where it is.
                            int dir = 1;

                            Vector data = ((DefaultTableModel)table.getModel()).getDataVector();

                            int destRow = table.rowAtPoint(de.getLocation());
                            int destCol = table.columnAtPoint(de.getLocation());

                            if (srow <= destRow && de.isLocalTransfer()) {
                                dir = 0;
                            }

                            if (!table.getColumnSelectionAllowed()) {
                                scol = 0;
                            }

                            // Windows and old Mac line ends become \n so one split handles all;
                            // String.split drops trailing empty strings, so a final newline adds
                            // no row.
                            text = text.replaceAll("\r\n", "\n");
                            text = text.replaceAll("\r", "\n");

                            String[] lines = text.split("\n");

                            for (int row = 0; row < lines.length; row++) {
                                // "a\t\tb" gives three fields with an empty middle one; trailing
                                // empty fields are dropped.
                                String[] fields = lines[row].split("\t");

                                Vector newline = new Vector();

                                for (int ct = 0; ct < table.getColumnCount(); ct++) {
                                    // Field positions follow view order, so model column ct takes
                                    // the field at its view index, and columns past the end of the
                                    // line get "". Example: with two columns swapped in view,
                                    // fields "x","y" become model row ["y","x"].
                                    newline.add (table.convertColumnIndexToView (ct) < fields.length ? fields[table.convertColumnIndexToView (ct)] : "");
                                }

                                // newline is already filled, so the upper-cased first field
                                // reaches only the cell-copy branch below.
                                fields[0] = fields[0].toUpperCase();

                                if (!table.getColumnSelectionAllowed()) {
                                    // Row mode moves a row. Example: row 5 dropped on row 2 uses
                                    // dir 1, so the insert pushes the source to 6, srow becomes 6
                                    // and is removed; row 2 dropped on row 5 uses dir 0, and
                                    // removing row 2 leaves the new row at index 4.
                                    data.insertElementAt (newline, destRow);

                                    srow += dir;

                                    destRow += dir;

                                    if (de.isLocalTransfer()) data.removeElementAt (srow); // text from another application moves no row of this one
                                } else {
                                    for (int col = 0; col < fields.length; col++) {
                                        // Cell mode overwrites cells from the drop cell rightward
                                        // and down; fields that fall outside the table are
                                        // skipped, so the table never grows.
                                        if ((col + destCol) < table.getColumnCount() && (row + destRow) < table.getRowCount()) {
                                            table.setValueAt (fields[col], row + destRow, col + destCol);
                                        }
                                    }
                                }
                            }

                            ((DefaultTableModel)table.getModel()).fireTableDataChanged();

                            // The selection returns to the last row that dragOver reported.
                            table.setRowSelectionInterval (currentRow, currentRow);
                        }
                    } catch (Exception e) {
                        LMessage.ExceptionError ("Utilities.Edit", e);
                    }

                    // Reset after every drop, whether or not it succeeded, so the next drag
                    // records its own source.
                    srow = scol = -1;
                }


                public void dropActionChanged(DropTargetDragEvent de) {
                    int action = de.getSourceActions();

                    if (action == DnDConstants.ACTION_COPY) {
                        int i = 1;
                    }

                    if (action == DnDConstants.ACTION_MOVE) {
                        int i = 1;
                    }

                    if (action == DnDConstants.ACTION_COPY_OR_MOVE) {
                        int i = 1;
                    }

                    if (action == DnDConstants.ACTION_NONE) {
                        int i = 1;
                    }
                }
            }
        ;
        table.setDropTarget(new DropTarget(table, dtl));

        // Layout saved by the yes button is applied after the table and drop target exist.
        dlg.setSize(parms.size);
        Table.SetColumnWidths(table, parms.columnWidths);
        table.setSelectionBackground(Color.cyan);
        table.setSelectionForeground(Color.blue);
        dlg.setAlwaysOnTop(parms.alwaysOnTop);

        dlg.setLocationRelativeTo(parms.parent);
    }


    public void AllowColumnSelection(boolean mode) {
        table.setColumnSelectionAllowed(mode);
    }


    public void EnableRowSorter(boolean mode) {
        table.setAutoCreateRowSorter(mode);
    }


    public void SetAllColumnsEditable(boolean mode) {
        // Changes the flag array in parms in place; isCellEditable reads it on every call, so the
        // change applies at once.
        Arrays.fill(parms.columnIsEditable, mode);
    }


    public void SetColumnEditable(int column, boolean mode) {
        // column is a model index, the same one isCellEditable looks up after converting.
        parms.columnIsEditable[column] = mode;
    }


    /**
     * Writes rows, location, size and widths in that order, so a reader must take them back in
     * that order; any exception or a failure flag from ObjectFile is reported and yields false.
     */
    public boolean Save(String fileName) {
        try {
            ObjectFile of = new ObjectFile(fileName, true);

            of.Write(parms.data);
            of.Write(location);
            of.Write(parms.size);
            of.Write(parms.columnWidths);
            of.Close();
            if (!of.success) throw new java.io.IOException("not written");
        } catch (Exception e) {
            new LTable().ExceptionError("Failed saving :: " + fileName, e);
            return false;
        }

        return true;
    }


    /**
    SaveForUndo
    <p>
    <ul>
        <li>Keep track of undo operations.<br>
        The undoPointer is incremented and the current data is copied into the undoData.
        <li>Store the selection pointers in the undoCellPointer vector.
    </ul>
    */
    public void SaveForUndo() {
        // The new snapshot overwrites any redo step at the pointer, and setSize drops the rest.
        // Example: with three snapshots and undoPointer 0 after two undos, an edit writes slot 1
        // and trims both vectors to two entries.
        undoPointer++;

        if (undoPointer >= undoData.size()) {
            undoData.add (Utilities.CopyVector(parms.data));
            undoCellPointer.add (Table.GetSelectedCell(table));
        } else {
            undoData.setElementAt (Utilities.CopyVector(parms.data), undoPointer);
            undoCellPointer.setElementAt (Table.GetSelectedCell(table), undoPointer);
        }

        undoData.setSize (undoPointer + 1); // a new step ends what can be redone
        undoCellPointer.setSize (undoPointer + 1);
    }
}
