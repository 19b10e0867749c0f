/*
 * Imports rows from a clip file into a worksheet (TableData). The rows go into dataVector from a
 * serialized object file, tab-separated text or comma-separated text, and each nested work-up
 * sheet is laid out as the rows that follow its parent row. The constructor maps import columns to
 * worksheet columns through fieldOrder and includeFlag, taken from the default column positions, a
 * modal alignment dialog or a spec file, and it collects filter criteria and "<=>" key columns.
 * NextRecord selects the next row into lineVector and uses NoMatch to position td.ds.currentRow on
 * a key match or to skip filtered rows. ImportWSRecord then writes lineVector into that row;
 * currentRecord and readFieldPos are the shared cursors these calls advance.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.TextAttributes;
import Common.Utilities;
import Common.ioFile;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class ImportWizard {
	TextAttributes ta = new TextAttributes();
	TableData td;
	LTable ltable;
	MyTableModel tableModel = null;
	TableColumnParameters tcp;
	String data;
	String aggregateColumnList = "";
	/**
	 * Public counter reused by the constructor, EditSettings and its button listeners, so every
	 * one of those loops overwrites it.
	 */
	public int ct;
	/**
	 * Outcome code: 1 means go on, 2 means cancelled or the clip file could not be read, 4 means
	 * the user asked for the next clip file.
	 */
	public int result;
	/**
	 * Index of the dialog table column whose header the next heading button sets; -1 until
	 * EditSettings selects column 0.
	 */
	public int currentColumn = -1;
	public int baseRow = 0;
	public int baseColumn = 0;
	int originalOrder, newOrder, topField, readFieldPos, numberRecords,
	currentRecord, repositionFlag, keyField, keyNumber;
	/**
	 * Import column indexes whose criterion is "<=>", filled in order; keyNumber counts the
	 * entries used.
	 */
	int[] keyList = new int[50];
	boolean addRecordFlag, updateRecordFlag, messageFlag, openFlag,
	matchFlag, mode;
	ioFile importFile;
	String importFileName, specFilename;
	/**
	 * Per import column: "<=>" marks a key, "=" requires the existing cell to equal the field, and
	 * any other non-empty text rejects fields it contains.
	 */
	String[] criteria = new String[Constants.maxcols];
	/**
	 * Per import column, a suffix added to the imported value when it differs from the cell
	 * already in the row.
	 */
	String[] updateTag = new String[Constants.maxcols];
	int dataType;
	/**
	 * Per import column, the destination worksheet column, or -1 when the column is not mapped;
	 * kept equal to fieldOrder by the code that sets them.
	 */
	int[] includeFlag = new int[Constants.maxcols];
	int[] fieldOrder = new int[Constants.maxcols];
	int fieldNumber;
	int[] maxColumnWidth = new int[Constants.maxcols];
	public boolean criteriaFlag, insertFlag, recalcFlag;
	JTable table;
	JButton[] cb = new JButton[Constants.maxcols];
	String currentHeading = "";
	/**
	 * One Vector per loaded row, including the header and child rows of nested sheets.
	 */
	public Vector dataVector = new Vector();
	/**
	 * Row currently being read; LoadClipfile also uses it as a scratch row and stores clones of
	 * it.
	 */
	public Vector lineVector = new Vector();
	JTableHeader jth;

	//*****************************************************************
	public ImportWizard(String importfilename, String specfile, TableData td, boolean mode)
	{
		try
		{
			ltable = td.ParentTable();
			if (ltable != null) { tableModel = ltable.tableModel; }
			this.td = td;
			this.insertFlag = true;
			for (int ct=0;ct<Constants.maxcols;ct++)
			{
				// -1 marks every slot unmapped before a mapping is chosen.
				includeFlag[ct] = fieldOrder[ct] = -1;
				updateTag[ct] = criteria[ct] = "";
			}
			addRecordFlag = true;
			recalcFlag = true;
			updateRecordFlag = messageFlag = openFlag = false;
			this.mode = mode;
			importFileName = importfilename;
			specFilename = specfile;
			if (td != null)
			{
				tcp = td.cp;
			}
			currentRecord = 0;
			dataType = 1;
			// keyNumber must start at 0 because the key scan below appends from it.
			repositionFlag = topField = numberRecords = keyField = keyNumber = 0;
			aggregateColumnList = "";
			if (td != null)
			{
				if (tcp != null)
				{
					fieldNumber = td.btd.colnum;
					SetDefaultOrder(0,td.btd.colnum-1);
				}
				else
				{
					fieldNumber = td.btd.colnum;
					SetDefaultOrder(0,td.btd.colnum-1);
				}
			}
			// importFileName must not be null; an empty name skips loading, as AddWSFromClipFile
			// does for its helper wizard.
			if (importFileName.length() > 0)
			{
				if (!LoadClipfile())
				{
					result = 2;
					LMessage.Inform(null,"This clipfile is unavailable");
					return;
				}
			}
			result = 1;
			if (mode)
			{
				// EditSettings blocks on a modal dialog and sets result from the button pressed.
				EditSettings();
				if (result == 2) return;
			}
			else if (specFilename.length() > 0)
			{
				FileInputStream fis = new FileInputStream(specFilename);
				ObjectInputStream ois = null;
				Object obj = "";
				// Only an Integer or Number may be deserialized; any failure leaves obj as the
				// empty String, so the spec is then read as text.
				try { ois = new ObjectInputStream(fis); ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Integer;java.lang.Number;!*")); obj = ois.readObject(); } catch (Exception oe) {}
				if (obj.getClass() == Integer.class) // the object holds only the number of columns
				{
					fieldNumber = (Integer)obj;
					ois.close();
					fis.close();
				}
				else
				{
					// ois stays null when the stream header could not be read, hence the check.
					if (ois != null) ois.close();
					fis.close();
					ioFile f = new ioFile(specFilename);
					if (f.OpenReadOnly())
					{
						// Text spec layout: the field count, then three lines per import column 1
						// to maxcols-1 (include flag, destination, criterion); slot 0 is not read.
						fieldNumber = Convert.StringToInt(f.get_line());
						for (int ct=1;ct<Constants.maxcols;ct++)
						{
							includeFlag[ct] = Convert.StringToInt(f.get_line());
							fieldOrder[ct] = Convert.StringToInt(f.get_line());
							criteria[ct] = f.get_line();
						}
						f.close();
					}
				}
			}
			criteriaFlag = false;
			// Slot 0 is skipped here, as in SetFilter and NoMatch.
			for (int ct=1;ct<Constants.maxcols;ct++)
			{
				if (criteria[ct].equals("<=>"))
				{
					keyList[keyNumber] = ct;
					keyNumber++;
				}
				if (criteria[ct].length() > 0) criteriaFlag = true;
			}
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("ImportWizard Constructor",e);
		}
	}
	//*****************************************************************
	void Close()
	{
		if (openFlag) importFile.close();
	}

	//******************************************************************************
	String[] ParseRecord(String s)
	{
		Vector v = new Vector();
		int start=0;
		boolean stringFlag = false;
		for (int pos=0; pos<s.length(); pos++) switch (s.charAt(pos))
		{
		case '"':
			stringFlag = !stringFlag;
			break;
		case ',':
			if (stringFlag) break;
			String str = s.substring(start,pos);
			str = str.replace("\"","");
			v.add(str);
			start = pos+1;
			break;
		}
		// The text after the last comma is the final field.
		if (start < s.length()) v.add(s.substring(start).replace("\"",""));
		return (String[])v.toArray(new String[1]);
	}

	//*****************************************************************
	void SetDefaultOrder(int col1, int col2)
	{
		int k = 0;
		for (int ct=0;ct<Constants.maxcols;ct++)
		{
			includeFlag[ct] = fieldOrder[ct] = -1;
		}
		for (int ct=col1;ct<=col2;ct++)
		{
			includeFlag[k] = fieldOrder[k] = td.cp.position[ct];
			k++;
		}
		fieldNumber = k;
	}
	//******************************************************************************
	void SetFilter(int column, String s)
	{
		criteria[column] = s;
		criteriaFlag = false;
		keyNumber = 0;
		for (int ct=1;ct<Constants.maxcols;ct++)
		{
			if (criteria[ct].equals("<=>"))
			{
				keyList[keyNumber] = ct;
				keyNumber++;
			}
			if (criteria[ct].length() > 0) criteriaFlag = true;
		}
	}
	//******************************************************************************
	void SetInsertFlag(boolean flag)
	{
		insertFlag = flag;
	}
	//******************************************************************************
	void SetUpdateFlag(boolean flag)
	{
		updateRecordFlag = flag;
	}
	//******************************************************************************
	void SetUpdateTag(int pos, String t)
	{
		updateTag[pos] = t;
	}
	//******************************************************************************
	void SetAggregateColumnList(String list)
	{
		aggregateColumnList = list;
	}

	//******************************************************************************
	void SetWS(TableData td)
	{
		this.td = td;
	}
	//******************************************************************************
	boolean AddWSFromClipFile(TableData theTD, int intoRecord, int intoColumn)
	{
		try
		{
			// Keeps the parameter file name up to and including its last dot, so a name such as
			// proj.Parms becomes proj. before a suffix is added.
			String parmFile = 
				theTD.parmFilename.substring(
						0,theTD.parmFilename.lastIndexOf(".")+1);
			int theRecord = theTD.ds.currentRow;
			if (theTD.btd.moduleType == Constants.qwus_fl)
			{
				parmFile += "QuantityParms";
			}
			else
			{
				// Type 0 adds no suffix, so the name then falls back to RateParms unless the bare
				// prefix exists.
				switch (theTD.cp.lcolumn[intoColumn].workup_sheet_type)
				{
				case 0:
					break;
				case Constants.qwus_fl:
					parmFile += "QuantityParms"; break;
				case Constants.cwus_fl:
					parmFile += "CostParms"; break;
				default:
					parmFile += "RateParms"; break;
				}
			}
			if (!FileUtilities_2.FileExists(parmFile))
				parmFile = 
					parmFile.substring(
							0,theTD.parmFilename.lastIndexOf(".")+1) + "RateParms";
			TableData wus = new TableData(theTD,"",parmFile);
			// A helper wizard with no clip or spec file supplies the default column order for the
			// nested sheet; this wizard supplies the rows.
			ImportWizard importWUS = new ImportWizard("", "", wus, false);
			importWUS.recalcFlag = recalcFlag;

			wus.ImportWSFromClipFile(
					1,wus.btd.colnum,
					1,100000,
					this,importWUS,false,null);
			theTD.SetCell(wus,intoRecord,intoColumn);
			return true;
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("ImportWizard/AddWSFromClipFile",e);
			return false;
		}
	}

	//******************************************************************************
	void EditSettings()
	{
		try
		{
			Vector headingVector = new Vector();
			int
			width=Toolkit.getDefaultToolkit().getScreenSize().width,
			depth=500,ypos=35, xoffset=0;
			JDialog d = new JDialog((JFrame)null,"Field Alignment Dialog",true);
			d.setBounds(0,0,width,depth);
			// Closing the window does nothing; the dialog ends only through Cancel, Import or Next
			// Clipfile.
			d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			final Container c = d.getContentPane();
			c.setLayout(null);
			ActionListener al = new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					int rows;
					if (currentColumn > -1)
					{
						// Sets the header of the selected column to the clicked heading, marks
						// that button red and moves the selection one column right, up to the
						// column at colnum.
						currentHeading = e.getActionCommand();
						for (ct=0; ct<=td.btd.colnum; ct++)
						{
							cb[ct].setForeground(Color.black);
						}
						((JButton)e.getSource()).setForeground(Color.red);
						table.getColumnModel().getColumn(currentColumn).setHeaderValue(currentHeading);
						if (currentColumn < td.btd.colnum)
						{
							currentColumn ++;
							table.clearSelection();
							table.addColumnSelectionInterval(currentColumn,currentColumn);
							rows = table.getRowCount();
							table.addRowSelectionInterval(0,rows-1);
						}
						jth.repaint();
					}
				}
			};
			ct = 0;
			int headLineNumber = (width - 6)/75;
			while (ct < (td.btd.colnum + 1))
			{
				// The button at index headLineNumber starts a second row 25 pixels lower.
				if (ct == headLineNumber) // then next line
				{
					ypos += 25;
					xoffset = 0;
				}
				String colHeading;
				// The extra button after the worksheet headings is labelled NULL.
				if (ct == td.btd.colnum) colHeading = "NULL";
				else colHeading = tcp.lcolumn[ct].heading;
				cb[ct] = GUI_2.AddButton(c,3+xoffset*75,ypos,75,25,colHeading,8);
				cb[ct].addActionListener(al);
				xoffset++;
				ct ++;
			}
			GUI_2.AddButton(c,5,5,80,30,"Cancel",12).addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					result = 2;
					d.dispose();
				}
			});
			GUI_2.AddButton(c,90,5,80,30,"Import",12).addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					int wsCol=0;
					String colname;
					// Each table column header is looked up among the worksheet headings, and the
					// index found becomes that column's destination.
					for(ct=0; ct < table.getColumnCount(); ct++) 
					{
						TableColumn tc = table.getColumnModel().getColumn(ct);
						colname = (String)tc.getHeaderValue();
						wsCol = td.cp.FindColumn(colname);
						includeFlag[ct] = wsCol;
						fieldOrder[ct] = wsCol;
					}
					result = 1;
					d.dispose();
				}
			});
			if (td != null) if (td.btd.moduleType == Constants.ews_fl)
			{
				JLabel jl = GUI_2.AddLabel(c,250,5,100,25,"Next Clipfile",12);
				jl.setHorizontalAlignment(SwingConstants.RIGHT);
				GUI_2.AddArrowButton(c,3,350,5,Constants.iconSize,25,
						"Next Clipfile").addActionListener(
								new ActionListener() 
						{
							public void actionPerformed(ActionEvent e)
							{
								result = 4;
								d.dispose();
							}
						});
			}
			String title = "Section Code List";
			if (td.btd.moduleType == Constants.rcf_fl) title = "Resource Library";
			if (td.btd.moduleType == Constants.ews_fl) title = "Estimate Worksheet";
			GUI_2.AddLabel(c,380,5,250,25,"Importing " + title,12);
			ct = 0;
			// The table shows maxcols columns; those beyond the worksheet's columns are headed by
			// their 1-based number and given width 60.
			while (ct < Constants.maxcols)
			{
				if (ct >= td.btd.colnum) // then it is a null column
				{
					headingVector.add("" + (ct+1));
					maxColumnWidth[ct] = 60;
				}
				else
				{
					headingVector.add(tcp.lcolumn[tableModel.WSColumn(ct)].heading);
					maxColumnWidth[ct] = tcp.lcolumn[tableModel.WSColumn(ct)].cwidth;
				}
				ct++;
			}
			table = new JTable(dataVector,headingVector)
			{
				// Rows shorter than the column count show empty cells, and nested sheets show as
				// QWUS, RWUS or CWUS instead of the object.
				public Object getValueAt(int row, int col)
				{
					Vector v = (Vector)dataVector.get(row);
					if (col < v.size())
					{
						Object cell = v.get(col);
						if (cell == null) return "";
						if (cell.getClass() == String.class) return cell;
						if (cell.getClass() == TableData.class)
						{
							BasicTableData btd = ((TableData)cell).btd;
							if (btd.moduleType == Constants.qwus_fl) return "QWUS";
							if (btd.moduleType == Constants.rwus_fl) return "RWUS";
							if (btd.moduleType == Constants.cwus_fl) return "CWUS";
						}
						return v.get(col);
					}
					return "";
				}
			};
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setColumnSelectionAllowed(true);
			jth = table.getTableHeader();
			table.addMouseListener(new MouseAdapter() 
			{
				public void mouseClicked(MouseEvent m)
				{
					if (m.getClickCount() == 1)
					{
						currentColumn = table.columnAtPoint(m.getPoint());
						table.clearSelection();
						// A single click selects the clicked column over at most its first 16
						// rows.
						table.setRowSelectionInterval(0,Math.min(15,table.getRowCount()-1));
						table.setColumnSelectionInterval(currentColumn,currentColumn);
					}
				}
			});
			JScrollPane js = new JScrollPane(table);
			js.setBounds(0,100,width,depth-140);
			js.setVisible(true);
			c.add(js);
			ct = 0;
			while (ct < headingVector.size())
			{
				table.getColumnModel().getColumn(ct).setPreferredWidth(maxColumnWidth[ct]); 
				ct++;
			}
			table.clearSelection();
			// Column 0 starts selected, so the first heading button sets the first column.
			currentColumn = 0;
			table.addColumnSelectionInterval(currentColumn,currentColumn);
			int rows = table.getRowCount();
			table.addRowSelectionInterval(0,rows-1);
			d.setVisible(true);
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("ImportWizard/EditSettings",e);
		}
	}
	//******************************************************************************
	void GoToRecord(int rn)
	{
		importFile.SetPos(0);
		for (int ct=0; ct < rn; ct ++)
		{
			data = importFile.get_line();
		}
	}

	//******************************************************************************
	boolean ImportWSRecord(TableData theTD, ImportWizard orderWizard)
	{
		Object field;
		int destColumn, columnWidth;
		int cColumn = theTD.ds.currentColumn;
		String[] wusExists = new String[Constants.maxcols+1];
		while (true)
		{
			String s;
			String nextData = "";
			boolean overFlowFlag = false;
			for (int ct=0;ct<lineVector.size();ct++)
			{
				destColumn = orderWizard.fieldOrder[ct];
				// Kept in step with the field being written; cColumn is restored before returning.
				theTD.ds.currentColumn = destColumn;
				// Fields with no destination, a destination of width below 1, or a null value are
				// left out.
				if (destColumn >= 0)
					if ((columnWidth = theTD.cp.lcolumn[destColumn].cwidth) >= 1)
					{
						if ((field = lineVector.elementAt(ct)) != null)
						{
							if (field.getClass() == String.class) 
							{
								s = (String)field;
								// A field beginning with a backtick marks a nested sheet: unless
								// its second character is s it is recorded in wusExists and
								// imported as an empty string.
								if (Convert.StringToChar(s,0)== '`')
								{
									if (Convert.StringToChar(s,1)== 's')
									{
										char c = Convert.StringToChar(s,2);
									}
									else
									{
										wusExists[ct] = s;
										s = "";
									}
								}
								int wsCol = destColumn;
								s = s.replaceAll("\"","");
								if (theTD.cp.lcolumn[wsCol].ucase != 0) s = s.toUpperCase();
								if (!theTD.cp.lcolumn[wsCol].allowSpace)
									s = s.replaceAll(" ","");
								switch (theTD.cp.lcolumn[wsCol].column_format_type)
								{
								case Constants.text_format:
								case 4:
									// Text and format 4 columns have their attribute markup
									// converted; other formats lose commas, so 1,234 becomes 1234.
									s = ta.ConvertAttributes(s); break;
								default:
									s = s.replaceAll(",","");
								}
								if (Convert.StringToChar(updateTag[ct],0) != '\0')
								{
									String theString = theTD.GetString(theTD.ds.currentRow,wsCol);
									if (!theString.equals(s))
										s += updateTag[ct];
								}
								// Aggregate columns add to the existing value: an existing 10 and
								// an imported 5 give 15.
								if (Utilities.FindInList(Integer.toString(wsCol),aggregateColumnList) != 0)
								{
									double val = theTD.GetValue(theTD.ds.currentRow,wsCol);
									val += Convert.StringToDouble(s);
									s = Convert.DoubleToString(val);
								}
								// Boolean columns get a Boolean built from the text, so only true
								// in any case gives true.
								theTD.SetCell(theTD.cp.lcolumn[wsCol].column_format_type == Constants.boolean_format ? (Object)Boolean.valueOf(s) : s,theTD.ds.currentRow,wsCol);
								nextData += ",";
							}
							else
							{
								// Non-string cells from an object clip file, such as nested
								// TableData, are stored as they are.
								theTD.SetCell(field,theTD.ds.currentRow,destColumn);
							}
						}
					}
			}
// now handle any WUS
			for (int ct=0;ct<orderWizard.fieldNumber;ct++)
			{
				if (wusExists[ct] != null)
				{
					destColumn = orderWizard.fieldOrder[ct];
					theTD.ds.currentColumn = destColumn;
					// When the marked column is unmapped or not a work-up sheet column, the nested
					// rows are read past: the next row holds the line count in its first field and
					// that many rows follow.
					if (orderWizard.includeFlag[ct] == -1
					||  orderWizard.fieldOrder[ct] == -1 
					||  theTD.cp.lcolumn[theTD.ds.currentColumn].workup_sheet_type == 0)
					{
						NextRecord();
						String lines = NextField();
						int numLines = Convert.StringToInt(lines);
						for (int count=1; count <= numLines; count++)
						{
							NextRecord();
						}
					}
					else // Copy the table object
					{
						AddWSFromClipFile(theTD, theTD.ds.currentRow, destColumn);
					}
				}
			}
			if (!overFlowFlag)
			{
				theTD.ds.currentColumn = cColumn;
				return true;
			}
			// At the last row a new blank line is appended; otherwise the row advances and, with
			// insertFlag set, a line is inserted there.
			if (theTD.ds.currentRow >= theTD.tableData.size() - 1)
			{
				theTD.tableData.add(theTD.NewLine());
			}
			else
			{
				theTD.ds.currentRow++;
				if (insertFlag) theTD.InsertLine(theTD.ds.currentRow);
			}
			data = nextData;
			readFieldPos = 0;
		}
	}
	//*****************************************************************************
	boolean NextRecord() // sets lineVector
	{
		while (true)
		{
			if (currentRecord >= dataVector.size()) return false;
			lineVector = (Vector)dataVector.get(currentRecord);
			currentRecord++;
			if (!NoMatch()) break;
		}
		readFieldPos = 0;
		return true;
	}
	//******************************************************************************
	void LoadNextClipfileLine(ioFile src, Vector dest)
	{
		int i, j, wusNumber = 0;
		int lines;
		Vector v = new Vector();
		String[] data = ParseRecord(src.get_line());
		for (i=0; i < data.length; i++)
		{
			if (Convert.GetChar(data[i],0) == '`') wusNumber ++;
			v.add(data[i]);
		}
		// v is cloned because it is cleared and reused for the header rows.
		dest.add(v.clone());
	// now read in any from side-tables
		for (j=0; j < wusNumber; j++)
		{
			String s = src.get_line();
			data = s.split(",");
			lines = Convert.StringToInt(data[0]);  // first field is a lines count
			v.clear();
			v.add(data[0]);
			v.add(data[1]);
			dest.add(v.clone());
			while (lines > 0)
			{
				LoadNextClipfileLine(src, dest);
				lines --;
			}
		}
	}
	//**********************************************************************
	public boolean IsObjectClipFile(String fname)
	{
		try (FileInputStream fis = new FileInputStream(fname))
		{
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object obj;
			obj = ois.readInt();
			ois.close();
			fis.close();
			return obj.getClass() == Integer.class;
		}
		catch (Exception e)
		{
			return false;
		}
	}
  /**
   * Object files go to LoadObjectClipfile; text lines are split on tabs if they contain one and on
   * commas otherwise. Returns false only when the file cannot be opened.
   */
  public boolean LoadClipfile()
  {
	  ioFile f = new ioFile(importFileName);
	  boolean result = false;
	  String data;
	  if (IsObjectClipFile(importFileName)) return 
			  LoadObjectClipfile(importFileName);
	  if (f.OpenReadOnly())
	  {
		  while ((data = f.get_line()) != null)
		  {
			  lineVector.clear();
			  int ct = data.indexOf(9);
			  String[] v;
			  if (ct >= 0) v  = data.split("\t");
			  else v = ParseRecord(data);
			  for (ct=0; ct < v.length; ct++) lineVector.add(v[ct]);
			  // Stored as a clone because lineVector is cleared for the next line.
			  dataVector.add(lineVector.clone());
		  }
		  f.close();
		  result = true;
	  }
	  return result;
  }
  //*****************************************************************
  public boolean LoadObjectClipfile(String importfilename)
  {
	  try
	  {
		  FileInputStream fis = new FileInputStream(importfilename);
		  ObjectInputStream ois = new ObjectInputStream(fis);
		  // Limits deserialization to these classes and packages; any other class makes readObject
		  // throw, which ends reading as if at end of file.
		  ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter( // the cells and nested sheets a clip file holds
				  "lwst.*;java.lang.*;java.util.Vector;java.awt.Color;java.awt.Font;java.awt.Point;javax.swing.tree.DefaultMutableTreeNode;!*"));
		  int colnum = ois.readInt();
		  Object data;
		  boolean done = false;
		  dataVector.clear();
		  try
		  {
			  while (!done)
			  {
				  try
				  {
					  lineVector.clear();
					  for (int col=0; col < colnum; col++)
					  {
						  try
						  {
							  data = ois.readObject();
						  }
						  catch (Exception ee)
						  {
							  done = true; // read EOF mark
							  break;
						  }
						  lineVector.add(data);
					  }
					  if (!done) dataVector.add(lineVector.clone());
				  }
				  catch (Exception ee){}
			  }
		  }
		  catch (Exception ee){}
		  ois.close();
		  fis.close();
	  }
	  catch (Exception e)
	  {
		  return false;
	  }
	  return true;
  }
  //*****************************************************************
	public boolean LoadClipfile(ioFile src)
	{
		try
		{
			String field;
			int lines, lineCt = 0;
			field = src.get_field();
			lineVector.add(field);
			lines = Convert.StringToInt(field);
			lineVector.add(src.get_line());
			dataVector.add(lineVector.clone());
			lineVector.clear();
			while (lineCt < lines)
			{
				LoadNextClipfileLine(src,dataVector); // the next record
				lineCt++;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	//******************************************************************************
	String NextField()
	{
		// Fields must be Strings; the cast throws for other cell objects.
		String f = (String)lineVector.get(readFieldPos);
		readFieldPos ++;
		return f;
	}
	//********************************************************
	boolean NoMatch() // data string contains record data
	{
		String key, field;
		boolean result = false;
		int positionct=1;
		int startSearch = 0;
		matchFlag = true;
		if (keyNumber != 0) // there's a "<=>" key
		{
			int k = 1;
			// Searches for the first key in its destination column, then checks the remaining keys
			// on each hit, resuming after a hit that fails.
			int col = fieldOrder[keyList[k-1]];
			key = (String)lineVector.get(keyList[k-1]);
			while ((td.ds.currentRow = td.FindText(key,startSearch,td.tableData.size()-1,col,col,true)) != -1)
			{
				result = true; // true means match
				while (k < keyNumber)
				{
					k++;
					String extraKey = (String)lineVector.get(keyList[k-1]);
					if (!td.GetString(td.ds.currentRow,fieldOrder[keyList[k-1]]).equals(extraKey))
					{
						result = false;
						break;
					}
				}
				if (result) break;
				if (td.ds.currentRow == td.tableData.size()-1) break;
				k = 1;
				startSearch = td.ds.currentRow+1;
			}
			matchFlag = result;
			if (!result) td.ds.currentRow = td.tableData.size();
			// With no matching row and addRecordFlag off the row is skipped; otherwise keyed rows
			// update or append in place, so insertFlag is cleared.
			if (!result && !addRecordFlag) return true; 
			insertFlag = false;
		}
		result = false;
		if (criteriaFlag)
		{
			// Fields from index 1 are checked against the criterion of the same index, and empty
			// fields are not tested. For example the criterion ABC rejects a field b, because the
			// text contains it ignoring case.
			readFieldPos = 1;
			while (readFieldPos < lineVector.size())
			{
				field = NextField();
				if (field.length() == 0)
				{
					positionct++;
					continue;
				}
				String criterion = criteria[positionct++];
				if (criterion.equalsIgnoreCase("<=>")) continue;
				if (criterion.equals("="))
				{
					// The "=" test compares against the row chosen by the key search, in the
					// column with the field's own index.
					String thiscell = td.GetString(td.ds.currentRow,positionct-1);
					if (!thiscell.equalsIgnoreCase(field))
					{
						matchFlag = false;
						return true;
					}
				}
				else if (criterion.length() > 0)
				{
					if (criterion.toUpperCase().indexOf(field.toUpperCase()) >= 0)
					{
						matchFlag = false;
						return true;
					}
				}
			}
		}
		return result;
	}

}
