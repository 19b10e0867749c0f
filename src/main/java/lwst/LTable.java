/*
 * Shows one worksheet's TableData in a Swing JTable, with an editor strip above it and a painted
 * totals strip below it. Every data constructor first calls Setup to reset the fields. Then either
 * Initialize or the display constructor wires up the renderers, the cell editor, the key, mouse
 * and selection listeners and a BoxPanel, and finishes with Init, which restores saved settings
 * and creates the Undo helper. Edits pass through the table model and td; rows are then
 * recalculated, td.btd.columnTotals is adjusted, and value changes are passed up through
 * parentTable, parentRow and parentCol. Cells holding TableData open as child LTables linked back
 * here, and many methods are empty defaults.
 */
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
import java.util.Collections;
import java.util.Date;
import java.util.Optional;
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
import GUI.GUI_2;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.lang.reflect.Array;
import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import java.awt.Graphics2D;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import javax.swing.ImageIcon;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;
import Miscellaneous.PrintUtilities;
import java.awt.Cursor;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import java.awt.Window;
import java.awt.event.MouseMotionAdapter;
import javax.swing.JViewport;
import java.io.Serializable;
import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

public class LTable extends JPanel
{
 /**
  * Drops the references this panel holds so its child components, data and undo state can be
  * collected. Both scroll panes lose their viewports first so their views detach. Close calls this
  * last, and any exception is reported rather than thrown.
  */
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
 

	/**
	 * Only prints a debug trace; the finally block makes sure the superclass finalizer still runs
	 * if printing throws.
	 */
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
 
