/*
 * Shows rows of Vector data in a JTable, optionally inside a modal dialog, and lets the user sort
 * by header click, filter by typing and pick a row. SelectionTable is itself the table model. data
 * holds every row, and dataList holds the rows currently shown, which is either data itself or a
 * subset produced by the type-ahead search. Init must run before anything else, because it builds
 * the table, renderer, listeners and dialog. Callers then call Show and read result and
 * selectedRow after the dialog closes. When a worksheet has been set with SetWSTable, Enter or a
 * double-click also pastes the chosen rows into it.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.GUI_2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class SelectionTable extends AbstractTableModel
{
public JTable table;
/**
 * Each row is a Vector of cells. Sorting and row removal act on data, while display and cell reads
 * go through dataList.
 */
public Vector data,dataList;
public Vector headingList;
public JDialog dlg=null;
/**
 * Set true by Enter, double-click or Select, and false by Escape or Cancel; read it after the
 * dialog closes.
 */
public boolean result=false;
public boolean autoAdjustRowHeight=true;
/**
 * Direction for the next header-click sort; it is flipped after each click, so repeated clicks on
 * a header alternate the order.
 */
public boolean ascending=false;
public boolean editable=false;
public JScrollPane scrollPane;
public JButton select,cancel,delete;
public int selectedRow;
public int selectedColumn;
/**
 * Created only when a dialog is built; while it is null, typed keys do no filtering.
 */
public JTextField search;
/**
 * Target worksheet for ImportSelectionIntoWorksheet; while it is null, selecting a row pastes
 * nothing.
 */
public LTable wst=null;
public JPanel bottomPanel;

    @Override
protected void finalize() throws Throwable
{
	try
	{
		if(Constants.debugMode)System.out.println("Finalizing SelectionTable");
	}
	catch(Exception e)
	{
		return;
	}
	finally
	{
		super.finalize();
	}
} // finalize

/**
 * Init keeps the caller's Vectors by reference without copying them, so clearing them here also
 * empties the caller's data.
 */
public void dispose()
{
	try
	{
		wst=null;
        if(scrollPane!=null)scrollPane.setViewport(null);
		table=null;
		dlg=null;
		headingList.clear();
		data.clear();
		dataList.clear();
	Utilities.DisposeClass(getClass());
	}
	catch(Exception e){LMessage.ExceptionError(e);}
} // dispose

/**
 * Renders each cell as a label, reads layout markers from the cell text and grows the row to fit
 * the text.
 */
