package lwst;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

// Constants and methods to enable a generic table to be displayed and edited in a standardized fashion
public class LTable extends JPanel {
    public LWindow lwindow; // Points to the top level window
    public MyTableModel tableModel;
    public String fileName;
    public static String vrPrefix;
    public boolean editable; // The data in the table can be edited
    public boolean insertDnDFlag; // Flag determining if dropped data should be inserted or overlaid
    public TableData td;
    public int minimumRows;
    public int tableRowHeight;
    public int printRows;
    public Vector data;
    public JTextArea editor;
    public JTable table;
    public JTextArea jta;
    public boolean printing;

    public void CreateCellFormula(final int row, final int wsCol) {
        final int ccol;
        final int crow;
        String formula = null;
        ccol = table.getSelectedColumn();
        crow = table.getSelectedRow();
        if (!td.cp.lcolumn[wsCol].forms.isEmpty() && td.btd.moduleType != Constants.codelist_fl
                && !td.GetString(row, td.cp.UnitColumn).startsWith("#=")) {
            LMessage.Inform(lwindow, "Cannot Create a complex expression in a column containing a formula");
            return;
        }
        if (td.btd.moduleType == Constants.codelist_fl) {
            if (!editable) {
                LMessage.Inform(lwindow, "Cannot Create a complex expression while not in 'Edit' mode");
                return;
            }
            if (!td.cp.lcolumn[wsCol].forms.isEmpty() && !td.GetString(row, "CO").startsWith("#=")) {
                LMessage.Inform(lwindow,
                        "Cannot Create a complex expression here. <br>Must have an entry '#=' " + "in the 'CO' column");
                return;
            }
        }
        if (td.FindColumn("VarRef") < 0) {
            table.getColumnName(table.getSelectedColumn());
            tableModel.AddColumn("VarRef", "Unit");
            // Hide the column
            int varcol = td.FindColumn("VarRef");
            td.cp.lcolumn[varcol].protect = true;
            td.cp.lcolumn[varcol].printable = false;
            tableModel.SetColumnVisibility("VarRef", false);
        }
        MouseListener lml;
        lml = new MouseAdapter() {
            public void mouseReleased(MouseEvent me) {
                int crow;
                String wsColName;
                crow = table.rowAtPoint(me.getPoint());
                wsColName = td.cp.lcolumn[table.convertColumnIndexToModel(table.columnAtPoint(me.getPoint()))].heading;
                StringBuffer ref = new StringBuffer();
                int wsCol = td.FindColumn(wsColName);
                int refcol = td.FindColumn("VarRef");
                ref.append(td.GetString(crow, refcol));
                if (ref.length() == 0) {
                    ref.append(String.format("%s%s%s", vrPrefix, Long.toHexString(System.currentTimeMillis()), vrPrefix));
                    td.SetCell(ref.toString(), crow, refcol);
                }
                int pos = editor.getCaretPosition();
                // Attach a code to the reference depending on its source column
                if (wsCol == td.cp.FindColumn("calc"))
                    ref.insert(1, "A");

                if (wsCol == td.cp.QtyColumn || wsCol == td.cp.DescriptionColumn)
                    ref.insert(1, "Q");
                if (wsCol == td.cp.RateColumn)
                    ref.insert(1, "R");
                if (wsCol == td.cp.CostColumn)
                    ref.insert(1, "C");
                if (td.btd.moduleType == Constants.codelist_fl && wsCol == td.FindColumn("CO"))
                    ref.insert(1, "S");
                if (td.btd.moduleType != Constants.codelist_fl && wsCol == td.cp.UnitColumn)
                    ref.insert(1, "S");

                editor.insert(ref.toString(), pos);
                editor.setCaretPosition(pos + ref.length());
                editor.getText();
                editor.paintImmediately(0, 0, editor.getWidth(), editor.getHeight());
                editor.requestFocusInWindow();
            }
        };
        // Deal with key inputs
        KeyListener kl;
        kl = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    ke.consume();
                    editor.setFocusable(false);
                }
            }
        };
        MouseListener[] ml;
        KeyListener[] kll;
        ml = table.getMouseListeners();
        kll = editor.getKeyListeners();
        Utilities.RemoveComponentMouseListeners(table); // Make sure that mouse listeners do nothing. They are added again later in the fl
        Utilities.RemoveComponentKeyListeners(editor); // Only process the ENTER key (above). Restored in focusLost()
        table.addMouseListener(lml);
        editor.addKeyListener(kl);
        FocusListener fl = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent fe) {
                String text;
                text = jta.getText();
                table.setValueAt(editor.getText(), crow, ccol);
                RemoveCellReferenceHighLights();
                SetCellReferenceHighLights(crow, ccol);
                editor.setBackground(Color.white);
                editor.removeFocusListener(this);
                table.removeMouseListener(lml);
                editor.setFocusable(false);
                table.setFocusable(true);
                table.requestFocusInWindow();
                // Restore the main mouse and key listeners
                for (int ct = 0; ct < ml.length; ct++)
                    table.addMouseListener(ml[ct]);
                for (int ct = 0; ct < kll.length; ct++)
                    editor.addKeyListener(kll[ct]);
                table.setColumnSelectionInterval(ccol, ccol);
                table.setRowSelectionInterval(crow, crow);
            }
        };
        table.setFocusable(false);
        editor.setFocusable(true);
        editor.addFocusListener(fl);
        editor.setBackground(Color.CYAN.brighter());
        editor.setText(td.GetString(row, wsCol));
        editor.requestFocusInWindow();
    }

    public void CopyPreviousCell() {
        CopyPreviousCell(table.getSelectedRow(), table.convertColumnIndexToModel(table.getSelectedColumn()));
    }

    public void CopyPreviousCell(int row, int wsCol) {
        int crow = row;
        if (td.cp.lcolumn[wsCol].protect)
            return;

        while (--row > -1) {
            Object cell = td.Cell(row, wsCol);
            if (cell.getClass() == String.class && ((String) cell).length() == 0)
                continue; // Skip empty cells
            SaveForUndo(crow, 1, Undo.CHANGE);
            tableModel.setValueAt(td.CopyOfCell(row, wsCol), crow, wsCol);
            tableModel.RecalculateRow(crow, wsCol, false);
            break;
        }
    }

    // Build a list of the entries of one column of a table file
    public static Vector CreateColumnList(String tableFileName, String columnName) {
        Vector pList = new Vector();
        TableData td = new TableData();
        td.Load(tableFileName);
        int listColumn = td.cp.FindColumn(columnName);
        if (listColumn > -1) {
            for (int ct = 0; ct < td.tableData.size(); ct++) {
                String entry = Utilities.RemoveFontEffects(td.GetString(ct, listColumn));
                if (entry.equalsIgnoreCase("VarRef"))
                    continue;
                pList.add(entry);
            }
        }
        return pList;
    }

    public JButton CreateDnDButton(int xpos, int ypos, int width, int depth) {
        final JButton dndButton;
        dndButton = new JButton();
        dndButton.setBounds(xpos, ypos, width, depth);
        dndButton.setBorder(Constants.buttonBorder);
        SetDropButton(dndButton);
        dndButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Toggle the mode
                insertDnDFlag = !insertDnDFlag;
                SetDropButton(dndButton);
                repaint();
            }
        });
        dndButton.setVisible(true);
        return dndButton;
    }

    public String CreateNewResource(String code) {
        return code; // Generic version
    }

    public void SetDataAsAltered(boolean mode) {
    }

    public void SetDropButton(JButton dndButton) {
        String filename;
        String toolTip;
        if (insertDnDFlag) {
            filename = Constants.images + "DnDIns.gif";
            toolTip = "Drop Insert";
        } else {
            filename = Constants.images + "DnDOvr.gif";
            toolTip = "Drop Overlay";
        }
        dndButton.setIcon(new ImageIcon(filename));
        dndButton.setToolTipText(toolTip);
    }

    public void SetEnabled(boolean mode) {
        editable = mode;
    }

    public void Cut() {
        if (editable) {
            SavePosition();
            Copy();
            if (((DataCopy) Constants.copy).lineMode)
                SaveForUndo(table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.DELETE);
            else
                SaveForUndo(table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.CHANGE);
            DeleteSelection();
            table.clearSelection();
            RestorePosition();
            table.requestFocusInWindow();
        }
    }

    public boolean ParseVariableAssignment(String assignment, int row, int wsCol) {
        return false; // Generic version
    }

    public void Paste(boolean ctlDown) {
        Vector data;
        Vector v;

        double valueColumnAdjustment;
        data = ((DataCopy) Constants.copy).data;
        v = data;
        double adjustment = 0;
        int currentRow = table.getSelectedRow();
        int currentColumn = table.getSelectedColumn();
        try {
            Constants.pasteFlag = true;
            WaitCursor();
            if (ctlDown)
                GetSystemClipboard(); // Copy data from the system clipboard
            if (((DataCopy) Constants.copy).data == null)
                return; // Nothing to be pasted

            if (((DataCopy) Constants.copy).data.size() == 0)
                return; // Nothing to be pasted
            if (editable) {
                int srow = table.getSelectedRow();
                int scol = table.getSelectedColumn();
                int row, col;
                valueColumnAdjustment = -td.btd.columnTotals[td.cp.ValueColumn()];
                if (((DataCopy) Constants.copy).lineMode) {
                    table.setColumnSelectionInterval(0, 0); // Start from Column 0
                    scol = 0;
                }
                boolean doit, preserveFlag;
                String flag;
                doit = false;
                flag = "";
                if (td.cp.RCColumn == -1 || td.cp.FlagColumn == -1)
                    preserveFlag = false;
                else
                    preserveFlag = true;
                Vector line;
                line = (Vector) ((DataCopy) Constants.copy).data.get(0);

                // Add data to the table row by row
                for (row = 0; row < ((DataCopy) Constants.copy).data.size(); row++) {
                    boolean includesCostColumn = false;
                    if (((DataCopy) Constants.copy).lineMode)
                        InsertLine(srow + row);
                    if (srow + row == td.tableData.size() - 1) {
                        tableModel.addRow(td.NewLine());
                        v = (Vector) td.tableData.get(td.tableData.size() - 1);
                        while (v.size() < td.btd.colnum)
                            v.add("");
                    }
                    line = (Vector) ((DataCopy) Constants.copy).data.get(row);
                    for (col = 0; col < table.getColumnCount(); col++) {
                        if (col >= line.size() || scol + col >= table.getColumnCount())
                            break; // No more columns are available to insert data. Really should warn
                        Object value = line.get(col);
                        if (value == null)
                            value = "";
                        int wsCol = table.convertColumnIndexToModel(scol + col);
                        if (wsCol == td.cp.CostColumn)
                            includesCostColumn = true;
                        if (preserveFlag && wsCol == td.cp.FlagColumn)
                            flag = (String) value;
                        else
                            flag = td.GetString(srow + row, td.cp.FlagColumn);
                        if (td.cp.lcolumn[wsCol].protect)
                            continue;
                        if (wsCol == td.cp.FlagColumn) {
                            if (includesCostColumn) {
                                Utilities.SetCell(td.tableData, srow + row, wsCol, HandleNewFlagEntry(srow + row, value));
                                continue;
                            } else
                                DeleteBlock(srow + row, srow + row, scol + col, scol + col);
                        }
                        if (value.getClass() == TableData.class)
                            value = ((TableData) value).Clone();
                        else
                            value = td.cp.lcolumn[wsCol].ValidateData(value);
                        tableModel.setValueAt(value, srow + row, wsCol);
                    }
                    tableModel.RecalculateRow(srow + row, -1, false);
                    if (preserveFlag)
                        tableModel.setValueAt(flag, srow + row, td.cp.FlagColumn);
                }
                valueColumnAdjustment += td.btd.columnTotals[td.cp.ValueColumn()];
                ShowColumnTotals();
                ColumnSelectionChanged();

            }
        } catch (Exception e) {
            LMessage.ExceptionError("Paste Unsuccessful", e, true);
        } finally {
            tableModel.Update();
            SetRow(currentRow);
            SetColumn(currentColumn);
            DefaultCursor();
            Constants.pasteFlag = false;
        }
    }

    public void PasteSpecial() {
        int row, col;
        if (editable) {
            row = table.getSelectedRow();
            col = table.getSelectedColumn();
            WaitCursor();
            ImportVectorizedData((Vector) ((DataCopy) Constants.copy).specialData.clone(), this);
            SetRow(row);
            SetColumn(col);
            DefaultCursor();
        }
    }

    // Format numbers

    public int Precision(int wsCol) {
        int prec = td.cp.lcolumn[wsCol].decplaces;

        switch (prec) {
            case 99:
            case 113:
            case 114:
                return (2);
            default:
                return (prec - 48);
        }
    }

    // quantity unit is 'tonnes' has a minimum 2 decimal place precision

    public int Precision(int row, int wsCol) {
        int prec = Precision(wsCol);
        if (GetString(row, td.cp.UnitColumn).toUpperCase().equals("T") && wsCol == td.cp.QtyColumn)
            prec = Math.max(prec, 2);
        return (prec);
    }

    // Print this table
    public void Print(Graphics2D gr, int xpos, int ypos, int width, int depth, int firstrow, int lastrow) {
        printing = true;
        printRows = lastrow - firstrow + 1;
        JTableHeader jth;
        Dimension jthd;
        Dimension jtd;
        int wscol;
        int cols = table.getColumnCount();
        while (cols > 0) {
            cols--;
            // find the column number
            wscol = table.convertColumnIndexToModel(cols);
            if (!td.cp.lcolumn[wscol].printable)
                table.removeColumn(table.getColumn(td.cp.lcolumn[wscol].heading));
        }
        jth = table.getTableHeader();
        jthd = jth.getPreferredSize();
        jthd.width = width;
        jth.setPreferredSize(jthd);
        jthd = jth.getPreferredSize();
        jth.setBounds(0, 0, jthd.width, jthd.height);
        jtd = table.getPreferredSize();
        jtd.width = width;
        jtd.height = depth - jthd.height;
        table.setPreferredSize(jtd);
        jtd = table.getPreferredSize();
        table.setBounds(0, 0, jtd.width, jtd.height);
        minimumRows = (depth - jthd.height) / tableRowHeight;
        table.doLayout();
        gr.translate(xpos, ypos + jthd.height);
        table.setShowVerticalLines(true);
        table.setGridColor(Color.lightGray);
        table.clearSelection();
        table.print(gr);
        gr.translate(-xpos, -(ypos + jthd.height));
        gr.translate(xpos, ypos);
        jth.print(gr);
        gr.translate(-xpos, -ypos);
        // Draw a border around the print area
        gr.drawRect(xpos, ypos, width, depth);
        printing = false;
    }

    public void ProcessEditKeystroke(JTextComponent c, int keyCode) {
    }

    public void ProcessLocalKeystroke(KeyEvent e) {
    }

    public String ProjectFolder() {
        return ("");
    }

    public boolean Ranged() {
        table.getSelectedRowCount();
        table.getSelectedColumnCount();
        if (table.getSelectedRowCount() <= 1 && table.getSelectedColumnCount() <= 1)
            return (false);
        else
            return (true);
    }

    public boolean Revert() // Replace the displayed data with a previously saved file using a file selector dialogue to determine
                                    // the file
    {
        String source;
        try {
            String fname = FileUtilities_2.GetPathFilename(fileName);
            String fpath = FileUtilities_2.GetParentPath(fileName) + "/TimedBackup/" + fname;
            source = FileUtilities_2.ChooseOpenFile(lwindow, fpath, "");

            if (FileUtilities_2.FileExists(source) == true) {
                td.Load(source);
                if (Constants.debugMode)
                    SendHit(String.format("RES Load At 'Revert':%s:%s", source, Utilities.TimeOfDay()));
                ResetTable(); // causes a table redraw
            }
            return true;
        } catch (Exception e) {
            LMessage.Inform("Restore Failed");
            return false;
        }
    }

    public boolean Set(int row, int wsCol, Object o) {
        Object cell = td.Cell(row, wsCol);
        if (!cell.equals(o)) {
            td.SetDataAsAltered();
            tableModel.setValueAt(o, row, wsCol);
            return (true);
        }
        return (false);
    }

    public double Set(int row, int wsCol, Object o, boolean adjustTotal, boolean recalculateRow) {
        double changedValue = 0f;
        double valueColumnAdjustment = 0;

        if (adjustTotal) // concerning a column total
        {
            if (td.cp.lcolumn[wsCol].coltotal == 1)
                changedValue = -CellValue(row, wsCol);
        }
        if (recalculateRow)
            valueColumnAdjustment = -td.ValueColumnTotal();

        if (Set(row, wsCol, o) && recalculateRow) {
            if (td.ColumnAffectsRecalculate(wsCol)) {
                RecalculateRow(row, wsCol, false);
                valueColumnAdjustment += td.ValueColumnTotal();
                RecalculateParentRow(valueColumnAdjustment, recalculateRow);
            }
            td.btd.columnTotals[wsCol] += changedValue;
        }

        if (adjustTotal) {
            if (td.cp.lcolumn[wsCol].coltotal == 1) {
                changedValue += CellValue(row, wsCol);
                td.btd.columnTotals[wsCol] += changedValue;
                ShowColumnTotal(tableModel.ViewColumn(wsCol));
            }
        }
        return (changedValue);
    }

    public double SetCell(Object data, int row, int wsCol) {
        return (SetCell(data, row, wsCol, true, true, true));
    }

    public double SetCell(Object data, int row, int wsCol, boolean updateDisplay, boolean updateParent, boolean calculateRow) {
        double changedValue = 0;
        try {
            if (td.Cell(row, wsCol) != data) {
                if (wsCol == td.cp.FlagColumn && !Constants.pasteFlag) {
                    int col = td.cp.ValueColumn();
                    if (data.getClass() == String.class) {
                        String s = (String) data;
                        String so = GetString(row, wsCol);
                        if ((so.equals("") || so.startsWith("0")) && (s.equals("") || s.startsWith("0"))) {
                            if (td.btd.moduleType == Constants.rcf_fl) {
                                col = td.cp.RateColumn; // Just do 'flag' column management for the rate table
                            }
                            if (td.IsTableData(row, col)) {
                                TableData rwus = (TableData) td.Cell(row, col);
                                LTable lt = new LTable(rwus, "");
                                for (int srow = 0; srow < rwus.tableData.size(); srow++) {
                                    lt.SetCell(data, srow, rwus.cp.FlagColumn);
                                    lt.RecalculateRow(srow, rwus.cp.FlagColumn, false);
                                }
                            }
                            tableModel.setValueAt(data, row, wsCol);
                            RecalculateRow(row, wsCol, false);
                            return (changedValue);
                        }
                    }
                }

                if (td.cp.lcolumn[wsCol].coltotal == 1)
                    changedValue = -CellValue(row, wsCol);

                ((Vector) tableModel.data.get(row)).setElementAt(data, wsCol);

                if (td.cp.lcolumn[wsCol].coltotal == 1) {
                    changedValue += CellValue(row, wsCol);
                    td.btd.columnTotals[wsCol] += changedValue;
                }

                td.SetDataAsAltered();
                CellChanged(changedValue, row, wsCol, updateDisplay, updateParent, calculateRow);
            }
        } catch (Exception e) {
            LMessage.ExceptionError("Set Cell Error", e, true);
        }
        RepaintCell(row, wsCol);
        return (changedValue);
    }

    public void CellChanged(double valueChange, int row, int wsCol, boolean updateDisplay, boolean updateParent, boolean calculateRow) {
    }

    public double CellValue(int row, int wsCol) {
        return (td.CellValue(row, wsCol));
    }

    public void SetCellText() {
    }

    public void SetClipboard(String text) {
        StringSelection ss = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
    }

    public void SetColour() // Sets the text colour from a colour picker. No colour no change
    {
        Color colour = JColorChooser.showDialog(lwindow, "Choose Text Colour", Color.black);
        if (colour == null)
            return;
        int rows[] = table.getSelectedRows();
        int cols[] = table.getSelectedColumns();
        int row, col, wsCol;
        String text = "";
        for (row = 0; row < rows.length; row++) {
            for (col = 0; col < cols.length; col++) {
                wsCol = table.convertColumnIndexToModel(cols[col]);
                if (td.cp.lcolumn[wsCol].column_format_type == Constants.text_format && !td.IsWUS(rows[row], wsCol)) // No colours
                                                                                                                      // applied to WUS
                {
                    text = td.GetString(rows[row], wsCol);
                    if (text.length() != 0) {
                        if (text.length() > 3 && text.charAt(0) == '`') // Already been coloured
                            text = text.substring(4);
                        table.setValueAt("`" + ((char) colour.getRed()) + (char) colour.getGreen() + (char) colour.getBlue() + text,
                                        rows[row], cols[col]);
                        table.repaint(table.getCellRect(rows[row], cols[col], true)); // Perform repaint
                    }
                }
            }
        }
    }

    public void SetColumn(int col) {
        if (col < 0 || col >= table.getColumnCount())
            col = 0;
        table.setColumnSelectionInterval(col, col);
    }

    public void SetColumnHeading(int viewColumn, String heading) {
        if (heading == null || heading.length() == 0)
            return;
        try {
            int wsCol = table.convertColumnIndexToModel(viewColumn);
            String oldName = td.cp.lcolumn[wsCol].heading;
            td.cp.lcolumn[wsCol].heading = heading; // Change the table under the hood heading
            tableModel.columnNames.setElementAt(heading, viewColumn);
            tableModel.allColumnNames.setElementAt(heading, wsCol);
            tableModel.columnPositions.setElementAt(heading, tableModel.FindColumn(oldName, tableModel.columnPositions));
            // Carry formula references over to the new heading
            for (wsCol = 0; wsCol < td.btd.colnum; wsCol++)
                td.cp.lcolumn[wsCol].forms = Utilities.ReplaceAll("[" + oldName + "]", "[" + heading + "]", td.cp.lcolumn[wsCol].forms);
            td.GetMajorColumns();
            if (oldName.equals(td.cp.valueColumnName))
                td.cp.valueColumnName = heading;
            tableModel.fireTableStructureChanged(); // Force a Redraw of the table along with column references
            td.SetDataAsAltered();
        } catch (Exception e) {
            LMessage.ExceptionError("SetColumnHeading", e);
        }
    }
}