 /**
  * Resets the working fields and builds the three empty BorderLayout panels used by the editor
  * strip. Every constructor except the no-argument one calls this first, so undoList,
  * lookUpSettings, tableList and the highlight arrays exist before anything else touches them.
  */
 public void Setup()
 {
  undoList=new Vector();
  undoPointer=-1;
  lwindow=null;
  parent=null;
  project=null;
  tableModel=null;
  calculator=null;
  // vrPrefix is static, so all LTables share one marker and each construction assigns the same
  // value again.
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
  // editingFormulaRow, parentRow and parentCol use -1 to mean none.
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
  // Five highlight slots, so at most five references in one formula are highlighted at once;
  // SetCellReferenceHighLights stops filling at the array length.
  highLightedCell=new Point[5];
  // Five colours, as many as there are highlight slots.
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
  // Builds no display: only the model, td and data are set up, with none of the listeners, editors
  // or panels the other constructors create.
  Setup();
  tableModel=new MyTableModel(td);
  this.td=td;
  id="Dummy TD";
  // The model gets this LTable and td's own row vector, which this.data also refers to on the next
  // line.
  tableModel.Init(this, td.tableData, tableModel.allColumnNames);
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
  tm.Init(this,td.tableData,tm.allColumnNames);
  this.data=td.tableData;
  try
  {
   int columns=td.cp.ColumnNumber();
   // Counts every LTable passing through here, including ones built with display false that return
   // a few lines below.
   Constants.lTableCounter++;
   if(Constants.debugMode)System.err.println("Initializing "+id+ " at "+(new Date().getTime())+" :: "+Constants.lTableCounter );
   // With display false, only the model and data are prepared; this return inside the try skips
   // all component wiring.
   if (!display) return;
   // The column count from the column properties wins: a mismatch is reported and colnum is
   // corrected, because the loops below index lcolumn up to colnum.
   if(columns!=td.btd.colnum)
   {
    LMessage.ExceptionError("Invalid column number in LTable");
    td.btd.colnum=columns;
   }
   // Worksheets without display state get a default one and are marked altered, so that state is
   // saved with them.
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
    // Single-interval selection keeps every selection one contiguous block, which Copy, Cut, Clear
    // and DeleteSelection rely on when they compute ranges as the selected row plus the count
    // minus one.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    transferHandler=new TableTransferHandler(this);
    table.setTransferHandler(transferHandler);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // A failure applying colours or the font is ignored, leaving Swing's defaults in place.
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
    // One editor and one renderer serve Object, String and Boolean cells, so every cell is drawn
    // by TheCellRenderer and edited through TheCellEditor.
    mtce = new TheCellEditor(this);
    table.setDefaultEditor(Object.class,mtce);
    table.setDefaultEditor(String.class, mtce);
    mtcr = new TheCellRenderer(this);
    table.setDefaultRenderer(Object.class,mtcr);
    table.setDefaultRenderer(String.class,mtcr);
    table.setDefaultRenderer(Boolean.class,mtcr);
    table.getTableHeader().setDefaultRenderer(new TheTableHeaderRenderer(font,this));
    FontMetrics fm=table.getFontMetrics(td.ds.font);
    // Row height is one line of the worksheet font plus a pixel; an ascent of 12 and a descent of
    // 3 give 16-pixel rows.
    table.setRowHeight(fm.getAscent()+fm.getDescent()+1);
    
    table.getRowHeight();
    // Existing key listeners on the table and its parent, the active editor and the input method
    // listeners are removed, so the LTableKeyListener added below handles the table's keys.
    Utilities.RemoveComponentKeyListeners(table);
    Utilities.RemoveComponentKeyListeners(table.getParent());
    table.removeEditor();
    InputMethodListener[] il=table.getInputMethodListeners();
    for(ct=0;ct<il.length;ct++)table.removeInputMethodListener(il[ct]);
    theKeyListener=new LTableKeyListener(this);
    table.addKeyListener(theKeyListener);
    // Mouse releases drive boolean toggling, context popups, double-click editing and the
    // Alt-click preview.
    table.addMouseListener(new MouseAdapter()
    {
      @Override
	public void mouseReleased(MouseEvent e)
      {
       // Any release with Alt held is consumed and does nothing else in this listener.
       if(e.isAltDown())
       {
        e.consume();
       }
       else
       {
        int column=table.columnAtPoint(e.getPoint());
        int wsCol=table.convertColumnIndexToModel(column);
        int wsRow=table.rowAtPoint(e.getPoint());
        // Boolean columns toggle on a single release, whatever the click count. The row is then
        // recalculated and the sheet marked altered, and no popup or edit follows.
        if(td.cp.lcolumn[wsCol].column_format_type==Constants.boolean_format)
        {
         boolean b=!((Boolean)tableModel.getValueAt(wsRow, column)).booleanValue();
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
           // A double click starts editing only when no edit is already granted. DoubleClicked
           // sets canEdit to true and stopCellEditing clears it.
           if(e.getClickCount()==2&&!canEdit)
           {
            if(e.isAltDown())
            {
             CreateCellFormula(wsRow,wsCol);
            }
            else
            {
             DoubleClicked(table.rowAtPoint(e.getPoint()),column,false);
            }
           }
           else
           {
    			if(e.isAltDown())ShowWUS(table.rowAtPoint(e.getPoint()),column);
    			// Any other release clears canEdit, which editCellAt and
    			// getTableCellEditorComponent both require to be true.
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
     // Every selection change refreshes the editor strip, the reference highlights, the entry mode
     // and the line counters through ColumnSelectionChanged.
     table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
     {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
       ColumnSelectionChanged();
      }
     });
      // The editor strip mirrors the selected cell. It stays unfocusable until editCellAt or
      // CreateCellFormula makes it focusable.
      editor=new LTextArea("", 9);
      editor.setFont(td.ds.font);
      editor.setFocusable(false);
      editor.addKeyListener(new KeyListener()
      {
       @Override
		public void keyPressed(KeyEvent e){}
       @Override
		public void keyTyped(KeyEvent e){}
       // Enter, Escape and Tab in the strip end the cell edit. Any other key copies the strip's
       // text and caret into jta, the in-cell text area, so both show the same text while typing.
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
      // Toggles automatic preview of nested sheets; the icon shows whether preview is on.
      showWUSButton=new JButton(Constants.showWUSRightIcon);
      showWUSButton.setEnabled(true);

      showWUSButton.addActionListener(new ActionListener()
      {
    	  @Override
    	  public void actionPerformed(ActionEvent ae)
    	  {
    		  ToggleShowWUS();
    	  }
      });
      // The totals strip has no layout manager, and its totals are drawn with Graphics rather than
      // held in child components. Each paint therefore queues ShowColumnTotals so the numbers
      // reappear over the freshly painted background.
      totalsPanel=new JPanel(null)
      {
       @Override
		public void paint(Graphics g)
       {
        super.paint(g);
        SwingUtilities.invokeLater(() -> ShowColumnTotals()); // after Swing's buffer is on screen
       }
      };
      totalsPanel.setFont(Constants.buttonFont);
      totalsPanel.setBackground(Color.black);
      totalsPanel.setSize(width-20,20);
      totalsPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      // The cyan background replaces the black one set three lines earlier.
      totalsPanel.setBackground(Color.cyan);
      // With the editor strip shown, the stats labels (current line, line count, typing mode) sit
      // on the left, the strip in the middle and the preview toggle on the right.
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
       // BoxPanel stacks the editor strip, the scrolling table and the totals strip; its second
       // component is read back as scrollPane below.
       boxPanel=new BoxPanel(true,width-20,300,0,"",editorPanel,new LScrollPane(width,1000,table),totalsPanel);
      }
      else
      {
       boxPanel=new BoxPanel(true,width-20,300,0,"",null,new LScrollPane(width,1000,table),totalsPanel);
      }
      this.add(boxPanel, BorderLayout.CENTER);
      scrollPane=((LScrollPane)boxPanel.two);
      scrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.green));
      // Horizontal scrolling moves the columns but not the totals strip, so the totals are redrawn
      // at the new offsets on every adjustment.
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
       // Dragging anything over the table brings the owning window to the front; only dragEnter is
       // overridden.
       scrollPane.setDropTarget(new DropTarget()
       {
        @Override
        public void dragEnter(DropTargetDragEvent de)
        {
         if(lwindow!=null)lwindow.toFront();
        }
       });
      // Init restores saved visibility, selection and scroll position and creates the Undo helper.
      // It reads scrollPane, so it must run after the BoxPanel is built.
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
  // Wraps an existing TableData with a full display and no parent link; success reports whether
  // Initialize completed.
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
  // If a window is already registered under this id, it is raised and this object is left
  // unloaded, with td still null.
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
  // parent becomes the root container of pc, when pc is given, before the files are loaded.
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
  this.fileName=fileName;
  // TableData is built from the defaults; if that fails, success stays false and no display is
  // created.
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
  // Child-sheet constructor: it records which parent cell (row, col) holds this data, so value
  // changes can be passed back through AdjustColumnTotal and UpdateParent.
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
  // Each pass takes the first pair of markers, looks up the enclosed id in the VarRef column and
  // replaces the whole reference. It then restarts from the front of the string. With marker M,
  // 'xMQabcM' where row 3 holds 'MabcM' becomes 'x{Q@desc}', using up to 20 characters of row 3's
  // description; the type letter Q is not part of the id.
  outer:
  while(true)
  {
   int stvpos=ref.indexOf(vrPrefix);
   // No opening marker left means every reference has been replaced.
   if(stvpos<=-1)return ref;
   int endvpos=ref.indexOf(vrPrefix,stvpos+1);
   // An opening marker without a closing one ends the loop and leaves the rest of the text as it
   // is.
   if(endvpos<0)break;
   if(endvpos>0)
   {
    char type=ref.charAt(stvpos+1);
    String vrref=String.format("%s%s%s",vrPrefix,ref.substring(stvpos+2,endvpos),vrPrefix);
    int row=-1;
    int wsCol=td.FindColumn("VarRef");
    while(++row<td.tableData.size())
    {
     if(vrref.equals(td.GetString(row,wsCol)))
     {
      // String.replace swaps every copy of this reference, and %.20s cuts the description to 20
      // characters.
      ref=ref.replace(ref.substring(stvpos,endvpos+1),
        String.format("{%c@%.20s}",Character.valueOf(type),td.GetString(row,td.cp.DescriptionColumn)));
      continue outer;
     }
    }
    // An id not found still gets replaced, with 'Not Found', so the next pass cannot find the same
    // pair again.
    ref=ref.replace(ref.substring(stvpos,endvpos+1),
      String.format("{%c@Not Found}",Character.valueOf(type)));
   }
  }
  return ref;
 }

 /**
  * Shows the nested sheet in the clicked cell in the lower half of this window's table split pane.
  * This happens only when auto-preview is on, the sheet has a window and the cell holds a WUS. Any
  * earlier preview is first marked unaltered and disposed.
  */
 public void ShowWUS(int row, int viewcol)
 {
  int wsCol=table.convertColumnIndexToModel(viewcol);
  if(!autoShowWUS || lwindow==null || !td.IsWUS(row,wsCol))return;
  if(previewWindow!=null)
  {
   previewWindow.ltable.td.btd.alteredFlag=false;
   previewWindow.dispose();
  }
  // The preview's LTable is a child of this one at (row, wsCol), built on the cell's own TableData
  // object.
  previewWindow=new LWindow(null,"Preview",null,new LTable(this,row,wsCol,(TableData)td.Cell(row,wsCol),null),null);
  lwindow.tableSplitPane.setBottomComponent(previewWindow.ltable);
  lwindow.tableSplitPane.setDividerLocation(0.5);
  showWUSInited=true;
 }

 /**
 * the subtotal type of a row, read from its flag column
 * @param row int the row
 * @return int the subtotal type or -1 if the row is not a subtotal row
 */
 public int SubTotalType(int row)
 {
  // Without data there is no subtotal type; any failure while reading the flag also gives -1.
  if(td==null)return -1;
  try
  {
   int column;
   // Code lists keep the flag in their CO column; other sheets use the unit column, falling back
   // to a column headed Ref.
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
   // The first flag character chooses the type: '*' gives 0, '#' gives 1 or 5 for '#=', '!' gives
   // 2 or 4 for '!#', and '%' gives 3 only when the quantity cell is not empty.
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
  // Only altered top-level sheets, or schedules, that have a file name are backed up.
  if(td.btd.dataAlteredFlag&&(td.masterWS==null||td.btd.moduleType==Constants.schedule_fl)&&fileName!=null)
  {
   // The clone is taken on the calling thread, before the background thread starts saving it.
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
      // If GetPathFilename gives job.ws for /p/job.ws, copies go into /p/TimedBackup/job.ws/.
      String fpath=fileName.substring(0,fpos)+"TimedBackup/"+fname;
      // Each copy is named after the current minute, so two backups within the same minute share
      // one name.
      String timedFilename=Utilities.FormattedDate("yy-MM-dd-HH-mm");
      File timedBackupFolder=new File(fpath);
      timedBackupFolder.mkdirs();
      tdBackup.Save(fpath+"/"+timedFilename);
      if(maxBackups>0)
      {
       Vector fileList=FileUtilities_2.GetFileList(fpath,null);
       // Names in yy-MM-dd-HH-mm form sort by time when sorted as text, which puts the oldest
       // copies first for the deletion loop below.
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

 /**
  * Single synchronous backup: when the sheet is altered and has no master sheet, it overwrites
  * Backup/<name> next to the data file. It returns false only if saving threw.
  */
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

 /**
  * Recomputes one column total from scratch into td.btd.columnTotals and skips subtotal rows, so
  * their values are not counted twice. Columns whose coltotal is not 1 are left at 0.
  */
 public double CalculateColumnTotal(int wsCol)
 {
  td.btd.columnTotals[wsCol]=0.0;
  if(td.cp.lcolumn[wsCol].coltotal!=1)return 0.0;
  // The Calculator is created on first use and then kept for later totals.
  if(calculator==null)calculator=new Calculator(td);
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

 /**
  * Walks rows 0 to startRecord, including startRecord, keeping running sums driven by the flag in
  * the unit column. For subtotal types other than 3 it returns the running total. For type 3 (a
  * percentage row) it computes that row's value from the grand total instead.
  */
 public double CalculateSubTotal(int startRecord, int wsCol, int subTotalType, boolean includeMarkups)
 {
  try
  {
   double total=0.0;
   double subTotal=0.0;
   double grandTotal=0.0;
   int flagColumn=td.cp.UnitColumn;
   int row=-1;
   // Without a unit column the loop is skipped and every sum stays 0.
   if(flagColumn>=0)
   {
    while(++row<=startRecord)
    {
     String flag=td.GetString(row,flagColumn);
     // '#=' rows never count; for type 4, every row whose flag starts with '#', '*' or '!' is
     // skipped as well.
     if(flag.equals("#=")||subTotalType==4&&(flag.startsWith("#")||flag.startsWith("*")||flag.startsWith("!")))
     {
      continue;
     }
     // A row whose second flag character is '*' restarts the running sums when its own subtotal
     // level is at least the requested one; type 3 never restarts.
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
     // A second flag character of '%' keeps the row in total but out of subTotal and grandTotal,
     // so it does not feed later percentages.
     if(Convert.GetChar(flag,1)!='%')
     {
      subTotal+=val;
      grandTotal+=val;
     }
     total+=val;
    }
   }
   // Any type other than 3 returns the running total, which includes startRecord's own value.
   if(subTotalType!=3)return total;
   // A percentage row holding a nested sheet keeps that sheet's value.
   if(td.IsWUS(startRecord,wsCol))return td.GetValue(startRecord,wsCol);
   // Otherwise the row takes its quantity as a percentage of the grand total: a grand total of
   // 2000 and a quantity of 5 give 100, which is written into the cell and returned.
   double pval=grandTotal*td.GetValue(startRecord,td.cp.QtyColumn)/100.0;
   td.SetCell(Convert.DoubleToString(pval),startRecord,wsCol);
   return pval;
  }
  catch(Exception e)
  {
   return 0.0;
  }
 }

 /**
  * Overload taking a match string; it always returns 0.
  */
 public double CalculateSubTotal(int startRecord, int wsCol, int subTotalType, boolean includeMarkups, String match)
 {
  return 0.0;
 }

 public boolean CanModify()
 {
  return CanModify(true);
 }

 /**
  * Reports td.btd.modifiable, and when it is false and showMessage is set, tells the user how to
  * turn modifying on.
  */
 public boolean CanModify(boolean showMessage)
 {
  if(!td.btd.modifiable&&showMessage)
  {
   LMessage.Inform(lwindow,"Cannot modify this Worksheet<br>Turn 'Modify' ON first");
  }
  return td.btd.modifiable;
 }

 /**
  * A column can be modified unless its properties mark it locked.
  */
 public boolean CanModifyColumn(int wsCol)
 {
  return !td.cp.lcolumn[wsCol].isLocked;
 }

 /**
  * Cell position of the current edit.
  */
 public int editingRow;
 public int editingColumn;

 /**
  * Created by Init; SaveForUndo, Undo and ReDo all call through it, so they need Init to have run.
  */
 public Undo undo;
 /**
  * File names of undo snapshots; Close deletes each file and empties the list.
  */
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
 /**
  * Marker that brackets variable references; ShowVRReference and CreateCellFormula build
  * references with it.
  */
 static public String vrPrefix;
 public int editingFormulaRow;
 public JPanel totalsPanel;
 public JPanel jpCommentPanel;
 /**
  * True only from a double click until the edit stops; editCellAt and getTableCellEditorComponent
  * refuse to edit without it.
  */
 public boolean canEdit;
 /**
  * Set when editCellAt starts an edit and cleared by stopCellEditing.
  */
 public boolean isEditing;
 /**
  * When true, selecting a nested-sheet cell shows its preview; ToggleShowWUS flips it.
  */
 public boolean autoShowWUS;

 /**
  * Set by Print: how many rows fit below the header, the row height used, and the number of rows
  * asked for.
  */
 public int minimumRows;
 public int tableRowHeight;
 public int printRows;

 /**
  * Cell recorded by SavePosition and reselected by RestorePosition, as around Cut.
  */
 public int savedRow, savedColumn;

 /**
  * Index into Constants.entryModeText. It is set from the selected column's edit_type and switched
  * between insert and overtype by the Insert key in the cell editor.
  */
 public int entryMode;
 /**
  * Same vector as td.tableData, set again whenever td's rows are rebound.
  */
 public Vector data;
 public Vector headings;
 public BoxPanel boxPanel;
 public JTextArea editor;
 public JTable table;
 public JLabel jlCurrentLine;
 public JLabel jlNumberOfLines;
 public JLabel typingMode;
 public Font font;
 /**
  * The in-cell text area created by TheCellEditor; the editor strip copies its text into it while
  * typing.
  */
 public JTextArea jta;
 public TheCellEditor mtce;
 public TheCellRenderer mtcr;
 public LScrollPane scrollPane;
 public MenuPin menuPin;
 /**
  * True only while Print runs.
  */
 public boolean printing;
 
 /**
  * Child sheets opened from this one; CloseAllWSTables and FindTableOwner walk it.
  */
 public TableList tableList;
 
 public LookUpListPanel luListPanel;
 public LookUpSettings lookUpSettings;
   
 /**
  * The table's only key listener after construction.
  */
 public LTableKeyListener theKeyListener;
 public TableTransferHandler transferHandler;
 public CCSDialog editVariableDialog;
   
 /**
  * True once ShowWUS has put a preview in place, and false again after ToggleShowWUS removes it.
  */
 public boolean showWUSInited;
 public JButton showWUSButton;
 
   
 /**
  * Built lazily by CalculateColumnTotal.
  */
 public Calculator calculator=null;
   

 /**
  * Drop position in the dialog built by Edit. These fields are static, so all instances share
  * them, and they are -1 until a drag passes over that table.
  */
 static int currentRow;
 static int currentCol;


 public JPanel editorPanel;
 public JPanel statsPanel;
 public JPanel extraPanel;
public LWindow previewWindow;
public LScrollPane lsp;
 /**
  * When set, stopCellEditing adds these listeners back to the table.
  */
 public MouseListener[] tableMouseListeners;


public static String title;
/**
 * Editor options: automatically close '(' and '{', and with enterOnlyExits the arrow keys do not
 * end an edit at the end of the text.
 */
public boolean closeOpenBracket=true;
public boolean closeOpenCurlyBracket=true;
public boolean enterOnlyExits=false;
/**
 * Cells currently highlighted as references of the selected formula, as (view column, row) points;
 * empty slots are null.
 */
public Point[] highLightedCell;
public Color[] highLightColours;

public boolean sameErrorSheet=false;




  
  	/**
  	 * Captures this sheet's window as an image. With Alt held, the image goes to the system
  	 * clipboard; otherwise a background thread writes it as a PNG under Capture/<window title>/.
  	 * Nothing happens without a window, and a failed capture is ignored.
  	 */
  	public void CaptureFrame (final KeyEvent ke)
	{
		if (lwindow != null)
			try
			{
				final BufferedImage image = new Robot (lwindow.GetGraphicsDevice()). createScreenCapture(lwindow.getBounds());
				
				if (ke != null && ke.isAltDown())
					{
					
					// Minimal Transferable that offers only the image flavour, so clipboard
					// readers can fetch the picture.
					class			TImage	implements Transferable
					{
					BufferedImage	image;
					
					
					
					public TImage (final BufferedImage im)
						{
						image = im;
						}

					@Override
					public DataFlavor[] getTransferDataFlavors()
						{
						DataFlavor	[] fl = { DataFlavor.imageFlavor };
						return fl;
						}

					@Override	
					public boolean isDataFlavorSupported (final DataFlavor flavor) 
						{
						return flavor == DataFlavor.imageFlavor; 
						}

					@Override	
					public Object getTransferData (final DataFlavor flavor) 
					    {
					    if (flavor.equals(DataFlavor.imageFlavor))
					       return image;
					    return null;
					    }
					} // Non-static class TImage
					
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents (new TImage (image), null);
					} // Copy image to clipboard
					
				else
					{
					// Writing the file happens off the calling thread; a failure shows a 'Capture
					// Failed' dialog.
					new Thread ()
						{
						@Override
						public void run ()
							{
							try	{
								final String	folder = "Capture/" + lwindow.getTitle() + "/";
								FileUtilities_2.CreateFolder (folder);
								// The file name is the current time string from
								// Utilities.CurrentTime without its first four characters.
								ImageIO.write (image, "png", new File (folder + Utilities.CurrentTime().substring(4) + ".png"));
								}
								
							catch (final Exception e)
								{
								JOptionPane.showMessageDialog (null, "Capture Failed");
								}
							
							}
						}.start();	
					}
				} // Attempt Capture action
				
			catch (final Exception e)
				{
				}
  
	} // CaptureFrame

	
	
  /**
   * Empty here, so these resource and column checks do nothing.
   */
  public void CheckForNewResources () {}
  public void CheckForNewResources (boolean doCheck) {}
  public void CheckForDuplicateColumns () {}
  public void CheckForNewResources (TableData td, boolean doExtendedCheck) {}

  /**
   * Modal dialog for the sheet's font and colours. Each control writes straight into td.ds and
   * updates the sample labels. Accept marks the sheet altered and applies the values to the table
   * through SetWindowAttributes, while Cancel restores the values captured at the top.
   */
  public void ChooseWSAttributes ()
    {
    // Snapshot of the display state, put back by Cancel.
    final Font	currentFont = td.ds.font;
	final Color currentFG = td.ds.fgd;
	final Color currentBG = td.ds.bgd;
	final Color currentValueColour = td.ds.valueText;
	final Color currentGrid = td.ds.gridColour;
	final boolean currentDoNotColour = td.ds.doNotColourValueColumn, currentDoNotShowSightLine = td.ds.doNotShowSightLine;
	  
    SendHit ("WS Attributes");
    
    // This sample shows the font, foreground, background and line colour together.
    final JLabel	l = new JLabel ("Sample Text");
    l.setFont (td.ds.font);
    l.setHorizontalAlignment (SwingConstants.CENTER);
    l.setBackground (td.ds.bgd);
    l.setForeground (td.ds.fgd);
    l.setSize (140, 70);
    l.setLocation (30, 30);
    l.setVisible (true);
    l.setBorder (BorderFactory.createLineBorder (td.ds.gridColour, 2));
      
    // This sample shows the text colour used for the selected line.
    final JLabel	vl = new JLabel ("Selected LINE Text");
    vl.setFont (td.ds.font);
    vl.setHorizontalAlignment (SwingConstants.CENTER);
    vl.setBackground (td.ds.bgd);
    vl.setForeground (currentValueColour);
    vl.setSize (140, 70);
    vl.setLocation (30, 80);
    vl.setVisible (true);
    vl.setBorder (null);
     

    final JPanel	p = new JPanel ();
    p.setLayout (null);               
    p.setLocation (150, 20);
    p.setBackground (td.ds.bgd);
    p.setSize (200, 130);
    p.setBorder (BorderFactory.createEtchedBorder ());
    p.add (l);
    p.add (vl);
    p.setVisible(true);
    
    
    // Modal, so setVisible at the end blocks until the dialog closes.
    final JDialog d = new JDialog (lwindow, "Choose Worksheet Colours", true);
    d.setSize (500, 380);
    d.setResizable (false);
    d.setLocationRelativeTo (lwindow);
      
    // Escape disposes without restoring the snapshot, so any values already chosen stay in td.ds,
    // though they are only applied to the table by Accept.
    Utilities.SetAcceleratorKey (d.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape", 
        new ActionListener ()
          {
          @Override
		  public void actionPerformed (final ActionEvent ae)
            {
            d.dispose();
            }
          }
        );

      
    final JPanel	mp = new JPanel ();
    mp.setLayout (null);
    mp.setSize (400, 200);

      
    JButton b;
    b = GUI_2.AddButton (mp, 15, 20, 120, 30, "Foreground", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            // A cancelled colour chooser returns null, and Optional then keeps the current colour.
            td.ds.fgd = Optional.ofNullable (JColorChooser.showDialog (lwindow, "Choose Foreground Colour", td.ds.fgd)).orElse (td.ds.fgd);
            l.setForeground (td.ds.fgd);
            }
          }
        );

	b = GUI_2.AddButton (mp, 15, 50, 120, 30, "Background", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.bgd = Optional.ofNullable (JColorChooser.showDialog (lwindow, "Choose Background Colour", td.ds.bgd)).orElse (td.ds.bgd);
            l.setBackground (td.ds.bgd);
			p.setBackground (td.ds.bgd);
            }
          }
        );

      
	b = GUI_2.AddButton (mp, 15, 80, 120, 30, "Line Colour", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.gridColour = Optional.ofNullable (JColorChooser.showDialog (lwindow, "Choose Line Colour", td.ds.gridColour)).orElse (td.ds.gridColour);
            l.setBorder (BorderFactory.createLineBorder (td.ds.gridColour, 2));
            }
          }
        );

      
	b = GUI_2.AddButton (mp, 15, 110, 120, 30, "'Selected' Colour", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.valueText = Optional.ofNullable (JColorChooser.showDialog (lwindow, "Choose 'Selected' Text Colour", td.ds.valueText)).orElse (td.ds.valueText);
            vl.setForeground (td.ds.valueText);
            }
          }
        );
      
		  
	GUI_2.AddCheckBox (mp, 15, 155, 170, 20, "Do not Colour the Value Column", 9, td.ds.doNotColourValueColumn).addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.doNotColourValueColumn = ((JCheckBox) ae.getSource()).isSelected();
            }
          }
        );
		 
		  
	GUI_2.AddCheckBox (mp, 200, 155, 170, 20, "Do not show Sight Line", 9, td.ds.doNotShowSightLine).addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.doNotShowSightLine = ((JCheckBox) ae.getSource()).isSelected();
            } //actionPerformed
          } //new ActionListener
        );

      
	Font[] allFonts = null;

	allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

	final String fontList[] = new String[allFonts.length];
	int currentFontIndex = 0;
	
	// Finds the current font by name; if no installed font matches, the first entry stays
	// selected.
	for (int ct=0; ct < allFonts.length; ct++)
      {
      Array.set (fontList, ct, allFonts[ct].getFontName());
      if (fontList[ct].equals (td.ds.font.getFontName()))
        currentFontIndex = ct;
      } //for all fonts
	

	final JList  fl = new JList (fontList);
	fl.setSelectedIndex (currentFontIndex);
	fl.addMouseListener (
		new MouseAdapter ()
		{
		@Override
		public void mouseClicked (MouseEvent m)
			{
	        if (m.getClickCount () == 1)
			  {
			  final int index = fl.locationToIndex (m.getPoint());
	        
              // Only the family changes; style and size are kept.
              td.ds.font = new Font (fontList[index], td.ds.font.getStyle(), td.ds.font.getSize());
              l.setFont (td.ds.font);
              l.repaint();
			  } //setSelectedIndex.
			} //mouseClicked
		} //new MouseAdapter
	  ); // addMouseListener


	final JScrollPane sp = new JScrollPane (fl);
    sp.setBorder (BorderFactory.createLoweredBevelBorder());
    sp.setSize (200, 150);
    sp.setLocation (15, 175);
    sp.setVisible (true);
    fl.ensureIndexIsVisible (currentFontIndex);
    mp.add (sp);


	/////// Plain, Bold, Italic, Italic + Bold
	final String  styleList[] = { "PLAIN", "BOLD", "ITALIC", "ITALIC+BOLD" };
    // Font style constants are used directly as list indices: PLAIN 0, BOLD 1, ITALIC 2 and
    // BOLD|ITALIC 3, in the order of styleList.
    int currentStyleIndex = td.ds.font.getStyle();
	
	final JList  sl = new JList (styleList);
	sl.setSelectedIndex (currentStyleIndex);
	sl.addMouseListener (
		new MouseAdapter ()
		{
		@Override
		public void mouseClicked (MouseEvent m)
			{
	        if (m.getClickCount () == 1)
			  {
			  final int index = sl.locationToIndex (m.getPoint());
	        
              // The clicked index becomes the style, so row 3, 'ITALIC+BOLD', gives style 3.
              td.ds.font = new Font (td.ds.font.getName(), index, td.ds.font.getSize());
              l.setFont (td.ds.font);
              l.repaint();
			  } //setSelectedIndex.
			} //mouseClicked
		} //new MouseAdapter
	  ); // addMouseListener


	final JScrollPane sp1 = new JScrollPane (sl);
    sp1.setBorder (BorderFactory.createLoweredBevelBorder());
    sp1.setSize (100, 150);
    sp1.setLocation (230, 175);
    sp1.setVisible (true);
    sl.ensureIndexIsVisible (currentStyleIndex);
    mp.add (sp1);

	      
	final String   sizeList[] = { "4", "6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "32", "48", "60", "72" };
    int currentSizeIndex = 0;
    
    final String currentFontSize = Integer.toString (td.ds.font.getSize());
    
    final JList  sizeJList = new JList (sizeList);
    
    // A size missing from the list, such as 13, leaves index 0 ('4') selected, though the font
    // itself keeps size 13 until a size is clicked.
    for (int ct=0; ct < sizeList.length; ct++)
      {
      if (sizeList[ct].equals (currentFontSize))
        currentSizeIndex = ct;
      } //for all sizes

    
    sizeJList.setSelectedIndex (currentSizeIndex);
    
    sizeJList.addMouseListener (
          new MouseAdapter ()
            {
            @Override
			public void mouseClicked (MouseEvent m)
              {
              if (m.getClickCount () == 1)
                {
                int index = sizeJList.locationToIndex (m.getPoint());
                
                // Each list click rebuilds the font from the current family and style with the
                // clicked size.
                td.ds.font = new Font (td.ds.font.getName(), td.ds.font.getStyle(), Integer.parseInt(sizeList[index]) );
                l.setFont (td.ds.font);
                l.repaint();
                } //setSelectedIndex.
              } //mouseClicked
            } //new MouseAdapter
          ); // addMouseListener


      JScrollPane sp2 = new JScrollPane (sizeJList);
      sp2.setBorder (BorderFactory.createLoweredBevelBorder());
      sp2.setSize (100, 150);
      sp2.setLocation (350, 175);
      sp2.setVisible (true);
      sizeJList.ensureIndexIsVisible (currentSizeIndex);
      mp.add (sp2);

      
    
      
    mp.add (p);
    
    
    
    // Accept keeps the values already written to td.ds and marks the sheet altered so they are
    // saved.
    b = GUI_2.AddButton (mp, 360, 80, 120, 40, "Accept", 14);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.SetAsAltered();
            SetWindowAttributes ();
            d.dispose();
            }
          }
        );

	// Cancel disposes first, then puts back all seven snapshot values and repaints the table.
	b = GUI_2.AddButton (mp, 360, 20, 120, 40, "Cancel", 14);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            d.dispose();
			
		    td.ds.font			= currentFont;
		    td.ds.fgd			= currentFG;
		    td.ds.bgd			= currentBG;
		    td.ds.valueText     = currentValueColour;
		    td.ds.gridColour    = currentGrid;
		    td.ds.doNotColourValueColumn = currentDoNotColour;
		    td.ds.doNotShowSightLine = currentDoNotShowSightLine;

            table.repaint ();
            }
          }
        );

    
	// The window's close box does nothing; only Accept, Cancel or Escape close the dialog.
	d.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
    d.getContentPane().add (mp);
      
    d.setVisible (true);

    } // ChooseWSAttributes


