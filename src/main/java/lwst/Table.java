package lwst;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("unused")

public class Table
	{


	// *****************************************************************************************
	/**
	 * Returns the width of each column in the specified table.
	 * @param table the table whose column widths are measured
	 * @return a string, with elements separated by commas, giving the column widths
	 * @see Table#SetColumnWidths
	 */
	// *****************************************************************************************
	public static String GetColumnWidths(JTable table)
	{
	StringBuffer	columnWidths = new StringBuffer();

	for (int col=0; col < table.getColumnCount();col++)
		{
		// This is the current on-screen width, whereas SetColumnWidths and AlignColumnWidths work
		// with preferred widths.
		columnWidths.append(table.getColumnModel().getColumn(col).getWidth());
		// Every width, the last included, is followed by a comma. Widths 50 and 80 give "50,80,",
		// and a table with no columns gives "".
		columnWidths.append(',');
		}
	return columnWidths.toString();
	} // GetColumnWidths


	// *****************************************************************************************
	/**
	 * Returns the width of each column in the specified table.
	 * @param table the table whose column widths are measured
	 * @return an integer array, listing the column widths
	 * @see Table#SetColumnWidths
	 */
	// *****************************************************************************************
	public static int[] GetIntColumnWidths(JTable table)
	{
	// There is one entry per column in view order, and a table with no columns gives an empty
	// array.
	int[]	columnWidths = new int[table.getColumnCount()];

	for (int col=0; col < table.getColumnCount();col++)
		{
		columnWidths[col] = table.getColumnModel().getColumn(col).getWidth();
		} 
	return columnWidths;
	} // GetIntColumnWidths
	
	
	// *****************************************************************************************
	/**
	 * <p>Sets the width of each column in the specified table, as specified by the column-widths list.</p>
	 * <p>The column width list is a comma-delimited string.</p>
	 * @param table the table whose column widths are to be set
	 * @param widthList a comma-delimited string listing the column widths to be applied to the specified table
	 * @see Table#GetColumnWidths
  	 */
	// *****************************************************************************************
	public static void SetColumnWidths(JTable table, String widthList)
	{
	int		col					= 0;
	int		columnWidth;
	
	// A null list leaves every width as it is.
	if (widthList == null)
		return;
	while (true)
		{
		// The first call asks for field 1, which sets column 0, hence col - 1 below.
		col++;
		columnWidth = Convert.StringToInt(Utilities.GetFieldFromList(widthList, col));
		// The loop ends at the first field whose value is 0, so widths after a zero are never
		// applied. The list must not hold more nonzero widths than the table has columns, or
		// getColumn is asked for a column that does not exist.
		if (columnWidth == 0)
			break;
		table.getColumnModel().getColumn(col - 1).setPreferredWidth(columnWidth);
		}
	} // SetColumnWidths


	// *****************************************************************************************
	/**
	 * Sets the background colour of the header of the specified table to the specified grey level.
	 * @param table the table whose header background colour is to be set
	 * @param level the level of grey to set the colour, between 0 (black) and 255 (white)
	 */
	// *****************************************************************************************
	public static void SetHeaderBackgroundLevel(JTable table, int level)
	{
	// Color rejects values outside 0 to 255 with an IllegalArgumentException, and 128 gives a mid
	// grey.
	table.getTableHeader().setBackground(new Color(level, level, level));
	} // SetHeaderBackgroundLevel
	
	
	// *****************************************************************************************
	/**
	 * Makes the column widths (preferred widths) of the specified destination table match those of the specified source table
	 * @param src the source table
	 * @param dest the destination table
	 */
	// *****************************************************************************************
	public static void AlignColumnWidths(JTable src, JTable dest)
	{
	int		width;
	
	for (int col=0; col < src.getColumnCount(); col++)
		{
		// Columns the destination lacks are skipped, and any extra destination columns keep their
		// own widths.
		if (col < dest.getColumnCount()) 
			{
			// Preferred widths are copied, so the destination's resize mode still decides the
			// widths actually shown.
			width = src.getColumnModel().getColumn(col).getPreferredWidth();
			dest.getColumnModel().getColumn(col).setPreferredWidth(width);
			}
		}
	} // AlignColumnWidths


	// *****************************************************************************************
	/**
	 * <p>Returns the table column header associated with the specified table column.</p>
	 * <p>If the column number is negative, an empty string is returned.</p>
	 * @param table the table whose column header is returned
	 * @param viewColumn a column specifying the column header to be returned
	 * @return the column header text
	 */
	// *****************************************************************************************
	public static String GetTableHeader(JTable table, int viewColumn)
	{
	// The column is a view index, and its header value must be a String or the cast fails.
	if (viewColumn > -1)
		return (String)table.getColumnModel().getColumn(viewColumn).getHeaderValue();
	else
		return "";
	} // GetTableHeader


	// *****************************************************************************************
	/**
	 * <p>Sets the table column header associated with the specified table column.</p>
	 * @param table the table whose column header is set
	 * @param lcolumn the column specifying the column head to be set
	 * @param text the text to be associated with the column header
	 */
	// *****************************************************************************************
	public static void SetTableHeader(JTable table, int lcolumn, String text)
	{
	// A negative column is ignored.
	if (lcolumn > -1)
		table.getColumnModel().getColumn(lcolumn).setHeaderValue(text);
	} // SetTableHeader
	

	// *****************************************************************************************
	/**
	 * <p>Clears ('deletes') the header associated with the specified table column.</p>
	 * <p>If the specified column number is negative (indicating a hidden column), no action is taken.</p>
	 * @param table the table whose column header is being cleared
	 * @param lcolumn the column specifying the column head to be cleared
	 */
	// *****************************************************************************************
	public static void ClearTableHeader(JTable table, int lcolumn)
	{
	if (lcolumn > -1)
		table.getColumnModel().getColumn(lcolumn).setHeaderValue("");
	} // ClearTableHeader


	// *****************************************************************************************
	/**
	 * Clears ('deletes') the header associated with all columns in the specified table.
	 * @param table the table whose column headers are being cleared
	 */
	// *****************************************************************************************
	public static void ClearTableHeader(JTable table)
	{
	TableColumnModel	tcm;

	tcm = table.getTableHeader().getColumnModel();
	for (int ct=0; ct < tcm.getColumnCount(); ct++)
		tcm.getColumn(ct).setHeaderValue("");
	table.getTableHeader().setBorder(null);
	table.getTableHeader().setSize(0, 0);
	} // ClearTableHeader


	// *****************************************************************************************
	/**
	 * <p>Copies the selected cells of the specified table to the system clipboard as tab-separated text, one line per row.</p>
	 * @param table the table to be copied to the clipboard
	 * @param clearCell specifies whether or not the copied cells are blanked after copying
	 */
	// *****************************************************************************************
	public static void CopyToClipboard(JTable table, boolean clearCell)
	{
	Vector			tableRow;
	StringBuilder	sb = new StringBuilder();
	
	((DataCopy)Constants.copy).lineMode = false;
	((DataCopy)Constants.copy).data = new Vector();
	// The selection is treated as one contiguous block from the first selected row and column.
	// With nothing selected the count is 0, so no rows are copied and the text handed on is empty.
	for (int row=table.getSelectedRow(); row < table.getSelectedRow() + table.getSelectedRowCount(); row++)
		{
		tableRow = new Vector();
		for (int col=table.getSelectedColumn(); col < table.getSelectedColumn() + table.getSelectedColumnCount(); col++)
			{
			// The internal copy keeps the cell objects themselves, while the text form below turns
			// null into "".
			tableRow.add(table.getValueAt(row, col));
			sb.append(table.getValueAt(row, col) == null ? "" : table.getValueAt(row, col));
			sb.append('\t');
			// Cells are blanked only after their value has been read into both copies.
			if (clearCell)
				table.setValueAt("", row, col);
			}
		// Line mode records that whole rows were copied, and the same value is written for every
		// row.
		if (table.getSelectedColumnCount() == table.getColumnCount())
			((DataCopy)Constants.copy).lineMode = true;
		else 
			((DataCopy)Constants.copy).lineMode = false;
		// Every cell is followed by a tab and every row by Constants.EOL. A 2 by 2 block a,b / c,d
		// becomes "a\tb\t", EOL, "c\td\t", EOL.
		sb.append(Constants.EOL);
		((DataCopy)Constants.copy).data.add(tableRow);
		}
	SetClipboard(Utilities.RemoveFontEffects(sb.toString()));
	} // CopyToClipboard


	// *****************************************************************************************
	/**
	 * <p>Copies elements in the system clipboard to the specified table.</p>
	 * <p>Tries to match as many entries and existing columns and rows as possible (i.e. minimum paste size).</p>
	 * <p>In line mode, inserts a new blank row for each clipboard line before pasting into it.</p>
	 * @param table the table to be pasted to from the clipboard
	 */
	// *****************************************************************************************
	public static void PasteFromClipboard(JTable table)
	{
	boolean			insertLineMode;
	int				columnCount, rowCount;
	int				col, row;
	int				lineCt 								= 0;
	int				startRow, startCol;
	Vector			blankLine;

	startRow = table.getSelectedRow();
	startCol = table.getSelectedColumn();
	blankLine = Utilities.CreateBlankVector(table.getColumnCount()); // create empty, correct-sized row vector
	insertLineMode = false;
	// This replaces the internal copy with the system clipboard contents and always leaves
	// lineMode false.
	GetSystemClipboard(); // get clipboard contents and organise into 2-d vector (Constants.copy.data)
	// This check must come before the size calculation, which reads the first clipboard line.
	if (((DataCopy)Constants.copy).data.size() == 0) // no text to paste
		return;
	// work out size of paste
	if (table.getSelectedColumnCount() > 1 || table.getSelectedRowCount() > 1) // block copy mode. Paste in paste table region
		{
		// Block mode pastes into the overlap of the selection and the clipboard, with the width
		// taken from the first clipboard line only. Selecting 4 columns by 3 rows and pasting 2
		// lines of 5 fields fills 4 columns of 2 rows.
		columnCount = Math.min(table.getSelectedColumnCount(), ((Vector)((DataCopy)Constants.copy).data.get(0)).size()); // get size of paste area
		rowCount = Math.min(table.getSelectedRowCount(), ((DataCopy)Constants.copy).data.size());
		}
	else // single cell mode. Adjust paste size
		{
		// From a single cell the paste runs at most to the right edge. With 6 columns, startCol 4
		// and a 5-field line, 2 columns are pasted.
		columnCount = Math.min(((Vector)((DataCopy)Constants.copy).data.get(0)).size(), table.getColumnCount() - startCol);
		rowCount = ((DataCopy)Constants.copy).data.size();
		// When the paste spans every column, each clipboard line becomes a new row, so the row
		// count is not limited by the rows below startRow. Otherwise lines past the last row are
		// dropped.
		if (columnCount == table.getColumnCount() || ((DataCopy)Constants.copy).lineMode == true)
			insertLineMode = true;
		else
			rowCount = Math.min(rowCount, table.getRowCount() - startRow);
		}
	// paste data
	for (row=0; row < rowCount; row++)
		{
		// Inserting at row + startRow pushes the selected row down, so the pasted lines end up
		// above it in clipboard order. The model must be a DefaultTableModel.
		if (insertLineMode)
			((DefaultTableModel)table.getModel()).insertRow(row + startRow, (Vector)blankLine.clone()); // each inserted row gets its own copy of the blank line
		// Lines wider than columnCount are cut to it.
		for (col=0; col < columnCount; col++)
			if (col < ((Vector)((DataCopy)Constants.copy).data.get(row)).size()) // a shorter line leaves its missing cells alone
				table.setValueAt(((Vector)((DataCopy)Constants.copy).data.get(row)).get(col), row + startRow, col + startCol);
		}
	} // PasteFromClipboard


	// *****************************************************************************************
	/**
	 * Reduces the selection to the first selected cell.
	 * @param table the table whose selection is being cleared
	 */
	// *****************************************************************************************
	public static void ClearSelection(JTable table)
	{
	// getSelectedRow and getSelectedColumn give the lowest selected indices, so the selection
	// collapses to its top-left cell.
	Table.SelectCell(table, table.getSelectedRow(), table.getSelectedColumn());
	} // ClearSelection


	// *****************************************************************************************
	/**
	 * <p>Selects the specified cell, as defined by the specified Point.</p>
	 * <p>Method only selects cells within the table model.</p>
	 * @param table the table whose cell is being selected
	 * @param loc the coordinates of the cell to select
	 */
	// *****************************************************************************************
	public static void SelectCell(JTable table, Point loc)
	{
	// Point holds the row in x and the column in y, matching GetSelectedCell.
	SelectCell(table, loc.x, loc.y);
	} // SelectCell

	
	// *****************************************************************************************
	/**
	 * <p>Selects the specified cell, specified by the specified row and column.</p>
	 * <p>Method only selects cells within the table model.</p>
	 * @param table the table whose cell is being selected
	 * @param row the row of the cell to select
	 * @param col the column of the cell to select

	 */
	// *****************************************************************************************
	public static void SelectCell(JTable table, int row, int col)
	{
	int			srow, scol;	
	
	// Only the upper end is clamped, so with 10 rows a request for row 15 selects row 9.
	srow = Math.min(row, table.getRowCount() - 1); // make sure don't select beyond bottom of visible table
	scol = Math.min(col, table.getColumnCount() - 1); // make sure don't select beyond right of visible table
	// Setting both intervals replaces any earlier selection with this single cell.
	table.setRowSelectionInterval(srow, srow);
	table.setColumnSelectionInterval(scol, scol);
	} // SelectCell


// *****************************************************************************************
   /**
 * Deletes the selected rows if whole rows are selected, otherwise blanks the selected cells.
   * @param table the table whose selected cells are being deleted
   **/
// *****************************************************************************************
	public static void DeleteSelection(JTable table)
	{
	int			currentRow, currentColumn;
	int			rowCount;	
	int			lineCt = 0;
	
	currentRow = table.getSelectedRow();
	currentColumn = table.getSelectedColumn();
	rowCount = table.getSelectedRowCount();
	// Selecting every column counts as selecting whole rows.
	if (table.getSelectedColumnCount() == table.getColumnCount()) // delete line, column selected
		{
		// Each removal shifts the later rows up, so removing at currentRow rowCount times deletes
		// the whole block. With rows 3 to 5 selected, row 3 is removed three times. The model must
		// be a DefaultTableModel.
		for (int row=0; row < rowCount; row++)
			((DefaultTableModel)table.getModel()).removeRow(currentRow);
		// The table is never left empty; a single blank row replaces the deleted ones.
		if (table.getRowCount() == 0) // have deleted all rows, so create a blank row
			((DefaultTableModel)table.getModel()).addRow(Utilities.CreateBlankVector(table.getColumnCount()));
		// This reselects the same position, clamped to the last row when the deleted block was at
		// the bottom.
		SelectCell(table, currentRow, currentColumn);
		}
	else // block within a row: simply blank out the text
		for (int row=table.getSelectedRow(); row < table.getSelectedRow() + table.getSelectedRowCount(); row++)
			for (int col=table.getSelectedColumn(); col < table.getSelectedColumn() + table.getSelectedColumnCount(); col++)
				table.setValueAt("", row, col);
	} // DeleteSelection


	// *****************************************************************************************
	/**
	 * <p>Places the specified String object on the system clipboard.</p>
	 * @param str the String object to place on the system clipboard
	 */
	// *****************************************************************************************
	public static void SetClipboard(String str) 
	{
	StringSelection	ss;
 
	ss = new StringSelection(str);
	// A null owner means no notice is given when another application replaces the contents.
	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
	} // SetClipboard


	// *****************************************************************************************
	/**
	 * Returns the current selected cell for the specfied table.
	 * @param table the table whose selected cell is being returned
	 * @return the selected cell, as defined by a Point instance (x determining the row, y the column)
	 */
	// *****************************************************************************************
	public static Point GetSelectedCell(JTable table)
	{
	// Either value is -1 when nothing is selected.
	return (new Point(table.getSelectedRow(), table.getSelectedColumn())); // (row, column) of Point correspond to (y, x) of cell
	} // GetSelectedCell


	// *****************************************************************************************
	/**
	 * <p>Reads the text on the system clipboard into Constants.copy.data as a vector of line vectors.</p>
	 * <p>The text is split into lines and tabs, which are used to form the vector data.</p>
	 */
	// *****************************************************************************************
	public static void GetSystemClipboard()
	{
	int				fieldCt;
	int				lineCt;
	Vector			data, line;
	Transferable	t;
	String			text, field[], lines[];
	
	data = new Vector();
	text = "";
	t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
	lineCt = 0;
	((DataCopy)Constants.copy).lineMode = false;
	try
		{
		// Contents that are not text leave text empty, which yields no lines.
		if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
			text = (String)t.getTransferData(DataFlavor.stringFlavor);
		}
	catch (Exception e)
		{
		((DataCopy)Constants.copy).data = data; // return blank
		// A failed read leaves the internal copy empty, which PasteFromClipboard treats as nothing
		// to paste.
		return;
		}
	// "\r\n" is replaced first so that it counts as one line break, not two.
	text = text.replaceAll("\r\n", Constants.lineSeparator);
	text = text.replaceAll("\r", Constants.lineSeparator);
	text = text.replaceAll("\n", Constants.lineSeparator);
	lines = text.length() == 0 ? new String[0] : Utilities.Split(text, Constants.lineSeparator); // no text gives no lines
	for (; lineCt < lines.length; lineCt++)
		{
		// Lines may split into different numbers of fields, and the data is not padded.
		field = Utilities.Split(lines[lineCt], "\t");
		line = new Vector();
		fieldCt = 0;
		while (fieldCt < field.length)
			line.add(field[fieldCt++]);
		data.add(line);
		}
	((DataCopy)Constants.copy).data = data;
	} // GetSystemClipboard


	} // Table
