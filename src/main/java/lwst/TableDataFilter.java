package lwst;

import Common.Utilities;

@SuppressWarnings("unused")

public class TableDataFilter
	{
	public String		filterString;
	public String		columnName			= "";
	public int			lastRow				= -1;
	public int			filterType			= 0;
	public boolean		inColumn			= false;
	public TableData	lastTD				= null;

    // *****************************************************************************************
    /**
 * Create a table data filter.
     **/
    // *****************************************************************************************
	public TableDataFilter()
		{
		} // TableDataFilter()

	
    // *****************************************************************************************
    /**
 * Create a table data filter. The filter string is not used by this base class.
     * @param parm a filter string
     **/
    // *****************************************************************************************
	public TableDataFilter(String parm)
		{
		} // TableDataFilter(String)


    // *****************************************************************************************
    /**
 * Create a table data filter. The arguments are not used by this base class.
     * @param parm a filter string
     * @param option the type of filter acceptance
     **/
    // *****************************************************************************************
	public TableDataFilter(String parm, boolean option)
		{
		} // TableDataFilter(String, boolean)

	
    // *****************************************************************************************
    /**
 * Create a table data filter. The arguments are not used by this base class.
     * @param parm a filter string
     * @param specificColumn whether the filter applies to a specific column
     * @param colName the column name to use in the filter
     **/
    // *****************************************************************************************
	public TableDataFilter(String parm, boolean specificColumn, String colName)
		{
		} // TableDataFilter(String, boolean, String)

	
	// *****************************************************************************************
	/**
	 * Returns whether or not the specified row of table data is accepted. This base class accepts nothing.
	 *
	 * @return 
	 * an informative string if accepted, null otherwise 
	 */
	// *****************************************************************************************
	public String accept(TableData td, int row)
		{
		return null;
		} // accept(TableData, int)

	
	// *****************************************************************************************
	/**
	 * Returns whether or not the specified column cell within the specified row of table data is accepted. This base class accepts nothing.
	 *
	 * @return 
	 * an informative string if accepted, null otherwise 
	 */
	// *****************************************************************************************
	public String accept(TableData td, int row, int col)
		{
		return null;
		} // accept(TableData, int, int)


	// *****************************************************************************************
	/**
	 * Returns the first 35 characters of the text of the specified table cell.
	 *
	 * @return 
	 * the message
	 */
	// *****************************************************************************************
	public String Message(TableData td, int row, int col)
		{
		return Utilities.SubString(Utilities.ta.GetText(td.GetString(row,col)), 0, 35);
		} // Message

	
	// *****************************************************************************************
	/**
	 * Returns the string used to filter rows in a table. 
	 *
	 * @return 
	 * the filter string
	 */
	// *****************************************************************************************
	public String GetFilterString()
		{
		return filterString;
		} // GetFilterString

	} // TableDataFilter