public class ThisCellRenderer extends DefaultTableCellRenderer
{
	Dimension cellSize;

// Constructor -
public ThisCellRenderer()
{
	setVerticalAlignment(SwingConstants.CENTER);
}	

// getTableCellRendererComponent -
public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
{
	try
	{
		if(value==null)return(null);
		String displayedValue=(String)value;
		table.convertColumnIndexToModel(column);
		setHorizontalAlignment(SwingConstants.LEADING);
		
		// Drops the first character of cells that Utilities marks as overridden, before any
		// markers are read.
		if(Utilities.IsOverRiddenCell(displayedValue))displayedValue=displayedValue.substring(1);
		if(displayedValue.indexOf("<c>")>-1)
		{
			displayedValue=displayedValue.replaceAll("<c>","");
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		// The <c> and <r> markers are removed from the text; if both occur, right alignment wins
		// because it is applied last.
		if(displayedValue.indexOf("<r>")>-1)
		{
			displayedValue=displayedValue.replaceAll("<r>","");
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		// The text is wrapped in HTML unless it contains a '<' with no '>' anywhere; with
		// autoAdjustRowHeight set, the paragraph is justified so long text wraps onto several
		// lines.
		int x1=displayedValue.indexOf("<");
		int x2=displayedValue.indexOf(">");
		if(x1<=-1||x2>=0)
		{
			if(autoAdjustRowHeight)displayedValue="<html><p align=justify>"+displayedValue+"</p></html>";
			else displayedValue="<html>"+displayedValue+"</html>";
		}
		setVerticalAlignment(SwingConstants.TOP);
		
// Get the size of the cell -
		setText(displayedValue);
		// The preferred height of the laid-out text is measured before the row is drawn. This
		// method only ever enlarges a row, so each row keeps the height of its tallest cell.
		cellSize=getPreferredSize();
		if(cellSize.height>table.getRowHeight(row))table.setRowHeight(row,cellSize.height);

		return super.getTableCellRendererComponent(table,displayedValue,isSelected,hasFocus,row,column); 
	}
	catch(Exception e){LMessage.ExceptionError("TheCellRenderer:",e);}
	return(null);
}
} // ThisCellRenderer

	/**
	 * Loads a table file and shows columns stcol to endcol inclusive of every row, with their
	 * headings, in a modal dialog.
	 */
	public SelectionTable(Component w,String filename,int stcol,int endcol)
	{
		try
		{	
			TableData td=new TableData();
			td.Load(filename);
			Vector data=Utilities.VectorSubSet(td.tableData,0,td.tableData.size()-1,stcol,endcol);	
			Vector hdgs=new Vector();
			for(int col=stcol;col<=endcol;col++)hdgs.add(td.cp.lcolumn[col].heading);
			td=null;
	
			Init(data,hdgs,true,true,null);
			if(w!=null)
			{
				int x=w.getLocationOnScreen().x;
				int y=w.getLocationOnScreen().y;
				// Centres the 500-pixel-wide dialog from Init horizontally over w and places it 30
				// pixels below w's top. For example, w at x=200 and 900 wide gives
				// x=200+(900-500)/2=400.
				dlg.setLocation(x+(w.getWidth()-500)/2,y+30);
			}
			dlg.setBackground(Constants.menuColour);
		}
		catch(Exception e){LMessage.ExceptionError("SelectionTable",e,true);}
	}
	
public SelectionTable(Vector vdata,Vector hdgs,boolean hasDlg,boolean modal,JButton deleteButton)
{
	try{Init(vdata,hdgs,hasDlg,modal,deleteButton);}
	catch(Exception e){LMessage.ExceptionError("SelectionTable",e,true);}
}

/**
 * Builds a modal dialog, sorts the rows by sortColumn, then applies the widths in character units
 * as SetColumnWidths(String) reads them.
 */
public SelectionTable(Vector vdata,Vector hdgs,int sortColumn,boolean ascending,String widthList)
{
	try
	{
		Init(vdata,hdgs,true,true,null);
		SortList(sortColumn,ascending);	
		if(widthList!=null)SetColumnWidths(widthList);
	}
	catch(Exception e){LMessage.ExceptionError("SelectionTable",e,true);}
}

/**
 * Same as the previous constructor, but takes the headings as one string that Utilities.VectorList
 * splits into a Vector.
 */
public SelectionTable(Vector vdata,String headingList,int sortColumn,boolean ascending,String widthList)
{
	try
	{
		Vector hdgs=Utilities.VectorList(headingList);
		Init(vdata,hdgs,true,true,null);
		SortList(sortColumn,ascending);	
		if(widthList!=null)SetColumnWidths(widthList);
	}
	catch(Exception e){LMessage.ExceptionError("SelectionTable",e,true);}
}

/**
 * Must run before the model methods are used, because they read dataList and headingList. The
 * delete button is only placed when a dialog is built.
 */
public void Init(Vector vdata,Vector hdgs,boolean hasDlg,boolean modal,JButton deleteButton)
{
	try
	{
		dataList=vdata;
		data=vdata;
		headingList=hdgs;
	
		if(hasDlg)
		{
			dlg=new JDialog((JFrame)null,"",modal);
			// The window close button does nothing, so the dialog closes only through Enter,
			// Escape, Cancel or Select.
			dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			dlg.setBounds(100,100,500,400);
		}
		delete=deleteButton;
				
		table= new JTable(this)
		{
			// Each column's class is taken from its value in row 0, and that class picks the
			// default renderer and editor.
			public Class getColumnClass(int col){return getValueAt(0,col).getClass(); }
			public boolean isCellEditable(int row,int col){return editable; }
		};
		table.setDragEnabled(true);
		// The handler is created after table is assigned, because its constructor reads st.table.
		table.setTransferHandler(new SelectionTableTransferHandler(SelectionTable.this));	
		if(getRowCount()>0)table.setRowSelectionInterval(0,0);
		table.setColumnSelectionInterval(0,0);
		table.setCellSelectionEnabled(true);
	
		table.getTableHeader().setFont(Constants.systemFont);
		table.getTableHeader().addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent me)
			{
				// Sorts the full data by the clicked view column, flips the direction for the next
				// click, then reselects the first row.
				int viewCol=table.getTableHeader().columnAtPoint(me.getPoint());
				SortList(viewCol,ascending);
				ascending=!ascending;
				Reset();
			}
		});
		table.setFont(Constants.systemFont);
		table.setDefaultRenderer(Object.class,new ThisCellRenderer());
		table.setShowGrid(false);
		
