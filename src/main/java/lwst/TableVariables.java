/*
 * Holds a worksheet's named variables as rows of code, description, unit and value. Edit shows
 * data in a non-modal JTable dialog whose edits and key commands first take a snapshot through
 * SaveForUndo. Find, Add and SetValue maintain the rows, reusing a row with an empty code before
 * appending one. GetValue turns a code into text, and Select inserts a chosen code into a formula
 * field.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.CCSDialog;

import Menus.PopupMenu;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

public class TableVariables implements Serializable {
	public static final long serialVersionUID = 3001L;

	/**
	 * data is also the JTable model's data vector while the dialog is open; originalData is what
	 * the revert key restores.
	 */
	public Vector data, originalData;
	/**
	 * Snapshots of data and of the selected cell share an index; undoPointer is the newest one, or
	 * -1 when there are none.
	 */
	public Vector undoData=new Vector();
	public Vector undoCellPointer=new Vector();
	public Vector headingVector=Utilities.VectorList("Code,Description,Unit,Value");
	public String columnWidths="60,200,25,125";
	public JTable table;
	public int undoPointer=-1;
	public CCSDialog dlg;
	
	public void dispose() {
		table=null;
		// setSize(0) empties the Vector objects themselves, so a model still holding them sees no
		// rows.
		data.setSize(0);
		originalData.setSize(0);
		undoData.setSize(0);
		undoCellPointer.setSize(0);
		headingVector.setSize(0);
		headingVector=null;
		undoCellPointer=null;
		undoData=null;
		originalData=null;
		data=null;
		table=null;
		dlg=null;
		Utilities.DisposeClass(this.getClass());
	}

	public TableVariables() {
		data=Utilities.CreateBlankVector(Constants.maxVariables,4);
		originalData=Utilities.CopyVector(data);
	}

	/**
	 * Only the rows are copied; the clone starts with fresh undo history, headings and widths.
	 */
	public TableVariables Clone() {
		TableVariables tv = new TableVariables();
		tv.data=Utilities.CopyVector(data);
		return tv;
	}

	/**
	 * Matches the first row whose code is exactly equal, or returns null. A TableData value is
	 * resolved to its value column total, formatted as text.
	 */
	public String GetValue(String code) {
		
		if (data==null) {
			data=Utilities.CreateBlankVector(Constants.maxVariables,4);
		}
		
		for (int ct=0; ct < data.size(); ct++ ) {
			Vector v = (Vector)data.get(ct);
			if (((String)v.get(0)).equals(code)) {
				if(v.get(3).getClass() == TableData.class) {
					return Convert.DoubleToString(((TableData)v.get(3)).ValueColumnTotal());
				} else {
					return (String)v.get(3);
				}
			}
		}
		return null;
	}


	public void Edit(final TableData parent) {
		// One dialog per parent table; a second call only raises the open one.
		if(parent.ParentTable().editVariableDialog != null) {
			parent.ParentTable().editVariableDialog.toFront();
			return;
		}
		undoPointer=-1;
		undoData.clear();
		undoCellPointer.clear();
			
		parent.SetAsAltered();	
		originalData=Utilities.CopyVector(data);
		table = new JTable(data,headingVector) {
			public void setValueAt(Object value, int row, int column) {

				// Codes are stored lower-case, and 'q' in any case is replaced by an empty code
				// after a message.
				switch(column) {
					case 0	:
						if(((String)value).equalsIgnoreCase("q")) {
							JOptionPane.showMessageDialog(dlg,"'Q' is a protected variable name");
							value="";
						}
						super.setValueAt( ((String)value).toLowerCase(),row,column);
						break;
					default :
						super.setValueAt(value,row,column);
				}
				
			}
			
			// The snapshot is taken before the superclass commits the edit, so it holds the value
			// from before the edit.
			public void editingStopped(ChangeEvent ce) {
				SaveForUndo();
				super.editingStopped(ce);
			}
		};
		
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				if(!ke.isControlDown() && !ke.isMetaDown() && !ke.isShiftDown() && !ke.isAltDown()) {
					switch(ke.getKeyCode()) {
						case KeyEvent.VK_DELETE :
							SaveForUndo();
							Table.DeleteSelection(table);
							Table.ClearSelection(table);
							if(table.isEditing()) table.getCellEditor().cancelCellEditing();
							ke.consume(); // a handled key does not go on to start editing the cell
							return;
						default : break;
					}
				}

				// Ctrl or Meta with Alt and Z pushes the current rows onto the undo list and
				// reverts to the rows as they were when the dialog opened. The model gets a new
				// vector, so column widths are set again.
				if((ke.isControlDown() || ke.isMetaDown()) && ke.isAltDown() && ke.getKeyCode() == KeyEvent.VK_Z) {
					undoPointer++;
					if(undoPointer >= undoData.size())
						undoData.add(Utilities.CopyVector(data));
					else
						undoData.setElementAt(Utilities.CopyVector(data), undoPointer);
					data=Utilities.CopyVector(originalData);
					((DefaultTableModel)table.getModel()).setDataVector(data,headingVector);
					((DefaultTableModel)table.getModel()).fireTableDataChanged();
					Table.SetColumnWidths(table,columnWidths);
					Table.SelectCell(table,new Point(0,0));
					ke.consume();
				} else if((ke.isControlDown() || ke.isMetaDown()) && !ke.isAltDown()) {
					switch(ke.getKeyCode()) {
						case KeyEvent.VK_C :
							Table.CopyToClipboard(table,false);
							if(table.isEditing()) table.getCellEditor().cancelCellEditing();
							ke.consume();
							break;
						case KeyEvent.VK_X :
							SaveForUndo();
							Table.CopyToClipboard(table,true);
							Table.DeleteSelection(table);
							Table.ClearSelection(table);
							if(table.isEditing()) table.getCellEditor().cancelCellEditing();
							ke.consume();
							break;
						case KeyEvent.VK_V :
							SaveForUndo();
							Table.PasteFromClipboard(table);
							Table.ClearSelection(table);
							if(table.isEditing()) table.getCellEditor().cancelCellEditing();
							ke.consume();
							break;
						default : break;
					}
				}
			}
		});
		Table.SelectCell(table,new Point(0,0));

		dlg=new LTable().Edit(table,"Global Variables Listing",parent.GetParentDescription(),"Editing Table Variables",null,null,columnWidths);
		parent.ParentTable().editVariableDialog=dlg;

		// Clearing the record lets the next Edit open a fresh dialog.
		dlg.yesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dlg.dispose();
				parent.ParentTable().editVariableDialog=null;
			}
		});
		dlg.setModal(false);
		dlg.setVisible(true);
	}
	

	/**
	 * Returns true when a row was appended or the stored value differs. Example: 'rate' holding
	 * '5' with Add('rate','5',...) returns false, but description and unit are still overwritten.
	 */
	public boolean Add(String name,String value,String desc,String unit) {
		int pos=Find(name);
		boolean altered=true;
		if(pos == -1) {
			pos=Find("");
		}
		if(pos == -1) {
			Vector newline=new Vector();
			newline.add(name);
			newline.add(desc);
			newline.add(unit);
			newline.add(value);
			data.add(newline);
		} else {
			altered=!((Vector)data.get(pos)).get(3).equals(value);
			((Vector)data.get(pos)).setElementAt(name,0);
			((Vector)data.get(pos)).setElementAt(desc,1);
			((Vector)data.get(pos)).setElementAt(unit,2);
			((Vector)data.get(pos)).setElementAt(value,3);
		}
		return altered;
	}


	public int Find(String name) {
		for (int ct=0; ct < data.size(); ct++ ) {
			if (((String)((Vector)data.get(ct)).get(0)).equals(name))
				return ct;
		}
		return -1;
	}

	/**
	 * Stores the snapshot at the advanced pointer, appending at the end or overwriting an older
	 * slot.
	 */
	public void SaveForUndo() {
        undoPointer++;
        if(undoPointer >= undoData.size()) {
    		undoData.add(Utilities.CopyVector(data));
    		undoCellPointer.add(Table.GetSelectedCell(table));
    	} else {
    		undoData.setElementAt(Utilities.CopyVector(data),undoPointer);
    		undoCellPointer.setElementAt(Table.GetSelectedCell(table),undoPointer);
    	}
    }

	/**
	 * Inserts the picked code at the caret and places the caret after it. Example: text "a+b",
	 * caret 2 and choice "rate" give "a+rateb" with the caret at 6.
	 */
	public void Select(final JTextComponent editFormulaField, Point location) {
		final Vars vars=new Vars();
		ActionListener action=null;
		Vector variableNames=new Vector();
		Vector variableActions=new Vector();
		try {
			// The listener finds its own slot in vars.aList and inserts the matching vars.mList
			// name in braces.
			action=new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
						try {
							String selectedVariable="";
							vars.pum.getSelectionModel().getSelectedIndex();
							for(int ct=0;ct<vars.aList.length;ct++) {
								if(vars.aList[ct] == this) {
									selectedVariable="{"+vars.mList[ct]+"}";
									break;
								}
							}
							int cpos=editFormulaField.getCaretPosition();
							String currentText=editFormulaField.getText();
							StringBuffer sb=new StringBuffer();
							sb.append(currentText.substring(0,cpos));
							sb.append(selectedVariable);
							sb.append(currentText.substring(cpos,currentText.length()));
							editFormulaField.setText(sb.toString());
							editFormulaField.setSelectionStart(0);
							editFormulaField.setSelectionEnd(0);
							editFormulaField.setCaretPosition(cpos+selectedVariable.length());
						} catch(Exception e) { LMessage.ExceptionError(e,true); }
					}
			};
		} catch(Exception e) { LMessage.ExceptionError(e,true); }
		for(int ct=0;ct<data.size();ct++) {
			String field=(String)((Vector)data.get(ct)).get(0);
			if(field.length() > 0) {
				variableNames.add(field);
				variableActions.add(action);
			}
		}
		String selectedVariable=Utilities.SelectFromList(location,100,200,variableNames);
		int cpos=editFormulaField.getCaretPosition();
		String currentText=editFormulaField.getText();
		StringBuffer sb=new StringBuffer();
		sb.append(currentText.substring(0,cpos));
		sb.append(selectedVariable);
		sb.append(currentText.substring(cpos,currentText.length()));
		editFormulaField.setText(sb.toString());
		editFormulaField.setSelectionStart(0);
		editFormulaField.setSelectionEnd(0);
		editFormulaField.setCaretPosition(cpos+selectedVariable.length());
	}

	/**
	 * A new variable goes through Add with an empty description and unit, so it may take an unused
	 * row.
	 */
	public void SetValue(String varname, String value) {
		int varnum=Find(varname);
		if(varnum < 0) // then add variable
			Add(varname,value,"","");
		else
			((Vector)data.get(varnum)).setElementAt(value, 3);
	}
	public class Vars {
		String mList[]=new String[1];
		ActionListener aList[]=new ActionListener[1];
		PopupMenu pum;
	}
}
