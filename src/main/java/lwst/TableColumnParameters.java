package lwst;

import java.io.Serializable;

public class TableColumnParameters implements Serializable, Cloneable
	{
	/**
	 * Changing this value stops previously serialized instances from being read back.
	 */
	public static final long serialVersionUID = 3001L;

	/**
	 * Capacity is fixed at 50 columns. The defined columns are the entries before the first null,
	 * and FindColumn, ColumnList and ColumnNumber all stop there.
	 */
	public LColumn		lcolumn[]			= new LColumn[50];
	public int			position[];
	public String		valueColumnName;
	public int			RCColumn;
	public int			BQRefColumn;
	public int			CCColumn;
	public int			DescriptionColumn;
	public int			ScdeColumn;
	public int			FlagColumn;
	public int			UnitColumn;
	public int			RateColumn;
	public int			QtyColumn;
	public int			CostColumn;
	public int			scheduleValueColumn;
	public int			varRefColumn;

	public TableColumnParameters(int numCols)
		{
		position = new int[50];
		// numCols must not exceed 50. Columns start in their natural order, with headings "Col 0",
		// "Col 1" and so on.
		for (int ct=0; ct < numCols; ct++)
			{
			position[ct] = ct;
			lcolumn[ct] = new LColumn();
			lcolumn[ct].heading = "Col " + ct;
			}
		} //  TableColumnParameters


	// *****************************************************************************************
	/**
	 * Returns a clone of this TableColumnParameters instance.
	 *
	 * @return the cloned TableColumnParameters instance
	 */
	// *****************************************************************************************
	public Object clone()
		{
		TableColumnParameters	tp;

		try
			{
			tp = (TableColumnParameters)super.clone();
			// The copy gets its own arrays, so replacing an entry in either instance leaves the
			// other alone. Each non-null entry is cloned.
			tp.lcolumn = new LColumn[50];
			for (int ct=0; ct < lcolumn.length; ct++) // clone each reference
				if (lcolumn[ct] != null)
					tp.lcolumn[ct] = (LColumn)lcolumn[ct].clone();
			tp.position = new int[50];
			System.arraycopy(position, 0, tp.position, 0, position.length);
			return tp;
			}
		catch (Exception e)
			{
			// Any failure, such as cloning after dispose has cleared lcolumn, returns null.
			return null;
			}
		} // clone


	// *****************************************************************************************
	/**
	 * Returns the table column that matches the specified column name.
	 *
	 * @param colName the column name to be matched
	 * @return the first matching column, or -1 if none matches
	 */
	// *****************************************************************************************
	public int FindColumn(String colName)
		{
		int			ct;

		try
			{
			ct = 0;
			if (colName == null)
				return -1;
			while (lcolumn[ct] != null)
				{
				// Headings match without regard to case, and the first match wins.
				if (lcolumn[ct].heading.equalsIgnoreCase(colName))
					return ct;
				ct++;
				}
			return -1;
			}
		catch (Exception e)
			{
			// Any exception gives -1, such as running past the last entry when all 50 are filled,
			// a null heading, or a lookup after dispose.
			return -1;
			}
		} // FindColumn


	// *****************************************************************************************
	/**
	 * Dispose memory.
	 */
	// *****************************************************************************************
	public void dispose()
		{
		lcolumn = null;
		} // dispose

	
	// *****************************************************************************************
	/**
	 * Returns a list of column names, separated by commas, for table columns defined by this instance.
	 *
	 * @return the column list
	 */
	// *****************************************************************************************
	public String ColumnList()
		{
		StringBuilder	list;

		list = new StringBuilder();
		for (int col=0; col < lcolumn.length && lcolumn[col] != null; col++)
			if (!lcolumn[col].heading.equalsIgnoreCase("VarRef"))
				{
				list.append(lcolumn[col].heading);
				list.append(',');
				}
		return list.toString();
		} // ColumnList


	// *****************************************************************************************
	/**
	 * Returns the number of columns having values defined by this instance.
	 *
	 * @return
	 * the number of columns
	 */
	// *****************************************************************************************
	public int ColumnNumber()
		{
		int			ct;

		for (ct=0; ct < lcolumn.length && lcolumn[ct] != null; ct++)
			{}
		return ct;
		} // ColumnNumber


	// *****************************************************************************************
	/**
	 * Returns the table column where the value associated with this instance is stored.
	 *
	 * @return the value column number (zero returned by default if none found)
	 */
	// *****************************************************************************************
	public int ValueColumn()
		{
		// A missing or null name gives column 0, so a result of 0 cannot tell column 0 apart from
		// no match.
		return Math.max(FindColumn(valueColumnName), 0);
		} // ValueColumn

	} // TableColumnParameters