/*===================================================================================
	
	SetTemplatesFolder

===================================================================================*/
  public void SetTemplatesFolder (final String tf)
	{
	td.templatesFolder = tf;
	} // SetTemplatesFolder
	

  /*===================================================================================
    
    SetWindowAttributes
    
  ===================================================================================*/
    public void SetWindowAttributes ()
      {
      scrollPane.getViewport().setOpaque (true);
      scrollPane.getViewport().setBackground (td.ds.bgd);
      table.setBackground (td.ds.bgd);
      table.setForeground (td.ds.fgd);
      table.setGridColor (td.ds.gridColour);
      
      table.setFont (td.ds.font);
      final FontMetrics	fm = table.getFontMetrics (td.ds.font);
    
	  table.setRowHeight (fm.getAscent() + fm.getDescent() + 1);
	  
      table.repaint();
      } // SetWindowAttributes


/*===================================================================================

  Clear

===================================================================================*/
public void Clear()
  {
  // First record how much to adjust parent total by then erase the column
  
  if (editable)
    { 
	double valueColumnAdjustment;
    
    // If the value column totals 500 before the clear and 320 after, the adjustment ends as -180,
    // which is passed to the parent row.
    valueColumnAdjustment = -1 * td.btd.columnTotals[td.cp.ValueColumn()];
    
    // The range comes from the single contiguous selection: rows from the selected row to the
    // selected row plus the count minus one, and the same for columns.
    ClearBlock    (table.getSelectedRow(),
                    table.getSelectedRow() + table.getSelectedRowCount() - 1,
                    table.getSelectedColumn(),
                    table.getSelectedColumn() + table.getSelectedColumnCount() - 1);
    
    valueColumnAdjustment += td.btd.columnTotals[td.cp.ValueColumn()];

    RecalculateParentRow (valueColumnAdjustment, true);
    
    ShowColumnTotals();
    }  // if editable
    
  } // Clear



/*===================================================================================
  
  CloseMeasurement
    
===================================================================================*/
  public void CloseMeasurement() {} // CloseMeasurement

/*===================================================================================

  CollapseLeftPanel

===================================================================================*/
  public void CollapseLeftPanel ()
    {
    // The current divider position is remembered before collapsing, so ExpandLeftPanel can restore
    // it.
    if (lwindow != null)
      {
      lwindow.splitPane.setLastDividerLocation (lwindow.splitPane.getDividerLocation());
      lwindow.splitPane.setDividerLocation (0);
      }
    }	// CollapseLeftPanel

      
  /**
   * Refreshes everything that follows the selected cell: reference highlights, entry mode, editor
   * strip text, the optional preview, the line counters and the header. It runs on every selection
   * change.
   */
  public void ColumnSelectionChanged ()
    {
    int	row;
    int col;
    int	wsCol;
 
	try {
		if (table == null) return;
		row = table.getSelectedRow ();
		col = table.getSelectedColumn ();	
	     
	   wsCol = table.convertColumnIndexToModel (col);

	    // With no row or column selected (-1), the display is left as it was.
	    if (row >= 0 && col >= 0)
		  {
		  try
			{
			UpdateReferenceHighlighting (row, col);
			
			// entryMode follows the column's edit type only once the cell editor exists.
			if (mtce != null)
				entryMode = td.cp.lcolumn[table.convertColumnIndexToModel (col)].edit_type;

			if (td.IsSchedule (row, wsCol))
				{
				// Schedule cells show the schedule's name instead of their content.
				editor.setText ("WSSchedule = '" + ScheduleName (row, wsCol) + "'");
				}
			else
				editor.setText (ShowVRReference (GetString (row, wsCol)));
			
			// A cell holding only '+' also calls ShowWUS, which itself still requires a nested
			// sheet before showing anything.
			if (td.GetString (row, table.convertColumnIndexToModel(col)).equals("+") || td.IsWUS (row, table.convertColumnIndexToModel(col)))
				ShowWUS (row, col);			
			
			ShowLineNumbers();
			
			table.getTableHeader().repaint();	
			}
	
				catch (final Exception le)
					{
					LMessage.ExceptionError ("columnSelectionChanged", le);
					}
				
		  }
	}
	catch (final Exception le)
		{
			LMessage.ExceptionError ("columnSelectionChanged", le);
		}
	} // ColumnSelectionChanged



/**
 * Finds the cell that a reference points to. The type letter after the marker chooses the column,
 * then the VarRef column is searched for the 10 characters after that letter: first upwards from
 * the row above startrow, then downwards from startrow. It returns (view column, row), or null for
 * an unknown type, no match or any failure.
 */
public Point LocateVR (final String ref, final int startrow)
  {
  try {
  int	prefixPos, row;
  int	wsCol;
  
  prefixPos = ref.indexOf(Constants.vrPrefix);
  row = startrow - 1;
  
  // A = CALC, C = cost, Q = quantity, R = rate, S = flag (CO on code lists, the unit column
  // elsewhere), matching the letters CreateCellFormula inserts.
  switch (ref.charAt(prefixPos + 1))
    {
    case 'A' : wsCol = td.FindColumn ("CALC");
  			   break;
    
    case 'C' : wsCol = td.cp.CostColumn;
  			   break;
    
    case 'Q' : wsCol = td.cp.QtyColumn;
  			   break;
    
    case 'R' : wsCol = td.cp.RateColumn;
  			   break;
    
    case 'S' : if (td.btd.moduleType == Constants.codelist_fl)
  	           wsCol = td.FindColumn ("CO");
    		   else
    		   wsCol = td.cp.UnitColumn;
    
    		   break;
    
    default  : return null;
    } //Switch Var Prefix
  
  // Search upwards first
  while (row >= 0)		
    {
    // The test is > 0 rather than >= 0 because stored VarRef values begin with the marker, so the
    // id starts at index 1 at the earliest. A reference too short to hold 10 id characters throws
    // and gives null.
    if (td.GetString (row, td.cp.varRefColumn).indexOf (ref.substring (prefixPos + 2, prefixPos + 12)) > 0)
      return (new Point (tableModel.ViewColumn (wsCol), row));
    else   
	  row--;
    } // while looking upwards
  
  // Then down
  row = startrow;
  
  // The downward search starts at startrow itself.
  while (row < Size())		
    {
    if (td.GetString (row, td.cp.varRefColumn).indexOf (ref.substring (prefixPos + 2, prefixPos + 12)) > 0)
      return (new Point (tableModel.ViewColumn (wsCol), row));
    else   
      row++;
    } // while looking downwards

  return null;
  } // try
  
catch (final Exception e) 
    {
    return null;
    } // catch
  
  } // LocateVR

	  

/*===================================================================================
  
  LockTable
    
===================================================================================*/
public void LockTable (final boolean mode)
  {
  editable = mode;
  } // LockTable

 

/*===================================================================================
  
  ContainsCellReference
    
===================================================================================*/
public boolean ContainsCellReference (final int row, final int vcol)
	{
	try
		{
		// True when the stored cell, not its evaluated value, contains the marker; a non-String
		// cell or a bad index gives false.
		return	((String) ((Vector) td.tableData.get (row)).get (tableModel.WSColumn (vcol))). contains (Constants.vrPrefix);
		}
		
	catch (final Exception e)
		{
		return	false;
		}
	
	} // ContainsCellReference

	
	
  public void RowSelectionChanged ()
    {
    UpdateReferenceHighlighting (table.getSelectedRow(), table.getSelectedColumn());
    
    }	  // RowSelectionChanged



/**
 * Clears every occupied highlight slot and repaints those cells.
 */
public void RemoveCellReferenceHighLights()
	{
	int		ct;
	
	for (ct = 0; ct < highLightedCell.length; ct ++)
		if (highLightedCell[ct] != null)
			RemoveCellReferenceHighLight (highLightedCell[ct]);
	
	} // RemoveCellReferenceHighLights
	
	
	
	
/**
 * pt must currently be highlighted, because FindHighlightedCell returns -1 otherwise.
 */
public void RemoveCellReferenceHighLight (final Point pt)
	{
	highLightedCell [FindHighlightedCell (pt)] = null;

	RepaintCell (pt.y, pt.x);	
	} // RemoveCellReferenceHighLight
	
	
	
/**
 * Returns the slot whose point Convert.ComparePoints reports equal to pt, or -1.
 */
public int FindHighlightedCell (final Point pt)
	{
	int		ct;
	
	for (ct = 0; ct < highLightedCell.length; ct ++)
		if (highLightedCell[ct] != null && Convert.ComparePoints (highLightedCell [ct], pt) == 0)
			return ct;
	
	return -1;
	} // FindHighlightedCell
	
	

/**
 * Highlights up to five cells referenced by the formula in this cell, repainting each one that is
 * found.
 */
public void SetCellReferenceHighLights (final int row, final int vcol)
	{
	if (ContainsCellReference (row, vcol))
		try
			{
			int		cellCt, ct;
			final String	[] parts = td.GetString (row, tableModel.WSColumn (vcol)).split (Constants.vrPrefix); // the formula, not its shown value
			
			
			cellCt	= 0;
			
			// Splitting on the marker M puts the reference ids at odd indices: 'aMQxMbMRyM' gives
			// 'a', 'Qx', 'b', 'Ry', so ct steps 1, 3 and so on, and each id is wrapped in markers
			// again before being located.
			for (ct	= 1; ct < parts.length && cellCt < highLightedCell.length; ct += 2)
				{
				highLightedCell [cellCt] = LocateVR (String.format ("%s%s%s", Constants.vrPrefix, parts [ct], Constants.vrPrefix), row);
				
				// A reference that cannot be found leaves a null slot, which is not repainted.
				if (highLightedCell [cellCt] != null) RepaintCell (highLightedCell [cellCt].y, highLightedCell [cellCt].x);	
				cellCt ++;
				}
			}
			
		catch (final Exception e) { }
	
	} // SetCellReferenceHighLights

	
	
/**
 * Old highlights are removed before new ones are set, so cells that are no longer referenced
 * repaint without highlighting.
 */
public void UpdateReferenceHighlighting (final int row, final int col)
	{
	RemoveCellReferenceHighLights();

	SetCellReferenceHighLights (row, col);
	} // UpdateReferenceHighlighting
	
	

public void ControlEnterPressed() {}
public void ControlEnterPressed(String uname) {}
/**
 * Failures, such as a cell that is not a String, are ignored and leave the cell unchanged.
 */
