/*
 * Adapts a worksheet's row vectors to a Swing table model. It keeps three heading lists in step:
 * allColumnNames in storage order, columnPositions in display order including hidden columns, and
 * columnNames holding only the visible headings in display order. View indexes are mapped to
 * storage indexes by matching heading names. An embedded JTable subclass routes value display,
 * editing, keys and column events through these lists and the LTable. Edits run through setValueAt
 * into RecalculateRow and RecalculateCell, which adjust column totals and push changes up to
 * parent rows. Methods that use ltable or table need the LTable constructor, which runs Init.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class MyTableModel extends AbstractTableModel
{

	/**
	 * Row list; each element is a Vector of cells indexed by storage column, the same index as
	 * allColumnNames.
	 */
	public Vector data;
	/**
	 * Visible headings in display order; its indexes are this model's column indexes, since
	 * getColumnCount returns its size.
	 */
	public Vector columnNames;
	/**
	 * Every heading in storage order, so an index here is a storage column and an index into the
	 * per-column settings array.
	 */
	public Vector allColumnNames;
	/**
	 * Every heading, hidden ones included, in display order; FindColumnPosition gives a heading's
	 * display slot from this list.
	 */
	public Vector<String> columnPositions;
	public JTable table;
	public LTable ltable;
	public TableData td;

	Boolean trueValue = new Boolean(true);
	Boolean falseValue = new Boolean(false);

	/**
	 * Checked before each row in Recalculate; setting it true stops that loop at the next row, and
	 * the loop resets it to false.
	 */
	public boolean abortRecalc = false;
	/**
	 * True from the moment an Update pass is queued until that pass ends; Update calls made during
	 * that time do nothing.
	 */
	public boolean updating = false;

	/**
	 * Empties and drops the heading lists and the JTable reference, so later calls that use them
	 * throw NullPointerException.
	 */
	public void dispose()
	{    	
		table = null;
		columnNames.setSize(0);
		columnNames = null;
		columnPositions.setSize(0);
		columnPositions = null;
		allColumnNames.setSize(0);
		allColumnNames = null;
		Utilities.DisposeClass(getClass());

	}

	/**
	 * Only logs; the empty catch keeps a failed print from skipping super.finalize().
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			System.out.println("Finalizing Table Model : " + toString());
		}
		catch(Exception error)
		{
		}
		finally
		{
			super.finalize();
		}
	}


	/**
	 * Uses the TableData's own row list; ltable stays null and no JTable is built, so only methods
	 * that avoid ltable and table work on this instance.
	 */
	public MyTableModel(TableData td)
	{
		this.td = td;
		ltable = null;
		data = td.tableData;
		allColumnNames = Utilities.VectorList(td.GetHeadingList());
		td.cp.varRefColumn = td.FindColumn("VarRef");
	}

	/**
	 * Builds a TableData with one column per heading, shares the caller's row vector and copies
	 * each heading into that column's settings.
	 */
	public MyTableModel(Vector d, Vector headings)
	{
		ltable = null;
		data = d;
		td = new TableData(headings.size());	// a table of these rows under these headings
		td.tableData = d;
		for(int ct=0; ct<headings.size(); ct++) td.cp.lcolumn[ct].heading = (String) headings.get(ct);

		// A cloned vector, so later inserts and removals in allColumnNames leave the caller's
		// headings vector unchanged.
		allColumnNames = (Vector) headings.clone();
		td.cp.varRefColumn = td.FindColumn("VarRef");
	}

	/**
	 * The only constructor that builds the JTable; the VarRef lookup runs after Init has switched
	 * td to the LTable's data.
	 */
	public MyTableModel(LTable lt, Vector d, Vector headings)
	{
		Init(lt, d, headings);
		td.cp.varRefColumn = td.FindColumn("VarRef");
	}

	/**
	 * Gives each column a display slot, builds the heading lists, then creates the JTable and
	 * attaches it to both the LTable and this model.
	 */
	public void Init(LTable lt, Vector d, Vector headings)
	{
		if(Constants.debugMode)
		{
			System.out.println("Initing Table Model");
		}
		ltable = lt;
		td = ltable.td;
		data = d;

		int col;
		int lastColumn = 0;

		// Get the last used Position
		for(col=0; col<ltable.td.btd.colnum; col++)
		{
			if(ltable.td.cp.lcolumn[col].position != -1)
			{
				// Highest display slot in use, so new slots below start after it.
				lastColumn = Math.max(lastColumn, ltable.td.cp.lcolumn[col].position);
			}
		}
	
		// Fix any columns that don't have positions
		for(col=0; col<ltable.td.btd.colnum; col++)
		{
			// A column with no slot (-1) is placed after every used slot and marked hidden.
			// Example: slots 0, 2, -1, 1 give lastColumn 2, so the third column gets slot 3 and is
			// hidden.
			if(ltable.td.cp.lcolumn[col].position == -1)
			{
				(ltable.td.cp.lcolumn[col]).position = ++lastColumn;
				ltable.td.cp.lcolumn[col].hidden = true;
			}
		}
		
		allColumnNames = (Vector) headings.clone();
		// column names have default view positions

		// so we set the positions
		InitPositions();

		// A JTable whose column conversions, values, editing and key handling go through this
		// model's heading lists and the LTable.
		table =
			new JTable()
			{

			// JTable calls this while building columns from the model; the model index is a
			// columnNames index. The width comes from the settings of the storage column with the
			// same name, and the header and identifier are set to that name so getColumn(name) can
			// find it. On failure the error is shown and the column is not added.
			public void addColumn(TableColumn tcol)
			{
				try
				{
					int vcol = tcol.getModelIndex();
					String colName = (String) columnNames.get(vcol);
					int wsCol = FindColumn(colName, allColumnNames);
					tcol.setPreferredWidth(ltable.td.cp.lcolumn[wsCol].cwidth);
					tcol.setHeaderValue(colName);
					tcol.setIdentifier(colName);
					super.addColumn(tcol);
				}
				catch (Exception e)
				{
					LMessage.ExceptionError(e);
				}
			}

			// Keeps the model's heading lists in the order the user dragged to before JTable
			// updates its own columns; events with equal from and to indexes return early in
			// MoveColumn.
			public void columnMoved(TableColumnModelEvent me)
			{
				MoveColumn(me.getFromIndex(), me.getToIndex());
				System.err.println("column moved");
				super.columnMoved(me);
			}
			// A width change moves column edges, so the totals display is redrawn.
			public void columnMarginChanged(ChangeEvent e)
			{
				super.columnMarginChanged(e);
				ltable.ShowColumnTotals();
			}
			// Reference highlighting and totals run only once the selection has settled and both a
			// row and a column are selected.
			public void columnSelectionChanged(ListSelectionEvent e)
			{
				super.columnSelectionChanged(e);

				ltable.ColumnSelectionChanged();

				if (!e.getValueIsAdjusting() && table.getSelectedRow() > -1 && table.getSelectedColumn() > -1)
				{
					ltable.UpdateReferenceHighlighting(table.getSelectedRow(), table.getSelectedColumn());
					ltable.ShowColumnTotals();
				}
			}
			public void valueChanged(ListSelectionEvent e)
			{
				super.valueChanged(e);
				if (!e.getValueIsAdjusting() && table.getSelectedRow() > -1 && table.getSelectedColumn() > -1)
				{
					ltable.UpdateReferenceHighlighting(table.getSelectedRow(), table.getSelectedColumn());
				}
			}
			// Returns the storage column for a view index rather than a columnNames index; a name
			// missing from allColumnNames gives -1, which ValueAt shows as an empty cell.
			public int convertColumnIndexToModel(int viewColumn)
			{
				try
				{
					return WSColumn(viewColumn);
				}
				catch(Exception e)
				{
					return viewColumn;
				}
			}
			// Inverse of the override above: storage column to visible index, or -1 for a hidden
			// column.
			public int convertColumnIndexToView(int wsColumn)
			{
				try
				{
					return ViewColumn(wsColumn);
				}
				catch (Exception e)
				{
					return wsColumn;
				}
			}
			// Starting an edit in the RC column opens the RC list panel; editingStopped and
			// editingCanceled close it again.
			public boolean editCellAt(int row, int col)
			{
				if (WSColumn(col) == ltable.td.cp.RCColumn)
				{
					ltable.SpringLoadRCListPanel(true);
				}
				return super.editCellAt(row, col);
			}

			public boolean isCellEditable(int row, int col)
			{
				if(ltable != null)
				{
					// The LTable is asked with the storage column, not the view index.
					return ltable.IsCellEditable(row, convertColumnIndexToModel(col));
				}
				else
				{
					return false;
				}
			}

			// Returning true marks the key as handled without running any binding, so F1 to F12,
			// plain Ctrl+Insert and plain Ctrl+Down never reach JTable's own actions.
			public boolean processKeyBinding(KeyStroke ks, KeyEvent ke, int condition, boolean pressed)
			{
				if (ke.getKeyCode() >= KeyEvent.VK_F1 && ke.getKeyCode() <= KeyEvent.VK_F12)
				{
					return true;
				}
				else if (ke.getKeyCode() == KeyEvent.VK_INSERT && ke.isControlDown() && !ke.isAltDown() && !ke.isMetaDown()
					&& !ke.isShiftDown())
				{
					return true;
				}
				else if (ke.isControlDown() && !ke.isAltDown() && !ke.isMetaDown()
					&& !ke.isShiftDown() && ke.getKeyCode() == KeyEvent.VK_DOWN)
				{
					return true;
				}
				else if (!isEditing() && condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && getInputMap(condition).get(KeyStroke.getKeyStrokeForEvent(ke)) == null
					&& (ke.isControlDown() || ke.isMetaDown() || ke.getKeyCode() == KeyEvent.VK_DELETE || ke.getKeyCode() == KeyEvent.VK_BACK_SPACE))
				{
					return true;	// LTableKeyListener's keys (Del, Ctrl+Del, Ctrl+Z..): no JTable auto-edit, which opens a Boolean column's check box on the lead cell
				}
				else
				{
					return super.processKeyBinding(ks, ke, condition, pressed);
				}
			}

			public void editingStopped(ChangeEvent e)
			{
				if(WSColumn(getSelectedColumn()) == ltable.td.cp.RCColumn)
				{
					ltable.SpringLoadRCListPanel(false);
				}
				super.editingStopped(e);
			}

			public void editingCanceled(ChangeEvent e)
			{
				if(WSColumn(getSelectedColumn()) == ltable.td.cp.RCColumn)
				{
					ltable.SpringLoadRCListPanel(false);
				}
				super.editingCanceled(e);
			}

			// The header text set in addColumn, so it is the heading name at that view index.
			public String getColumnName(int vcol)
			{
				return
					(String) (table.getColumnModel().getColumn(vcol)).getHeaderValue();
			}

			public boolean requestFocusInWindow()
			{
				ltable.ShowColumnTotals();
				return super.requestFocusInWindow();
			}

			// Builds the shown value of a cell from its storage column. SubTotalType values above
			// -1 mark subtotal rows: Qty, Rate and Cost there are computed rather than stored.
			// Other cells are chosen by format: Booleans as stored, formulas evaluated, numbers
			// evaluated or stripped of commas.
			public Object ValueAt(int row, int vcol)
			{

				int subtotal = ltable.SubTotalType(row);
				int wsCol = convertColumnIndexToModel(vcol);
				Object cell = "";

				try
				{
					// A view index with no storage column shows as blank.
					if (wsCol < 0)
					{
						return cell;
					}

					cell = ltable.td.Cell(row, wsCol);

					// Type 3 rows show the stored cell before any work-up or format handling.
					if (subtotal == 3)
					{
						return cell;
					}

					// The cell holds a nested TableData (a work-up sheet); its value column total
					// is shown.
					if (IsWUS(row, wsCol))
					{
						return
							Convert.DoubleToString(((TableData) cell).ValueColumnTotal());
					}

					if (subtotal > -1)
					{
						if (wsCol == ltable.td.cp.QtyColumn)
						{
							double qty =
								ltable.Evaluate(
									ltable.td.GetString(row, ltable.td.cp.QtyColumn),
									row,
									wsCol);
							// When the row's own quantity evaluates to 0, it is taken from
							// CalculateSubTotal over the Qty column using this row's unit.
							if (qty == 0)
							{
								qty =
									ltable.CalculateSubTotal(
										row,
										ltable.td.cp.QtyColumn,
										subtotal,
										false,
										ltable.GetString(row, ltable.td.cp.UnitColumn));
							}
							return Convert.DoubleToString(qty);
						}
						else if (wsCol == ltable.td.cp.RateColumn)
						{
							// Rate is the cost subtotal of the rows above divided by the quantity.
							// Example: cost subtotal 1200 and quantity 4 show 300. With a zero
							// quantity this branch returns nothing and display falls through to
							// the format checks below.
							double qty =
								ltable.Evaluate(
									ltable.td.GetString(row, ltable.td.cp.QtyColumn),
									row,
									wsCol);
							if (qty == 0)
							{
								qty =
									ltable.CalculateSubTotal(
										row,
										ltable.td.cp.QtyColumn,
										subtotal,
										false,
										ltable.GetString(row, ltable.td.cp.UnitColumn));
							}
							if(qty != 0)
							{
								return
									Convert.DoubleToString(
										ltable.CalculateSubTotal(
											row - 1,
											ltable.td.cp.CostColumn,
											subtotal,
											false)
											/ qty);
							}
						}
						else if (wsCol == ltable.td.cp.CostColumn)
						{
							// Type 5 shows the row's own Cost evaluated; other subtotal kinds show
							// CalculateSubTotal of Cost over the rows above.
							if(subtotal == 5)
							{
								return
									Convert.DoubleToString(ltable.Evaluate(ltable.td.GetString(row, ltable.td.cp.CostColumn), row, ltable.td.cp.CostColumn));
							}
							else if(subtotal == 3)
							{
								return
									Convert.DoubleToString(ltable.CalculateSubTotal(row - 1, wsCol, ltable.SubTotalType(row), false) * ltable.GetQty(row)/100);
							}
							else
							{
								return
									Convert.DoubleToString(ltable.CalculateSubTotal(row - 1, wsCol, ltable.SubTotalType(row), false));
							}
						}
					}

					// Boolean cells are returned as stored so the check box renderer gets a
					// Boolean.
					if(ltable.td.cp.lcolumn[wsCol].column_format_type == Constants.boolean_format)
					{
						return cell;
					}
					else if (
						ltable.td.btd.moduleType == Constants.codelist_fl
							&& wsCol == ltable.td.ValueColumn())
					{
						// Code-list sheets show the element cost in the value column instead of
						// the stored text.
						return
							Convert.DoubleToString(ltable.ElementCost(row));
					}
					else if (!ltable.td.cp.lcolumn[wsCol].forms.isEmpty())
					{
						// Formula columns are evaluated each time the cell is shown.
						return ltable.EvaluateFormula(row, wsCol);
					}
					else if (
						(ltable.td.cp.lcolumn[wsCol].column_format_type != Constants.text_format)
							&& (cell.getClass() == String.class
								&& ((String) cell).indexOf(Constants.vrPrefix) < 0
								&& ((String) cell).indexOf("@") < 0))
					{
						// Any non-text column holding a plain string without a variable prefix or
						// "@" is shown with commas removed, e.g. "1,250.5" becomes "1250.5". The
						// number_format evaluation below therefore runs only for non-String cells
						// or strings holding a variable reference or "@".
						return ((String) cell).replaceAll(",", "");
					}
					else if (
						ltable.td.cp.lcolumn[wsCol].column_format_type == Constants.number_format)
					{
						return
							Convert.DoubleToString(ltable.Evaluate(cell, row, wsCol));
					}
					else
					{
						return cell;
					}
				}
				catch (Exception e)
				{
					// The error is reported and whatever was fetched so far is shown, or "" if
					// nothing was.
					LMessage.ExceptionError(e);
					return cell;
				}

			}

			public boolean IsWUS(int row, int wsCol)
			{
				// True when the stored cell is a nested TableData.
				return Cell(row, wsCol).getClass()  == TableData.class;
			}

			public Object Cell(int row, int wsCol)
			{
				// Reads the row vector directly by storage column.
				return ((Vector) ltable.td.tableData.get(row)).get(wsCol);
			}

			// Both JTable painting and the model's getValueAt come through here, so every read
			// uses ValueAt's display rules; any error shows as "".
			public Object getValueAt(int row, int vcol)
			{
				try
				{
					return ValueAt(row, vcol);

				}
				catch (Exception e)
				{
					LMessage.ExceptionError(e);
					return "";
				}
			}

			public void repaint()
			{
				// Repaints are skipped while the model has no LTable.
				if(ltable != null)
				{
					if(ltable.td.btd.moduleType == Constants.rcf_fl)
					{
						super.repaint();
					}
					else
					{
						super.repaint();
					}
				}
			}

			// Takes a view column, but passes the storage column to the model's setValueAt, which
			// expects a storage index. In rate-change sheets a changed Rate sets the rerate flag;
			// the comparison is against the displayed value. The row is then recalculated.
			public void setValueAt(Object value, int row, int col)
			{
				int wsCol = WSColumn(col);

				Object o = ltable.td.Cell(row, wsCol);
				if(	(ltable.td.btd.moduleType == Constants.rcf_fl)
					&& (wsCol == ltable.td.cp.RateColumn)
					&& (!getValueAt(row, col).equals(value)))
				{
					ltable.SetRerateFlag(true);
				}
				table.getModel().setValueAt(value, row, WSColumn(col));
				RecalculateRow(row, -1, false);
			}

			// Boolean format gives Boolean.class so a check box is used; text format gives String;
			// any other format takes the class of row 0's cell in that storage column.
			public Class getColumnClass(int col)
			{
				if (ltable.td.cp.lcolumn[ltable.tableModel.WSColumn(col)].column_format_type == Constants.boolean_format)
				{
					return Boolean.class;
				}
				else if (ltable.td.cp.lcolumn[ltable.tableModel.WSColumn(col)].column_format_type == Constants.text_format)
				{
					return String.class;
				}
				else
				{
					return Cell(0,ltable.tableModel.WSColumn(col)).getClass();
				}
			}
		};
		ltable.table = table;
		// Setting the model makes JTable build its columns through addColumn above.
		table.setModel(this);
		table.setPreferredScrollableViewportSize(new Dimension(500, 450));
	}

	public void DeleteColumn(String colName)
	{
		DeleteColumn(colName, true);
	}
	/**
	 * lcolumn is the visible index (-1 when hidden) and wscol the storage index. With confirm
	 * true, a column that is not visible is refused. Major columns (RC, Description, Qty, Rate,
	 * Cost) need a second confirmation.
	 */
	public void DeleteColumn(String colName, boolean confirm)
	{


		if(ltable.editable)
		{
			int lcolumn = FindColumn(colName, columnNames);
			int lrow = table.getSelectedRow();
			int wscol = FindColumn(colName, allColumnNames);

			if(lcolumn < 0 && confirm)
			{
				LMessage.Inform(table, "You must select the Column first");
			}
			else
			{

				if(	(wscol == ltable.td.cp.RCColumn)
					|| (wscol == ltable.td.cp.DescriptionColumn)
					|| (wscol == ltable.td.cp.QtyColumn)
					|| (wscol == ltable.td.cp.RateColumn)
					|| (wscol == ltable.td.cp.CostColumn))
				{
					if(confirm)
					{
						String message = "'"
							+ colName
							+ "' is a MAJOR column in this worksheet and should<br>"
							+ "not normally be deleted. Make sure you want to delete<br>"
							+ "this column before proceeding. <br>"
							+ "DELETE COLUMN?";

						if(!LMessage.Confirm(table, message))
						{
							return;
						}
					}

				}

				// Each row loses the cell at the storage index, so later cells move down one
				// place.
				for(int row=0; row<data.size(); row++)
				{
					((Vector) data.get(row)).removeElementAt(wscol);
				}

				for(int col=0; col<allColumnNames.size(); col++)	// the columns shown after the deleted one move back
					if(ltable.td.cp.lcolumn[col].position > ltable.td.cp.lcolumn[wscol].position) ltable.td.cp.lcolumn[col].position--;
				// Shifts the settings and position entries after wscol down one slot; the loop
				// also reads the entry one past the last column.
				for(int col=wscol; col<allColumnNames.size(); col++)
				{

					ltable.td.cp.lcolumn[col] = ltable.td.cp.lcolumn[col+1];
					ltable.td.cp.position[col] = ltable.td.cp.position[col+1];
				}

				allColumnNames.removeElementAt(wscol);
				// A hidden column is absent from columnNames, so it is removed only when it was
				// visible.
				if(lcolumn >= 0)
				{
					columnNames.removeElementAt(lcolumn);
				}
				columnPositions.removeElementAt(FindColumn(colName, columnPositions));

				// After the structure change the totals are rebuilt from zero, and the major
				// column indexes are looked up again because the storage indexes after wscol have
				// shifted.
				ltable.td.btd.colnum--;
				try
				{
					fireTableStructureChanged();
				}
				catch(Exception e)
				{}
				Arrays.fill(ltable.td.btd.columnTotals, 0);
				for(int col=0; col<ltable.td.btd.colnum; col++)
				{
					ltable.CalculateColumnTotal(col);
				}
				ltable.td.GetMajorColumns();
			}
			ltable.SetRow(lrow);
			// If the deleted column was the last visible one, the selection moves one left.
			// Example: 5 visible columns, deleting index 4 leaves size 4, so column 3 is selected.
			if(lcolumn == columnNames.size() && lcolumn > 0)
			{
				lcolumn --;
			}
			ltable.SetColumn(lcolumn);

            ltable.SetAsAltered();
			ltable.td.SetAsAltered();

			table.requestFocusInWindow();
		}
	}
	/**
	 * Inserts "Copy of <name>" right after the selected column, copying its settings; nothing
	 * happens without a selected column.
	 */
	public void DuplicateColumn()
	{
		if(ltable.editable && table.getSelectedColumn() >= 0)
		{
			int colNum = table.getSelectedColumn();
			AddColumn("Copy of " + table.getColumnName(colNum), table.getColumnName(colNum));
		}

	}
	/**
	 * A structure change rebuilds the JTable's columns and clears the selection, so the selected
	 * cell is saved first and reselected afterwards.
	 */
	public void fireTableStructureChanged()
	{
		int row = ltable.table.getSelectedRow();
		int col = ltable.table.getSelectedColumn();
		super.fireTableStructureChanged();
		if(row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount())	// a sheet loaded by Undo or Revert may have no such cell
			ltable.SetSelectedCell(row, col);

	}
	public void AddColumn()
	{
		// Table positions are saved before the copy is added, and afterwards every column is made
		// visible.
		ltable.SaveTablePositions();
		DuplicateColumn();
		SetAllColumnsVisible();
	}

	/**
	 * Inserts a storage column right after afterColumnName with a copy of its settings. Returns
	 * false when not editable, when the name isn't found or on any error, which is swallowed.
	 */
	public boolean AddColumn(String newColumnName, String afterColumnName)
	{
		try
		{

			if(ltable.editable)
			{
				int lcol = table.getSelectedColumn();
				int lrow = table.getSelectedRow();


				int afterColumn = FindColumn(afterColumnName, allColumnNames);
				if(afterColumn >= 0)
				{

					// The settings array has a fixed length: the clone is inserted in a list copy,
					// and only the first length entries are written back, so the last slot drops
					// off.
					Vector v = new Vector(Arrays.asList(ltable.td.cp.lcolumn));
					v.insertElementAt(ltable.td.cp.lcolumn[afterColumn].clone(), afterColumn+1);
					for(int ct=0; ct<ltable.td.cp.lcolumn.length; ct++)
					{
						ltable.td.cp.lcolumn[ct] = (LColumn) v.get(ct);
					}

					for(int row=0; row<data.size(); row++)
					{
						// New cells match the copied column's type, so Boolean columns get
						// Boolean.FALSE for the check box renderer and others get "".
						if(ltable.td.cp.lcolumn[afterColumn].column_format_type != Constants.boolean_format)
						{
							((Vector) data.get(row)).insertElementAt("", afterColumn+1);
						}
						else
						{
							((Vector) data.get(row)).insertElementAt(Boolean.FALSE, afterColumn+1);
						}
					}

					for(int ct=0; ct<=ltable.td.btd.colnum; ct++)	// the columns shown after the new one move along
						if(ct != afterColumn+1 && ltable.td.cp.lcolumn[ct].position > FindColumnPosition(afterColumnName)) ltable.td.cp.lcolumn[ct].position++;
					(ltable.td.cp.lcolumn[afterColumn+1]).position = FindColumnPosition(afterColumnName)+1;
					ltable.td.cp.lcolumn[afterColumn+1].heading = newColumnName;

					ltable.td.btd.colnum++;
					allColumnNames.insertElementAt(newColumnName, afterColumn+1);
					columnPositions.insertElementAt(newColumnName, FindColumn(afterColumnName, columnPositions)+1);
					// The copy inherits the hidden flag, so it enters columnNames only when its
					// source is visible.
					if(!ltable.td.cp.lcolumn[afterColumn].hidden)
					{
						columnNames.insertElementAt(newColumnName, FindColumn(afterColumnName, columnNames)+1);
					}

					try
					{
						fireTableStructureChanged();
					}
					catch(Exception e)
					{}
					ltable.td.GetMajorColumns();

					// Totals are rebuilt from zero because every storage index after the insert
					// has shifted.
					Arrays.fill(ltable.td.btd.columnTotals, 0);
					for(int col=0; col<ltable.td.btd.colnum; col++)
					{
						ltable.CalculateColumnTotal(col);
					}

					ltable.ShowColumnTotals();

                    ltable.SetAsAltered();
					ltable.SetRow(lrow);
					ltable.SetColumn(lcol);

					return true;
				}
				else
				{
					return false;
				}

			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public void AddColumn(String newColumnName, int usingColumnNumber)
	{
		AddColumn(newColumnName, usingColumnNumber, false);
	}
	/**
	 * Appends a storage column at the end with settings cloned from usingColumnNumber. Cells start
	 * as "" whatever the format, the display slot equals the new storage index, and the name is
	 * appended to allColumnNames and columnNames. A false hidden argument keeps the cloned hidden
	 * flag.
	 */
	public void AddColumn(String newColumnName, int usingColumnNumber, boolean hidden)
	{
		if(ltable.editable)
		{
			int lcol = table.getSelectedColumn();
			int lrow = table.getSelectedRow();

			int wscol = allColumnNames.size();

			// With no columns at all, nothing is added.
			if(wscol < 1)
			{
				return;
			}
			for(int row=0; row<data.size(); row++)
			{
				((Vector) data.get(row)).add("");
			}

			ltable.td.cp.lcolumn[wscol] = (LColumn) ltable.td.cp.lcolumn[usingColumnNumber].clone();
			if(hidden)
			{
				ltable.td.cp.lcolumn[wscol].hidden = hidden;
			}
			ltable.td.cp.lcolumn[wscol].position = wscol;
			ltable.td.cp.lcolumn[wscol].heading = newColumnName;

			(ltable.td.btd.colnum)++;
			allColumnNames.add(newColumnName);
			columnNames.add(newColumnName);

			try
			{
				fireTableStructureChanged();
			}
			catch(Exception e)
			{}
			ltable.td.GetMajorColumns();

			ltable.ShowColumnTotals();

            ltable.SetAsAltered();
			ltable.SetRow(lrow);
			ltable.SetColumn(lcol);

		}
	}


	/**
	 * The row vector should hold one cell per storage column, since readers index rows by storage
	 * column.
	 */
	public void addRow(Vector v)
	{
		data.add(v);
		fireTableRowsInserted(data.size()-1, data.size()-1);
	}
	public void insertRow(int atRow, Vector v)
	{

		data.insertElementAt(v, atRow);
		fireTableRowsInserted(atRow, atRow);

	}
	public void removeRow(int row)
	{
		data.removeElementAt(row);
		fireTableRowsDeleted(row, row);
	}
	/**
	 * Case-insensitive linear search; returns the first match, or -1.
	 */
	public int FindColumn(String colName, Vector colList)
	{
		for(int col=0; col<colList.size(); col++)
		{
			if(((String) colList.get(col)).equalsIgnoreCase(colName))
			{
				return col;
			}
		}
		return -1;
	}
	/**
	 * Storage column whose display slot equals vpos, or -1.
	 */
	public int FindColumnAtViewPosition(int vpos)
	{
		for(int col=0; col<allColumnNames.size(); col++)
		{
			if(ltable.td.cp.lcolumn[col].position == vpos)
			{
				return col;
			}
		}
		return -1;
	}



	/**
	 * Display slot to storage column via the heading name in columnPositions; slots past the end
	 * give -1.
	 */
	public int FindColumnAtPosition(int vpos)
	{
		if(vpos >= columnPositions.size())
		{
			return -1;
		}
		else
		{
			return ltable.td.FindColumn(columnPositions.get(vpos));
		}
	}

	/**
	 * View index to storage index, like WSColumn but without its fallback.
	 */
	protected int getNumber(int viewcol)
	{
		String cname = (String) columnNames.get(viewcol);
		return FindColumn(cname, allColumnNames);
	}

	/**
	 * Only visible columns count.
	 */
	public int getColumnCount()
	{
		return columnNames.size();
	}


	public int getRowCount()
	{
		if(data != null)
		{
			return data.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * A heading that isn't visible gives -1, which ends as "" through the JTable's getValueAt.
	 */
	public Object getValueAt(int row, String colName)
	{
		try
		{
			return
				getValueAt(row, FindColumn(colName, columnNames));
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * Passed through the JTable so model reads get the same display values as painting.
	 */
	public Object getValueAt(int row, int vcol)
	{
		return table.getValueAt(row, vcol);
	}

	/**
	 * Export value of a cell by storage column. Work-up sheets give their value total, schedules a
	 * placeholder text, Booleans "1" or "0". Subtotal rows of type 5 evaluate their own text;
	 * other subtotal kinds give CalculateSubTotal for totalled columns; type -1 falls through.
	 * Remaining String cells are evaluated for number format, while other cells give "" unless
	 * they hold a variable reference.
	 */
	public Object getWSValueAt(int row, int wsCol)
	{
		try
		{

			int subtotal = ltable.SubTotalType(row);

			Object cell = ((Vector) ltable.td.tableData.get(row)).get(wsCol);
			if(cell.getClass() == TableData.class)
			{
				return Convert.DoubleToString(((TableData) cell).GetValueColumnTotal());
			}

			else if(ltable.td.IsSchedule(row, wsCol))
			{
				return "To Be Evaluated";
			}

			else if (cell.getClass() == Boolean.class)
			{
				if((Boolean) cell)
				{
					return "1";
				}
				return "0";
			}
			else
			{
				switch (subtotal)
				{
					case -1:
						break;
					
					case 5:
						if(ltable.td.cp.lcolumn[wsCol].column_format_type == Constants.text_format)
						{
							return ltable.td.GetString(row, wsCol);
						}
						return
							Convert.DoubleToString(ltable.Evaluate(ltable.td.GetString(row, wsCol), row, wsCol));
					
					default:
						
						if ((ltable.td.cp.lcolumn[wsCol].coltotal != 0))
						{
							return
								Convert.DoubleToString(ltable.CalculateSubTotal(row-1, wsCol, subtotal, false));
						}
				}
			}



			if (cell.getClass() == String.class)
			{
				double val;
				if (
					ltable.td.btd.moduleType == Constants.codelist_fl
						&& wsCol == ltable.td.ValueColumn())
				{
					return
						Convert.DoubleToString(ltable.ElementCost(row));
				}
				else if (Utilities.IsOverRiddenCell((String) cell))
				{
					return cell;
				}
				else if (ltable.td.cp.lcolumn[wsCol].column_format_type == Constants.number_format)
				{
					val =
						ltable.Evaluate((String) cell, row, wsCol);
					// A number cell that evaluates to 0 returns its raw text instead of "0".
					if (val != 0)
					{
						return
							Convert.DoubleToString(val);
					}
					else
					{
						return cell;
					}
				}
				else
				{
					return cell;
				}
			}
			else
			{
				double val;
				if (cell.toString().indexOf(LTable.vrPrefix) < 0)
				{
					return "";
				}
				val =
					ltable.Evaluate(cell.toString(), row, wsCol);
				// A zero result shows as "", not "0".
				if (val == 0)
				{
					return "";
				}
				else
				{
					return
						Convert.DoubleToString(val);
				}
			}
		}
		catch (Exception e)
		{
			LMessage.ExceptionError(e);
			return "";
		}
	}

	/**
	 * Visible headings in display order, each followed by a comma, e.g. "Ref,Qty,".
	 */
	public String getColumnList()
	{
		StringBuffer list = new StringBuffer();
		for(int col=0; col<ltable.table.getColumnCount(); col++)
		{
			list.append(table.getColumnName(col));
			list.append(",");
		}
		return list.toString();
	}

	/**
	 * Width of the JTable column with that identifier, else the stored width of the storage
	 * column.
	 */
	public int GetColumnWidth(String colName)
	{
		TableColumn tc = table.getColumn(colName);
		if(tc != null)
		{
			return tc.getWidth();
		}
		else
		{
			return ltable.td.cp.lcolumn[FindColumn(colName, allColumnNames)].cwidth;
		}
	}
	public void InitPositions()
	{
		InitPositions(ltable.td);
	}

	/**
	 * Rebuilds columnPositions from each column's display slot, then derives columnNames from it
	 * by dropping hidden columns.
	 */
	public void InitPositions(TableData td)
	{
		// allocate space in Position vector
		try
		{
			columnPositions = Utilities.CreateBlankVector(allColumnNames.size());
			columnNames = new Vector();
	
			// When hiding isn't supported, every column is shown and cp.position is read as
			// display slot to storage column. Example: position [2,0,1] puts column 2 in slot 0,
			// column 0 in slot 1 and column 1 in slot 2.
			if(!td.btd.hiddenSupported)
			{
				for (int ct=0; ct<allColumnNames.size(); ct++)
				{
					td.cp.lcolumn[ct].hidden = false;
					td.cp.lcolumn[td.cp.position[ct]].position = ct;
	
				}
			}
			// set default positions
			for(int ct=0; ct<allColumnNames.size(); ct++)
			{
				// Each heading is written at its slot; a slot outside the list throws and lands in
				// the catch below.
				columnPositions.setElementAt(td.cp.lcolumn[ct].heading, td.cp.lcolumn[ct].position);
			}
	
			columnNames = (Vector) columnPositions.clone();
			for (int ct=0; ct<allColumnNames.size(); ct++)
			{
				if (td.cp.lcolumn[ct].hidden)
				{
					columnNames.remove(FindColumn(td.cp.lcolumn[ct].heading, columnNames));
				}
			}

		}
		catch(Exception e)
		{
			// column settings are corrupt
			columnPositions = (Vector) allColumnNames.clone();
			// Any failure falls back to storage order with every column shown, and the sheet is
			// marked altered.
			columnNames = (Vector) allColumnNames.clone();
			td.SetAsAltered();
		}

	}

	/**
	 * Returns vrPrefix followed by the text after the first vrPrefix up to and including the first
	 * character of the next one. With a one-character prefix P, "xPabcPy" gives "PabcP".
	 */
	public String GetVRReference(String lns)
	{
		int epos;
		int stpos;

		stpos = lns.indexOf(Constants.vrPrefix);
		epos = stpos;
		epos = lns.indexOf(Constants.vrPrefix, stpos+1)+1;
		return Constants.vrPrefix + lns.substring(stpos+1, epos);
	}

	public boolean HiddenColumnsExist()
	{
		for(int col=0; col<ltable.td.btd.colnum; col++)
		{
			if(ltable.td.cp.lcolumn[col].hidden)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves a column between visible indexes. Both lists lose the moved name first, and the
	 * destination is looked up afterwards. Forward moves insert after the destination and backward
	 * moves before it. Example: [A,B,C,D] 1 to 3 gives [A,C,D,B]; 3 to 1 gives [A,D,B,C]. Errors
	 * are swallowed.
	 */
	public void MoveColumn(int src, int dest)
	{

		try
		{

			int srcPosition;
			int destPosition;
			int offset = 0;
			String srcName;
			String destName;

			if(src == dest)
			{
				return;
			}
			// get the column Names

			srcName = (String) columnNames.get(src);
			destName = (String) columnNames.get(dest);

			// remove the column from both of the lists
			srcPosition = FindColumnPosition(srcName);
			columnPositions.removeElementAt(srcPosition);

			srcPosition = FindColumn(srcName, columnNames);
			columnNames.removeElementAt(srcPosition);


			// insert it at its correct position in both lists
			destPosition = FindColumnPosition(destName);

			// when moving forwards, insert it after the target column.
			if(src < dest)
			{
				offset = 1;
			}

			if(destPosition == columnPositions.size())
			{
				columnPositions.add(srcName);
				columnNames.add(srcName);
			}
			else
			{
				columnPositions.insertElementAt(srcName, destPosition+offset);
				destPosition = FindColumn(destName, columnNames);

				columnNames.insertElementAt(srcName, destPosition+offset);
			}
			System.err.println("Col total at MoveColumn");
			ltable.ShowColumnTotals();
			ltable.td.SetAsAltered();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Display slot of a heading, counting hidden columns.
	 */
	public int FindColumnPosition(String colname)
	{
		return FindColumn(colname, columnPositions);
	}



	public void MoveColumn(String src, int dest)
	{
		int srcPosition = FindColumn(src, columnNames);
		if(srcPosition > -1)
		{
			MoveColumn(srcPosition, dest);
		}
	}

	/**
	 * Rebuilds the lists from the hidden flags; the direct super call skips the selection restore
	 * in this class's override.
	 */
	public void HideAllHiddenColumns()
	{
		InitPositions();
		ltable.td.GetMajorColumns();
        ltable.SetAsAltered();
		super.fireTableStructureChanged();
	}

	/**
	 * Resets display order to storage order: every column is shown and its slot becomes its
	 * storage index.
	 */
	public void SetAllColumnsVisible()
	{

		columnNames = (Vector) allColumnNames.clone();
		columnPositions = (Vector) allColumnNames.clone();
		int wsCol;
		for(int col=0; col<allColumnNames.size(); col++)
		{
			wsCol = ltable.td.FindColumn((String) columnNames.get(col));
			ltable.td.cp.lcolumn[col].hidden = false;
			ltable.td.cp.lcolumn[wsCol].position = wsCol;
		}
		ltable.td.GetMajorColumns();
        ltable.SetAsAltered();
		super.fireTableStructureChanged();
	}

	/**
	 * An unknown name gives index -1; the resulting exception is swallowed and nothing changes.
	 */
	public void SetColumnVisibility(String colName, boolean visible)
	{

		try
		{
			ltable.td.cp.lcolumn[FindColumn(colName, allColumnNames)].hidden = !visible;
			InitPositions();
			super.fireTableStructureChanged();
		}
		catch(Exception e)
		{
		}
	}

	public void SetColumnVisibility(int col, boolean visible)
	{
		SetColumnVisibility((String) columnNames.get(col), visible);
	}
	/**
	 * Sets only the preferred width; the actual width follows on the next layout.
	 */
	public void SetColumnWidth(String colName, int width)
	{
		TableColumn tc = table.getColumn(colName);
		if (tc != null)
		{
			tc.setPreferredWidth(width);
		}
	}

	/**
	 * Shares the given headings vector without copying, and fires a data change rather than a
	 * structure change, so the JTable keeps its current columns.
	 */
	public void SetModel(TableData td, Vector headings)
	{
		data = td.tableData;
		allColumnNames = headings;
		InitPositions(td);
		fireTableDataChanged();
	}
	/**
	 * wsCol is a storage column. An equal value does nothing. Totalled columns adjust their column
	 * total by the change; a flag or unit change recalculates the whole sheet.
	 */
	public void setValueAt(Object o, int row, int wsCol)
	{
		try
		{
			Object src = ltable.td.Cell(row, wsCol);
			if(!src.equals(o))
			{
				// Flag Cells must be recalculated if WUS
				if(wsCol == ltable.td.cp.FlagColumn)
				{

					int col = ltable.td.cp.ValueColumn();

					// addFlag means the new flag starts with "0"; with an empty new flag the
					// nested sheet's "0" prefixes are removed instead.
					boolean addFlag = ((String) o).startsWith("0");
					String newFlag = (String) o;

					if(src.getClass() == String.class)
					{

						if(newFlag.length() <= 0 || newFlag.startsWith("0"))
						{
							String oldFlag = ltable.td.GetString(row, wsCol);
							o = ltable.HandleNewFlagEntry(row, (String) o);
							// Flags reach nested sheets only when the old flag was also empty or
							// started with "0". Example: old "", new "0" prefixes every sub-row
							// flag not starting with "="; old "0", new "" strips the leading "0".
							if(oldFlag.equals("") || oldFlag.startsWith("0"))
							{
								if((src.equals("") || ((String) src).startsWith("0")))
								{
									if(ltable.td.btd.moduleType == Constants.rcf_fl)
									{
										// Rate-change sheets keep their work-up sheet in the Rate
										// column instead of the value column.
										col = ltable.td.cp.RateColumn;
									}
									if(ltable.td.IsWUS(row, col))
									{
										TableData rwus = (TableData) ltable.td.Cell(row, col);
										LTable lt = new LTable(rwus, "" + row + ":" + col);
										double wusTotal;

										wusTotal = - rwus.ValueColumnTotal();
										for(int srow=0; srow < rwus.tableData.size(); srow++)
										{
											if(addFlag)
											{
												if(!(lt.GetString(srow, rwus.cp.FlagColumn)).startsWith("="))
												{
													// The nested sheet is updated through its own model,
													// so each sub-row goes through this same method and
													// its totals.
													lt.tableModel.setValueAt(o + lt.GetString(srow, rwus.cp.FlagColumn), srow, rwus.cp.FlagColumn);
												}
											}
											else
											{
												if(lt.GetString(srow, rwus.cp.FlagColumn).startsWith("0"))
												{
													lt.tableModel.setValueAt(lt.GetString(srow, rwus.cp.FlagColumn).substring(1), srow, rwus.cp.FlagColumn);
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// Untotalled columns are stored and repainted without touching totals.
				if(ltable.td.cp.lcolumn[wsCol].coltotal == 0)
				{
					((Vector) ltable.td.tableData.get(row)).set(wsCol, o);
					ltable.RepaintCell(row, wsCol);
				}
				else
				{

					double adjustment;

					String s = ltable.GetString(row, wsCol);
					// Adjustment is new minus old. Example: old 40 and new 55 add 15. Only
					// ordinary rows (below 0) and type 3 rows feed the column total.
					adjustment = - ltable.GetCellDouble(row, wsCol);
					((Vector) data.get(row)).set(wsCol, o);
					if(ltable.td.cp.lcolumn[wsCol].forms.length() > 0)
					{
						RecalculateCell(row, wsCol);
					}
					ltable.RepaintCell(row, wsCol);
					adjustment += ltable.GetCellDouble(row, wsCol);

					if(ltable.SubTotalType(row) == 3 || ltable.SubTotalType(row) < 0) AdjustColumnTotal(adjustment, wsCol);

					ltable.ShowColumnTotals();
				}
				// A flag or unit change recalculates every row, not just this one.
				if(wsCol == ltable.td.cp.FlagColumn || wsCol == ltable.td.cp.UnitColumn) Recalculate();
				ltable.td.SetDataAsAltered();
				ltable.ResetSubcontractStatus();
			}
		}
		catch(Exception e)
		{
			LMessage.ExceptionError(e);
		}
	}

	/**
	 * A change to the value column is also passed up to the parent sheet's total.
	 */
	public void AdjustColumnTotal(double val, int col)
	{
		ltable.td.btd.columnTotals[col] += val;
		if(col == ltable.td.cp.ValueColumn())
		{
			ltable.AdjustParentTotal(val);
		}
	}

	public int Precision(int row, int wsCol)
	{
		try
		{
			int prec = ltable.Precision(wsCol);
			// In ews sheets, quantities with unit "T" keep at least 2 decimals; on error 6 is
			// used.
			if (
				(ltable.td.btd.moduleType == Constants.ews_fl) &&
				(wsCol == ltable.td.cp.QtyColumn) &&
				(ltable.td.GetString(row, ltable.td.cp.UnitColumn).equalsIgnoreCase("T")))
			{
				prec = Math.max(2, prec);
			}
			return prec;
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("Recalculator.Precision", e);
			return 6;
		}
	}


	public void ShowCCColumns(String ccList, boolean show)
	{

		for(int col=0; col<ltable.td.btd.colnum; col++)
		{
			// Only results above 0 from FindInList count as a match.
			if(Utilities.FindInList(ltable.td.cp.lcolumn[col].heading, ccList) > 0)
			{
				SetColumnVisibility(td.cp.lcolumn[col].heading, show);
			}
		}
	}


	/**
	 * Rate-change and code-list sheets are skipped. Otherwise one pass is queued: each row is
	 * recalculated once if any non-formula number column other than VarRef holds a variable
	 * reference or "@". Then the parent sheet's Update runs.
	 */
	public void Update()
	{
		if(updating == false)
		{
			if ((ltable.td.btd.moduleType == Constants.rcf_fl) || (ltable.td.btd.moduleType == Constants.codelist_fl))
			{
				return;
			}
			else
			{
				updating = true;
				SwingUtilities.invokeLater(new Runnable()	// on the event thread, which also edits these rows and totals
				{
					@Override
					public void run()
					{
						for (int row = 0; row < ltable.td.tableData.size(); row++)
						{
							for (int col = 0; col < ltable.td.btd.colnum; col++)
							{
								if(!ltable.td.cp.lcolumn[col].heading.equals("VarRef"))
								{
									if(ltable.td.cp.lcolumn[col].forms.isEmpty())
									{
										if(	(ltable.GetString(row, col).indexOf(LTable.vrPrefix) >= 0
											|| ltable.GetString(row, col).indexOf("@") >= 0)
											&& ltable.td.cp.lcolumn[col].column_format_type == Constants.number_format)
										{
											RecalculateRow(row, -1, false);
											// One recalculation covers the whole row, so the scan
											// moves on to the next row.
											break;
										}
									}
								}
							}
						}
						if (ltable.td.ParentTable() != null)
						{
							ltable.td.ParentTable().tableModel.Update();
						}
						updating = false;
					}
				});
			}
		}
	}
	/**
	 * Clears all column totals and rebuilds them row by row. The value total from before is
	 * subtracted from the one after and the difference goes to the parent once. Example: 1000
	 * before and 1080 after add 80 and mark the sheet altered.
	 */
	public void Recalculate()
	{

		ltable.CheckForDuplicateColumns();
		try
		{
			double valueColumnAdjustment;
			valueColumnAdjustment = -ltable.td.ValueColumnTotal();

			// While autoRecalc is true, RecalculateCell does not start another full Recalculate
			// after a variable assignment.
			ltable.td.autoRecalc = true;

			ltable.td.GetMajorColumns();
			ltable.td.ClearColumnTotals();


			for(int row=0; row<ltable.td.tableData.size(); row++)
			{
				if(abortRecalc)
				{
					// An abort resets both flags and returns before the parent update and totals
					// display.
					abortRecalc = false;
					ltable.td.autoRecalc = false;
					return;
				}
				RecalculateRow(row, -1, true);
				// qwus and vet sheets skip resource validation, as do rows with a zero value.
				if (
					(ltable.td.btd.moduleType != Constants.qwus_fl)
						&& (ltable.td.btd.moduleType != Constants.vet_fl)
						&& (ltable.GetCellDouble(row, ltable.td.cp.ValueColumn())
							!= 0))
				{
					ltable.ValidateResource(row);
				}
			}

			valueColumnAdjustment += ltable.td.ValueColumnTotal();

			if(valueColumnAdjustment != 0)
			{
				ltable.td.SetAsAltered();
			}
			ltable.AdjustParentTotal(valueColumnAdjustment);
			ltable.ShowColumnTotals();
			RecalculateParentRow();
			ltable.td.autoRecalc = false;

		}
		catch(Exception e)
		{
			ltable.td.autoRecalc = false;
			LMessage.ExceptionError(e);
		}


	}
	/**
	 * Recomputes each cell of a row in display order, hidden columns included, skipping
	 * ignoreWSCol. For totalled columns, a single edit (recalculating false) applies new minus old
	 * through AdjustColumnTotal. A full pass adds only the new value straight into the totals that
	 * Recalculate cleared. Example: old 40 and new 55 give +15 on an edit, and add 55 during a
	 * full pass.
	 */
	public void RecalculateRow(int row, int ignoreWSCol, boolean recalculating)
	{
		int wsCol;
		double adjustment = 0;
		String message;
		int subtotal;

		String colName;
		if(ltable.td.IsWUS(row, ltable.td.cp.RateColumn) && ltable.td.IsWUS(row, ltable.td.cp.CostColumn) )
		{
			message = "";
			message = "The following Item has BOTH a RATE and COST workupsheet<br>" +
				"\tReports will not balance unless corrected<br><br>" +
				"\t\tIn Section: " + ltable.TopMostLTable().ElementName() +
				"<br>\t\t\tItem Ref: " + ltable.td.GetString(row, ltable.td.cp.BQRefColumn) +
				"<br>\t\t\tItem Description: \"" + ltable.td.GetString(row, ltable.td.cp.DescriptionColumn) + "\"<br>";
			LMessage.Inform(message);
		}

		// A row that fails percentage validation is left unchanged.
		if(!ltable.ValidatePercentage(row))
		{
			return;
		}

		for(Iterator names = ltable.tableModel.columnPositions.iterator(); names.hasNext();)
		{
			colName = (String) names.next();
			wsCol = ltable.tableModel.FindColumn(colName, ltable.tableModel.allColumnNames);
			if(wsCol != ignoreWSCol)
			{
				if (ltable.td.cp.lcolumn[wsCol].coltotal != 0)
				{
					if(!recalculating)
					{
						adjustment = (ltable.SubTotalType(row) == 3 || ltable.SubTotalType(row) < 0) ? -ltable.GetCellDouble(row, wsCol) : 0;
					}
					else
					{
						adjustment = 0;
					}
				}
				RecalculateCell(row, wsCol);
				if (ltable.td.cp.lcolumn[wsCol].coltotal != 0)
				{
					subtotal = ltable.SubTotalType(row);

					// Subtotal kinds 0, 1, 2, 4 and 5 add nothing; type 3 adds its string value,
					// and other kinds (including -1) add the cell's double.
					switch(subtotal)
					{
						case 0:
							break;

						case 1:
							break;

						case 2:
							break;

						case 3:
							adjustment += Convert.StringToDouble(ltable.GetString(row, wsCol));
							break;

						case 4:
							break;

						case 5:
							break;

						default:
						adjustment += ltable.GetCellDouble(row,wsCol);
					}

					if (!recalculating)
					{
						AdjustColumnTotal(adjustment, wsCol);
					}
					else
					{
						ltable.td.btd.columnTotals[wsCol] += adjustment;
					}
				}
			}
		}
		ltable.UpdateDynamicVariable(row);

		// Only single-row edits refresh the totals and the parent row; a full Recalculate does
		// that once at its end.
		if(!recalculating)
		{
			System.err.println("Col total at RecalculateRow");
			ltable.ShowColumnTotals();
			RecalculateParentRow();
		}
	}
	/**
	 * Recalculates the row in the parent sheet that holds this sheet, skipping the parent column
	 * this sheet belongs to. masterWS is saved and restored around it, and errors are swallowed.
	 */
	public void RecalculateParentRow()
	{
		TableData tmws = ltable.td.masterWS;
		try
		{
			if (ltable.parentTable != null && ltable.parentRow > -1)
			{
				ltable.parentTable.tableModel.RecalculateRow(
					ltable.parentRow,
					ltable.parentCol,
					false);
				ltable.UpdateParentDetails();
			}
		}
		catch (Exception e)
		{
		}
		ltable.td.masterWS = tmws;
	}

	public void RecalculateCurrentCell()
	{
		RecalculateCell(
			ltable.table.getSelectedRow(),
			WSColumn(ltable.table.getSelectedColumn()));
	}

	/**
	 * Subtotal rows and negative columns are skipped. A "<=>" after the first character is parsed
	 * as a variable assignment and triggers a full Recalculate unless one is running. Work-up
	 * cells recalculate their nested sheet or schedule. Formula columns are re-evaluated unless
	 * overridden.
	 */
	public void RecalculateCell(int row, int wsCol)
	{
		int subtotalColumn;
		try
		{
			if(wsCol < 0)
			{
				return;
			}
			if(ltable.td.IsSubTotalRow(row))
			{
				return;
			}
			if (ltable.td.GetString(row, wsCol).indexOf("<=>") > 0)
			{
				ltable.ParseVariableAssignment(ltable.td.GetString(row, wsCol), row, wsCol);
				if (ltable.td.autoRecalc == false)
				{
					Recalculate();
				}
			}
			if (ltable.td.IsWUS(row, wsCol))
			{
				if(ltable.td.IsSchedule(row, wsCol))
				{
					ltable.RecalculateWSSchedule(row, wsCol);
				}
				else
				{
					ltable.RecalculateWUS(row, wsCol);
				}
			}
			else
			{
				subtotalColumn = ltable.td.cp.UnitColumn;
				if (ltable.td.btd.moduleType == Constants.codelist_fl)
				{
					// Code-list sheets read the "%" marker from the CO column instead of the unit
					// column.
					subtotalColumn = ltable.td.FindColumn("CO");
				}
				// Percentage rows: value = subtotal of rows above × qty / 100 × Omit(row), and
				// rate = value / qty. Example: subtotal 2000, qty 10 and Omit 1 give 200 and rate
				// 20; a zero qty leaves the rate unchanged.
				if(
					(wsCol == ltable.td.ValueColumn()) &&
					(ltable.td.GetString(row, subtotalColumn).startsWith("%")))
				{

					double qty = ltable.GetQty(row);
					double val = ltable.CalculateSubTotal(row-1, wsCol, 2, false) * qty/100 * ltable.td.Omit(row);
					ltable.td.Set(row, wsCol, Convert.DoubleToString(val));
					if(qty != 0)
					{
						ltable.td.Set(row, ltable.td.cp.RateColumn, Convert.DoubleToString(val/qty));
					}
				}
				else
				{
					if (
						(ltable.td.cp.lcolumn[wsCol].forms.length() > 0)
							&& !Utilities.IsOverRiddenCell(
								ltable.td.GetString(row, wsCol)))
					{
						try
						{
							ltable.td.Set(
								row,
								wsCol,
								ltable.EvaluateFormula(row, wsCol));
						}
						catch (Exception e)
						{
							LMessage.ExceptionError(e);
						}
					}
					else if (ltable.td.GetString(row, wsCol).indexOf("<=>") > 0)
					{
						ltable.ParseVariableAssignment(ltable.td.GetString(row, wsCol), row, wsCol);
					}
				}
			}
			if (ltable != null)
			{
				ltable.RepaintCell(row, wsCol);
			}
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("Recalculator.EvaluateCell", e);
		}
	}


	/**
	 * For each work-up cell in the selected rectangle, resets its nested sheet's module type to
	 * the column's work_up_sheet_type.
	 */
	public void ResetWUSType()
	{
		for(int row=table.getSelectedRow(); row < table.getSelectedRow() + table.getSelectedRowCount(); row++)
		{
			for(int col=table.getSelectedColumn(); col < table.getSelectedColumn() + table.getSelectedColumnCount(); col++)
			{
				int wscol = WSColumn(col);
				if(ltable.td.IsWUS(row, wscol))
				{
					((TableData) ltable.td.Cell(row, wscol)).btd.moduleType = ltable.td.cp.lcolumn[wscol].workup_sheet_type;
				}
			}
		}
        ltable.SetAsAltered();
	}

	/**
	 * Text columns are returned as is; round setting 0 or 1 picks Convert.Round's flag, and any
	 * other setting leaves the value unrounded.
	 */
	public double Round(double v, int row, int column)
	{
		try
		{
			double val = v;
			if (ltable.td.cp.lcolumn[column].column_format_type != Constants.text_format)
			{
				int prec = Precision(row, column);
				switch (ltable.td.cp.lcolumn[column].round)
				{
					case 0:
						val = Convert.Round(v, prec, false);
						break;
					case 1:
						val = Convert.Round(v, prec, true);
						break;
				}
			}
			return val;
		}
		catch(Exception e)
		{
			LMessage.ExceptionError("Recalculator.Round", e);
			return v;
		}
	}
	public void UpdateParent()
	{
		UpdateParent(0);
	}
	/**
	 * Adds the adjustment to the parent total, then walks up through each ancestor sheet,
	 * recalculating and repainting the row that holds the sheet below it.
	 */
	public void UpdateParent(
		double adjustment)
	{
		LTable lt = ltable;

		lt.AdjustParentTotal(adjustment);

		while (
			lt != null
				&& lt.parentTable != null)
		{
			lt.parentTable.RecalculateRow(
				lt.parentRow,
				lt.parentCol,
				false);
			lt.parentTable.RepaintCell(
				lt.parentRow,
				lt.parentCol);
			lt = lt.parentTable;
		}

	}

public JTable GetTable()
{
	return table;
}	
	
/**
 * Storage column to visible index; a hidden column gives -1, and an index outside allColumnNames
 * is returned unchanged.
 */
public int ViewColumn(int wscol)
{
	try
	{
		return FindColumn((String) allColumnNames.get(wscol), columnNames);
	}
	catch(Exception e)
    {
        return wscol;
    }
}
public String ViewColumnName(int col)
{
    return (String) columnNames.get(col);
}
/**
 * Visible index to storage column. Example: allColumnNames [Ref,Desc,Qty], columnNames [Ref,Qty]
 * gives WSColumn(1) = 2; an out-of-range index is returned unchanged.
 */
public int WSColumn(int viewColumn)
{
	try
	{
		return FindColumn((String) columnNames.get(viewColumn), allColumnNames);
	}
	catch(Exception e)
    {
        return viewColumn;
    }
}
}
