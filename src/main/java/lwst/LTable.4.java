package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;
import GUI.CCSDialog;
import GUI.GUI_2;
import GUI.LScrollPane;

import Miscellaneous.PrintUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
* <p>Title: LTable</p>
* The LTable is one worksheet table in it's own window
* It has TableData attached to it at the next nesting level
*/
public class LTable extends JPanel
	{
	public Undo undo;
	public Vector undoList;
	public LWindow lwindow;
	public Component parent;
	public LTable parentTable;
	public MyTableModel tableModel;
	public String fileName;
	public String parmFile;
	public static String title;
	public static String vrPrefix;
	public TableList tableList;
	public boolean success;
	public boolean editable;
	public boolean isEditing;
	public TableData td;
	public int parentRow;
	public int parentCol;
	public int entryMode;
	public Vector headings;

	public JTextArea editor;
	public JTable table;
	public JTextArea jta;
	public TheCellEditor mtce;

	public LScrollPane scrollPane;
	public boolean canEdit;
	static int currentRow;
  static int currentCol;
  
  /**
   *  Method needs to be coded in at least the main base class
   */
  public void SetColumnWidth(int wsCol,int width)
    {
    TableColumn tc = this.table.getColumnModel().getColumn(this.table.convertColumnIndexToView(wsCol));
    LMessage.ErrorLog("SetColumnWidth for '" + tc.getHeaderValue() + "'",Thread.currentThread().getStackTrace());
    td.cp.lcolumn[wsCol].cwidth = width * 8;
    tc.setPreferredWidth(width * 8);
    }

  /**
   *  Method needs to be coded in at least the main base class
   */
  public void SetCursor(Cursor c)
    {
    if (lwindow != null)
      lwindow.setCursor(c);
    }

  /**
   *  Method needs to be coded in at least the main base class
   */
  public double GetCellDouble(int row,int wscol)
    {
    return -1.0;
    }

  /**
   *  Method needs to be coded in at least the main base class
   */
  public String GetCellString(int row,int wscol)
    {
    return "**Undefined**";
    }

  /**
   *  Method needs to be coded in at least the main base class
   */
  public String GetCellValue(int row,int wsCol)
    {
    return ((Vector)this.td.tableData.get(row)).get(wsCol).toString();
    }

  public void GetModifierKeyStates(ActionEvent ae)
    {
    }
		

  /**
   *  AreNotesOpen
   */
  public boolean AreNotesOpen()
    {
    if (td == null)
      return false;
    return td.btd.notesAreOpen;
    }

  /**
   *  GetNotesData
   *  Return the Notes object; this may be null
   */
  public Note GetNotesData()
    {
    return td.notesData;
    }


  /**
   *  SetNotesData
   */
  public void SetNotesData(Note n)
    {
    td.notesData = n;
    }


  /**
   *  SetNotesAreOpen
   */
  public void SetNotesAreOpen(boolean mode)
    {
    td.btd.notesAreOpen = mode;
    }

  /**
   *  GetParentBQRef
   *  Return the B/Q Ref of the parent line
   */
  public String GetParentBQRef()
    {
    try
      {
      if (parentTable == null || parentTable.td.cp.BQRefColumn < 0)
        return "";
      return parentTable.GetValueAt(parentRow, parentTable.td.cp.BQRefColumn);
      }
    catch (Exception e)
      {
      return "";
      }
    }

  /**
   *  GetParentDescription
   *  As above
   */
  public String GetParentDescription()
    {
    try
      {
      if (parentTable == null || parentTable.td.cp.DescriptionColumn < 0)
        return "";
      return parentTable.GetValueAt(parentRow, parentTable.td.cp.DescriptionColumn);
      }
    catch (Exception e)
      {
      return "";
      }
    }

  /**
   *  GetParentUnit
   *  As above
   */
  public String GetParentUnit()
    {
    try
      {
      if (parentTable == null || parentTable.td.cp.UnitColumn < 0)
        return "";
      return parentTable.GetValueAt(parentRow, parentTable.td.cp.UnitColumn);
      }
    catch (Exception e)
      {
      return "";
      }
    }

  /**
   *  GetParentQty
   *  As above
   */
  public String GetParentQty()
    {
    try
      {
      if (parentTable == null || parentTable.td.cp.QtyColumn < 0)
        return "";
      return parentTable.GetValueAt(parentRow, parentTable.td.cp.QtyColumn);
      }
    catch (Exception e)
      {
      return "";
      }
    }

  /**
   *  GetParentRate
   *  As above
   */
  public double GetParentRate()
    {
    if (this.parentTable != null)
      return Common.Convert.StringToDouble(parentTable.GetValueAt(parentRow,this.parentTable.td.cp.RateColumn));
    return 0.0;
    }

  /**
   *  GetParentCost
   *  As above
   */
  public double GetParentCost()
    {
    if (this.parentTable != null)
      return Common.Convert.StringToDouble(parentTable.GetValueAt(parentRow,this.parentTable.td.ValueColumn()));
    return 0.0;
    }

  public int GetPrecision(int wsCol)
    {
    return 6;
    }

  /**
   *  GetQty
   */
  public double GetQty(int row)
    {
    return Common.Convert.StringToDouble(GetValueAt(row,td.cp.QtyColumn));
    }

  /**
   *  GetRootTable()
   * @return LTable
   */
  public LTable GetRootTable()
    {
    LTable topTable = this;
    while (topTable.parentTable != null)
      topTable = topTable.parentTable;
    return topTable;
    }

  /**
   *  GetValueAt
   *  returns a value from the table (as a String no matter what)
   *  formulas are evaluated each time it is asked for
   */
  public String GetValueAt(int row,int acol)
   {
   return GetValueAt(row,acol,false);
   }



  /**
   *  GetWSTopPanel
   *  Return the top panel container
   */
  public Component GetWSTopPanel()
    {
    return null;
    }

  /**
   *  GetTitle
   *  Returns Worksheet window title
   */
  public static String GetTitle()
    {
    return title;
    }

  /**
   *  GetTemplatesFolder
   * @return String
   */
  public String GetTemplatesFolder()
    {
    if (td != null)
      return td.templatesFolder;
    return null;
    }

  /**
   *  GetValueAt
   *  Cells of a column with a formula are re-evaluated and the column total adjusted
   */
   public String GetValueAt(int row,int acol,boolean markup)
     {
     if (row <= -1 || acol <= -1)
       return "";
     try
       {
       Object o = ((Vector)this.td.tableData.get(row)).get(acol);
       if (o.getClass() == String.class)
         {
         if (td.cp.lcolumn[acol].forms.length() > 0)
            {
            String value = (String)this.EvaluateFormula(row,acol);
           this.AdjustColumnTotal(Common.Convert.StringToDouble(value) - this.td.ObjectValue(o),acol);
           this.td.Set(row,acol,value);
           return (value);
           }
         return ((String)o);
         }
       else
         return (Common.Convert.DoubleToString(this.td.ObjectValue(o)));
        }
     catch (Exception e)
        {
        LMessage.ExceptionError("LTable.GetValueAt:",e);
        return "";
        }
      }

  /**
   *  HandleNewFlagEntry
   *  The user has returned from the FlagEntry Screen; the entry is returned unchanged here
   */
  public Object HandleNewFlagEntry(int row,Object entry)
    {
    return entry;
    }

  /**
   *  HideColumn
   *  Hide viewed lcolumn
   * @param viewCol int
   */
  public void HideColumn(int viewCol)
    {
    tableModel.SetColumnVisibility(viewCol,false);
    }

  /**
   *  HideColumn
   * @param colname String
   */
  public void HideColumn(String colname)
    {
    tableModel.SetColumnVisibility(tableModel.ViewColumn(td.FindColumn(colname)),false);
    }
		
  /**
   *  UnHideColumn
   * @param colname String
   */
  public void UnHideColumn(String colname)
    {
    this.tableModel.SetColumnVisibility(tableModel.ViewColumn(td.FindColumn(colname)),true);
    }
    
			
  /**
   *  HighlightVariables
   *  Returns the displayed value unchanged here
   */
  public String HighlightVariables(String displayedValue)
    {
    return displayedValue;
    }
	
  /**
   *  ImportVectorizedData(Vector vector)
   */
  public static void ImportVectorizedData(Vector data,LTable ltable)
    {
    JTable table = ltable.table;
    int scol = 0;
    int destRow = table.getSelectedRow();


    Boolean b = (Boolean)data.get(0);
    boolean headingsFlag = b.booleanValue();
    data.remove(0);
    while (destRow + data.size() - 1 > ltable.td.Size())
      ltable.td.tableData.add(ltable.td.NewLine());
    Vector headings = (Vector)data.get(0);
    if (headingsFlag)
      scol = table.convertColumnIndexToView(ltable.td.FindColumn((String)headings.get(0)));

    if (data.size() == 2 && headings.size() <= 1)
      { // put data into the cell directly
      Object o1 = ((Vector)data.get(1)).get(0);
      if (o1.getClass() == TableData.class)
        {
        TableData t1 = (TableData)o1;
        o1 = t1.Clone();
        }
      ltable.td.SetCell(o1,destRow,table.convertColumnIndexToModel(table.getSelectedColumn()));
      return;
      }
    for (int row = 1; row < data.size(); row++)
      {
      ltable.td.InsertLine(destRow);
      Vector lineData = (Vector)data.get(row);
      for (int col = 0; col < lineData.size(); col++)
        {
        int whichColumn;
        if (headingsFlag)
          whichColumn = ltable.td.FindColumn((String)headings.get(col));
        else
          whichColumn = table.convertColumnIndexToModel(scol + col);
        if (whichColumn >= 0)
          {
          Object o1 = lineData.get(col);
          if (o1.getClass() == TableData.class)
            {
            TableData t1 = (TableData)o1;
            o1 = t1.Clone();
            }
          ltable.td.SetCell(o1,destRow,whichColumn);
          }
        }
      destRow++;
      }
    }

  /**
   *  IncreaseCellHeight
   */
  public void IncreaseCellHeight()
    {
    int row = table.getSelectedRow();
    for (int ct = table.getSelectedRowCount() - 1; ct > -1; ct--)
      {
      int currentHeight = table.getRowHeight(row + ct);
      table.setRowHeight(row + ct,(currentHeight / table.getRowHeight() + 1) * table.getRowHeight());

      }
    }

    /**
     *  Init
     */
  public void Init()
    {
    LoadTableSettings();
    this.setVisible(true);
    this.ShowLineNumbers();
    this.scrollPane.requestFocusInWindow();
    this.table.requestFocusInWindow();
    this.setBackground(Color.black);
    undo = new Undo(this);
    }

  /**
   *  Init
   * @return boolean
   */
  public boolean Init(String f,String p)
    {
    String defaultsname = "";
    if (p != null && p.length() > 0)
      defaultsname = p.substring(0,p.length()-5) + "Defaults";
    fileName = f;
    parmFile = p;
    
    td = new TableData(null,fileName,parmFile,defaultsname);
    if (td.success)
      success = Initialize();
    this.setBackground(Color.black);

    undo = new Undo(this);
    return success;
    }
    

    /**
     *  Activate
     */
  public void Activate()
    {
    }

    /**
     *  Deactivate
     */
  public void DeActivate()
    {
    }

    /**
     *  ActivateLeftPanel
     */
  public void ActivateLeftPanel()
    {
    }

  /**
   *  AddColumn
   *  The table already has the spec in its tabledatamodel
   */
  public LColumn AddColumn(String colName,int useWSColumn)
    {
    if (!editable)
      return null;
    int lcolumn = useWSColumn;
    int colCount = table.getColumnCount();
    if (lcolumn >= 0)
      {
      TableColumn tc = new TableColumn(table.getColumnCount(),td.cp.lcolumn[lcolumn].cwidth,table.getDefaultRenderer(Object.class),table.getDefaultEditor(Object.class));
      tableModel.allColumnNames.add(colName);
      tableModel.columnNames.add(colName);
      tableModel.columnPositions.add(colName);
      tc.setHeaderValue(colName);
      table.addColumn(tc);
      for (int row = 0; row < td.tableData.size(); row++)
        ((Vector)td.tableData.get(row)).add("");
      colCount = table.getColumnCount() + 1;
        
      td.cp.lcolumn[colCount - 1] = (LColumn)td.cp.lcolumn[lcolumn].clone();
      td.cp.position[colCount-1] = colCount-1;
      td.cp.lcolumn[colCount - 1].heading = colName;
      td.btd.colnum++;
      table.doLayout();
      td.GetMajorColumns();
      table.repaint();
      this.ShowColumnTotals();
      td.SetAsAltered();
      this.SendHit("Column Added");
      return td.cp.lcolumn[colCount-1];
      }
    LMessage.Inform(this,"You must select a Column first");
    return null;
    }
    
  /**
  *  AddVarRefColumn
  *  This method will add a Variable Reference column to the calling tableData object
  */
public void AddVarRefColumn()
  {
  if (td.FindColumn("VarRef") < 0)
    {
    for (int row = 0; row < td.tableData.size(); row++)
      ((Vector)td.tableData.get(row)).add("");
    int colCount = td.btd.colnum;
    td.cp.lcolumn[colCount] = new LColumn();
    td.cp.lcolumn[colCount].heading = "VarRef";
    td.cp.lcolumn[colCount].position = colCount;
    td.cp.lcolumn[colCount].column_format_type = Constants.text_format;
    td.cp.lcolumn[colCount].edit_type = Constants.insert_mode;
    td.cp.lcolumn[colCount].workup_sheet_type = 0;
    td.cp.lcolumn[colCount].allign = Constants.left_justify;
    td.cp.lcolumn[colCount].coltotal = 0;
    td.cp.lcolumn[colCount].showComma = false;
    td.cp.lcolumn[colCount].hidden = true;
    td.cp.lcolumn[colCount].protect = true;
    td.cp.lcolumn[colCount].printable = false;
    td.cp.lcolumn[colCount].allowSpace = false;
    td.cp.lcolumn[colCount].ucase = 0;
    td.cp.lcolumn[colCount].disableWrap = 1;
    td.cp.position[colCount] = colCount;
    td.btd.colnum++;
    td.GetMajorColumns();
    td.SetAsAltered();
    }
  }
  
  /**
  *  AddVarRefColumn
  * This method will add a Variable Reference column to the calling tableData object
  */
  public void AddVarRefColumn(String useWSColumn)
   {
   int vr = td.FindColumn("VarRef");
   boolean ed = editable;
   if (vr >= 0)
     return;
   editable = true; // just for the moment
   tableModel.AddColumn("VarRef",td.FindColumn(useWSColumn),true);
   editable = ed;
   vr = td.FindColumn("VarRef");
   if (vr >= 0)
     {
     td.cp.lcolumn[vr].hidden = true;
     td.cp.lcolumn[vr].protect = true;
     td.cp.lcolumn[vr].printable = false;
     }
   td.SetAsAltered();
   }
 

  /**
   *  AddFormulaToolTip
   */
  public void AddFormulaToolTip(int vcol)
    {
    }
    
  public int AddLine()
    {
    tableModel.addRow(td.NewLine());
    return tableModel.getRowCount() - 1;
    }

    /**
     *  AdjustColumnTotal
     * @param adjust double
     * @param wsCol int
     */
  public void AdjustColumnTotal(double adjust,int wsCol)
    {
    td.btd.columnTotals[wsCol] += adjust;
    if (adjust != 0.0)
      {
      this.ShowColumnTotal(table.convertColumnIndexToView(wsCol));
      if (wsCol == td.ValueColumn() && this.parent != null)
        parentTable.AdjustColumnTotal(adjust / td.btd.wsFactor,parentCol);
      }
    }

  /**
   *  AdjustParentTotal
   */
  public void AdjustParentTotal(double adjustment)
    {
    }

  /**
   *  Close
   */
  public void Close()
    {
    if (table != null)
      {
      if (table.isEditing())
        table.getCellEditor().stopCellEditing();
      }
    CloseAllWSTables();
    if (lwindow != null)
      this.SaveTableSettings();
    else
      this.SaveTablePositions();
    if (td.btd.alteredFlag)
      td.Save();
    while (undoList.size() > 0)
      {
      FileUtilities_2.DeleteFile((String)undoList.get(0));
      undoList.remove(0);
      }
    if (this.lwindow != null && !Constants.isShuttingDown)
      this.lwindow.setVisible(false);
    dispose();
    }

  /**
   *  CloseAllWSTables
   */
  public void CloseAllWSTables()
    {
    for (int ct = 0; ct < tableList.maximumTableNumber; ct++)
      {
      if (tableList.table[ct] != null)
        {
        if (tableList.table[ct].lwindow != null)
          tableList.table[ct].lwindow.dispose();
        tableList.table[ct] = null;
        }
      }
    }

  /**
   *  Open
   */
  public boolean Open()
    {
    return Init(fileName,parmFile);
    }

    /**
    *  editCellAt
    * @param row int
    * @param col int
    * @param eraseContentsFirst boolean
    * @return boolean
    */
  public boolean editCellAt(int row,int col,boolean eraseContentsFirst)
    {
    int wsCol = this.tableModel.WSColumn(col);
    if (td.IsWUS(row,table.convertColumnIndexToModel(col)))
      return false; // an edit-able wsTable is opened in a separate thread
    if (!editable || !canEdit)
      return false;
    if(td.GetString(row,wsCol).indexOf(vrPrefix) >= 0)
      {
      CreateCellFormula(row,wsCol);
      return true; // we don't want to edit it,just make it so
      }
    this.SaveForUndo(Undo.CHANGE);
    if (eraseContentsFirst)
      {
      table.setValueAt("",row,col);
      }
    editor.setText(this.GetString(row,table.convertColumnIndexToModel(col)));
    if (this.mtce != null)
      {
      entryMode = td.cp.lcolumn[table.convertColumnIndexToModel(col)].edit_type;

      }
    editor.setFocusable(true);
    if (table.editCellAt(row, col))
      {
      jta.requestFocusInWindow();
      isEditing = true;
      return true;
      }
    return false;
    }

  /**
   *  Edit
   */
 public CCSDialog Edit(JTable t,final String printTitle,final String footer,String title,Vector data,String headList,String columnWidthList)
	{
	final CCSDialog dlg;
	final int width = 450;
	final int depth = 300;
	final JTable table;
		dlg = new CCSDialog(null,title,true,0,0,width,depth);
		LTable.currentCol = -1;
		LTable.currentRow = -1;
	dlg.setResizable(true);
	dlg.yesButton.setText("<html><span style=\"color: red;\">D</span>one</html>");
	Utilities.SetAcceleratorKey(dlg.yesButton,KeyEvent.VK_D,InputEvent.SHIFT_DOWN_MASK + InputEvent.ALT_DOWN_MASK,"",new ActionListener()
      {
      public void actionPerformed(ActionEvent ae)
      	{
      	dlg.yesButton.doClick();
      	}
      });
	if (t != null)
		table = t;
	else
		{
		Vector headings = new Vector();
		String[] head = headList.split(",");
		for (int ct = 0; ct < head.length; ct++)
			headings.add(head[ct]);
		table = new JTable(data,headings);
		}
	DropTargetAdapter dtl = new DropTargetAdapter()
		{
		int srow = -1;
		int scol = -1;
		public void dragOver(DropTargetDragEvent de)
			{
			Point pt = de.getLocation();
			if (srow == -1)
				{
				srow = table.getSelectedRow();
				scol = table.getSelectedColumn();
				}
			LTable.currentRow = table.rowAtPoint(pt);
			LTable.currentCol = table.columnAtPoint(pt);
	   table.setRowSelectionInterval(LTable.currentRow,LTable.currentRow);
		if (table.getColumnSelectionAllowed())
				table.setColumnSelectionInterval(LTable.currentCol,LTable.currentCol);
			}
		public void dragExit(DropTargetEvent de)
			{
			}
		public void drop(DropTargetDropEvent de)
			{
			de.acceptDrop(de.getDropAction());
			try
				{
				Transferable t = de.getTransferable();
				if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
					{
					String text = (String)t.getTransferData(DataFlavor.stringFlavor);
					int dir = 1;
					Vector data = ((DefaultTableModel)table.getModel()).getDataVector();
					int destRow = table.rowAtPoint(de.getLocation());
					int destCol = table.columnAtPoint(de.getLocation());
					if (srow <= destRow)
						dir = 0;
					if (!table.getColumnSelectionAllowed())
						scol = 0;
					text = text.replaceAll("\r\n","\n");
					text = text.replaceAll("\r","\n");
					String[] lines = text.split("\n");
					for(int row = 0; row < lines.length; row++)
						{
						String[] fields = lines[row].split("\t");
						Vector newline = new Vector();
						for (int ct = 0; ct < fields.length; ct++)
							newline.add(fields[table.convertColumnIndexToView(ct)]);
						fields[0] = fields[0].toUpperCase();
						if (!table.getColumnSelectionAllowed())
							{
							data.insertElementAt(newline,destRow);
							srow += dir;
							destRow += dir;
							data.removeElementAt(srow);
							}
						else
							{
							for (int col = 0; col < fields.length; col++)
								{
								if (col + destCol < table.getColumnCount())
									{
									table.setValueAt(fields[col],row + destRow,col + destCol);
									}
								}
							}
						}
					((DefaultTableModel)table.getModel()).fireTableDataChanged();
					scol = -1;
					srow = -1;
					table.setRowSelectionInterval(table.convertRowIndexToView(LTable.currentRow),table.convertRowIndexToView(LTable.currentRow));
					}
				}
			catch (Exception e)
				{
				LMessage.ExceptionError("Utilities.Edit", e);
				}
			}
		};
	DropTarget dt = new DropTarget(table,dtl);
	table.setDropTarget(dt);
	dlg.noButton.setText("Print");
	dlg.noButton.setText("<html><span style=\"color: red;\">P</span>rint</html>");
	Utilities.SetAcceleratorKey(dlg.noButton,KeyEvent.VK_P,InputEvent.SHIFT_DOWN_MASK + InputEvent.ALT_DOWN_MASK,"",new ActionListener()
	  {
	  public void actionPerformed(ActionEvent ae)
	  	{
	  	dlg.noButton.doClick();
	  	}
	  });
	Utilities.RemoveComponentListeners(dlg.noButton);
	table.setDragEnabled(true);
	table.setColumnSelectionAllowed(true);
	table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	table.setShowHorizontalLines(false);
	table.setGridColor(Color.red);
   Table.SetColumnWidths(table,columnWidthList);
	JScrollPane sp = new JScrollPane(table);
	sp.setBounds(0,0,width,depth-50);
	sp.setVisible(true);
	dlg.c.setLayout(new BorderLayout());
	dlg.c.add(sp);
	dlg.noButton.addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseClicked(MouseEvent ae)
        	{
        	try
      		{
    		PrintUtilities.printComponent(printTitle, true, table, 0.75);
      		}
	   catch(Exception e)
      		{
      		}
			}
  });
	JPanel jp = new JPanel();
	jp.setPreferredSize(new Dimension(200,50));
	dlg.add = GUI_2.AddImageLabel(null,0,0,40,40,18,"Add",Constants.images + "Add.gif",0);
	dlg.add.addMouseListener(new MouseAdapter()
		{
		public void mouseClicked(MouseEvent e)
			{
			Vector lineVector = new Vector();
			int currentRow = table.getSelectedRow();
			int currentColumn = table.getSelectedColumn();
			if (((DefaultTableModel)table.getModel()).getRowCount() < 1)
				{
				for (int ct = 0; ct < ((DefaultTableModel)table.getModel()).getColumnCount(); ct++)
					lineVector.add("");
				((DefaultTableModel)table.getModel()).addRow(lineVector);
				}
			else
				{
				lineVector.add("");
				((DefaultTableModel)table.getModel()).insertRow(table.getSelectedRow(),lineVector);
				}
			Table.SelectCell(table,currentRow,currentColumn);
			}
		});
	dlg.subtract = GUI_2.AddImageLabel(null,0,0,40,40,18,"Delete",Constants.images + "Subtract.gif",0);
	dlg.subtract.addMouseListener(new MouseAdapter()
		{
		public void mouseClicked(MouseEvent e)
			{
			int currentRow = table.getSelectedRow();
			if (((DefaultTableModel)table.getModel()).getRowCount() < 2)
				return; // table must ALWAYS have at least one item
			((DefaultTableModel)table.getModel()).removeRow(currentRow);
			currentRow = Math.min(currentRow,table.getRowCount()-1);
			table.setRowSelectionInterval(currentRow,currentRow);
			table.doLayout();
			table.repaint();
			}
		});
	jp.add(dlg.add,0);
	jp.add(dlg.subtract,0);
	jp.setVisible(true);
	dlg.base.add(jp,0);

	dlg.theJTable = table;
	return dlg;
	}

  /**
   *  EditFormula
   */
  public void EditFormula(JDialog parent)
    {
    EditFormula(parent,null);
    }
  
  /**
   *  EditFormula
   *  Only edits the TableData Formula
   */
  public void EditFormula(JDialog parent,JTextField jtf)
    {
    int wsCol = table.convertColumnIndexToModel(table.getSelectedColumn());
    SaveForUndo(Undo.WORKSHEET);
    td.cp.lcolumn[wsCol].forms = 
      LMessage.Request(this,"Enter the new formula for lcolumn '" + table.getColumnName(table.getSelectedColumn()) + "'",td.cp.lcolumn[wsCol].forms);
    Recalculate(true);
    table.repaint();
    }
  
  /**
   *  EditWUS
   *  If the cell holds a workup sheet, edit it recursively in its own window
   */
  public LWindow EditWUS(int row,int col)
    {
    LWindow lw;
    String id = "RWUSr=" + row + "c=" + col;
    Object o = this.table.getValueAt(row,col);
    lw = Find(id);
    if (lw != null)
      {
      lw.toFront();
      return lw;
      }
    if (td.IsWUS(o))
      {
      lw = new LWindow(null,"My WUS",null,new LTable(this,row,col,(TableData)o,id),null);
      lw.setVisible(true);
      lw.ltable.SetAsAltered(false);
      return lw;
      }
      return null;
    }
  
  }