public void ConvertToLowercase (final int row, final int wsCol)	
	{
	try	{
		tableModel. setValueAt (ChangeCase((String) td.Cell(row, wsCol), false), row, wsCol);
		}
		
	catch (Exception e) {}
		
	} // ConvertToLowercase

	

/*===================================================================================
  
  ConvertToUppercase
    
===================================================================================*/
public void ConvertToUppercase (final int row, final int wsCol)	
	{
	try	{
		tableModel. setValueAt (ChangeCase((String) td.Cell(row, wsCol), true), row, wsCol);
		}
		
	catch (final Exception e) {}
		
	} // ConvertToUppercase

// the text with its case changed outside the markup tags, which stay in lower case
String ChangeCase(String s, boolean upper)
	{
	// The split happens before each '<' and after each '>', so 'ab<b>cd</b>' becomes 'ab', '<b>',
	// 'cd', '</b>'; only the parts that are not tags change case.
	String[] parts = s.split("(?=<)|(?<=>)");
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < parts.length; i++)
		sb.append(parts[i].matches("<[^<>]*>") ? parts[i] : upper ? parts[i].toUpperCase() : parts[i].toLowerCase());
	return sb.toString();
	} // ChangeCase

	

/*===================================================================================
  
  ConvertReferencedVariableDisplay
    
===================================================================================*/
public String ConvertReferencedVariableDisplay (final String disp, final int row, final boolean isSelected)
  {
  return disp;
  } // ConvertReferencedVariableDisplay

	
	
/*===================================================================================
  
  Copy
    
===================================================================================*/
public void Copy ()
	{
	int		row, col;
	final StringBuilder	sb = new StringBuilder ();
	
	WaitCursor();
	
	// Copying every visible column puts the shared copy buffer into line mode, which makes Paste
	// insert whole lines from column 0 instead of overwriting cells.
	if (table.getSelectedColumnCount() == tableModel.getColumnCount())
		((DataCopy)Constants.copy).lineMode = true;
	else
		((DataCopy)Constants.copy).lineMode = false;
	
		
	((DataCopy)Constants.copy).data = new Vector ();
					
	// Each selected cell goes into the shared buffer as a copy of the cell object, nested sheets
	// included, and into tab-separated text for the system clipboard, one line per row.
	for (row	= table.getSelectedRow(); row < table.getSelectedRow() + table.getSelectedRowCount(); row ++)
		{
		final Vector<Object>	line = new Vector<> ();
		
		for (col = table.getSelectedColumn(); col < table.getSelectedColumn() + table.getSelectedColumnCount(); col ++)
			{
			line.add (td.CopyOfCell (row, table.convertColumnIndexToModel(col)));
			
			sb.append (td.GetString (row, table.convertColumnIndexToModel(col)));
			sb.append ('\t');
	        } //column
		((DataCopy)Constants.copy).data.add (line);
		sb.append (Constants.EOL);
		} // For all Rows

	// Font effect tags are stripped before the text reaches the system clipboard.
	SetClipboard (Utilities.RemoveFontEffects (sb.toString()));
	
	DefaultCursor();
	} // Copy

	
	
public Object CopyOfCell (final int row, final int wsCol) { return null; } // CopyOfCell

	
/**
 * Stores the selection in VectorizeRangedData form for PasteSpecial. The leading Boolean true is
 * what ImportVectorizedData reads, and removes, as its headings flag.
 */
public void CopySpecial ()
    {
    if (editable)
        {
        WaitCursor();
        ((DataCopy) Constants.copy).lineMode = false;
        
        ((DataCopy) Constants.copy).specialData = Utilities.VectorizeRangedData (table);
        
        // Insert a marker at entry 0 for fast source identification
        ((DataCopy) Constants.copy).specialData.insertElementAt (new Boolean (true), 0);
        
        DefaultCursor();
        } // if editable
    
    } // CopySpecial
   

