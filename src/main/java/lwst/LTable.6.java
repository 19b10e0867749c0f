package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.BoxPanel;
import GUI.LLabel;
import GUI.LScrollPane;
import GUI.LTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LTable extends javax.swing.JPanel {

    public String id;
    public boolean editable;

    public TableData td;
    public int width;
    public int depth;
    public int entryMode;
    public Vector data;
    public Vector headings;
    public BoxPanel boxPanel;
    public JTextArea editor;
    public JPanel totalsPanel;
    public LTableKeyListener theKeyListener;
    public TheCellRenderer mtcr;

    public JTable table;
    public JLabel jlCurrentLine;
    public JLabel jlNumberOfLines;
    public JLabel typingMode;
    public Font font;
    public JTextArea jta;
    public JButton showWUSButton;
    public TableTransferHandler transferHandler;
    public MyTableModel tableModel;
    public TheCellEditor mtce;
    public LScrollPane scrollPane;
    public LWindow lwindow;
    public LWindow previewWindow;
    public boolean autoShowWUS;
    public boolean showWUSInited;
    public boolean canEdit;

    public JPanel editorPanel;
    public JPanel statsPanel;
    public JPanel extraPanel;

    public LScrollPane lsp;

    public boolean Initialize(boolean newTableModel, boolean includeAddLinePanel) {
        try {
            int tableCols = td.cp.ColumnNumber();
            Constants.lTableCounter++;
            if (Constants.debugMode)
                System.out.println("Initializing LTable #" + Constants.lTableCounter + "=" + id);

            if (tableCols != td.btd.colnum) {
                LMessage.ExceptionError("Invalid column number in LTable");
                td.btd.colnum = tableCols;
            }
            if (td.ds == null) {
                td.ds = new TableDisplayState();
                td.SetAsAltered();
            }
            width = td.ds.width;
            depth = td.ds.depth;
            setSize(width, depth);
            data = td.tableData;
            headings = new Vector();
            
            for (int ct=0;ct<td.btd.colnum;ct++)
                headings.add(td.cp.lcolumn[ct].heading);
            setLayout(new BorderLayout());
            if (newTableModel)
                tableModel = new MyTableModel(this, td.tableData, headings);
            table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            transferHandler = new TableTransferHandler(this);
            table.setDragEnabled(true);
            table.setTransferHandler(transferHandler);

            // Select all columns while dragging with Alt held
            table.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent m) {
                    if (m.isAltDown())
                        table.addColumnSelectionInterval(0, table.getColumnCount() - 1);
                }
                public void mouseMoved(MouseEvent m) {
                }
            });
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            try {
                table.setBackground(td.ds.bgd);
                table.setForeground(td.ds.fgd);
                table.setFont(td.ds.font);
                table.setGridColor(td.ds.gridColour);
            } catch (Exception e) {}
            
            table.setShowHorizontalLines(false);
            mtce = new TheCellEditor(this);
            table.setDefaultEditor(Object.class, mtce);
            table.setDefaultEditor(String.class, mtce);
            mtcr = new TheCellRenderer(this);
            table.setDefaultRenderer(Object.class, mtcr);
            table.setDefaultRenderer(String.class, mtcr);
            table.setDefaultRenderer(Boolean.class, mtcr);
            table.getTableHeader().setDefaultRenderer(new TheTableHeaderRenderer(font, this));
            FontMetrics fm = table.getFontMetrics(td.ds.font);
            
            table.setRowHeight(fm.getAscent() + fm.getDescent() + 1);
            table.getRowHeight();
            // Remove all keylisteners and replace with a single one from this Jtable
            Utilities.RemoveComponentKeyListeners(table);
            Utilities.RemoveComponentKeyListeners(table.getParent());
            table.removeEditor();
            InputMethodListener il[] = table.getInputMethodListeners();
            for (int ct = 0; ct < il.length; ct++)
                table.removeInputMethodListener(il[ct]);
            theKeyListener = new LTableKeyListener(this);
            table.addKeyListener(theKeyListener);
            table.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    int column = table.columnAtPoint(e.getPoint());
                    int wsCol = table.convertColumnIndexToModel(column);
                    int wsRow = table.rowAtPoint(e.getPoint());
                    if (e.isPopupTrigger()) {
                        DoEditPopup(e);
                        return;
                    }
                    if (e.getClickCount() == 2 && !canEdit) {
                        if (e.isAltDown()) {
                            CreateCellFormula(wsRow, wsCol);
                            return;
                        }
                        DoubleClicked(table.rowAtPoint(e.getPoint()), wsCol, false);
                        return;
                    }
                    if (e.isAltDown())
                        ShowWUS(table.rowAtPoint(e.getPoint()), wsCol);
                    canEdit = false;
                }
                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        DoEditPopup(e);
                        return;
                    }
                }
            });
            table.setCellSelectionEnabled(true);
            table.setColumnSelectionAllowed(true);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    ColumnSelectionChanged();
                }
            });
            editor = new LTextArea("", 9);
            editor.setFont(td.ds.font);
            
            editor.setFocusable(false);
            editor.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                }
                public void keyReleased(KeyEvent e) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                        case KeyEvent.VK_ESCAPE:
                        case KeyEvent.VK_TAB:
                            if (mtce != null)
                                mtce.stopCellEditing();
                            break;
                        default:
                            jta.setText(editor.getText());
                            jta.setCaretPosition(editor.getCaretPosition());
                            jta.repaint();
                            break;
                    }
                }
                public void keyTyped(KeyEvent e) {
                }
            });

            showWUSButton = new JButton(Constants.showWUSRightIcon);
            showWUSButton.setEnabled(false);
            showWUSButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ToggleShowWUS();
                }
            });
            editorPanel.setPreferredSize(new Dimension(0, 20));

            jlCurrentLine = new LLabel("", 35, 0, null);
            jlNumberOfLines = new LLabel("", 35, 0, null);
            typingMode = new LLabel("", 40, 0, null);

            statsPanel.add(jlCurrentLine, BorderLayout.WEST);
            statsPanel.add(jlNumberOfLines, BorderLayout.CENTER);
            statsPanel.add(typingMode, BorderLayout.EAST);
            editorPanel.add(statsPanel, BorderLayout.WEST);

            lsp = new LScrollPane(1500, 20, editor);

            extraPanel.add(lsp, BorderLayout.CENTER);
            editorPanel.add(extraPanel, BorderLayout.CENTER);
            editorPanel.add(showWUSButton, BorderLayout.EAST);
            totalsPanel = new JPanel() {
                public void paint(Graphics g) {
                    this.validate();
                    ShowColumnTotals();
                }
            };   

            totalsPanel.setFont(Constants.buttonFont);
            totalsPanel.setBackground(Color.black);
            totalsPanel.setSize(width - 20, 20);
            totalsPanel.setBackground(Color.cyan);
            totalsPanel.setAlignmentY(TOP_ALIGNMENT);


            if (includeAddLinePanel) {
                boxPanel = new BoxPanel(
                        true,
                        width - 20,
                        100,
                        0,
                        "",
                        editorPanel,
                        new LScrollPane(width, 1000, table),
                        totalsPanel);

            } else
                boxPanel = new BoxPanel(
                        true,
                        width - 20,
                        100,
                        0,
                        "",
                        null,
                        new LScrollPane(width, 1000, table),
                        totalsPanel);
            add(boxPanel, BorderLayout.CENTER);
            
            scrollPane = (LScrollPane)boxPanel.two;
            scrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.green));
            scrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    ShowColumnTotals();
                }
            });
            scrollPane.getViewport().setOpaque(true);
            scrollPane.getViewport().setBackground(td.ds.bgd);
            
            scrollPane.setDropTarget(new DropTarget() {
                public void dragEnter(DropTargetDragEvent de) {  // When something is dragged over the table, bring the main window to the front
                    if (lwindow != null)
                        lwindow.toFront();
                }
            });
            
            Init();
            table.setIntercellSpacing(new Dimension(0, 0));
        } catch (Exception e) {
            LMessage.ExceptionError(e);
            return false;
        }
        return true;
    }

    public void SpringLoadRCListPanel(boolean showTargets) {
    };

    public void SetAsAltered(boolean value) {
    };

    public void SetAsAltered() {
    };

    public void SetDataAsAltered() {
    };

    public void ResetSubcontractStatus() {
    };

    public boolean IsColumnReferenced(int wsColumn) {
        boolean referenced = false;
        for (int col = 0; col < table.getColumnCount(); col++) {
            if (col != wsColumn && td.cp.lcolumn[col].forms.length() > 0)
                if (td.cp.lcolumn[col].forms.indexOf(td.cp.lcolumn[wsColumn].heading)>=0) {
                referenced = true;
                break;
            }
        }
        return referenced;
    }

    public boolean IsBlankLine(int row) {
        boolean blank = true;
        for (int col = 0; col < td.btd.colnum; col++)
            if (GetString(row, col).length() != 0)
                blank = false;
        return blank;
    }

    public boolean IsRanged() {
        return table.getSelectedColumnCount() > 1 || table.getSelectedRowCount() > 1;
    }

    public void RepaintCell(int row, int wsColumn) {
        try {
            table.repaint(table.getCellRect(row, tableModel.ViewColumn(wsColumn), false));
        } catch (Exception e) {LMessage.ErrorLog(e.toString());}
    }
    
    public void DeleteRow(int row) {
        DeleteBlock(row, row, 0, td.btd.colnum - 1);
    }
    
    public void RepaintRow(int row) {
        for (int col = 0; col < table.getColumnCount(); col++)
            table.repaint(table.getCellRect(row, col, false));
    }

    public void InsertSelectedVariable(JTextArea jta, Point p) {
    }

    public void ProcessKeyEvent(KeyEvent ke) {
        mtce.theKeyListener.keyPressed(ke);
        mtce.theKeyListener.keyReleased(ke);
    }

    public void InsertLine() {
        InsertLine(table.getSelectedRow());
    }

    public void InsertLine(int insRow) {
        int row=table.getSelectedRow();
        int col=table.getSelectedColumn();
        if (insRow < 0)
            return;
        table.clearSelection();
        tableModel.insertRow(insRow, td.NewLine());
        SetRow(row);
        SetColumn(col);
        ShowLineNumbers();
    }

    public void InsertLines(int startLine,int lineNumber) {
        int row=table.getSelectedRow();
        int col=table.getSelectedColumn();
        if (startLine<0)
            return;
        SaveForUndo(startLine,lineNumber,Undo.INSERT);
        table.clearSelection();
        for (int ct=0;ct<lineNumber;ct++)
            tableModel.insertRow(startLine, td.NewLine());
        SetRow(row);
        SetColumn(col);
        ShowLineNumbers();
    }


    public int Size() {
        return td.tableData.size();
    }

    public void SendHit(String transcode) { }

    public void StopCellEditing() {
        mtce.stopCellEditing();
    }

    public boolean IsRCFColumn(String heading) {
        return false;
    }

    public void DeleteLines() {
        DeleteLines(table.getSelectedRow(), table.getSelectedRow() + table.getSelectedRowCount() - 1);
    }

    public void ToFront() {
        ((Window) SwingUtilities.getRoot(this)).toFront();
    }

    public void DeleteLines(int startLine, int endLine) {
        DeleteLines(startLine,endLine,false);
    }
    
    public void DeleteLines(int startLine, int endLine,boolean ignoreRestrictions) {
        double previousTotal = -td.ValueColumnTotal();                      // Negative for adjustment subtraction
        int currentColumn = table.getSelectedColumn();
        int currentRow = table.getSelectedRow();
        for (int rowCt=endLine-startLine+1;rowCt>0;) {                      // for all rows from=to specified lines
            if (td.cp.varRefColumn>=0 && !td.GetString(startLine, td.cp.varRefColumn).isEmpty()) {     // Ignore check if there is no line ID
                String lineId=td.GetString(startLine, td.cp.varRefColumn).substring(1,11);
                if (td.FindText(lineId,td.FindColumn("CALC"),false)>=0 && !ignoreRestrictions) {  // Is this item referenced? Require override if it is.
                    LMessage.Inform("A Line containing an active Reference is not being removed");
                    startLine++; rowCt--;
                    continue;
                }
            }
            if (startLine==td.tableData.size()-1)
                for (int col=0;col<td.btd.colnum;col++)                         // It's the last line, just blank it
                    Set(startLine,col,"");
            else {
                for (int col=0;col<td.btd.colnum;col++) {                       // Update all column totals
                    int wsCol=tableModel.WSColumn(col);
                    if (td.cp.lcolumn[wsCol].coltotal==1)
                        td.btd.columnTotals[wsCol]-=Convert.StringToDouble(GetCellValue(startLine,wsCol));
                }
                tableModel.removeRow(startLine);
            }
            rowCt--;                                                            // Keep track of how many rows remaining in the delete block and repeat at same vector position
        }
        double spread = previousTotal + td.ValueColumnTotal(); // Update any summary/main table based on value column total change
        tableModel.UpdateParent(spread);
        ShowColumnTotals();
        table.setColumnSelectionInterval(currentColumn, currentColumn);
        table.setRowSelectionInterval(currentRow, currentRow);
        UpdateParentDetails();
    }

    // Display the total of a view column on the totals panel
    public void ShowColumnTotal(int viewCol) {
        if (totalsPanel != null) {
            int wsCol = table.convertColumnIndexToModel(viewCol);
            wsCol=tableModel.WSColumn(viewCol);                                 //Convert column index
            if (td.btd.columnTotals.length < Constants.maxcols) {
                double tcols[] = new double[Constants.maxcols];
                for (int ct = 0; ct < td.btd.columnTotals.length; ct++)
                    tcols[ct] = td.btd.columnTotals[ct];
                td.btd.columnTotals = tcols;
            }
            ShowColumnTotal(wsCol, td.btd.columnTotals[wsCol]);

        }
    }

    public void ShiftLines(int direction) {
        int crow = table.getSelectedRow();
        int crowct = table.getSelectedRowCount();
        int ccol = table.getSelectedColumn();
        table.getSelectedColumnCount();
        if (direction<0 && table.getSelectedRow()>0) {
            Utilities.VectorMoveRow(td.tableData,crow-1,crow+crowct-1);
            SetSelectedCells(crow-1,crow-1+crowct-1,ccol,ccol);
        }
        if (direction>0 && table.getSelectedRow()+table.getSelectedRowCount()<Size()) {
            Utilities.VectorMoveRow(td.tableData,crow+crowct,crow);
            table.setColumnSelectionInterval(ccol, ccol);
            table.setRowSelectionInterval(crow+1, crow+1+crowct-1);
        }
        table.repaint(0);
    }

    public void ShowColumn(String heading) {
        tableModel.SetColumnVisibility(tableModel.ViewColumn(td.FindColumn(heading)), true);
    }

    // Show a total on the totals panel at a particular column
    public void ShowColumnTotal(int wsCol, double total) {
        if (totalsPanel != null) {
            if (td.btd.moduleType==Constants.codelist_fl && wsCol==td.ValueColumn())
                return;                                                         // No value column total for this module type
            try {
                totalsPanel.setFont(Constants.buttonFont);
                Graphics2D g = (Graphics2D) totalsPanel.getGraphics();
                if (g != null && td.cp.lcolumn[wsCol].coltotal!=0) {

                    String s = Convert.Format(total, Precision(wsCol));
                    FontMetrics fm = totalsPanel.getFontMetrics(totalsPanel.getFont());
                    Rectangle cell = table.getCellRect(0, table.convertColumnIndexToView(wsCol), true);
                    cell.x -= scrollPane.getViewport().getViewPosition().x;
                    g.clearRect(cell.x, 0, cell.width, cell.height);
                    g.drawString(s, cell.x + cell.width - fm.stringWidth(s) - 4, 10);
                }
            } catch (Exception e) {
                LMessage.ExceptionError("Show Column Total", e);
            }
        }
    }

    public void ShowColumnTotals() {
        try {
            Graphics2D g = (Graphics2D) totalsPanel.getGraphics();
            totalsPanel.invalidate();
            if (g != null)
                g.clearRect(0, 0, totalsPanel.getWidth(), totalsPanel.getHeight());
            for (int ct = 0; ct < table.getColumnCount(); ct++)
                ShowColumnTotal(ct);
        } catch (Exception e) {
        }
    }

    public void ShowLineNumbers() {
        ShowCurrentLine(table.getSelectedRow() + 1);
        jlNumberOfLines.setText("" + td.tableData.size());
        if (mtce != null)
            typingMode.setText(Constants.entryModeText[entryMode]);
    }

    public void ShowCurrentLine(int line) {
        jlCurrentLine.setText("" + line);
        jlCurrentLine.repaint();
    }

    public void ToggleBold() {
        ToggleFontEffect('b');
    }

    public boolean ToggleBooleanCell(int row, int wsCol) {
        boolean b = !((Boolean) tableModel.getValueAt(row, wsCol)).booleanValue();
        tableModel.setValueAt(new Boolean(b), row, wsCol);
        RecalculateRow(row, wsCol, false);
        td.SetAsAltered();
        return b;
    }

    public boolean IsCellEditable(int row, int wsCol) {
        try {
            if (td.IsWUS(row, wsCol) || !editable || td.cp.lcolumn[wsCol].protect)
                return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void ToggleItalic() {
        ToggleFontEffect('i');
    }

    public void ToggleShowWUS() {
        Component c;
        if (autoShowWUS) {
            c = lwindow.tableSplitPane.getBottomComponent();
            showWUSButton.setIcon(Constants.showWUSRightIcon);
            if (previewWindow != null) {
                previewWindow.ltable.td.btd.alteredFlag = false; // Mark the preview as unaltered before disposing it
                previewWindow.dispose();
                previewWindow = null;
            }
            if (c != null)
                lwindow.tableSplitPane.remove(c);
            showWUSInited = false;
        } else
            showWUSButton.setIcon(Constants.showWUSDownIcon);
        autoShowWUS = !autoShowWUS;
        table.requestFocusInWindow();
    }

    public void ToggleUnderline() {
        ToggleFontEffect('u');
    }

    public void SelectCell(int row,int col) {
        JViewport vp = scrollPane.getViewport();
        Rectangle cr = table.getCellRect(row, col, true);
        cr.x += vp.getViewPosition().x;
        cr.y += vp.getViewPosition().y;
        vp.scrollRectToVisible(cr);
        SetColumn(col);
        SetRow(row);
    }

    public void ToggleCellHeight() {
        td.ds.adjustCellHeight=!td.ds.adjustCellHeight;
        td.SetAsAltered();
        if (!td.ds.adjustCellHeight) {
            int cellHeight = table.getRowHeight();
            for (int row = 0; row < td.tableData.size(); row++)
                table.setRowHeight(row, cellHeight);
        }
        table.repaint();
    }

    public void ToggleFontEffect(char fontCode) {
        String s, effect = "<" + fontCode + ">";
        int wsCol;
        int ccol[] = table.getSelectedColumns();
        int crow[] = table.getSelectedRows();
        for (int row = 0; row < crow.length; row++)
            for (int col = 0; col < ccol.length; col++) {
                wsCol = table.convertColumnIndexToModel(ccol[col]);
                if (td.cp.lcolumn[wsCol].column_format_type == Constants.text_format && !td.IsWUS(crow[row], wsCol)) {
                    s = td.GetString(crow[row], wsCol);
                    int pos = s.indexOf(effect);
                    if (pos >= 0) {
                        s = s.replaceAll(effect, "");
                        s = s.replaceAll("</" + fontCode + ">", "");
                    } else
                        s = effect + s;
                    s = ValidateCellEntry(s, crow[row], table.convertColumnIndexToModel(ccol[col]));
                    table.setValueAt(s, crow[row], ccol[col]);
                    table.repaint(table.getCellRect(crow[row], ccol[col], true));
                    editor.setText(s);
                }
            }
    }
    
    public void SetAlignment(int fontCode) {
        String s, effect;
        int wsCol;
        int ccol[] = table.getSelectedColumns();
        int crow[] = table.getSelectedRows();
        for (int row = 0; row < crow.length; row++)
            for (int col = 0; col < ccol.length; col++) {
                wsCol = table.convertColumnIndexToModel(ccol[col]);
                if (td.cp.lcolumn[wsCol].column_format_type == Constants.text_format && !td.IsWUS(crow[row], wsCol)) {
                    s = td.GetString(crow[row], wsCol);
                    s = s.replaceAll("<r>","");
                    s = s.replaceAll("<c>","");
                    switch (fontCode) {
                        case KeyEvent.VK_E: effect="<c>"; s=effect+s; break;
                        case KeyEvent.VK_R: effect="<r>"; s=effect+s; break;
                    }
                    table.setValueAt(s, crow[row], ccol[col]);
                    table.repaint(table.getCellRect(crow[row], ccol[col], true));
                    editor.setText(s);
                }
            }
    }
    
    public void SelectAll() {
        table.setRowSelectionInterval(0, table.getRowCount() - 1);
        table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
    }

public String ScheduleName(int row,int wsCol) { return "Unknown"; } // Get the name of the schedule this row is in

} //public class LTable extends JPanel
