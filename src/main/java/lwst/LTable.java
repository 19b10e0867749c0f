package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.BoxPanel;
import GUI.CCSDialog;
import GUI.LLabel;
import GUI.LScrollPane;
import GUI.LTextArea;
import GUI.MenuPin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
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
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Date;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LTable extends javax.swing.JPanel
{
 public void dispose()
 {
	try{
	   highLightColours=null;
	   highLightedCell=null;
	   tableMouseListeners=null;
	   if(lsp!=null)lsp.setViewport(null);
	   lsp=null;
	   extraPanel=null;
	   statsPanel=null;
	   editorPanel=null;
	   menuPin=null;
	   if(scrollPane!=null)scrollPane.setViewport(null);
	   scrollPane=null;
	   mtcr=null;
	   mtce=null;
	   jta=null;
	   font=null;
	   typingMode=null;
	   jlNumberOfLines=null;
	   jlCurrentLine=null;
	   table=null;
	   jpCommentPanel=null;
	   totalsPanel=null;
	   editor=null;
	   boxPanel=null;
	   headings=null;
	   data=null;
	   showWUSButton=null;
	   td=null;
	   editVariableDialog=null;
	   lookUpSettings=null;
	   luListPanel=null;
	   theKeyListener=null;
	   transferHandler=null;
	   tableList=null;
	   calculator=null;
	   tableModel=null;
	   parentTable=null;
	   project=null;
	   previewWindow=null;
	   lwindow=null;
	   undoList=null;
	   undo=null;
	   }catch(Exception e){
		ExceptionError("Ltable dispose exception",e);
	   }
 }
 

	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
    	try {
    		if(Constants.debugMode)System.out.println("Finalizing LTable");
    	} catch (Exception e) {
        	return;
        } finally {
            super.finalize();  // Ensure this is called in all cases
        }
    }
 
 public void Setup()
 {
  undoList=new Vector();
  undoPointer=-1;
  lwindow=null;
  parent=null;
  project=null;
  tableModel=null;
  calculator=null;
  vrPrefix="\u00B6";
  tableList=new TableList();
  luListPanel=null;
  lookUpSettings=new LookUpSettings();
  isEditing=false;
  showWUSInited=false;
  autoShowWUS=false;
  insertDnDFlag=false;
  success=false;
  updateParent=true;
  editable=true;
  width=400;
  depth=600;
  editingFormulaRow=-1;
  parentCol=-1;
  parentRow=-1;
  entryMode=0;
  savedColumn=0;
  savedRow=0;
  totalsPanel=null;
  jpCommentPanel=null;
  mtce=null;
  canEdit=false;
  editorPanel=new JPanel(new BorderLayout());
  statsPanel=new JPanel(new BorderLayout());
  extraPanel=new JPanel(new BorderLayout());
  lsp=null;
  highLightedCell=new Point[5];
  highLightColours= new Color[]{
			new Color(255, 255, 255), 
			new Color(0, 255, 255), 
			new Color(255, 255, 0),
			new Color(255, 0, 0),
			new Color(255, 51, 255)};		
  
 }

 
 /**
 * no parameter constructor
 *
 */
 public LTable()
 {
 }

 /**
 * constructor for dummy data tables
 * @param td TableData an empty table data
 */
 public LTable(TableData td)
 {
  Setup();
  tableModel=new MyTableModel(td);
  this.td=td;
  id="Dummy TD";
  tableModel.Init(this, this.data, tableModel.allColumnNames);
  this.data=td.tableData;
 }


 /**
  * constructor for data tables
  * @param tm MyTableModel a data table model
  * @param id String the WS identifier
  * @param display boolean whether the table is built for display
  * @param showEditorPanel boolean whether the editor panel is shown above the table
  */
 public LTable(MyTableModel tm, String id, boolean display, boolean showEditorPanel)
 {
  Setup();
  td=tm.td;
  this.id=id;
  this.tableModel=tm;
  tm.Init(this,this.data,tm.allColumnNames);
  this.data=td.tableData;
  try
  {
   int columns=td.cp.ColumnNumber();
   Constants.lTableCounter++;
   if(Constants.debugMode)System.err.println("Initializing "+id+ " at "+(new Date().getTime())+" :: "+Constants.lTableCounter );
   if (!display) return;
   if(columns!=td.btd.colnum)
   {
    LMessage.ExceptionError("Invalid column number in LTable");
    td.btd.colnum=columns;
   }
   if(td.ds==null)
   {
    td.ds=new TableDisplayState();
    td.SetAsAltered();
   }
   width=td.ds.width;
   depth=td.ds.depth;
    this.setSize(width,depth);
    int ct;
    headings=new Vector();
    for(ct=0;ct<td.btd.colnum;ct++)
    {
     headings.add(td.cp.lcolumn[ct].heading);
    }
    this.setLayout(new BorderLayout());
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    transferHandler=new TableTransferHandler(this);
    table.setTransferHandler(transferHandler);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    try
    {
     table.setBackground(td.ds.bgd);
     table.setForeground(td.ds.fgd);
     table.setFont(td.ds.font);
     table.setGridColor(td.ds.gridColour);
    }
    catch(Exception e1){}
    table.setShowHorizontalLines(false);
    table.setSurrendersFocusOnKeystroke(true);
    mtce = new TheCellEditor(this);
    table.setDefaultEditor(Object.class,mtce);
    table.setDefaultEditor(String.class, mtce);
    mtcr = new TheCellRenderer(this);
    table.setDefaultRenderer(Object.class,mtcr);
    table.setDefaultRenderer(String.class,mtcr);
    table.setDefaultRenderer(Boolean.class,mtcr);
    table.getTableHeader().setDefaultRenderer(new TheTableHeaderRenderer(font,this));
    FontMetrics fm=table.getFontMetrics(td.ds.font);
    table.setRowHeight(fm.getAscent()+fm.getDescent()+1);
    
    table.getRowHeight();
    Utilities.RemoveComponentKeyListeners(table);
    Utilities.RemoveComponentKeyListeners(table.getParent());
    table.removeEditor();
    InputMethodListener[] il=table.getInputMethodListeners();
    for(ct=0;ct<il.length;ct++)table.removeInputMethodListener(il[ct]);
    theKeyListener=new LTableKeyListener(this);
    table.addKeyListener(theKeyListener);
    table.addMouseListener(new MouseAdapter()
    {
      @Override
	public void mouseReleased(MouseEvent e)
      {
       if(e.isAltDown())
       {
        e.consume();
       }
       else
       {
        int column=table.columnAtPoint(e.getPoint());
        int wsCol=table.convertColumnIndexToModel(column);
        int wsRow=table.rowAtPoint(e.getPoint());
        if(td.cp.lcolumn[wsCol].column_format_type==Constants.boolean_format)
        {
         boolean b=!((Boolean)tableModel.getValueAt(wsRow, wsCol)).booleanValue();
         tableModel.setValueAt(new Boolean(b),wsRow,wsCol);
         RecalculateRow(wsRow, wsCol, false);
         td.SetAsAltered();
         return;
        }
        else
        {
         if(e.isPopupTrigger())
         {
          DoEditPopup(e);
         }
         else
         {
           if(e.getClickCount()==2&&!canEdit)
           {
            if(e.isAltDown())
            {
             CreateCellFormula(wsRow,wsCol);
            }
            else
            {
             DoubleClicked(table.rowAtPoint(e.getPoint()),wsCol,false);
            }
           }
           else
           {
    			if(e.isAltDown())ShowWUS(table.rowAtPoint(e.getPoint()),wsCol);
    			canEdit=false;
           }
         }
        }
       }
      }
      @Override
      public void mousePressed(MouseEvent e)
      {
       if(e.isAltDown())
       {
        e.consume();
       }
       else
       {
        if(e.isPopupTrigger())
        {
         DoEditPopup(e);
         return;
        }
       }
      }
     });
     table.setCellSelectionEnabled(true);
     table.setColumnSelectionAllowed(true);
     table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
     {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
       ColumnSelectionChanged();
      }
     });
      editor=new LTextArea("", 9);
      editor.setFont(td.ds.font);
      editor.setFocusable(false);
      editor.addKeyListener(new KeyListener()
      {
       @Override
		public void keyPressed(KeyEvent e){}
       @Override
		public void keyTyped(KeyEvent e){}
       @Override
	public void keyReleased(KeyEvent ke)
       {
        switch(ke.getKeyCode())
        {
         case KeyEvent.VK_ESCAPE:
         case KeyEvent.VK_ENTER:
         case KeyEvent.VK_TAB:
          if(mtce!=null)mtce.stopCellEditing();
           break;
         default:
          jta.setText(editor.getText());
           jta.setCaretPosition(editor.getCaretPosition());
           jta.repaint();
        }
       }
      });
      showWUSButton=new JButton(Constants.showWUSRightIcon);
      showWUSButton.setEnabled(false);

      showWUSButton.addActionListener(new ActionListener()
      {
    	  @Override
    	  public void actionPerformed(ActionEvent ae)
    	  {
    		  ToggleShowWUS();
    	  }
      });
      totalsPanel=new JPanel(null)
      {
       @Override
		public void paint(Graphics g)
       {
        super.paint(g);
        ShowColumnTotals();
       }
      };
      totalsPanel.setFont(Constants.buttonFont);
      totalsPanel.setBackground(java.awt.Color.black);
      totalsPanel.setSize(width-20,20);
      totalsPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      totalsPanel.setBackground(java.awt.Color.cyan);
      if(showEditorPanel)
      {
       jlCurrentLine=new LLabel("",35,0,null);
       jlNumberOfLines=new LLabel("",35,0,null);
       typingMode=new LLabel("",40,0,null);
       statsPanel.add(jlCurrentLine,BorderLayout.WEST);
       statsPanel.add(jlNumberOfLines,BorderLayout.CENTER);
       statsPanel.add(typingMode, BorderLayout.EAST);
       editorPanel.add(statsPanel,BorderLayout.WEST);
       extraPanel.add(new LScrollPane(1500,20,editor),BorderLayout.CENTER);
       editorPanel.add(extraPanel,BorderLayout.CENTER);
       editorPanel.add(showWUSButton,BorderLayout.EAST);
       boxPanel=new BoxPanel(true,width-20,300,0,"",editorPanel,new LScrollPane(width,1000,table),totalsPanel);
      }
      else
      {
       boxPanel=new BoxPanel(true,width-20,300,0,"",null,new LScrollPane(width,1000,table),totalsPanel);
      }
      this.add(boxPanel, BorderLayout.CENTER);
      scrollPane=((LScrollPane)boxPanel.two);
      scrollPane.setViewportBorder(BorderFactory.createLineBorder(java.awt.Color.green));
      scrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener()
      {
       @Override
       public void adjustmentValueChanged(AdjustmentEvent evt)
       {
        System.err.println("column scrolled ");
        ShowColumnTotals();
       }
      });
      scrollPane.getViewport().setOpaque(true);
      scrollPane.getViewport().setBackground(td.ds.bgd);
       scrollPane.setDropTarget(new DropTarget()
       {
        @Override
        public void dragEnter(DropTargetDragEvent de)
        {
         if(lwindow!=null)lwindow.toFront();
        }
       });
      Init();
      table.setIntercellSpacing(new Dimension(0,0));
    }
   catch(Exception e1)
   {
     LMessage.ExceptionError(e1);
   }
 }

 public LTable(TableData td, String id)
 {
  Setup();
  this.td=td;
  this.id=id;
  success=Initialize();
 }
 /**
 * constructor for data tables
 * @param fileName String the data file (enables saving)
 * @param parmFile String the parameter file (enables unit conversions)
 * @param id String the WS identifier
 */
 public LTable(String fileName, String parmFile, String id)
 {
  Setup();
  LWindow lw=((LWindow)Constants.windowList.get(id));
  if(lw!=null)
  {
   lw.toFront();
   return;
  }
  this.id=id;
  Init(fileName,parmFile);
 }

 public LTable(Object p, Component pc, String fileName, String parmFile, String id)
 {
  Setup();
  this.id=id;
  project=p;
  if(pc!=null)
  {
   parent=SwingUtilities.getRoot(pc);
  }
  Init(fileName,parmFile);
 }

 /**
 * constructor for empty data tables
 * @param fileName String the data file (enables saving)
 * @param d WSTableDefaults the table defaults
 * @param id String the WS identifier
 */
 public LTable(String fileName, WSTableDefaults d, String id)
 {
  Setup();
  this.id=id;
  td=new TableData(null,null,fileName,d);
  if(!td.success)
  {
   return;
  }
  success=Initialize();
 }

 /**
 * constructor for empty data tables
 * @param pt LTable the parent Table
 * @param row int the creating row
 * @param col int the creating column
 * @param d TableData the data
 * @param id String THE WS identifier
 */
 public LTable(LTable pt, int row, int col, TableData d, String id)
 {
  Setup();
  this.id=id;
  parentTable=pt;
  parentRow=row;
  parentCol=col;
  td=d;
  success=Initialize();
 }

 /**
 * replaces each variable reference enclosed in vrPrefix markers with a readable {type@description} form
 * @param ref String the text holding the references
 * @return String the text with the references shown
 */
 public String ShowVRReference(String ref)
 {
  outer:
  while(true)
  {
   int stvpos=ref.indexOf(vrPrefix);
   if(stvpos<=-1)return ref;
   int endvpos=ref.indexOf(vrPrefix,stvpos+1);
   if(endvpos<0)break;
   if(endvpos>0)
   {
    char type=ref.charAt(stvpos+1);
    String vrref=String.format("%s%s%s",vrPrefix,ref.substring(stvpos+2,endvpos),vrPrefix);
    int row=-1;
    int wsCol=td.FindColumn("VarRef");
    while(row++<td.tableData.size())
    {
     if(vrref.equals(td.GetString(row,wsCol)))
     {
      ref=ref.replace(ref.substring(stvpos,endvpos+1),
        String.format("{%c@%.20s}",Character.valueOf(type),td.GetString(row,td.cp.DescriptionColumn)));
      continue outer;
     }
    }
    ref=ref.replace(ref.substring(stvpos,endvpos+1),
      String.format("{%c@Not Found}",Character.valueOf(type)));
   }
  }
  return ref;
 }

 public void ShowWUS(int row, int viewcol)
 {
 }

 /**
 * the subtotal type of a row, read from its flag column
 * @param row int the row
 * @return int the subtotal type or -1 if the row is not a subtotal row
 */
 public int SubTotalType(int row)
 {
  if(td==null)return -1;
  try
  {
   int column;
   if(td.btd.moduleType==Constants.codelist_fl)
   {
    column=td.cp.FindColumn("CO");
   }
   else
   {
    column=td.cp.UnitColumn;
    if(column<0)column=td.FindColumn("Ref");
   }
   if(column<0)return -1;
   char flag=(char)Convert.GetChar(td.GetString(row,column),0);
   switch(flag)
   {
    case '!':
     if((char)Convert.GetChar(td.GetString(row,column),1)=='#')return 4;
     return 2;
    case '#':
     if(Convert.GetChar(td.GetString(row,column),1)=='=')return 5;
     return 1;
    case '%':
     if(td.GetString(row,td.cp.QtyColumn).length()!=0)return 3;
     return -1;
    case '*':
     return 0;
    default:
     return -1;
   }
  }
  catch(Exception e)
  {
   LMessage.ExceptionError("Getting SubTotalType",e);
   return -1;
  }
 }

 /**
 * saves a time stamped copy of the worksheet in a background thread
 * @param maxBackups int the number of copies kept (0 keeps all)
 * @return boolean always true
 */
 public boolean Backup(int maxBackups)
 {
  if(td.btd.dataAlteredFlag&&(td.masterWS==null||td.btd.moduleType==Constants.schedule_fl)&&fileName!=null)
  {
   TableData tdBackup=td.Clone();
   new Thread()
   {
    @Override
    public void run()
    {
     try
     {
      String fname=FileUtilities_2.GetPathFilename(fileName);
      int fpos=fileName.indexOf(fname);
      String fpath=fileName.substring(0,fpos)+"TimedBackup/"+fname;
      String timedFilename=Utilities.FormattedDate("yy-MM-dd-HH-mm");
      File timedBackupFolder=new File(fpath);
      timedBackupFolder.mkdirs();
      tdBackup.Save(fpath+"/"+timedFilename);
      if(maxBackups>0)
      {
       Vector fileList=FileUtilities_2.GetFileList(fpath,(String)null);
       Utilities.SortVectoredArray(fileList,0,true,0,fileList.size()-1,Constants.text_format);
       // remove the oldest copies
       while(fileList.size()>maxBackups)
       {
        FileUtilities_2.DeleteFile(fpath+"/"+(String)((Vector)fileList.get(0)).get(0));
        fileList.remove(0);
       }
      }
     }
     catch(Exception e)
     {
      LMessage.ExceptionError("Worksheet Backup Failed",e,true);
     }
    }
   }.start();
  }
  return true;
 }

 public boolean Backup()
 {
  if(td.btd.alteredFlag&&td.masterWS==null&&fileName!=null)
  {
   try
   {
    String fname=FileUtilities_2.GetPathFilename(fileName);
    int fpos=fileName.indexOf(fname);
    String fpath=fileName.substring(0,fpos)+"Backup/";
    new File(fpath).mkdirs();
    td.Save(fpath+fname);
   }
   catch(Exception e)
   {
    LMessage.ExceptionError("Worksheet Backup Failed",e,true);
    return false;
   }
  }
  return true;
 }

 public double CalculateColumnTotal(int wsCol)
 {
  td.btd.columnTotals[wsCol]=0.0;
  if(td.cp.lcolumn[wsCol].coltotal!=1)return 0.0;
  for(int row=0;row<td.tableData.size();row++)
  {
   if(!td.IsSubTotalRow(row))
   {
    td.btd.columnTotals[wsCol]+=calculator.GetDoubleValue(row,wsCol);
   }
  }
  return td.btd.columnTotals[wsCol];
 }

 public void CalculateColumnTotals()
 {
  for(int col=0;col<td.btd.colnum;col++)
  {
   CalculateColumnTotal(col);
  }
 }

 public double CalculateSubTotal(int startRecord, int wsCol, int subTotalType, boolean includeMarkups)
 {
  try
  {
   double total=0.0;
   double subTotal=0.0;
   double grandTotal=0.0;
   int flagColumn=td.cp.UnitColumn;
   int row=-1;
   if(flagColumn>=0)
   {
    while(++row<=startRecord)
    {
     String flag=td.GetString(row,flagColumn);
     if(flag.equals("#=")||subTotalType==4&&(flag.startsWith("#")||flag.startsWith("*")||flag.startsWith("!")))
     {
      continue;
     }
     if(subTotalType!=3&&Convert.GetChar(flag,1)=='*'&&subTotalType<=SubTotalType(row))
     {
      subTotal=0.0;
      total=0.0;
      continue;
     }
     double val;
     // percentage rows without a rate take a share of the running grand total
     if(Convert.GetChar(flag,0)=='%'&&td.GetString(row,td.cp.RCColumn).length()==0)
     {
      val=td.GetValue(row,td.cp.QtyColumn)*grandTotal/100.0;
     }
     else
     {
      val=td.GetValue(row,wsCol);
     }
     if(Convert.GetChar(flag,1)!='%')
     {
      subTotal+=val;
      grandTotal+=val;
     }
     total+=val;
    }
   }
   if(subTotalType!=3)return total;
   if(td.IsWUS(startRecord,wsCol))return td.GetValue(startRecord,wsCol);
   double pval=grandTotal*td.GetValue(startRecord,td.cp.QtyColumn)/100.0;
   td.SetCell(Convert.DoubleToString(pval),startRecord,wsCol);
   return pval;
  }
  catch(Exception e)
  {
   return 0.0;
  }
 }

 public double CalculateSubTotal(int startRecord, int wsCol, int subTotalType, boolean includeMarkups, String match)
 {
  return 0.0;
 }

 public boolean CanModify()
 {
  return CanModify(true);
 }

 public boolean CanModify(boolean showMessage)
 {
  if(!td.btd.modifiable&&showMessage)
  {
   LMessage.Inform(lwindow,"Cannot modify this Worksheet<br>Turn 'Modify' ON first");
  }
  return td.btd.modifiable;
 }

 public boolean CanModifyColumn(int wsCol)
 {
  return !td.cp.lcolumn[wsCol].isLocked;
 }

 public int editingRow;
 public int editingColumn;

 public Undo undo;
 public Vector undoList;
 public int undoPointer;
 public boolean editable;
 public boolean insertDnDFlag;
 public boolean success;
 public boolean updateParent;
 public MyTableModel tableModel;
 public int width, depth;//table size
 public String fileName;
 public String parmFile;
 public String id;       //worksheet id
 public TableData td;         //table data
 public LTable parentTable;
 public Object project;
 public Component parent;
 public LWindow lwindow;        //container
 public int parentRow;
 public int parentCol;
 static public String vrPrefix;
 public int editingFormulaRow;
 public JPanel totalsPanel;
 public JPanel jpCommentPanel;
 public boolean canEdit;
 public boolean isEditing;
 public boolean autoShowWUS;

 public int minimumRows;
 public int tableRowHeight;
 public int printRows;

 public int savedRow, savedColumn;

 public int entryMode;
 public Vector data;
 public Vector headings;
 public BoxPanel boxPanel;
 public JTextArea editor;
 public JTable table;
 public JLabel jlCurrentLine;
 public JLabel jlNumberOfLines;
 public JLabel typingMode;
 public Font font;
 public JTextArea jta;
 public TheCellEditor mtce;
 public TheCellRenderer mtcr;
 public LScrollPane scrollPane;
 public MenuPin menuPin;
 public boolean printing;
 
 public TableList tableList;
 
 public LookUpListPanel luListPanel;
 public LookUpSettings lookUpSettings;
   
 public LTableKeyListener theKeyListener;
 public TableTransferHandler transferHandler;
 public CCSDialog editVariableDialog;
   
 public boolean showWUSInited;
 public JButton showWUSButton;
 
   
 public Calculator calculator=null;
   

 static int currentRow;
 static int currentCol;


 public JPanel editorPanel;
 public JPanel statsPanel;
 public JPanel extraPanel;
public LWindow previewWindow;
public LScrollPane lsp;
 public MouseListener[] tableMouseListeners;


public static String title;
public boolean closeOpenBracket=true;
public boolean closeOpenCurlyBracket=true;
public boolean enterOnlyExits=false;
public Point[] highLightedCell;
public Color[] highLightColours;

public boolean sameErrorSheet=false;

}