/*===================================================================================

  CopyThisToWUS
  
===================================================================================*/
public void CopyThisToWUS (int row, int wsCol)
	{
	} // CopyThisToWUS
  

  


    /**
     * Turns the editor strip into a formula builder for one cell. After the column checks, it
     * makes sure a hidden VarRef column exists, swaps the table's mouse listeners for a reference
     * picker and the strip's key listeners for an Enter catcher, and gives the strip focus. Each
     * click on a cell inserts that row's reference at the caret. When the strip loses focus, its
     * text is written into the cell selected at the start and all saved listeners are put back.
     */
    public void CreateCellFormula(final int row, final int wsCol) {
        final int ccol;
        final int crow;
        // The target cell is the selected view cell, captured before any listener changes; row and
        // wsCol only drive the checks and the starting text.
        ccol = table.getSelectedColumn();
        crow = table.getSelectedRow();
        // Columns with a column formula refuse complex expressions unless the row's unit flag
        // starts with '#='.
        if (!td.cp.lcolumn[wsCol].forms.isEmpty() && td.btd.moduleType != Constants.codelist_fl
                && !td.GetString(row, td.cp.UnitColumn).startsWith("#=")) {
            LMessage.Inform(lwindow, "Cannot Create a complex expression in a column containing a formula");
            return;
        }
        // Code lists also need Edit mode and, in formula columns, a '#=' entry in CO.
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
        // VarRef is added only once: hidden, protected, non-printable, with its index cached in
        // varRefColumn.
        if (td.FindColumn("VarRef") < 0) {
            table.getColumnName(table.getSelectedColumn());
            tableModel.AddColumn("VarRef", "Unit");
            // Hide the column
            int varcol = td.FindColumn("VarRef");
            td.cp.varRefColumn = varcol;
            td.cp.lcolumn[varcol].protect = true;
            td.cp.lcolumn[varcol].printable = false;
            tableModel.SetColumnVisibility("VarRef", false);
        }
        MouseListener referencePicker;
        // Reference picker: the clicked row's id gets a type letter from the clicked column and is
        // inserted at the caret.
        referencePicker = new MouseAdapter() {
            public void mouseReleased(MouseEvent me) {
                int crow;
                String wsColName;
                crow = table.rowAtPoint(me.getPoint());
                wsColName = td.cp.lcolumn[table.convertColumnIndexToModel(table.columnAtPoint(me.getPoint()))].heading;
                StringBuffer ref = new StringBuffer();
                int wsCol = td.FindColumn(wsColName);
                int refcol = td.FindColumn("VarRef");
                ref.append(td.GetString(crow, refcol));
                // A row without an id gets one: the current time in hex between markers, stored in
                // VarRef so LocateVR can find that row later.
                if (ref.length() == 0) {
                    ref.append(String.format("%s%s%s", vrPrefix, Long.toHexString(System.currentTimeMillis()), vrPrefix));
                    td.SetCell(ref.toString(), crow, refcol);
                }
                int pos = editor.getCaretPosition();
                // Attach a code to the reference depending on its source column
                if (wsCol == td.cp.FindColumn("calc"))
                    ref.insert(1, "A");

                // Description and quantity both map to Q, so a reference taken from the
                // description resolves to the quantity column.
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

                // The reference goes in at the caret position read before the insert, and the
                // caret then moves past it.
                editor.insert(ref.toString(), pos);
                editor.setCaretPosition(pos + ref.length());
                editor.getText();
                editor.paintImmediately(0, 0, editor.getWidth(), editor.getHeight());
                editor.requestFocusInWindow();
            }
        };
        // Deal with key inputs
        KeyListener enterListener;
        // Enter makes the strip unfocusable, which takes focus away from it and so runs the
        // restore listener below.
        enterListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    ke.consume();
                    editor.setFocusable(false);
                }
            }
        };
        MouseListener[] savedMouseListeners;
        KeyListener[] savedKeyListeners;
        savedMouseListeners = table.getMouseListeners();
        savedKeyListeners = editor.getKeyListeners();
        Utilities.RemoveComponentMouseListeners(table); // Make sure that mouse listeners do nothing. They are added again later in the fl
        Utilities.RemoveComponentKeyListeners(editor); // Only process the ENTER key (above). Restored in focusLost()
        table.addMouseListener(referencePicker);
        editor.addKeyListener(enterListener);
        // Commits the built text to the original cell through table.setValueAt, refreshes its
        // highlights, restores listeners, colour and focus, and reselects the cell. It removes
        // itself, so it runs once per build.
        FocusListener fl = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent fe) {
                table.setValueAt(editor.getText(), crow, ccol);
                RemoveCellReferenceHighLights();
                SetCellReferenceHighLights(crow, ccol);
                editor.setBackground(Color.white);
                editor.removeFocusListener(this);
                table.removeMouseListener(referencePicker);
                editor.setFocusable(false);
                table.setFocusable(true);
                table.requestFocusInWindow();
                // Restore the main mouse and key listeners
                for (int ct = 0; ct < savedMouseListeners.length; ct++)
                    table.addMouseListener(savedMouseListeners[ct]);
                for (int ct = 0; ct < savedKeyListeners.length; ct++)
                    editor.addKeyListener(savedKeyListeners[ct]);
                table.setColumnSelectionInterval(ccol, ccol);
                table.setRowSelectionInterval(crow, crow);
            }
        };
        // Making the table unfocusable lets clicks pick references without taking focus away from
        // the strip.
        table.setFocusable(false);
        editor.setFocusable(true);
        editor.addFocusListener(fl);
        editor.setBackground(Color.CYAN.brighter());
        // The strip starts with the cell's stored formula text.
        editor.setText(td.GetString(row, wsCol));
        editor.requestFocusInWindow();
    }

    public void CopyPreviousCell() {
        CopyPreviousCell(table.getSelectedRow(), table.convertColumnIndexToModel(table.getSelectedColumn()));
    }

    /**
     * Copies the nearest cell above that is not an empty string into this row, saving undo first,
     * then recalculates the row. Protected columns are left alone, and nothing happens if every
     * cell above is empty.
     */
    public void CopyPreviousCell(int row, int wsCol) {
        int crow = row;
        if (td.cp.lcolumn[wsCol].protect)
            return;

        // Cells that are not Strings, such as nested sheets, count as not empty and are copied.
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
        // Loads the file into a throwaway TableData. A missing column gives an empty list, and
        // entries equal to 'VarRef' in any case are left out.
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

    /**
     * Button that switches insertDnDFlag between drop-insert and drop-overlay; SetDropButton keeps
     * its icon and tooltip in step.
     */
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

    /**
     * Copies, records undo over as many rows as were copied, deletes the selection, then reselects
     * the cell saved beforehand.
     */
    public void Cut() {
        if (editable) {
            SavePosition();
            Copy();
            // Whole-line copies are recorded as DELETE, partial ones as CHANGE.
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

    /**
     * Pastes the shared copy buffer at the selected cell, filling it from the system clipboard
     * first when ctlDown is set. The finally block updates the model, reselects the starting cell
     * and resets the cursor and pasteFlag, even after an error or an empty buffer.
     */
    public void Paste(boolean ctlDown) {
        Vector data;
        Vector v;

        double valueColumnAdjustment;
        data = ((DataCopy) Constants.copy).data;
        v = data;
        int currentRow = table.getSelectedRow();
        int currentColumn = table.getSelectedColumn();
        try {
            // While pasteFlag is set, SetCell skips its special flag-column handling.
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
                // Line-mode data starts at column 0, and a fresh line is inserted for each copied
                // row.
                if (((DataCopy) Constants.copy).lineMode) {
                    table.setColumnSelectionInterval(0, 0); // Start from Column 0
                    scol = 0;
                }
                boolean preserveFlag;
                String flag;
                flag = "";
                // The row's flag is preserved only when both the RC and flag columns exist; it is
                // written back after the row is recalculated.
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
                    // Pasting onto the last row appends a new line padded to colnum cells, so a
                    // trailing row always remains.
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
                        // A flag cell that follows a cost cell in the paste is run through
                        // HandleNewFlagEntry straight into the data. Otherwise the flag cell is
                        // first cleared through DeleteBlock and then set like any other cell.
                        if (wsCol == td.cp.FlagColumn) {
                            if (includesCostColumn) {
                                Utilities.SetCell(td.tableData, srow + row, wsCol, HandleNewFlagEntry(srow + row, value));
                                continue;
                            } else
                                DeleteBlock(srow + row, srow + row, scol + col, scol + col);
                        }
                        // Nested sheets are pasted as clones; other values go through the column's
                        // ValidateData.
                        if (value.getClass() == TableData.class)
                            value = ((TableData) value).Clone();
                        else
                            value = td.cp.lcolumn[wsCol].ValidateData(value);
                        tableModel.setValueAt(value, srow + row, wsCol);
                    }
                    // Each pasted row is recalculated in full (-1 ignores no column).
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

    /**
     * The buffer is cloned because ImportVectorizedData removes its first element; the stored
     * buffer keeps its marker for the next paste.
     */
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
        // Returns decplaces minus 48, so a stored 51 gives 3; the stored values 99, 113 and 114
        // all give 2.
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
        // The unit check ignores case, so 't' counts too, and only the quantity column is raised
        // to at least 2 places.
        if (GetString(row, td.cp.UnitColumn).toUpperCase().equals("T") && wsCol == td.cp.QtyColumn)
            prec = Math.max(prec, 2);
        return (prec);
    }

    // Print this table
    public void Print(Graphics2D gr, int xpos, int ypos, int width, int depth, int firstrow, int lastrow) {
        // Prints the table body and header into gr at (xpos, ypos) within width by depth.
        // Non-printable columns are removed for the print, and the full column model and preferred
        // sizes are restored afterwards.
        printing = true;
        printRows = lastrow - firstrow + 1;
        JTableHeader jth;
        Dimension jthd;
        Dimension jtd;
        int wscol;
        int cols = table.getColumnCount();
        Vector liveColumns = new Vector(Collections.list(table.getColumnModel().getColumns())); // put back after printing
        // View columns are walked from the right, so removing one does not shift the indices still
        // to visit.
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
        tableRowHeight = table.getRowHeight();
        // minimumRows is how many rows fit below the header: a depth of 600, a 20-pixel header and
        // 16-pixel rows give 36.
        minimumRows = (depth - jthd.height) / tableRowHeight;
        table.doLayout();
        // The body is drawn one header height lower, then the translation is undone and the header
        // is drawn at the top.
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
        // All columns are removed, then the saved ones are added back in their original order,
        // which also returns the non-printable ones.
        while (table.getColumnCount() > 0)
            table.getColumnModel().removeColumn(table.getColumnModel().getColumn(0));
        for (Object tc : liveColumns)
            table.getColumnModel().addColumn((TableColumn) tc);
        table.setPreferredSize(null);
        jth.setPreferredSize(null);
        printing = false;
    }

    public void ProcessEditKeystroke(JTextComponent c, int keyCode) {
    }

    public void ProcessLocalKeystroke(KeyEvent e) {
    }

    public String ProjectFolder() {
        return ("");
    }

    /**
     * True when more than one row or more than one column is selected.
     */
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
            // Offers the copies that Backup(int) writes under <parent>/TimedBackup/<name>.
            String fpath = FileUtilities_2.GetParentPath(fileName) + "/TimedBackup/" + fname;
            source = FileUtilities_2.ChooseOpenFile(lwindow, fpath, "");

            // A cancelled chooser or a missing file leaves the sheet unchanged but still returns
            // true.
            if (FileUtilities_2.FileExists(source) == true) {
                String dataFilename = td.dataFilename; // Load takes the backup's name: the sheet keeps its own
                td.Load(source);
                td.dataFilename = dataFilename;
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

    /**
     * Writes o through the model only when it differs, by equals, from the current cell, marking
     * the data altered; it returns whether it wrote. The current cell must not be null.
     */
    public boolean Set(int row, int wsCol, Object o) {
        Object cell = td.Cell(row, wsCol);
        if (!cell.equals(o)) {
            td.SetDataAsAltered();
            tableModel.setValueAt(o, row, wsCol);
            return (true);
        }
        return (false);
    }

    /**
     * Returns the cell's new value minus its old one when adjustTotal is set and the column is
     * totalled, otherwise 0; replacing 40 with 55 returns 15. With recalculateRow, the value
     * column's change is also passed to the parent.
     */
    public double Set(int row, int wsCol, Object o, boolean adjustTotal, boolean recalculateRow) {
        double changedValue = 0f;
        double valueColumnAdjustment = 0;

        if (adjustTotal) // concerning a column total
        {
            if (td.cp.lcolumn[wsCol].coltotal == 1)
                changedValue = -CellValue(row, wsCol);
        }
        // The value column total is read before the write, so the difference after recalculation
        // can be passed up.
        if (recalculateRow)
            valueColumnAdjustment = -td.ValueColumnTotal();

        if (Set(row, wsCol, o) && recalculateRow) {
            // Only columns that feed the row's calculation trigger the recalculation and the
            // parent update.
            if (td.ColumnAffectsRecalculate(wsCol)) {
                RecalculateRow(row, wsCol, false);
                valueColumnAdjustment += td.ValueColumnTotal();
                RecalculateParentRow(valueColumnAdjustment, recalculateRow);
            }
        }

        if (adjustTotal) {
            if (td.cp.lcolumn[wsCol].coltotal == 1) {
                changedValue += CellValue(row, wsCol); // the total itself is adjusted by the model's setValueAt
                ShowColumnTotal(tableModel.ViewColumn(wsCol));
            }
        }
        return (changedValue);
    }

    public double SetCell(Object data, int row, int wsCol) {
        return (SetCell(data, row, wsCol, true, true, true));
    }

    /**
     * Writes one cell straight into the model's row vector and keeps the column total in step,
     * then calls the CellChanged hook. Flag-column edits outside a paste where the old and new
     * flags are both empty or start with '0' take their own path. A nested sheet in the value
     * column, or the rate column on rcf sheets, gets the same flag on every row, then the flag is
     * set through the model and the row recalculated.
     */
    public double SetCell(Object data, int row, int wsCol, boolean updateDisplay, boolean updateParent, boolean calculateRow) {
        double changedValue = 0;
        try {
            // The write is skipped only when the very same object is already in the cell; equal
            // but distinct strings are still written.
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
                                // The nested sheet is edited through a temporary LTable so its
                                // rows are recalculated as well.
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

                // The old value is subtracted and the new one added, so replacing 100 with 130
                // adds 30 to the column total.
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
        // The cell is repainted even when nothing changed or an error occurred.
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
        // Only text cells that do not hold nested sheets are recoloured.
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
                        // Coloured text starts with a backtick followed by three chars holding the
                        // red, green and blue values, so pure red is a backtick, char 255, char 0,
                        // char 0. An existing colour is those first four characters and is
                        // stripped before the new one is added.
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

    /**
     * A column outside the view falls back to 0.
     */
    public void SetColumn(int col) {
        if (col < 0 || col >= table.getColumnCount())
            col = 0;
        table.setColumnSelectionInterval(col, col);
    }

    /**
     * Renames a column everywhere its name appears: the column properties, the model's three name
     * lists, every column formula's [old] reference and, when it matches, the value column name. A
     * null or empty heading is ignored.
     */
    public void SetColumnHeading(int viewColumn, String heading) {
        if (heading == null || heading.length() == 0)
            return;
        try {
            // Positions are saved first so columnPositions is up to date before the rename.
            SaveTablePositions();
            int wsCol = table.convertColumnIndexToModel(viewColumn);
            // Renaming Qty to Quantity turns a formula [Qty]*[Rate] into [Quantity]*[Rate] in the
            // loop below.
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



  
  public void SetColumnWidth(int wsCol,int width)
    {
    TableColumn tc = this.table.getColumnModel().getColumn(this.table.convertColumnIndexToView(wsCol));
    LMessage.ErrorLog("SetColumnWidth for '" + tc.getHeaderValue() + "'",Thread.currentThread().getStackTrace());
    // The given width is multiplied by 8 before being stored and applied, so 12 gives 96 pixels;
    // every call also logs the stack trace.
    td.cp.lcolumn[wsCol].cwidth = width * 8;
    tc.setPreferredWidth(width * 8);
    }

  public void SetCursor(Cursor c)
    {
    if (lwindow != null)
      lwindow.setCursor(c);
    }

  /**
   * Nested sheets report their value through GetValue with -1; other cells are evaluated from
   * their string form.
   */
  public double GetCellDouble(int row,int wscol)
    {
    if (td.IsWUS(row,wscol))
      return td.GetValue(row,wscol,-1);
    return Utilities.Evaluate(GetCellValue(row,wscol));
    }

  /**
   *  Method needs to be coded in at least the main base class
   */
  public String GetCellString(int row,int wscol)
    {
    return "**Undefined**";
    }

  public String GetCellValue(int row,int wsCol)
    {
    // Returns the stored object's text without evaluating any formula.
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
    // Each parent getter reads one column of the parent cell's row through the parent's
    // GetValueAt, giving '' when there is no parent, no such column or any error.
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
    // Unlike the text getters, there is no column check here; a negative column makes GetValueAt
    // return an empty string.
    if (this.parentTable != null)
      return Convert.StringToDouble(parentTable.GetValueAt(parentRow,this.parentTable.td.cp.RateColumn));
    return 0.0;
    }

  /**
   *  GetParentCost
   *  As above
   */
  public double GetParentCost()
    {
    if (this.parentTable != null)
      return Convert.StringToDouble(parentTable.GetValueAt(parentRow,this.parentTable.td.ValueColumn()));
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
    return Convert.StringToDouble(GetValueAt(row,td.cp.QtyColumn));
    }

  /**
   *  GetRootTable()
   * @return LTable
   */
  public LTable GetRootTable()
    {
    // Follows parentTable links to the outermost LTable; a sheet without a parent is its own root.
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
     // Negative indices give ''.
     if (row <= -1 || acol <= -1)
       return "";
     try
       {
       Object o = ((Vector)this.td.tableData.get(row)).get(acol);
       if (o.getClass() == String.class)
         {
         // String cells in a column with a formula are evaluated again on every read. If '10' is
         // stored and the formula now gives '12', the column total rises by 2 and '12' is stored,
         // so reading can change both totals and data.
         if (td.cp.lcolumn[acol].forms.length() > 0)
            {
            String value = (String)this.EvaluateFormula(row,acol);
           this.AdjustColumnTotal(Convert.StringToDouble(value) - this.td.ObjectValue(o),acol);
           this.td.Set(row,acol,value);
           return (value);
           }
         return ((String)o);
         }
       else
         return (Convert.DoubleToString(this.td.ObjectValue(o)));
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
   *  Hide viewed column
   * @param viewCol int
   */
  public void HideColumn(int viewCol)
    {
    // Positions are saved before the visible list changes, because SaveTablePositions reads it.
    SaveTablePositions();
    tableModel.SetColumnVisibility(viewCol,false);
    }

  /**
   *  HideColumn
   * @param colname String
   */
  public void HideColumn(String colname)
    {
    SaveTablePositions();
    tableModel.SetColumnVisibility(tableModel.ViewColumn(td.FindColumn(colname)),false);
    }
		
  /**
   *  UnHideColumn
   * @param colname String
   */
  public void UnHideColumn(String colname)
    {
    SaveTablePositions();
    this.tableModel.SetColumnVisibility(colname,true);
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
   *  ImportVectorizedData(Vector data,LTable ltable)
   */
  public static void ImportVectorizedData(Vector data,LTable ltable)
    {
    // Reads the first element as a headings flag and removes it, then treats the next element as
    // the headings line. With the flag set, values go to columns matched by heading name;
    // otherwise they go to view columns from 0. A lone cell is written into the selected cell;
    // otherwise each line is inserted as a new line at the selected row and filled.
    JTable table = ltable.table;
    int scol = 0;
    int destRow = table.getSelectedRow();


    boolean headingsFlag = (Boolean)data.get(0);
    data.remove(0);
    // Pads the sheet with new lines while the destination range reaches past its end.
    while (destRow + data.size() - 1 > ltable.td.Size())
      ltable.td.tableData.add(ltable.td.NewLine());
    Vector headings = (Vector)data.get(0);
    if (headingsFlag)
      scol = table.convertColumnIndexToView(ltable.td.FindColumn((String)headings.get(0)));

    // One headings entry plus a single data line counts as a lone cell.
    if (data.size() == 2 && headings.size() <= 1)
      { // put data into the cell directly
      Object cell = ((Vector)data.get(1)).get(0);
      if (cell.getClass() == TableData.class)
        {
        cell = ((TableData)cell).Clone();
        }
      ltable.td.SetCell(cell,destRow,table.convertColumnIndexToModel(table.getSelectedColumn()));
      return;
      }
    // Starts at 1 so the headings line itself is not inserted as data.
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
          Object cell = lineData.get(col);
          if (cell.getClass() == TableData.class)
            {
            cell = ((TableData)cell).Clone();
            }
          ltable.td.SetCell(cell,destRow,whichColumn);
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
      // Each selected row grows by one standard row height, rounded down to whole rows; with
      // 16-pixel rows, a row of 24 becomes (24/16+1)*16 = 32.
      table.setRowHeight(row + ct,(currentHeight / table.getRowHeight() + 1) * table.getRowHeight());

      }
    }

    /**
     *  Init
     */
  public void Init()
    {
    // Completes construction: restores saved settings, shows the line counters, gives focus to the
    // table and creates the Undo helper.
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
  public boolean Init(String newFileName,String newParmFile)
    {
    // The defaults file name replaces the last five characters of the parameter file name with
    // 'Defaults', so 'rates.parm' gives 'ratesDefaults'; a name shorter than five characters
    // throws.
    String defaultsname = "";
    if (newParmFile != null && newParmFile.length() > 0)
      defaultsname = newParmFile.substring(0,newParmFile.length()-5) + "Defaults";
    fileName = newFileName;
    parmFile = newParmFile;
    
    td = new TableData(null,fileName,parmFile,defaultsname);
    if (td.success)
      success = Initialize();
    this.setBackground(Color.black);

    // The Undo helper is created even when loading failed.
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
    // Appends a new column built from the properties of useWSColumn. Its name goes into all three
    // model name lists, every row gets an empty cell, the properties are cloned into the next
    // lcolumn slot and colnum grows by one. It returns the new LColumn, or null when the sheet is
    // not editable or no template column is given.
    if (!editable)
      return null;
    int colCount = table.getColumnCount();
    if (useWSColumn >= 0)
      {
      TableColumn tc = new TableColumn(table.getColumnCount(),td.cp.lcolumn[useWSColumn].cwidth,table.getDefaultRenderer(Object.class),table.getDefaultEditor(Object.class));
      tableModel.allColumnNames.add(colName);
      tableModel.columnNames.add(colName);
      tableModel.columnPositions.add(colName);
      for (int row = 0; row < td.tableData.size(); row++)
        ((Vector)td.tableData.get(row)).add("");
      colCount = tableModel.allColumnNames.size();
        
      // The new column takes slot colCount-1 in the properties and keeps that index as its
      // position.
      td.cp.lcolumn[colCount - 1] = (LColumn)td.cp.lcolumn[useWSColumn].clone();
      td.cp.position[colCount-1] = colCount-1;
      td.cp.lcolumn[colCount - 1].position = colCount-1;
      td.cp.lcolumn[colCount - 1].heading = colName;
      td.btd.colnum++;
      tc.setHeaderValue(colName);
      table.addColumn(tc);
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
  // Adds VarRef directly to the data and properties without touching the model or the view. Every
  // row gets an empty cell, and the column is hidden, protected, non-printable text. Nothing
  // happens if VarRef already exists.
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
   // Adds VarRef through the model instead, with editable switched on only for that call and
   // restored afterwards; the new column is then hidden, protected and non-printable.
   int vr = td.FindColumn("VarRef");
   boolean wasEditable = editable;
   if (vr >= 0)
     return;
   editable = true; // just for the moment
   tableModel.AddColumn("VarRef",td.FindColumn(useWSColumn),true);
   editable = wasEditable;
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
    // Returns the index of the new last row.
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
    // Adds adjust to one column total. A non-zero change in the value column is passed to the
    // parent's column parentCol divided by wsFactor, so 300 with a factor of 3 adds 100 there, and
    // the same step repeats at every level above.
    td.btd.columnTotals[wsCol] += adjust;
    if (adjust != 0.0)
      {
      this.ShowColumnTotal(table.convertColumnIndexToView(wsCol));
      if (wsCol == td.ValueColumn() && parentTable != null)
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
    // Order matters: a running edit is committed first so its text is saved, child windows are
    // closed, settings or positions are stored, the data is saved if altered, undo files are
    // deleted, then the window is hidden and references are dropped.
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
    // Only an altered sheet is written to disk.
    if (td.btd.alteredFlag)
      td.Save();
    while (undoList.size() > 0)
      {
      FileUtilities_2.DeleteFile((String)undoList.get(0));
      undoList.remove(0);
      }
    // During shutdown the window is not hidden.
    if (this.lwindow != null && !Constants.isShuttingDown)
      this.lwindow.setVisible(false);
    dispose();
    }

  /**
   *  CloseAllWSTables
   */
  public void CloseAllWSTables()
    {
    // Disposes each child sheet window listed in tableList and clears its slot.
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
    // Starts an in-cell edit only after a double click (canEdit) on an editable sheet.
    // Nested-sheet cells refuse, and cells holding a reference open the formula builder instead.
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
    // Undo is saved before any erase, so the old text can be brought back.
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
    // isEditing is set only when Swing actually starts the edit.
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
	// Builds, but does not show, a modal list editor around t or around a new JTable made from
	// data and comma-separated headings. Rows can be moved or filled by dropping tab-separated
	// text, added above the selection, deleted down to one, and printed. The caller shows the
	// dialog and reads dlg.theJTable.
	final CCSDialog dlg;
	final int width = 450;
	final int depth = 300;
	final JTable table;
		dlg = new CCSDialog(null,title,true,0,0,width,depth);
		// Resets the shared drop position for this dialog.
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
		// srow and scol hold the selection when a drag starts; -1 means no drag is in progress,
		// and both return to -1 after each drop.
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
				// Only text drops are handled; the text is split into lines and tab-separated
				// fields.
				if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
					{
					String text = (String)t.getTransferData(DataFlavor.stringFlavor);
					int dir = 1;
					Vector data = ((DefaultTableModel)table.getModel()).getDataVector();
					int destRow = table.rowAtPoint(de.getLocation());
					int destCol = table.columnAtPoint(de.getLocation());
					// dir is 0 when moving down, so the source index is not shifted. Moving up it
					// is 1, because inserting above the source pushes the source down by one
					// before it is removed.
					if (srow <= destRow)
						dir = 0;
					if (!table.getColumnSelectionAllowed())
						scol = 0;
					// Windows and old Mac line endings both become '\n' before splitting.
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
						// Row-only tables move the dragged row to the drop row; with column
						// selection on, the fields overwrite cells from the drop cell rightwards,
						// stopping at the last column.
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
	// Existing listeners on noButton are cleared before printing is attached as a mouse listener
	// below.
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
	dlg.noButton.addMouseListener(new MouseAdapter() {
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
			// An empty table gets a full blank row. Otherwise a one-cell row is inserted above the
			// selection, and DefaultTableModel pads it to the column count.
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
			// The selection moves to the row that took the deleted one's place, or to the new last
			// row.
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
    // Replaces the whole column formula with the user's answer after an undo snapshot of the
    // worksheet, then recalculates every row and passes the change to the parent.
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
    // Each nested cell's window is registered under this id plus its row and column, such as
    // 'WS1RWUSr=3c=2', so a second request raises the open window. A cell without a sheet gives
    // null.
    String id = this.id + "RWUSr=" + row + "c=" + col;
    Object o = td.Cell(row,col);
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
      // Walks up parents to the nearest ews sheet. If one is found, the number is parsed from this
      // table's own id after 'EWS', so 'EWS12' gives 12; otherwise the result is -1.
      int el;
      try
         {
         LTable sectionTable=this;
         while(true)
         {
          if(sectionTable.td.btd.moduleType == Constants.ews_fl) break;
          if(sectionTable.parentTable==null) break;
          sectionTable=sectionTable.parentTable;
         }
         if(sectionTable.td.btd.moduleType != Constants.ews_fl) el=-1;
         else
         {
          // Ids of three characters or fewer give -1.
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
      // Enter on the last row appends a new line, so there is always a row to move into.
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
      // Checks resources except on rcf sheets, closes any preview, then disposes the window;
      // lwindow must be set.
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
      // Booleans count as 1 or 0, strings go through Evaluate(String), and anything else, or any
      // failure, gives 0.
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
    // Restores the divider saved by CollapseLeftPanel, never less than 200 pixels.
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
      // Each level prepends its 1-based row, column heading and description, so the outermost
      // sheet ends up first: an error at row 4 of a sheet nested in row 10 reads '-> Row=10 ...'
      // then '-> Row=4 ...'.
      while(true)
        {
        StringBuilder ns=new StringBuilder();
        ns.append("<br>-> Row="+(pt.y+1));
        ns.append(" : Col="+td.cp.lcolumn[pt.x].heading);
        ns.append(" : Desc="+td.GetString(pt.y,td.cp.DescriptionColumn));
        sb.insert(0,ns.toString());
        if(td.btd.moduleType == Constants.ews_fl) sb.insert(0,"<br>->Estimate Section @ row "+td.ElementNumber());
        if(td.masterWS==null) break;
        // Find locates this sheet's cell in its master, giving the position to report at the next
        // level up.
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
     // Marks the error list fatal before the error is also reported directly.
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
   // Searches depth-first for the LTable whose td is this very object, compared by reference,
   // through this table and the open child tables in tableList.
   LTable owner;
   if(this.td == td) return(this);
   for(int ct=0;ct<tableList.tableNumber;ct++)
     { 
     if(tableList.table[ct]==null) continue;
     if((owner = tableList.table[ct].FindTableOwner(td)) != null) return(owner);  
     }
    return(null);
   }
   //--------------------------------------------------------------------------------------------------  
   public JFrame GetFrame()
   {
    Component cc=this;
    while(cc!=null)
    {
     // Only a component whose class is exactly JFrame stops the climb; a JFrame subclass is passed
     // over, which can give null.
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
  // Replaces the shared copy buffer with the clipboard text, split into lines and tab-separated
  // fields, always in cell mode rather than line mode. A read failure leaves an empty buffer.
  String text="";
  Vector<Vector<String>> data = new Vector<Vector<String>>();
  Clipboard c=Toolkit.getDefaultToolkit().getSystemClipboard();
  Transferable t=c.getContents(null);
  ((DataCopy)Constants.copy).lineMode=false;

  try
   {
   // Without a text flavour the text stays empty, which splits into one line holding one empty
   // field.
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
  // Every line-break style is first turned into Constants.lineSeparator, so a single split handles
  // text from any platform.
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
      // Empties the view block srow..erow by scol..ecol and decides whether rows need
      // recalculating. They do when a cleared column is an RCF column (outside rcf sheets) or the
      // flag column, when it is named as [heading] in the formula of a column outside the block,
      // or when a cleared column has its own formula.
      int row,col,tcol,wsCol;
      boolean recalculateRow=false;
      SetDataAsAltered(true);
      // Clearing every column skips the dependency check.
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
           // Protected columns are skipped unless they carry a formula, so computed columns are
           // cleared and then recalculated.
           if(td.cp.lcolumn[wsCol].protect && td.cp.lcolumn[wsCol].forms.isEmpty()) continue;
           tableModel.setValueAt(ValidateCellEntry("",row,wsCol),row,wsCol);
           // Clearing a calc or quantity cell to zero also removes a cost left beside a nested
           // rate sheet, and the value of a percentage (type 3) row.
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
          // A row that fails is skipped and the remaining rows are still cleared.
          continue;
         }
        }
       // A block covering the flag or unit column triggers a full model recalculation.
       if(tableModel.ViewColumn(tableModel.td.cp.FlagColumn) >= scol && tableModel.ViewColumn(tableModel.td.cp.FlagColumn) <= ecol)  tableModel.Recalculate();
       else if(tableModel.ViewColumn(td.cp.UnitColumn) >= scol && tableModel.ViewColumn(td.cp.UnitColumn) <= ecol)  tableModel.Recalculate();
       editor.setText("");
      }
   //--------------------------------------------------------------------------------------------------
   public void DeleteBlock(int srow, int erow, int scol, int ecol)
      {
      // Full-width blocks delete whole lines; narrower ones are cleared in place and the model
      // updated.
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
    // The parent details are refreshed even when the sheet is locked and nothing was deleted.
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
    // Each selected row's evaluated text is turned into a number and summed, and the result is
    // shown to two places.
    for(ct=row;ct<row+table.getSelectedRowCount();ct++) total+=td.ObjectValue(GetValueAt(ct,ccol));
    LMessage.Inform(lwindow,"Total of ranged column is "+Convert.Format(total,2));
   }
   //---------------------------------------------------------------------------
   public void DoubleClicked()
   {
    DoubleClicked(table.getSelectedRow(),table.getSelectedColumn());
   }
   //---------------------------------------------------------------------------
  public void DoEditPopup(Component c) { }
  //--------------------------------------------------------------------------------------------------  
  public void DoEditPopup(MouseEvent e) {}
  //--------------------------------------------------------------------------------------------------- 
  public void DoubleClicked(int row,int col)
  {
   // canEdit is granted before editCellAt, which requires it.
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
      // Applies the saved state in td: look-up settings, each column's visibility from its hidden
      // flag, the selected cell, the resize mode and the scroll position. Failures are reported
      // and the remaining steps skipped.
      int ct=0;
      try
         {
         if(td.lus!=null)
            {
            lookUpSettings.filename=td.lus.filename;
            lookUpSettings.viewPosition=td.lus.viewPosition;
            lookUpSettings.sliderPosition=td.lus.sliderPosition;
            }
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
        // The column under the viewport's left edge plus 3 pixels is the first visible one; it is
        // found before NextLine can scroll.
        pt=new Point(scrollPane.getViewport().getViewPosition().x+3,0);
        viewCol=table.columnAtPoint(pt);
        NextLine();
        table.setColumnSelectionInterval(viewCol,viewCol);
        }
      }
   //-------------------------------------------------------------------------------------------------- 
   public int NextLine()
      { 
      // Appends a line when on the last row, so moving down never runs off the end; returns the
      // new row.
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
         // All column totals are zeroed and rebuilt by recalculating every row. The value column's
         // change goes to the parent, so 1000 before and 1200 after sends 200.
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
      // Rebinds the existing model to td's current rows and headings after td has been reloaded,
      // keeping the selected cell while it is still in range, and the scroll position.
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
        tableModel.data=td.tableData; // the table on screen keeps its model
        tableModel.allColumnNames=(Vector)headings.clone();
        tableModel.InitPositions();
        tableModel.fireTableStructureChanged();
        data=td.tableData;
        LoadTableSettings();
        if(ccol>=0 && ccol < table.getColumnCount() && crow>=0 && crow < table.getRowCount())
          {
          SetRow(crow);  
          SetColumn(ccol);
          }
       // The scroll position is put back after LoadTableSettings, which sets its own saved
       // position.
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
      // Non-text columns are rounded to GetPrecision(col), which is 6 here; text passes through
      // unchanged.
      if(td.cp.lcolumn[col].column_format_type !=Constants.text_format) return(Convert.RoundedString(Convert.StringToDouble(rslt),GetPrecision(col),td.cp.lcolumn[col].round==Constants.round_up));
      return(rslt);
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
      // Copies the live view state into td.ds so it is saved with the sheet: selection, window
      // size and position, scroll position, resize mode, left tab and divider. Window details are
      // read only when a window exists, and the column layout and look-up state follow.
      JTabbedPane jtp;
      if(td==null || table==null) return;
      td.ds.currentColumn=table.getSelectedColumn();
      td.ds.currentRow=table.getSelectedRow();
      if(lwindow!=null) td.ds.width=lwindow.getWidth();
      if(lwindow!=null) td.ds.depth=lwindow.getHeight();
      if(scrollPane!=null) td.ds.viewPosition=scrollPane.getViewport().getViewPosition();
      td.ds.tableResizeMode=table.getAutoResizeMode();
      if(lwindow!=null) td.ds.xpos=lwindow.getLocation().x;
      if(lwindow!=null) td.ds.ypos=lwindow.getLocation().y;
      if(lwindow != null)
        {
        // The left side of the window's split pane must be a JTabbedPane for this cast.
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
     // A cell off screen is scrolled into place two rows below the top edge, keeping the
     // horizontal offset; with 16-pixel rows, a cell at y 800 scrolls to 768.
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
     // Same two-row margin as RestorePosition, for any rectangle.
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
      // For each model column, records its view position (-1 when hidden) and a hidden flag from
      // whether it is in the visible list, and, with a window, its current width when visible.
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
   public void SaveLookUpSettings()
      {
      // Copies the slider and list scroll positions into lookUpSettings, then mirrors the whole
      // setting into td.lus, creating it if needed, so it is saved with the data.
      if(lwindow!=null) lookUpSettings.sliderPosition=lwindow.splitPane.getDividerLocation();
      if(luListPanel!=null) lookUpSettings.viewPosition=luListPanel.jsp.getViewport().getViewPosition();
      if(td.lus==null) td.lus=new FileLookUpSettings();
      td.lus.filename=lookUpSettings.filename;
      td.lus.viewPosition=lookUpSettings.viewPosition;
      td.lus.sliderPosition=lookUpSettings.sliderPosition;
      }
   //-------------------------------------------------------------------------------------------------------------------------------------- 
   public void SaveForUndo(int type)
      {
      // Snapshot of the selected rows; unlike the three-argument form, it does not mark the data
      // altered.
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
    // Climbs master sheets to the outermost TableData and returns the LTable that ParentTable
    // gives for it.
    TableData theMaster=td;
    while(theMaster.masterWS != null) theMaster=theMaster.masterWS;
    return(theMaster.ParentTable());
   }
//-------------------------------------------------------------------------------------------------------------------------------------- 
   public void Undo()
      {
      WaitCursor();
      // Undo and ReDo do nothing while the sheet is locked, but still reset the cursor.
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
         // A row outside the table falls back to row 0; the new row is scrolled into view at the
         // current column.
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
      // The second call extends from the first corner, selecting the rectangle between the two.
      table.changeSelection(frow,scol,false,false);
      table.changeSelection(erow,ecol,false,true);
      }
   //-------------------------------------------------------------------------------------------------
   public boolean Initialize() { return Initialize(true); }
   //-------------------------------------------------------------------------------------------------
   public boolean Initialize(boolean forEdit) { return Initialize(forEdit,true); }







    /**
     * Builds the whole display for td, much as the display constructor does, and returns false on
     * any exception. Here a new model can be created, Alt-drag selects every column, Alt clicks
     * are not consumed, and includeAddLinePanel decides whether the editor strip is shown. With
     * newTableModel false, tableModel must already be set.
     */
    public boolean Initialize(boolean newTableModel, boolean includeAddLinePanel) {
        try {
            int tableCols = td.cp.ColumnNumber();
            Constants.lTableCounter++;
            if (Constants.debugMode)
                System.out.println("Initializing LTable #" + Constants.lTableCounter + "=" + id);

            // A mismatch between the properties' column count and colnum is reported and colnum
            // corrected before any loop uses it.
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
                    // Unlike the display constructor's listener, a release on a boolean cell gets
                    // no special toggling here.
                    if (e.isPopupTrigger()) {
                        DoEditPopup(e);
                        return;
                    }
                    if (e.getClickCount() == 2 && !canEdit) {
                        if (e.isAltDown()) {
                            CreateCellFormula(wsRow, wsCol);
                            return;
                        }
                        DoubleClicked(table.rowAtPoint(e.getPoint()), column, false);
                        return;
                    }
                    if (e.isAltDown())
                        ShowWUS(table.rowAtPoint(e.getPoint()), column);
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
            showWUSButton.setEnabled(true);
            showWUSButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ToggleShowWUS();
                }
            });
            // The editor strip is 20 pixels high.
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
            // This paint does not call super.paint: it only validates the layout and queues
            // ShowColumnTotals, which draws the totals directly.
            totalsPanel = new JPanel() {
                public void paint(Graphics g) {
                    this.validate();
                    SwingUtilities.invokeLater(() -> ShowColumnTotals()); // after Swing's buffer is on screen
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

    /**
     * True if another column's formula contains this column's heading anywhere, as a plain
     * substring without the brackets, so 'Rate' also matches a formula naming [RateB].
     */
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

    /**
     * A line is blank when every column's string is empty.
     */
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
            // wsColumn is converted to its view column; any error is only logged.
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

    /**
     * Replays an event through the cell editor's key listener, press then release.
     */
    public void ProcessKeyEvent(KeyEvent ke) {
        mtce.theKeyListener.keyPressed(ke);
        mtce.theKeyListener.keyReleased(ke);
    }

    public void InsertLine() {
        InsertLine(table.getSelectedRow());
    }

    /**
     * Inserts a blank line at insRow, then reselects the cell selected before; a negative row does
     * nothing, and no undo is saved.
     */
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
        // Inserting repeatedly at the same index adds lineNumber blank lines under one undo entry.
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
    
    /**
     * Deletes lines one at a time at the same index, because each removal moves the next line up
     * into it.
     */
    public void DeleteLines(int startLine, int endLine,boolean ignoreRestrictions) {
        double previousTotal = -td.ValueColumnTotal();                      // Negative for adjustment subtraction
        int currentColumn = table.getSelectedColumn();
        int currentRow = table.getSelectedRow();
        for (int rowCt=endLine-startLine+1;rowCt>0;) {                      // for all rows from=to specified lines
            // A line whose id appears in the CALC column is kept unless ignoreRestrictions is set;
            // it is counted as handled and the next line is checked.
            if (td.cp.varRefColumn>=0 && !td.GetString(startLine, td.cp.varRefColumn).isEmpty()) {     // Ignore check if there is no line ID
                // The id is the 10 characters after the marker in the VarRef cell.
                String lineId=td.GetString(startLine, td.cp.varRefColumn).substring(1,11);
                if (td.FindText(lineId,td.FindColumn("CALC"),false)>=0 && !ignoreRestrictions) {  // Is this item referenced? Require override if it is.
                    LMessage.Inform("A Line containing an active Reference is not being removed");
                    startLine++; rowCt--;
                    continue;
                }
            }
            // The last line of the sheet is blanked instead of removed, so at least one row always
            // remains.
            if (startLine==td.tableData.size()-1)
                for (int col=0;col<td.btd.colnum;col++)                         // It's the last line, just blank it
                    Set(startLine,col,"");
            else {
                // Totalled columns lose the line's value first, but only for plain or percentage
                // rows, because subtotal rows are not part of the totals.
                for (int col=0;col<td.btd.colnum;col++) {                       // Update all column totals
                    int wsCol=tableModel.WSColumn(col);
                    if (td.cp.lcolumn[wsCol].coltotal==1 && (SubTotalType(startLine)==3 || SubTotalType(startLine)<0))
                        td.btd.columnTotals[wsCol]-=Convert.StringToDouble(GetCellValue(startLine,wsCol));
                }
                tableModel.removeRow(startLine);
            }
            rowCt--;                                                            // Keep track of how many rows remaining in the delete block and repeat at same vector position
        }
        // A value column total of 900 before and 750 after gives a spread of -150.
        double spread = previousTotal + td.ValueColumnTotal(); // Update any summary/main table based on value column total change
        tableModel.UpdateParent(spread);
        ShowColumnTotals();
        table.setColumnSelectionInterval(currentColumn, currentColumn);
        table.setRowSelectionInterval(currentRow, currentRow);
        UpdateParentDetails();
    }

    // Display the total of a view column on the totals panel
    public void ShowColumnTotal(int viewCol) {
        // Grows columnTotals to Constants.maxcols, copying the old values, so columns added later
        // have a slot, then draws the total for this view column.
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

    /**
     * Moves the selected block of rows up or down by one, using Utilities.VectorMoveRow with the
     * row just outside the block, and then moves the selection with the block. A block already at
     * the top or bottom stays put.
     */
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
        SaveTablePositions();
        tableModel.SetColumnVisibility(heading, true);
    }

    // Show a total on the totals panel at a particular column
    public void ShowColumnTotal(int wsCol, double total) {
        // Draws the total right-aligned in its column's cell rectangle on the totals strip, 4
        // pixels from the right edge and shifted left by the scroll offset, so a column at x 300
        // scrolled by 120 is drawn at x 180. The drawing lasts only until the next repaint, which
        // is why the strip's paint queues ShowColumnTotals.
        if (totalsPanel != null) {
            // Code lists show no value column total.
            if (td.btd.moduleType==Constants.codelist_fl && wsCol==td.ValueColumn())
                return;                                                         // No value column total for this module type
            try {
                totalsPanel.setFont(Constants.buttonFont);
                Graphics2D g = (Graphics2D) totalsPanel.getGraphics();
                if (g != null && td.cp.lcolumn[wsCol].coltotal!=0) {

                    // Columns with coltotal 0 stay blank; the others show the total formatted to
                    // the column's precision.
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

    /**
     * Clears the strip and redraws the total of every visible column; any failure, such as a
     * missing totals panel, is ignored.
     */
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

    /**
     * Shows the 1-based current line, the line count and, once the cell editor exists, the typing
     * mode text.
     */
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
        boolean b = !((Boolean) tableModel.getValueAt(row, tableModel.ViewColumn(wsCol))).booleanValue();
        tableModel.setValueAt(new Boolean(b), row, wsCol);
        RecalculateRow(row, wsCol, false);
        td.SetAsAltered();
        return b;
    }

    public boolean IsCellEditable(int row, int wsCol) {
        // Not editable when the cell holds a nested sheet, the sheet is locked or the column is
        // protected; any error also gives false.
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

    /**
     * Switches preview mode. Turning it off disposes the preview, marked unaltered, and removes
     * the split pane's bottom component. Turning it on only changes the icon: the preview appears
     * the next time a nested-sheet cell is selected.
     */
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
        // Scrolls the cell into view, then selects it through SetColumn and SetRow.
        JViewport vp = scrollPane.getViewport();
        Rectangle cr = table.getCellRect(row, col, true);
        cr.x += vp.getViewPosition().x;
        cr.y += vp.getViewPosition().y;
        vp.scrollRectToVisible(cr);
        SetColumn(col);
        SetRow(row);
    }

    public void ToggleCellHeight() {
        // Turning automatic cell height off puts every row back to the standard height.
        td.ds.adjustCellHeight=!td.ds.adjustCellHeight;
        td.SetAsAltered();
        if (!td.ds.adjustCellHeight) {
            int cellHeight = table.getRowHeight();
            for (int row = 0; row < td.tableData.size(); row++)
                table.setRowHeight(row, cellHeight);
        }
        table.repaint();
    }

    /**
     * For text cells in the selection that do not hold nested sheets, an effect tag such as <b> is
     * removed, along with every </b>, if present, or else prepended. '<b>Total' becomes 'Total'
     * and 'Total' becomes '<b>Total'. The editor strip shows the last cell changed.
     */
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
                    // The result goes through ValidateCellEntry before it is stored.
                    s = ValidateCellEntry(s, crow[row], table.convertColumnIndexToModel(ccol[col]));
                    table.setValueAt(s, crow[row], ccol[col]);
                    table.repaint(table.getCellRect(crow[row], ccol[col], true));
                    editor.setText(s);
                }
            }
    }
    
    /**
     * Removes any <r> or <c> tag, then prepends <c> for E or <r> for R; any other code just clears
     * the alignment.
     */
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

/**
 * Schedule name shown in the editor strip for schedule cells; 'Unknown' here.
 */
public String ScheduleName(int row,int wsCol) { return "Unknown"; } // Get the name of the schedule this row is in



	
	
	
	
	/**
	 * The in-cell editor: a wrapping JTextArea (jta) with its own key handling, used as the
	 * table's default editor. It records the row and view column being edited and resizes the row
	 * to fit the text. When editing stops it validates the text and returns the strip and the
	 * focus to their idle state.
	 */
	class TheCellEditor extends AbstractCellEditor implements TableCellEditor, Serializable {
		JTable thisJTable;

		LTable thisTable;
		
		KeyListener theKeyListener;
		
		Rectangle cellRect = new Rectangle();
		int row;
		int col;
		int wsCol;
		
		
		/**
		 * Creates jta and its key listener once; the same editor then serves every cell.
		 */
		TheCellEditor(LTable t) {
			try {
				thisTable = t;
				
				wsCol = thisTable.table.convertColumnIndexToModel(thisTable.table.getSelectedColumn());
				entryMode = Constants.insert_mode;
				jta = new JTextArea() {
					// Overtype: with no selection and the caret before the end, the characters
					// ahead are selected first so typing replaces them, so typing 'x' at caret 2
					// of 'abcd' gives 'abxd'.
					public void replaceSelection (String t) {
						if (entryMode == Constants.overtype_mode) {
							int pos = getCaretPosition();
							if (getSelectedText()==null && pos < getDocument().getLength()) {
								moveCaretPosition(pos+t.length());
							}
						}
						super.replaceSelection(t);
					}
				};
				jta.setWrapStyleWord(true);
				jta.setLineWrap(true);
				jta.setFont(table.getFont());
				jta.setBorder(null);
				// Existing key listeners are removed before theKeyListener is added.
				Utilities.RemoveComponentKeyListeners(jta);

				theKeyListener = new KeyListener() {
					
					public void keyReleased(KeyEvent e) {
						// Ctrl+Alt+N replaces the text with a new resource code built from it in
						// upper case; null means the details were not accepted.
						if (e.isAltDown() && e.isControlDown() && e.getKeyCode() == KeyEvent.VK_N && (!e.isShiftDown())) {
							String rc = CreateNewResource(jta.getText().toUpperCase());
							if (rc != null)
							{
								jta.selectAll();
								jta.replaceSelection(rc);
							}
							else
							{
								LMessage.Inform(table, "Make sure ALL details are correct");
							}
							return;
						}

						// Every key release resizes the row to fit the text.
						SetHeight();

						switch (e.getKeyCode()) {

						// Navigation and modifier keys do nothing on release; keyPressed acts on
						// them.
						case KeyEvent.VK_SHIFT:
						case KeyEvent.VK_LEFT:
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_UP:
						case KeyEvent.VK_DOWN:
						case KeyEvent.VK_DELETE: 
						case KeyEvent.VK_TAB: 
						    break; 

						case KeyEvent.VK_ENTER:
							// Ctrl+Enter inserts a line break tag at the caret
							if (e.isControlDown()) {
								// 'ab|cd' becomes 'ab<br>|cd', with the caret placed after the
								// tag.
								int pos = jta.getCaretPosition();
								String s = jta.getText();
								jta.setText(s.substring(0, pos) + "<br>" + s.substring(pos));
								jta.setCaretPosition(pos + 4);
								jta.repaint();
								return;
							}
							break;
							
                        case KeyEvent.VK_ALT: 
                            break;
                        case KeyEvent.VK_PAGE_UP: 
                        case KeyEvent.VK_PAGE_DOWN: 
                        case KeyEvent.VK_END: 
                        case KeyEvent.VK_HOME:
							break; 
							
						      // Plain Ctrl+B on release moves the caret one place right, but not
						      // past the end; with other modifiers, B falls through to the default
						      // handling.
						      case KeyEvent.VK_B: 
						      if ( e.isControlDown() && (!e.isMetaDown() ) &&  (!e.isShiftDown() ) && 
			                           (!e.isAltDown() ) )
						      {
						       jta.setCaretPosition( Math.min( jta.getCaretPosition() + 1, jta.getText().length() ) );
						       break;
						      }
						      // Let the following code handle it
						     default:
						    	// A ')' that leaves more closing than opening brackets beeps and
						    	// deletes the character just typed.
						    	if (e.getKeyChar() == ')') {
						    		if (InvalidCloseBracket())
						    		{
						    			e.consume();
						    			Toolkit.getDefaultToolkit().beep();
						    			jta.setSelectionStart(jta.getCaretPosition() - 1);
						    			jta.setSelectionEnd(jta.getCaretPosition());
						    			jta.replaceSelection("");
						    		}
						    		return;
						    	}
								// Other keys go to the ProcessEditKeystroke hook, then the strip
								// is set to the cell's text.
								thisTable.ProcessEditKeystroke(jta,e.getKeyCode());
								editor.setText(jta.getText());
							}
						}
					
					public void keyPressed(KeyEvent e){
						
						// In the RC column, Ctrl with keypad + or Shift+= turns the text into a
						// new resource code.
						if (table.convertColumnIndexToModel( table.getSelectedColumn() ) == td.cp.RCColumn &&
		                        ( e.isControlDown() &&
		                          (e.getKeyCode() == KeyEvent.VK_ADD ||
		                           (e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_EQUALS)
		                          )
		                        )
		                      )
						{
							String rc = CreateNewResource(jta.getText().toUpperCase());
							if (rc != null)
							{
								jta.selectAll();
								jta.replaceSelection(rc);
							}
							e.consume();
							return;
						}
		
						// While function keys are being recorded, every key pressed is added to
						// the recording.
						if (Constants.fkeys.recordFKey) {
							Constants.fkeys.AddKeyStroke(thisTable, e);
						}
						
						SetHeight();
						
						if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
							thisTable.table.getCellEditor().stopCellEditing();
						}
						
						// Pressing '(' inserts ')' and leaves the caret before it; the '(' itself
						// is typed afterwards by normal key handling, giving '()' with the caret
						// between.
						if (e.getKeyChar() == '(' && closeOpenBracket) {
							jta.replaceSelection(")");
							jta.setCaretPosition(jta.getCaretPosition() - 1);
							return;
						}
						
						// Same for '{', though handling continues past this point.
						if (e.getKeyChar() == '{' && closeOpenCurlyBracket) {
							jta.replaceSelection("}");
							jta.setCaretPosition(jta.getCaretPosition() - 1);
						}
						
						// F1 to F12 run the recorded function keys, then the edited row is
						// recalculated and the value column's change passed to the parent;
						// failures are ignored.
						if (e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() <= KeyEvent.VK_F12) {
							try {
								double valueColumnAdjustment = -thisTable.td.btd.columnTotals[thisTable.td.cp.ValueColumn()];
								Constants.fkeys.Execute(thisTable,e);
								thisTable.RecalculateRow(row, -1, false);
								valueColumnAdjustment += thisTable.td.btd.columnTotals[thisTable.td.cp.ValueColumn()];
								thisTable.RecalculateParentRow(valueColumnAdjustment, true);
							}
							catch (Exception t) {
								
							}
							return;
						}
						
						if (e.isControlDown() && (!e.isShiftDown()) && (!e.isAltDown())) {
							
							
							switch(e.getKeyCode()) {
							case KeyEvent.VK_B:
								InsertEffect('b');
								break;
							case KeyEvent.VK_I:
								InsertEffect('i');
								break;
							case KeyEvent.VK_U:
								InsertEffect('u');
								break;
							case KeyEvent.VK_UP:
								ActivateEditor();
								e.consume();
								break;
							}
							return;
						}
						
						// Ctrl+Shift+= inserts a line above the current one, with undo.
						if (e.isControlDown() && e.isShiftDown() && (!e.isAltDown()) && (!e.isMetaDown()) && e.getKeyCode() == KeyEvent.VK_EQUALS) {
							thisTable.SaveForUndo(thisTable.table.getSelectedRow(),1,Undo.INSERT);
							thisTable.InsertLine();
							return;
						}
						
						// Keys that can end the edit: each Exit method decides from the caret
						// whether to leave the cell.
						switch (e.getKeyCode()) {
						case KeyEvent.VK_TAB:
							
							ExitTab();
							break;
						case KeyEvent.VK_ENTER:
							if (!e.isControlDown()) {
								ExitEnter(true);	
							}
							break;
						case KeyEvent.VK_RIGHT:
							
							ExitRight(false);
							break;
						case KeyEvent.VK_DOWN:
							
							ExitDown(false);
							break;
						case KeyEvent.VK_UP:
							
							ExitUp(false);
							break;
						case KeyEvent.VK_ALT: 
                            break;
                        case KeyEvent.VK_PAGE_UP: 
                        case KeyEvent.VK_PAGE_DOWN: 
                        case KeyEvent.VK_END: 
                        case KeyEvent.VK_HOME: 
                        case KeyEvent.VK_SHIFT:
                        case KeyEvent.VK_LEFT:
                        	break;
						// Alt+Delete falls through to Insert and toggles overtype; plain Delete
						// does nothing here.
						case KeyEvent.VK_DELETE: 
							if (!e.isAltDown()) {
								break;
							}
						case KeyEvent.VK_INSERT:
							if (entryMode == Constants.overtype_mode) {
								entryMode = Constants.insert_mode;
							}
							else {
								entryMode = Constants.overtype_mode;
							}
							thisTable.ShowLineNumbers();
							break;
						}
					}

					public void keyTyped(KeyEvent e) {
						SetHeight();
					}

				};

				jta.addKeyListener( theKeyListener );
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
		}
		
		/**
		 * True when closing brackets outnumber opening ones, so '(a))' counts 1 - 2 = -1.
		 */
		public boolean InvalidCloseBracket() {
			int count = 0;
			for (int ct = 0; ct < jta.getText().length(); ct++) {
				switch(Convert.GetChar(jta.getText(), ct)) {
				case '(':
					count += 1;
					break;
				case ')':
					count -= 1;
					break;
				}
			}
			if (count > -1) {
				return false;
			}
			return true;
		}
		
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			try {
				
				// Returns null unless a double click granted editing.
				if (!canEdit) {
		            return null;
				}
				
				thisJTable = table;
				
				// jta gets the stored text (the formula, not its value), and the row and view
				// column are recorded for the Exit methods.
				jta.setText(GetString(row, table.convertColumnIndexToModel(col))); 

				
				this.row = row;
				this.col = col;
				
                SetHeight();

                jta.requestFocusInWindow();
                return jta;
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
				return null;
			}
	}
        public void ActivateEditor() {
        	try {
            	editor.requestFocusInWindow();
        	}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        }
        
        /**
         * Resizes the row to jta's preferred height when the two differ by more than a pixel, so
         * wrapped text stays visible while typing.
         */
        public void SetHeight() {
			try {
        	int currentHeight = table.getRowHeight(row);
        	int preferredHeight = jta.getPreferredSize().height;
        	if (Math.abs(currentHeight - preferredHeight) > 1) {
        		table.setRowHeight(row, preferredHeight);
        	}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
		}
        
        /**
         * Right arrow leaves the cell only when the caret is at the end of the text and
         * enterOnlyExits is off, or when enforced, and then moves one column right.
         */
        public void ExitRight(boolean enforce) {
        	try {
      		if (enforce || (jta.getCaretPosition() == jta.getText().length() && !enterOnlyExits)) {
    			stopCellEditing();
    			thisTable.SetColumn(col + 1);
      		}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        /**
         * DoTab may handle the tab itself; otherwise the selection moves one column right.
         */
        public void ExitTab() {
        	try {
    			stopCellEditing();
    			if (!thisTable.DoTab(jta.getText())) {
    				table.setColumnSelectionInterval(table.getSelectedColumn() + 1, table.getSelectedColumn() + 1);
    			}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        
        public void ExitEnter(boolean enforce) {
        	try {
        		
      		// Ends the edit and moves down one row when the caret is at the end or enforce is set,
      		// appending a line first when editing the last row.
      		if (enforce || jta.getCaretPosition() == jta.getText().length()) {
    			stopCellEditing();
      		EnterKeyPressed(!Constants.fkeys.recordFKey);
					if (table.getSelectedRow() >= thisTable.td.tableData.size() - 1)
					{
						thisTable.td.SetDataAsAltered();
						tableModel.addRow(td.NewLine());

					}
					thisTable.SetRow(row+1);
      		}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        
        /**
         * Like ExitEnter but disabled by enterOnlyExits.
         */
        public void ExitDown(boolean enforce) {
        	if (enterOnlyExits) return;
			try {
				
      		if (enforce || jta.getCaretPosition() == jta.getText().length()) {
    			stopCellEditing();
					if (table.getSelectedRow() >= thisTable.td.tableData.size() - 1)
					{
						thisTable.td.SetDataAsAltered();
						tableModel.addRow(td.NewLine());

					}
    			thisTable.SetRow(row+1);
      		}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        
        public void ExitUp(boolean enforce) {
        	if (enterOnlyExits) return;
			try {
				
				// Up leaves the cell only when the caret's remembered position is on the first
				// line (y 0), or when enforced. A null remembered position throws and is only
				// logged, leaving the edit open.
				Point cpos = jta.getCaret().getMagicCaretPosition();
				if (enforce || cpos.y == 0) {
					stopCellEditing();
					if (table.getSelectedRow() > 0) {
						thisTable.SetRow(row-1);
					}
				}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}

	        }

        @Override
        public Object getCellEditorValue()
        {	
			try {
				
				String s = jta.getText();
				// The final text is upper-cased for ucase columns, validated (an invalid Start or
				// End date becomes ''), and stripped of spaces where the column does not allow
				// them.
				if (td.cp.lcolumn[table.convertColumnIndexToModel(col)].ucase != 0) {
					s = s.toUpperCase();
				}
				s = ValidateCellEntry(s, row, table.convertColumnIndexToModel(col));
				if (!td.cp.lcolumn[table.convertColumnIndexToModel(col)].allowSpace) {
					s = s.replace(" ", "");
				}

				// With automatic height off, the row goes back to the standard height when the
				// value is read.
				if (!td.ds.adjustCellHeight) 
				{
					thisTable.table.setRowHeight(row,thisTable.table.getRowHeight());
				}

				return s;
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
				return null;
			}
        }
        
        
        /**
         * Inserts an opening tag at the caret, or a closing tag when the last opening tag before
         * the caret is more recent than the last closing one. So 'abc|' gets '<b>' and '<b>abc|'
         * gets '</b>'.
         */
        public void InsertEffect(char effect) {
        	try {
        		
				
				String effectOn = "<"+effect+">";
				String effectOff = "</"+effect+">";
				
				
				String text = jta.getText();
				String newText = "";
			
				String toInsert = effectOn;
				int caretPosition = jta.getCaretPosition();
				
				int effectOnPos = text.lastIndexOf(effectOn,caretPosition);
				int effectOffPos = text.lastIndexOf(effectOff, caretPosition);
				
				// At caret 0 the opening tag goes to the front, and the caret is placed after its
				// three characters.
				if (caretPosition == 0) {
					newText = toInsert + text;
					jta.setText(newText);
					jta.setCaretPosition(3);
					return;
				}
				if (effectOnPos > effectOffPos && effectOnPos < caretPosition) {
					toInsert = effectOff;
				}
				newText = text.substring(0,caretPosition) + toInsert;
				if (caretPosition < text.length()) {
					newText += text.substring(caretPosition);
				}
				jta.setText(newText);
				jta.setCaretPosition(caretPosition + toInsert.length());

				return;
        	}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}        
        }
        
        /**
         * Without a selection inserts '()' with the caret inside; with a selection, wraps it in
         * brackets.
         */
        public void InsertRoundBrackets() {
            
            if (jta.getSelectedText() == null) {
                jta.replaceSelection("()");
                jta.setCaretPosition(jta.getCaretPosition() - 1);
            }
            else {
                jta.replaceSelection("(" + jta.getSelectedText());
                jta.replaceSelection(")");
            }

        }
        
        public boolean stopCellEditing()
        {
			boolean result = false;
			
			try {
				int wsCol = thisTable.table.convertColumnIndexToModel(col);
				
				// AbstractCellEditor's stopCellEditing tells the table to store
				// getCellEditorValue; afterwards the strip is cleared, edit permission dropped and
				// focus returned to the table.
				result = super.stopCellEditing();
				thisTable.editor.setText("");
				thisTable.editor.setFocusable(false);
				thisTable.isEditing = false;
				thisTable.canEdit = false;

				thisTable.table.requestFocusInWindow();
				thisTable.ExitCellEditing();
				
				// Mouse listeners saved in tableMouseListeners are added back here.
				if (tableMouseListeners != null) {
					for (int ct = 0; ct < tableMouseListeners.length; ct++) {
						table.addMouseListener(tableMouseListeners[ct]);
					}
				}
	
				// Editing the flag or unit column triggers a full model recalculation.
				if (wsCol == thisTable.td.cp.FlagColumn || wsCol == thisTable.td.cp.UnitColumn) {
					thisTable.tableModel.Recalculate();
				}

			}
			catch (Exception e) {
				LMessage.ExceptionError(e);
			}

			return result;
        }
        
	}
	

	
	/**
	 * Positions are saved before every column is made visible.
	 */
	public void UnHideColumns() {
		SaveTablePositions();
		tableModel.SetAllColumnsVisible();
	}
	

	
	
	public void UpdateDynamicVariable(int row) {
	}

	/**
	 * Repaints each ancestor table up the parentTable chain while updateParent is set; the
	 * adjustment is only passed along.
	 */
	public void UpdateParent(double adjustment) {

		if (updateParent && parentTable != null) 
		{
			parentTable.table.repaint();
			parentTable.UpdateParent( adjustment );
		}
	}
	
	public void UpdateParentDetails() {

	}
	
	public void DecreaseCellHeight() {
		
		int row = table.getSelectedRow();
		
		for (int ct = table.getSelectedRowCount() - 1; ct > -1; ct--) {
			int currentHeight = table.getRowHeight(row + ct);
			// Each selected row shrinks by one standard row height but never below one row, so
			// with 16-pixel rows, 48 becomes 32 and 16 stays 16.
			table.setRowHeight(row + ct,Math.max(1,currentHeight/table.getRowHeight() - 1) * table.getRowHeight());
		}
	}
	
    /**
     * Puts back the normal cursor on the window and the menu pin, undoing WaitCursor.
     */
    public void DefaultCursor() {
        if (lwindow != null) lwindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        if (menuPin != null) menuPin.DefaultCursor();
    }
	
	/*
	 * Rearrange the columns in the table to match the order in the columnProperties
	 */
	
	public TableData Defragment(TableData td) {
	   // Returns a clone of td whose column properties are reordered by their recorded positions,
	   // with columns taken in the table's view order.
	   TableData tdCopy = td.Clone();
	   for (int col=0; col < td.btd.colnum; col++ ) {
		   String colName = table.getColumnName(col);
		   int dest = td.cp.lcolumn[td.FindColumn(colName)].position;
		   tdCopy.cp.lcolumn[dest] = td.cp.lcolumn[col];
	   }
	   tdCopy.SetAsAltered();
	   return tdCopy;
	}
	
	/**
	 * Only Start and End columns are checked; an invalid date is reported and replaced by ''.
	 */
	public String ValidateCellEntry(String expr, int row, int wsCol) {
		
		if (!IsValidCashFlowEntry(expr, wsCol)) {

			LMessage.Inform("Invalid Entry");
			return "";
		}
		return expr;
	}
	
	public boolean ValidateFormula(String form, int col) {
		return true;
	}
	
	
		/*
		 * Check for the existence of a column in the worksheet and inform if missing
		 */
		public void ValidateColumn(String name, int wsCol) {
			// A negative column index means the named column is missing; the user is told the
			// sheet will not work correctly.
			if (wsCol < 0) {
				LMessage.Inform("This worksheet is missing the '"+name+"' and will not function correctly");
			}
		}
		
		/**
		 * Filters td's rows by the col cell and cuts Vector rows down to the listed columns, as
		 * strings or cloned sheets; String[] rows are filtered the same way and kept whole. An
		 * empty search keeps every row.
		 */
		public static Vector VectorSubSet(TableData td, String search, int col, String columnIncludeList) {
			Vector subset = new Vector();
			Vector v = td.tableData;
			String [] columnList = columnIncludeList.split(",");
			
			for (int element = 0; element < v.size(); element++) {
				Object o = v.get(element);
				if (o.getClass() == Vector.class && ((Vector)o).size() > col) {
					Object p = ((Vector)o).get(col);
					Vector newLine = new Vector();
					// The cell is upper-cased before the test but the search is not, so 'PIPE'
					// matches 'Steel pipe' and 'pipe' does not.
					if (p.getClass() == String.class && search.length() > 0 && ((String)p).toUpperCase().indexOf(search) < 0) {
						continue;
					}
					for (int column = 0; column < columnList.length; column++) {
						Vector line = (Vector)o;
						int wsCol = td.FindColumn(columnList[column]);
						if (wsCol > -1) {
							Object cell = line.get(wsCol);
							if (cell.getClass() == TableData.class) {
								newLine.add(((TableData)cell).Clone());
							}
							else {
								newLine.add(cell.toString());
							}
						}
					}
					o = newLine;
				}
				// A Vector row that was converted above is no longer a String[], so this check
				// applies only to rows stored as String[].
				if (o.getClass() == String[].class) {
					String p = ((String [])o)[col];
					if (search.length() > 0 && p.indexOf(search) < 0) {
						continue;
					}
				}

				subset.add(o);
			}
			return subset;
		}
		
	    /**
	     * Only columns headed Start or End, in any case, are checked; empty text is allowed, and
	     * anything else must parse with the pattern dd/MM/yyy.
	     */
	    public boolean IsValidCashFlowEntry(String entry, int wsCol) {
	    	if (!(td.cp.lcolumn[wsCol].heading.equalsIgnoreCase("Start") ||
	    		  td.cp.lcolumn[wsCol].heading.equalsIgnoreCase("End") )) {
	    		return true;
	    	}
	    	if (entry.length() > 0 && !Utilities.IsValidDate(entry,"dd/MM/yyy")) return false;
	    	return true;
	    }  
	    
	    public boolean IsWorksheetBlank() {
	    	
	    	for (int row = 0; row < Size(); row++) {
	    		for (int col = 0; col < td.btd.colnum; col++) {
	    			Object cell = ((Vector)td.tableData.get(row)).get(col);
	    			// A sheet is blank unless some cell is a nested sheet, Boolean true or a
	    			// non-empty string.
	    			if (cell instanceof TableData || Boolean.TRUE.equals(cell) || (cell instanceof String && !((String)cell).isEmpty())) return false;
	    		}
	    	}
	    	return true;
	    }
	    
	    /**
	     * Builds a path such as '3->2->5': the ews element number, then 1-based rows down through
	     * the master sheets, ending at row 5 of this sheet.
	     */
	    static public String ItemPath(TableData td, int row) {
	    	try {
	    		StringBuffer sb = new StringBuffer( "->"+(row+1)  );
	    		TableData pws = td;
	    		
	    		// A sheet with no ews ancestor reaches a null master, and the resulting exception
	    		// gives 'Exception error'.
	    		while (pws.btd.moduleType != Constants.ews_fl) {
	    			Point p = pws.masterWS.Find(pws);
	    			sb.insert(0,"->"+(p.y+1));
	    			pws = pws.masterWS;
	    		}
	    		sb.insert(0,""+pws.ElementNumber());
	    		return sb.toString();
	    	}
	    	catch (Exception e) {
	    		return "Exception error";
	    	}
	    }
	
    /**
     * Shows the wait cursor on the window and the menu pin where they exist; DefaultCursor undoes
     * it.
     */
    public void WaitCursor() {
        if (lwindow != null) lwindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (menuPin != null) menuPin.WaitCursor();
    }


}
