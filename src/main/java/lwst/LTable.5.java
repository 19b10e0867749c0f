package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;

import FileUtilities.FileUtilities_2;
import GUI.LScrollPane;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

//--------------------------------------------------------------------------------------------------
public class LTable extends JPanel
   {
   public MyTableModel tableModel;
   public Vector data;
   public Vector headings;
   public Undo undo;
   public JTable table;
   
   public LWindow lwindow;
   public LTable parentTable;
   public LScrollPane scrollPane;
   public LookUpSettings lookUpSettings;
   public TableData td;
   public JTextArea editor;
   public String id;
   public TableList tableList;
   public boolean editable;
   public boolean autoShowWUS;
   public boolean canEdit;
//--------------------------------------------------------------------------------------------------
   public double ElementCost ( int el) { return -1.0; }
   //--------------------------------------------------------------------------------------------------
   public String ElementName()
      {
      return ""+ElementNumber();
      }
   //--------------------------------------------------------------------------------------------------
   public int ElementNumber()
      {
      int el;
      try
         {
         LTable lseditem=this;
         while(true)
         {
          if(lseditem.td.btd.moduleType == Constants.ews_fl) break;
          if(lseditem.parentTable==null) break;
          lseditem=lseditem.parentTable;
         }
         if(lseditem.td.btd.moduleType != Constants.ews_fl) el=-1;
         else
         {
          if(id.length()<=3) el=-1;
          else el = Convert.StringToInt(id.substring(id.indexOf("EWS")+3));
         }
        }
      catch(Exception e) { el = -1; }
     return el;
     }
   //--------------------------------------------------------------------------------------------------  
   public void EnterKeyPressed() 
      {
      if(table.getSelectedRow() >= td.tableData.size()-1)
         {
         td.SetDataAsAltered();
         tableModel.addRow(td.NewLine());
         }
      }
   //--------------------------------------------------------------------------------------------------
   public void EnterKeyPressed(boolean obeySetting) { EnterKeyPressed(); }
   //--------------------------------------------------------------------------------------------------
   public void EscapeKeyPressed() 
      {
      if(td.btd.moduleType != Constants.rcf_fl) CheckForNewResources();
      if(autoShowWUS) ToggleShowWUS();
      lwindow.dispose();
      DeActivate();
      }
   //--------------------------------------------------------------------------------------------------
   public Object EvaluateFormula(int row,int col) { return GetString(row,col); }  
   //--------------------------------------------------------------------------------------------------
   public double Evaluate(String str,int row,int col) { return Convert.StringToDouble(str); }
   //--------------------------------------------------------------------------------------------------
   public double Evaluate(Object value,int row,int col) 
     {
     try
      {
      if(value.getClass()==Boolean.class)
        {
        if(((Boolean)value).booleanValue()==true) return(1.0);
        return(0.0);
        }
      else if(value.getClass()!=String.class) return(0.0);
      else return(Evaluate((String)value,row,col));
      }
     catch (Exception e) { }
     return(0.0);
     }
   //--------------------------------------------------------------------------------------------------
   public double Evaluate(String str) { return Convert.StringToDouble(str); }
   //--------------------------------------------------------------------------------------------------
   public boolean EWSExists(int ews) { return false; }
   //--------------------------------------------------------------------------------------------------
   public void ExpandLeftPanel()
   {
    if(lwindow==null) return;
    int loc=Math.max(lwindow.splitPane.getLastDividerLocation(),200);
    lwindow.splitPane.setDividerLocation(loc);
   }
   //--------------------------------------------------------------------------------------------------
   public void ExceptionError(String str, Exception e) { LMessage.ExceptionError(str,e); }
   //--------------------------------------------------------------------------------------------------
   // Builds the error text by walking up through the master worksheets, prepending each level's location.
   public void ExceptionError(ErrorList errors,TableData td,int row,int col,String str,Exception e)
    {
    StringBuilder sb=new StringBuilder("<br></font>");
    Point pt=new Point(col,row);
    try
      {
      while(true)
        {
        StringBuilder ns=new StringBuilder();
        ns.append("<br>-> Row="+(pt.y+1));
        ns.append(" : Col="+td.cp.lcolumn[pt.x].heading);
        ns.append(" : Desc="+td.GetString(pt.y,td.cp.DescriptionColumn));
        sb.insert(0,ns.toString());
        if(td.btd.moduleType == Constants.ews_fl) sb.insert(0,"<br>->Estimate Section @ row "+td.ElementNumber());
        if(td.masterWS==null) break;
        pt=td.masterWS.Find(td);
        td=td.masterWS;
        }
      }
    catch(Exception ee)
      {
      LMessage.ExceptionError(ee);
      }
     sb.insert(0,"<font color=\"#ff0000\">**********\t"+str+"\t**********"+Constants.EOL);
     errors.Insert(sb.toString());
     errors.fatalError=true;
     LMessage.ExceptionError(str,e);
    }
  //-------------------------------------------------------------------------------------------------- 
  public void ExitCellEditing() { }
  //-------------------------------------------------------------------------------------------------- 
  public void ExitCellEditing(int row) { }
  //-------------------------------------------------------------------------------------------------- 
  public LWindow Find(String id) { return (LWindow)Constants.windowList.get(id); }
  //-------------------------------------------------------------------------------------------------- 
  public TableData FindRC(String rc) { return null; }
  //-------------------------------------------------------------------------------------------------- 
  public LTable FindTableOwner(TableData td) 
   {
   LTable table;
   if(this.td == td) return(this);
   for(int ct=0;ct<tableList.tableNumber;ct++)
     { 
     if(tableList.table[ct]==null) continue;
     if((table = tableList.table[ct].FindTableOwner(td)) != null) return(table);  
     }
    return(null);
   }
   //--------------------------------------------------------------------------------------------------  
   public JFrame GetFrame()
   {
    Component cc=this;
    while(cc!=null)
    {
     if(cc.getClass()==JFrame.class) break;
     cc=cc.getParent();
    }
    return (JFrame)cc;
   }
   //--------------------------------------------------------------------------------------------------
   public String GetString(int row,int col) { return(td.GetString(row,col)); }
   //--------------------------------------------------------------------------------------------------
   public String GetString(int row,String column)
      {
      int col=td.FindColumn(column);
      if(col>=0) return(td.GetString(row,col));
      return("");
      }
   //--------------------------------------------------------------------------------------------------  
   public void GetSystemClipboard()
  {
  String text="";
  Vector<Vector<String>> data = new Vector<Vector<String>>();
  Clipboard c=Toolkit.getDefaultToolkit().getSystemClipboard();
  Transferable t=c.getContents(null);
  ((DataCopy)Constants.copy).lineMode=false;

  try
   {
   if(t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
    {
    text=(String)t.getTransferData(DataFlavor.stringFlavor);
    }
  }
  catch (Exception e)
   {
   ((DataCopy)Constants.copy).data=data;
   return;
  }
  text=text.replaceAll("\r\n",Constants.lineSeparator);
  text=text.replaceAll("\r",Constants.lineSeparator);
  text=text.replaceAll("\n",Constants.lineSeparator);
  String[] lines=text.split(Constants.lineSeparator);
  for(int lineCt=0;lineCt < lines.length;lineCt++)
   {
   String[] field=lines[lineCt].split("\t");
   Vector<String> line=new Vector<String>();
   for(int fieldCt=0;fieldCt < field.length;fieldCt++)
     {
     line.add(field[fieldCt]);
     }
   data.add(line);
   }
  ((DataCopy)Constants.copy).data=data; 
 }
   //-------------------------------------------------------------------------------------------------- 
   public void GetFocus()
      {
      table.requestFocusInWindow();
      table.setColumnSelectionInterval(table.getSelectedColumn(),table.getSelectedColumn());
      }
   //-------------------------------------------------------------------------------------------------- 
   public void ClearBlock(int srow,int erow,int scol,int ecol)
      {
      int row,col,tcol,wsCol;
      boolean recalculateRow=false;
      SetDataAsAltered(true);
      if(scol != 0 || ecol != td.btd.colnum-1)
      {
       for(col=scol;col<=ecol;col++)
       {
        if((td.btd.moduleType != Constants.rcf_fl && IsRCFColumn(td.cp.lcolumn[tableModel.WSColumn(col)].heading)) || td.cp.FlagColumn==tableModel.WSColumn(col))
        {
         recalculateRow=true;
         break;
        }
        for(tcol=0;tcol<tableModel.getColumnCount();tcol++)
        {
         if(tcol >= scol && tcol <= ecol) continue;
         if(td.cp.lcolumn[tableModel.WSColumn(tcol)].forms.contains("["+td.cp.lcolumn[tableModel.WSColumn(col)].heading+"]"))
         {
          recalculateRow = true;
          break;
         }
        }
        if(recalculateRow) break;
       }
      }
      else recalculateRow=false;
      for(row=srow;row<=erow;row++)
         {
         try
         {
          for(col=scol;col<=ecol;col++)
            {
            wsCol=tableModel.WSColumn(col);
           if(td.cp.lcolumn[wsCol].protect && td.cp.lcolumn[wsCol].forms.isEmpty()) continue;
           tableModel.setValueAt(ValidateCellEntry("",row,wsCol),row,wsCol);
           if(td.cp.lcolumn[wsCol].heading.equalsIgnoreCase("CALC") || wsCol==td.cp.QtyColumn)
             {
             if(td.GetValue(row,wsCol)==0.0 && td.IsWUS(row,td.cp.RateColumn)) td.DeleteCell(row,td.cp.CostColumn);
             if(SubTotalType(row)==3) td.DeleteCell(row,td.ValueColumn());
             }
         if(td.cp.lcolumn[wsCol].forms.isEmpty() == false)recalculateRow=true;
        }
       if(recalculateRow) tableModel.RecalculateRow(row,-1,false);
      }
         catch(Exception e)
         {
          continue;
         }
        }
       if(tableModel.ViewColumn(tableModel.td.cp.FlagColumn) >= scol && tableModel.ViewColumn(tableModel.td.cp.FlagColumn) <= ecol)  tableModel.Recalculate();
       editor.setText("");
      }
   //--------------------------------------------------------------------------------------------------
   public void DeleteBlock(int srow, int erow, int scol, int ecol)
      {
      if(scol == 0 && ecol == table.getColumnCount()-1) DeleteLines(srow,erow);
       else
       {
        ClearBlock(srow,erow,scol,ecol);
        tableModel.Update();
       }
      }
 //-------------------------------------------------------------------------------------------------- 
   public void DeleteSelection()
   {
    if(editable) DeleteBlock(table.getSelectedRow(),table.getSelectedRow()+table.getSelectedRowCount()-1,table.getSelectedColumn(),table.getSelectedColumn()+table.getSelectedColumnCount()-1);
    UpdateParentDetails();
   }
   //--------------------------------------------------------------------------------------------------  
   public void DetachDrawing() { }
   //--------------------------------------------------------------------------------------------------  
   public void DisplaySumOf()
   {
    int row,ccol,ct;
    row=table.getSelectedRow();
    ccol=table.convertColumnIndexToModel(table.getSelectedColumn());
    double total=0.0;
    for(ct=row;ct<row+table.getSelectedRowCount();ct++) total+=td.ObjectValue(GetValueAt(ct,ccol));
    LMessage.Inform(lwindow,"Total of ranged column is "+Convert.Format(total,2));
   }
   //---------------------------------------------------------------------------
   public void DoubleClicked()
   {
    DoubleClicked(table.getSelectedRow(),table.convertColumnIndexToModel(table.getSelectedColumn()));
   }
   //---------------------------------------------------------------------------
  public void DoEditPopup(Component c) { }
  //--------------------------------------------------------------------------------------------------  
  public void DoEditPopup(MouseEvent e) {}
  //--------------------------------------------------------------------------------------------------- 
  public void DoubleClicked(int row,int col)
  {
   if(editable)
   {
    canEdit=true;
    editCellAt(row,col,false);
   }
  }
  //--------------------------------------------------------------------------------------------------- 
  public void DoubleClicked(int row,int col,boolean eraseContentsFirst)
  {
    DoubleClicked(row,col);
  }
  //--------------------------------------------------------------------------------------------------- 
  public String DoSubstitutions(TableData td,String expr,int wsRow,int wsColumn)
  {
   return(expr);
  }
  //---------------------------------------------------------------------------------------------------  
  public boolean DoTab(String column) { return false; }   
 //-------------------------------------------------------------------------------------------------
   public long LastModified()
      {
      return(FileUtilities_2.LastModified(td.dataFilename));
      }
  //-------------------------------------------------------------------------------------------------- 
   public void LoadTableSettings()
      {
      int ct=0;
      try
         {
         for(ct=0;ct<tableModel.allColumnNames.size();ct++) tableModel.SetColumnVisibility(td.cp.lcolumn[ct].heading,!td.cp.lcolumn[ct].hidden);
         td.btd.hiddenSupported=true;
         SetRow(td.ds.currentRow);
         SetColumn(td.ds.currentColumn);
         table.setAutoResizeMode(td.ds.tableResizeMode);
         scrollPane.getViewport().setViewPosition(td.ds.viewPosition);
         }
      catch(Exception e) { LMessage.ExceptionError("LoadTableSettings",e); }
      }
   //-------------------------------------------------------------------------------------------------- 
   public String LookUpFilename()
      {
      return(lookUpSettings.filename);
      }
   //-------------------------------------------------------------------------------------------------- 
   public void SetLookUpFilename(String filename)
      {
      lookUpSettings.filename=filename;
      }
   //-------------------------------------------------------------------------------------------------- 
   public void MarkAsCompleted(boolean completed) { }
   //-------------------------------------------------------------------------------------------------- 
   public void MoveColumn(int start,int end)
      {
      table.moveColumn(start,end); 
      }
   //-------------------------------------------------------------------------------------------------- 
   public void PreviousColumn()
      {
      int col=table.getSelectedColumn();
      if(col > 0)  table.setColumnSelectionInterval(col-1,col-1);
      }
   //-------------------------------------------------------------------------------------------------- 
   public void NextColumn()
      {
      int col=table.getSelectedColumn();
      if(col < table.getColumnCount()-1)  table.setColumnSelectionInterval(col+1,col+1);
      }
   //-------------------------------------------------------------------------------------------------- 
   public void PreviousLine()
      { 
      int currRow;
      currRow=table.getSelectedRow();
      if(currRow > 0)
         {
         --currRow;
         SetRow(currRow);
         }
      }
   //--------------------------------------------------------------------------------------------------  
   // Moves to the next column, or wraps to the first visible column of the next line.
   public void TabColumn()
      {
      Point pt;
      int viewCol,col=table.getSelectedColumn();
      if(col < table.getColumnCount()-1)  table.setColumnSelectionInterval(col+1,col+1);
      else 
        {
        pt=new Point(scrollPane.getViewport().getViewPosition().x+3,0);
        viewCol=table.columnAtPoint(pt);
        NextLine();
        table.setColumnSelectionInterval(viewCol,viewCol);
        }
      }
   //-------------------------------------------------------------------------------------------------- 
   public int NextLine()
      { 
      int currRow;
      currRow=table.getSelectedRow();
      if(currRow >= td.tableData.size()-1) { AddLine(); }
      currRow++;
      SetRow(currRow);
      return(currRow);
      }
   //---------------------------------------------------------------------------------------------------
   public void Recalculate() {}
   //---------------------------------------------------------------------------------------------------
   public void RecalculateCurrentCell() { }
   //---------------------------------------------------------------------------------------------------  
   public void RecalculateParentRow(boolean doParent) { }
   //--------------------------------------------------------------------------------------------------------------------------------------
   public void RecalculateParentRow(double val,boolean doParent) { }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public void RecalculateVariables() { }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public void Recalculate(boolean doParent)
      {
      int row;
      double val;
      try
         {
         val=-td.btd.columnTotals[td.cp.ValueColumn()];
         td.ClearColumnTotals();
         for (row=0;row < td.tableData.size();row++) RecalculateRow(row,-1,true);
         val+=td.btd.columnTotals[td.cp.ValueColumn()];
         RecalculateParentRow(val,doParent);
         if(lwindow != null) ShowColumnTotals();
         }
      catch(Exception e) {  LMessage.ExceptionError("LTable.Recalculate",e); }
      }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public void RecalculateRow(int row,int ignoreCol,boolean updateParent)
     {
     try
       {
       tableModel.RecalculateRow(row,ignoreCol,updateParent);
       }
     catch(Exception e) { LMessage.ExceptionError(e); }
     }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public double RecalculateWSSchedule(int row,int col) { return 0.0; }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public double RecalculateWUS(int srow,int scol) { return 0.0; }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public boolean ValidatePercentage(int row) { return true; }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public boolean ValidateResource(int row) { return true; }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public void ResetTable()
      {
      int ct;
      int ccol;
      Point pt;
      int crow;
      try
         {
        ccol=table.getSelectedColumn();
        crow=table.getSelectedRow();
        pt=scrollPane.getViewport().getViewPosition();
        headings=new Vector();
        for(ct=0;ct<td.btd.colnum;ct++) headings.add(td.cp.lcolumn[ct].heading);
        tableModel = new MyTableModel(this,td.tableData,headings);
        table.setModel(tableModel);
        data=td.tableData;
        LoadTableSettings();
        if(ccol>=0 && ccol < table.getColumnCount() && crow>=0 && crow < table.getRowCount())
          {
          SetRow(crow);  
          SetColumn(ccol);
          }
       scrollPane.getViewport().setViewPosition(pt);
       td.SetAsAltered();
       table.repaint();

       }
      catch(Exception e) { LMessage.ExceptionError("ResetTable",e,true); }
      }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public void Resized() { Resized(true); }
   //--------------------------------------------------------------------------------------------------------------------------------------- 
   public void Resized(boolean flag)
      {
      if(flag==true) td.SetAsAltered();
      ShowColumnTotals();
      }
   //--------------------------------------------------------------------------------------------------------------------------------------  
   public String RoundedDisplayString(String rslt,int row,int col)
      {
      return(RoundedString(rslt,td,row,col));
      } 
   //--------------------------------------------------------------------------------------------------------------------------------------- 
   public String RoundedString(double val,TableData td,int row,int col)
      {
      return(Convert.RoundedString(val,GetPrecision(col),td.cp.lcolumn[col].round==Constants.round_up));
      }
   //--------------------------------------------------------------------------------------------------------------------------------------- 
   public String RoundedString(String rslt,TableData td,int row,int col)
      {
      String val="";
      if(td.cp.lcolumn[col].column_format_type !=Constants.text_format) return(Convert.RoundedString(Convert.StringToDouble(rslt),GetPrecision(col),td.cp.lcolumn[col].round==Constants.round_up));
      val=rslt;
      return(val);
      }
  //---------------------------------------------------------------------------------------------------------------------------------------
  public void SaveAsDefaults() { SaveAsDefaults(td.parmFilename.substring(0,td.parmFilename.length()-5)+"Defaults"); }
  //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveAsDefaults(String filename)
      {
      try
         {
         td.GetMajorColumns();
         SaveTableSettings();
         if(td.Save(filename)==true) LMessage.Inform(lwindow,"Settings Saved"); 
         else LMessage.Inform(lwindow,"Settings NOT Saved"); 
         }
      catch(Exception e) { LMessage.Inform(lwindow,"Settings NOT Saved"); }
      }
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveParentDimensions(Container what)
      {
      td.ds.xpos=what.getLocation().x;
      td.ds.ypos=what.getLocation().y;
      td.ds.width=what.getWidth();
      td.ds.depth=what.getHeight();
      }
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveTableSettings()
      {
      JTabbedPane jtp;
      if(td==null || table==null) return;
      td.ds.currentColumn=table.getSelectedColumn();
      td.ds.currentRow=table.getSelectedRow();
      td.ds.width=lwindow.getWidth();
      td.ds.depth=lwindow.getHeight();
      if(scrollPane!=null) td.ds.viewPosition=scrollPane.getViewport().getViewPosition();
      td.ds.tableResizeMode=table.getAutoResizeMode();
      td.ds.xpos=lwindow.getLocation().x;
      td.ds.ypos=lwindow.getLocation().y;
      if(lwindow != null)
        {
        jtp = (JTabbedPane)lwindow.splitPane.getLeftComponent();
        if(jtp != null) 
          {
          if(jtp.getTabCount()>0) td.ds.currentTabName=jtp.getTitleAt(jtp.getSelectedIndex());
          else td.ds.currentTabName="";
          }
          td.ds.dividerLocation = lwindow.splitPane.getDividerLocation();
        }
      SaveTablePositions();
      SaveLookUpSettings();
      }
   //---------------------------------------------------------------------------------------------------------------------------------------
   public int savedColumn,savedRow;
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SavePosition() 
     {
     savedColumn=table.getSelectedColumn();
     savedRow=table.getSelectedRow();
     }
  //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void RestorePosition() 
     { 
     table.setColumnSelectionInterval(savedColumn,savedColumn);
     table.setRowSelectionInterval(savedRow,savedRow);
     if(!scrollPane.getViewport().getViewRect().contains(table.getCellRect(savedRow,savedColumn,true)))
        {
        Point pt=table.getCellRect(savedRow,savedColumn,true).getLocation();
        pt.x=scrollPane.getViewport().getViewPosition().x;
        pt.y=Math.max(0,pt.y-table.getRowHeight()*2);
        scrollPane.getViewport().setViewPosition(pt);
        }
     }
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void ScrollToView(Rectangle rect) 
     { 
     if(!scrollPane.getViewport().getViewRect().contains(rect))
        {
        Point pt=rect.getLocation();
        pt.x=scrollPane.getViewport().getViewPosition().x;
        pt.y=Math.max(0,pt.y-table.getRowHeight()*2);
        scrollPane.getViewport().setViewPosition(pt);
        }
     }
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveTablePositions()
      {
      int ct,pos;
      String colName;
      for(ct=0;ct<td.btd.colnum;ct++)
         {
         td.cp.lcolumn[ct].position=tableModel.FindColumn(td.cp.lcolumn[ct].heading,tableModel.columnPositions);
         td.cp.lcolumn[ct].hidden=tableModel.FindColumn(td.cp.lcolumn[ct].heading,tableModel.columnNames)<0;
         colName=(String)tableModel.allColumnNames.get(ct);
         if(lwindow != null)
           {
           pos=tableModel.FindColumn(colName,tableModel.columnNames);
           if(pos > -1) td.cp.lcolumn[ct].cwidth=tableModel.GetColumnWidth(colName);            
          }
        td.cp.lcolumn[ct].position=tableModel.FindColumn(colName,tableModel.columnPositions);
        }
      }
//-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveLookUpSettings() { }
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveForUndo(int type)
      {
      undo.Save(table.getSelectedRow(),table.getSelectedRowCount(),type);
      }
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveForUndo(int row,int numCells,int type)
      {
      td.SetDataAsAltered();
      undo.Save(row,numCells,type);
      }
//-------------------------------------------------------------------------------------------------------------------------------------- 
  public Thread SaveUndo() { return null; }
  //-------------------------------------------------------------------------------------------------------------------------------------- 
  public LTable TopMostLTable()
   {
    TableData theMaster=td;
    while(theMaster.masterWS != null) theMaster=theMaster.masterWS;
    return(theMaster.ParentTable());
   }
//-------------------------------------------------------------------------------------------------------------------------------------- 
   public void Undo()
      {
      WaitCursor();
      if(editable)
        {
        undo.Undo();
        UpdateParentDetails(); 
        }
      DefaultCursor();
      }
   //--------------------------------------------------------------------------------------------------------------------------------------- 
   public void ReDo() 
      {
      WaitCursor();
      if(editable)
        {
        undo.ReDo();
        table.repaint();
        }
      DefaultCursor();
      }
   //--------------------------------------------------------------------------------------------------------------------------------------- 
   public boolean SetProjectVariable(String varName, String value,String desc,String type) { return false; } 
   //--------------------------------------------------------------------------------------------------------------------------------------- 
   public void SetRerateFlag(boolean value) { }
   //-------------------------------------------------------------------------------------------------
   public void SetRow(int newRow)
      {
      try
         {
         if(newRow<0 || newRow >= table.getRowCount()) newRow=0;
         table.setRowSelectionInterval(newRow,newRow);
         table.scrollRectToVisible(table.getCellRect(newRow,table.getSelectedColumn(),true));
        }
      catch(Exception e) { LMessage.ExceptionError(e); }
      }
   //-------------------------------------------------------------------------------------------------- 
   public void SetSelectedCell(int srow, int svcol)
      {
      table.setRowSelectionInterval(srow,srow);
      table.setColumnSelectionInterval(svcol,svcol);
      scrollPane.getViewport().scrollRectToVisible(table.getCellRect(srow,svcol,false));
      }
   //-------------------------------------------------------------------------------------------------- 
   public void SetSelectedCells(int frow,int erow,int scol,int ecol)
      {
      table.changeSelection(frow,scol,false,false);
      }
   //-------------------------------------------------------------------------------------------------
   public boolean Initialize() { return Initialize(true); }
   //-------------------------------------------------------------------------------------------------
   public boolean Initialize(boolean forEdit) { return Initialize(forEdit,true); }
}
//---------------------------------------------------------------------------------------------------