		table.addKeyListener(new KeyAdapter(){
		public void keyPressed(KeyEvent e)
		{	
			// Keys pressed with any modifier skip both the shortcuts and the type-ahead search.
			if(!e.isShiftDown()&&!e.isControlDown()&&!e.isAltDown()&&!e.isMetaDown())
			{
			switch(e.getKeyCode())
			{
				case KeyEvent.VK_ENTER:
					e.consume();
					selectedRow=table.getSelectedRow();
					result=true;
					if(hasDlg)dlg.dispose();
					// Enter also pastes into the worksheet, which the Select button does not do.
					ImportSelectionIntoWorksheet();
					return;
					
				case KeyEvent.VK_ESCAPE:
					e.consume();
					result=false;
					if(hasDlg)dlg.dispose();
					return;
					
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_PAGE_DOWN:
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_UP:
				case KeyEvent.VK_LEFT:
				// Navigation keys are left to the table's own handling.
				case KeyEvent.VK_RIGHT:return;
			}

			if(search!=null)	// Search mode -
			{
				// Filtering needs a selected column. The search text is built here from key events
				// because the search field itself cannot take focus.
				int col=table.getSelectedColumn();
				if(col<0){LMessage.Inform(null,"Select the column to search in first");return;}
					
				String searchText=search.getText();
				// Backspace drops the last character. Any other key is appended and the whole text
				// is upper-cased, so "AB" followed by c gives "ABC".
				if(e.getKeyChar()=='\b')
				{
					if(searchText.length()>0)searchText=searchText.substring(0,searchText.length()-1);
				}
				else searchText=(searchText+e.getKeyChar()).toUpperCase();
				search.setText(searchText);
					
				// An empty search restores the full data; otherwise dataList becomes the subset
				// that Utilities.VectorSubSet returns for that text in column col.
				if(searchText.length()>0)dataList=Utilities.VectorSubSet(data,searchText,col);
				else dataList=data;
				Reset();
			}
			}
		}});
		
		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent m)
			{
				if(m.getClickCount()==2)
				{
					result=true;
					selectedRow=table.getSelectedRow();
					if(hasDlg)dlg.dispose();
					ImportSelectionIntoWorksheet();
				}
			}
			
			public void mousePressed(MouseEvent m)
			{
				// Alt-clicking extends the selection to every column, so the whole row is taken.
				if(m.isAltDown())table.addColumnSelectionInterval(0,table.getColumnCount()-1);
			}
		});
		
		if(hasDlg)
		{			
			scrollPane=new JScrollPane(table);
			dlg.getContentPane().add(scrollPane,BorderLayout.CENTER);
			bottomPanel=new JPanel();
			if(delete!=null)bottomPanel.add(delete);
			GUI_2.AddImageLabel(bottomPanel,0,0,24,24,24,"",Constants.images+"Search.gif",0);
			search=GUI_2.AddTextField(bottomPanel,0,0,100,25,"",10);
			cancel=GUI_2.AddButton(bottomPanel,0,0,100,25,"<html><u>C</u>ancel</html>",10);
			select=GUI_2.AddButton(bottomPanel,0,0,100,25,"<html><u>S</u>elect</html>",10);
			
			cancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){result=false;dlg.dispose();}});
				
			select.addActionListener(new ActionListener(){
				// Select records the row and closes the dialog without importing into the
				// worksheet.
				public void actionPerformed(ActionEvent e){selectedRow=table.getSelectedRow();result=true; dlg.dispose();}});
				
			search.setPreferredSize(new Dimension(100,25));
			search.setFocusable(false);
			dlg.getContentPane().add(bottomPanel,BorderLayout.SOUTH);
		
			// Alt+Shift+D, Alt+Shift+C and Alt+Shift+S press the delete, Cancel and Select
			// buttons.
			if(delete!=null)Utilities.SetAcceleratorKey(dlg.getRootPane(),KeyEvent.VK_D,KeyEvent.ALT_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK,"Delete",new ActionListener(){
				public void actionPerformed(ActionEvent ae){delete.doClick();}});
			Utilities.SetAcceleratorKey(dlg.getRootPane(),KeyEvent.VK_C,KeyEvent.ALT_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK,"Escape",new ActionListener(){
				public void actionPerformed(ActionEvent ae){cancel.doClick();}});
			Utilities.SetAcceleratorKey(dlg.getRootPane(),KeyEvent.VK_S,KeyEvent.ALT_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK,"Select",new ActionListener(){
				public void actionPerformed(ActionEvent ae){select.doClick();}});
		}
	}
	catch(Exception e){LMessage.ExceptionError("SelectionTable.Init",e,true);}
}

