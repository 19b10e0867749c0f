package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import GUI.MenuPin;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Vector;
import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public class LTable extends JPanel {

	public LWindow lwindow;
	public LTable parentTable;
	public MyTableModel tableModel;
	public boolean updateParent;
	public boolean isEditing;
	public boolean closeOpenBracket = true;
	public boolean closeOpenCurlyBracket = true;
	public boolean enterOnlyExits = false;
	
	public TableData td;
	public int entryMode;
	
	
	public JTextArea editor;
	public JTable table;
	public JTextArea jta;
	public MenuPin menuPin;
	
	class TheCellEditor extends AbstractCellEditor implements TableCellEditor, Serializable {
		JTable thisJTable;

		Object thisTable;
		
		KeyListener theKeyListener;
		
		Rectangle cellRect = new Rectangle();
		int row;
		int col;
		int wsCol;
		
		
		TheCellEditor(LTable t) {
			try {
				thisTable = (LTable)t;
				
				wsCol = ((LTable)thisTable).table.convertColumnIndexToModel(((LTable)thisTable).table.getSelectedColumn());
				entryMode = 0;
				jta = new JTextArea() {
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
				Utilities.RemoveComponentKeyListeners(jta);

				theKeyListener = new KeyListener() {
					
					public void keyReleased(KeyEvent e) {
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

						SetHeight();

						switch (e.getKeyCode()) {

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
							
						      case KeyEvent.VK_B: 
						      if ( e.isControlDown() && (!e.isMetaDown() ) &&  (!e.isShiftDown() ) && 
			                           (!e.isAltDown() ) )
						      {
						       jta.setCaretPosition( Math.min( jta.getCaretPosition() + 1, jta.getText().length() ) );
						       break;
						      }
						      // Let the following code handle it
						     default:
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
								((LTable)thisTable).ProcessEditKeystroke(jta,e.getKeyCode());
								editor.setText(jta.getText());
							}
						}
					
					public void keyPressed(KeyEvent e){
						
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
		
						if (Constants.fkeys.recordFKey) {
							Constants.fkeys.AddKeyStroke((LTable)thisTable, e);
						}
						
						SetHeight();
						
						if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
							((LTable)thisTable).table.getCellEditor().stopCellEditing();
						}
						
						if (e.getKeyChar() == '(' && closeOpenBracket) {
							jta.replaceSelection(")");
							jta.setCaretPosition(jta.getCaretPosition() - 1);
							return;
						}
						
						if (e.getKeyCode() == KeyEvent.VK_OPEN_BRACKET && closeOpenCurlyBracket) {
							jta.replaceSelection("}");
							jta.setCaretPosition(jta.getCaretPosition() - 1);
						}
						
						if (e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() <= KeyEvent.VK_F12) {
							try {
								double valueColumnAdjustment = -((LTable)thisTable).td.btd.columnTotals[((LTable)thisTable).td.cp.ValueColumn()];
								Constants.fkeys.Execute((LTable)thisTable,e);
								((LTable)thisTable).RecalculateRow(row, -1, false);
								valueColumnAdjustment += ((LTable)thisTable).td.btd.columnTotals[((LTable)thisTable).td.cp.ValueColumn()];
								((LTable)thisTable).RecalculateParentRow(valueColumnAdjustment, true);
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
								break;
							}
							return;
						}
						
						if (e.isControlDown() && e.isShiftDown() && (!e.isAltDown()) && (!e.isMetaDown()) && e.getKeyCode() == KeyEvent.VK_EQUALS) {
							((LTable)thisTable).SaveForUndo(((LTable)thisTable).table.getSelectedRow(),1,Undo.INSERT);
							((LTable)thisTable).InsertLine();
							return;
						}
						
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
							((LTable)thisTable).ShowLineNumbers();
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
				
				if (!canEdit) {
		            return null;
				}
				
				thisJTable = table;
				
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
        
        public void ExitRight(boolean enforce) {
        	try {
      		if (enforce || (jta.getCaretPosition() == jta.getText().length() && !enterOnlyExits)) {
    			stopCellEditing();
    			((LTable)thisTable).SetColumn(col + 1);
      		}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        public void ExitTab() {
        	try {
    			stopCellEditing();
    			if (!((LTable)thisTable).DoTab(jta.getText())) {
    				table.setColumnSelectionInterval(table.getSelectedColumn() + 1, table.getSelectedColumn() + 1);
    			}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        
        public void ExitEnter(boolean enforce) {
        	try {
        		
      		if (enforce || jta.getCaretPosition() == jta.getText().length()) {
    			stopCellEditing();
					if (table.getSelectedRow() >= ((LTable)thisTable).td.tableData.size() - 1)
					{
						((LTable)thisTable).td.SetDataAsAltered();
						tableModel.addRow(td.NewLine());

					}
					((LTable)thisTable).SetRow(row+1);
      		}
      		EnterKeyPressed(!Constants.fkeys.recordFKey);
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        
        public void ExitDown(boolean enforce) {
        	if (enterOnlyExits) return;
			try {
				
      		if (enforce || jta.getCaretPosition() == jta.getText().length()) {
    			stopCellEditing();
					if (table.getSelectedRow() >= ((LTable)thisTable).td.tableData.size() - 1)
					{
						((LTable)thisTable).td.SetDataAsAltered();
						tableModel.addRow(td.NewLine());

					}
    			((LTable)thisTable).SetRow(row+1);
      		}
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
			}
        	}
        
        public void ExitUp(boolean enforce) {
        	if (enterOnlyExits) return;
			try {
				
				Point cpos = jta.getCaret().getMagicCaretPosition();
				if (enforce || cpos.y == 0) {
					stopCellEditing();
					if (table.getSelectedRow() > 0) {
						((LTable)thisTable).SetRow(row-1);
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
				if (td.cp.lcolumn[table.convertColumnIndexToModel(col)].ucase != 0) {
					s = s.toUpperCase();
				}
				s = ValidateCellEntry(s, row, table.convertColumnIndexToModel(col));
				if (!td.cp.lcolumn[table.convertColumnIndexToModel(col)].allowSpace) {
					s = s.replace(" ", "");
				}

				if (!td.ds.adjustCellHeight) 
				{
					((LTable)thisTable).table.setRowHeight(row,((LTable)thisTable).table.getRowHeight());
				}

				return s;
			}
			catch (Exception e) {
				LMessage.ErrorLog(e.toString());
				return null;
			}
        }
        
        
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
        
        public void InsertRoundBrackets() {
            
            if (jta.getSelectedText() == null) {
                jta.replaceSelection("()");
                jta.setCaretPosition(jta.getCaretPosition() - 1);
            }
            else {
                jta.replaceSelection("(");
                jta.replaceSelection(")");
            }

        }
        
        public boolean stopCellEditing()
        {
			boolean result = false;
			
			try {
				int wsCol = ((LTable)thisTable).table.convertColumnIndexToModel(col);
				
				result = super.stopCellEditing();
				((LTable)thisTable).editor.setText("");
				((LTable)thisTable).editor.setFocusable(false);
				((LTable)thisTable).isEditing = false;
				((LTable)thisTable).canEdit = false;

				((LTable)thisTable).table.requestFocusInWindow();
				((LTable)thisTable).ExitCellEditing();
				
				if (tableMouseListeners != null) {
					for (int ct = 0; ct < tableMouseListeners.length; ct++) {
						table.addMouseListener(tableMouseListeners[ct]);
					}
				}
	
				if (wsCol == ((LTable)thisTable).td.cp.FlagColumn) {
					((LTable)thisTable).tableModel.Recalculate();
				}

			}
			catch (Exception e) {
				LMessage.ExceptionError(e);
			}

			return result;
        }
        
	}
	
	public boolean canEdit;
	public MouseListener[] tableMouseListeners;

	
	public void UnHideColumns() {
		tableModel.SetAllColumnsVisible();
	}
	

	
	
	public void UpdateDynamicVariable(int row) {
	}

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
			table.setRowHeight(row + ct,Math.max(1,currentHeight/table.getRowHeight() - 1) * table.getRowHeight());
		}
	}
	
    public void DefaultCursor() {
        if (lwindow != null) lwindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        if (menuPin != null) menuPin.DefaultCursor();
    }
	
	/*
	 * Rearrange the columns in the table to match the order in the columnProperties
	 */
	
	public TableData Defragment(TableData td) {
	   TableData tdCopy = td.Clone();
	   for (int col=0; col < td.btd.colnum; col++ ) {
		   String colName = table.getColumnName(col);
		   int dest = td.cp.lcolumn[td.FindColumn(colName)].position;
		   tdCopy.cp.lcolumn[dest] = td.cp.lcolumn[col];
	   }
	   tdCopy.SetAsAltered();
	   return tdCopy;
	}
	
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
			if (wsCol < 0) {
				LMessage.Inform("This worksheet is missing the '"+name+"' and will not function correctly");
			}
		}
		
		public static Vector VectorSubSet(TableData td, String search, int col, String columnIncludeList) {
			Vector subset = new Vector();
			Vector v = td.tableData;
			String [] columnList = columnIncludeList.split(",");
			
			for (int element = 0; element < v.size(); element++) {
				Object o = v.get(element);
				if (o.getClass() == Vector.class && ((Vector)o).size() > col) {
					Object p = ((Vector)o).get(col);
					Vector newLine = new Vector();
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
		
	    public boolean IsValidCashFlowEntry(String entry, int wsCol) {
	    	if (!(td.cp.lcolumn[wsCol].heading.equalsIgnoreCase("Start") ||
	    		  td.cp.lcolumn[wsCol].heading.equalsIgnoreCase("End") )) {
	    		return true;
	    	}
	    	if (!Utilities.IsValidDate(entry,"dd/MM/yyy")) return false;
	    	return true;
	    }  
	    
	    public boolean IsWorksheetBlank() {
	    	
	    	for (int row = 0; row < Size(); row++) {
	    		for (int col = 0; col < td.btd.colnum; col++) {
	    			if (!((String)((Vector)td.tableData.get(row)).get(col)).isEmpty()) return false;
	    		}
	    	}
	    	return true;
	    }
	    
	    static public String ItemPath(TableData td, int row) {
	    	try {
	    		StringBuffer sb = new StringBuffer( "->"+(row+1)  );
	    		TableData pws = td;
	    		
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
	
    public void WaitCursor() {
        if (lwindow != null) lwindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (menuPin != null) menuPin.WaitCursor();
    }


}