/**
 * Only usable after Init has built a dialog, since bottomPanel is created only then.
 */
public void Add(Component c, int position)
{
	bottomPanel.add(c,position);
}
	
/**
 * The row count follows dataList, so filtering changes what the table shows without touching data.
 */
public int getRowCount(){return dataList.size();}
public int getColumnCount(){return headingList.size();}
/**
 * Reads the raw cell, without the TableData conversion that getValueAt applies.
 */
public Object GetValue(int row,int col){return ((Vector)dataList.get(row)).get(col);}

public Object getValueAt(int row,int column)
{
	Object o=((Vector)dataList.get(row)).get(column);
	
	// A cell holding a TableData is shown as the formatted total of its value column rather than
	// as the object itself.
	if(o.getClass()==TableData.class)
	{
		TableData td=(TableData)o;
		o=Convert.DoubleToString(td.btd.columnTotals[td.ValueColumn()]);
	}
	return o;
}
	
public String getColumnName(int column)
{
	return((String)headingList.get(column));
}
	
/**
 * Detaches the table's listeners through GUI_2 and removes the table's child components.
 */
public void Finalize()
{
	GUI_2.RemoveComponentListeners(table);
	table.removeAll();
}

/**
 * Selects every column of this table and moves the worksheet's column selection to column 0, so
 * whole rows are pasted. An undo point is saved before the paste.
 */
public void ImportSelectionIntoWorksheet()
{
	if(wst!=null)
	{
// Set table to copy entire row -
		int currentRow=wst.table.getSelectedRow();
		int currentColumn=wst.table.getSelectedColumn();
		table.setColumnSelectionInterval(0,table.getColumnCount()-1);
		wst.table.setColumnSelectionInterval(0,0);
			
// Vectorize the selected rows -
		Vector selection=VectorizeRangedData();
		selection.insertElementAt(new Boolean(true),0);	//Special selection flag.

// Paste vectorized data into worksheet  -
	wst.SaveForUndo(Undo.INSERT);
		wst.td.ImportVectorizedData(selection,wst.table);
		// The worksheet cursor moves down by the number of elements after the flag. One selected
		// row gives [flag, headings, row], which has size 3, so the cursor lands 2 rows below
		// where it started.
		wst.SelectCell(currentRow+selection.size()-1,currentColumn);
	}
}

/**
 * Places c centred horizontally on the dialog, with its top at the dialog's inner top edge.
 * Errors, such as the dialog not being on screen, are ignored.
 */
public void PositionInFrame(Component c)
{
	try
	{
		Insets inset=dlg.getInsets();
		Point p=dlg.getLocationOnScreen();
		p.y+=inset.top;
		p.x+=(dlg.getWidth()-c.getWidth())/2;
		c.setLocation(p);
	}
	catch(Exception e){}
}

public void RemoveRow(int row)
{
	try
	{
		// The row count comes from dataList, but the row index is applied to data. When only one
		// row is shown, it is blanked rather than removed.
		if(table.getRowCount()>1)data.removeElementAt(row);
		else for(int ct=0;ct<table.getColumnCount();ct++)((Vector)data.get(row)).set(ct,"");
		table.repaint();
	}
	catch(Exception e){LMessage.ExceptionError("SelectionTable.RemoveRow",e);}
}

/**
 * Keeps the selected column, or column 0 if none is selected, selects the first row and returns
 * focus to the table. Called after each sort or filter change.
 */
public void Reset()
{
	int col=Math.max(0,table.getSelectedColumn());
	table.clearSelection();
	table.setColumnSelectionInterval(col,col);
	if(getRowCount()>0)table.setRowSelectionInterval(0,0);
	table.repaint();
	if(scrollPane!=null)scrollPane.getViewport().doLayout();
	table.requestFocusInWindow();
}

/**
 * Widths are in pixels, read from numeric strings; columns beyond the Vector's size keep their
 * current width.
 */
public void SetColumnWidths(Vector widths)
{
	if(widths!=null)
	{
		for(int col=0;col<table.getColumnCount();col++)
		{
			if(col<widths.size())
				table.getColumn(table.getColumnName(col)).setPreferredWidth(Convert.StringToInt((String)widths.get(col)));
		}
	}
}

/**
 * Takes a comma-separated list in character units, each multiplied by 8 pixels and applied from
 * column 0. For example, "10,25" sets the first two columns to 80 and 200 pixels.
 */
public void SetColumnWidths(String widths)
{
	String[] cwidths=widths.split(",");
	for(int col=0;col<cwidths.length;col++)
	table.getColumn(table.getColumnName(col)).setPreferredWidth(Convert.StringToInt(cwidths[col])*8);
}

public void SetEditable(boolean mode){editable=mode;}
public void SetWSTable(LTable w){wst=w;}	
/**
 * For a modal dialog this blocks until the dialog is disposed; result and selectedRow can be read
 * afterwards.
 */
public void Show(){dlg.setVisible(true);}

/**
 * Sorts data in place as text; viewCol is used directly as the cell index within each row.
 */
public void SortList(int viewCol,boolean ascending)
{			
	Utilities.SortVectoredArray(data,viewCol,ascending,0,data.size()-1,Constants.text_format);
}

/**
 * Returns the headings of the selected columns, then one Vector per selected row. The selection is
 * treated as the contiguous block that starts at the first selected row and column.
 */
Vector VectorizeRangedData()
{
	int colCt,rowCt;				
	Vector headings,row;
	Vector copyVector=new Vector();
		
	int sr[]=table.getSelectedRows();
	int sc[]=table.getSelectedColumns();
		
// Without a selection use the current cell -
	if(sr.length==0||sc.length==0)copyVector.add(((Vector)dataList.get(table.getSelectedRow())).get(table.getSelectedColumn()));
	else
	{
// Get the headings of the selected columns -
		headings=new Vector();
		for(colCt=sc[0];colCt<sc[0]+sc.length;colCt++)headings.addElement(table.getColumnName(colCt));
		copyVector.add(headings);
	}
		
// Read the rectangular array -
	for(rowCt=sr[0];rowCt<sr[0]+sr.length;rowCt++)
	{
		row=new Vector();
		for(colCt=sc[0];colCt<sc[0]+sc.length;colCt++)row.addElement(((Vector)dataList.get(rowCt)).get(colCt));
		copyVector.addElement(row);
	}
	return copyVector;
}
} // SelectionTable
