package lwst;

import Common.Constants;

import java.awt.Component;

import javax.swing.SwingUtilities;

@SuppressWarnings("unused")

public class TableList
	{
	public LTable			table[];
	public int				maximumTableNumber	= 20;
	public int				tableNumber			= 0;

	
	// *****************************************************************************************
	/**
 * Garbage collection override.
	 * @see java.lang.Object#finalize()
	 */
	// *****************************************************************************************
	@Override
	protected void finalize() throws Throwable
		{
		try
			{
			if (Constants.debugMode)
				System.out.println("Finalizing TableList");
			return;
			}
		catch (Exception e)
			{
			return;
			}
		finally
			{
			super.finalize();
			}
		} // finalize

	
	// *****************************************************************************************
	/**
 * Dispose of this instance of TableList.
	 */
	// *****************************************************************************************
	public void dispose()
		{
		table = null;
		} // dispose

	
	// *****************************************************************************************
	/**
 * Creates a table list. The maximum number of tables is specified in the class variable,
 * <code>maximumTableNumber</code>.
	 */
	// *****************************************************************************************
	public TableList()
		{
		table = new LTable[maximumTableNumber];
		} // TableList

	
	// *****************************************************************************************
	/**
 * Returns success (true) or failure (false) of adding an instance of LTable to the table list.
 * <p>Fails if the same table already exists.
	 *
	 * @param wstable
	 *            the LTable instance to be added
	 * @return the method success status
	 */
	// *****************************************************************************************
	public boolean Add(LTable wstable)
		{
		if (Exists(wstable))
			return false;
		for (int ct=0; ct < maximumTableNumber; ct++)
			if (table[ct] == null)
				{
				table[ct] = wstable;
				tableNumber++;
				return true;
				}
		return false;
		} // Add


	// *****************************************************************************************
	/**
	 * <p>
	 * Retrieves the table based on the specified identifier and brings the associated window to the front.
	 * <p>
	 * If there is any exception in this process, false is returned.
	 *
	 * @param id
	 *            a table identifier
	 * @return a status flag indicating whether the window was brought to the front
	 */
	// *****************************************************************************************
	public boolean BringWindowToFront(String id)
		{
		try
			{
			Find(id).lwindow.toFront(); // throws exception if Find() returns null
			return true;
			}
		catch (Exception e)
			{
			return false;
			}
		} // BringWindowToFront

	
	// *****************************************************************************************
	/**
	 * Returns whether or not the specified LTable matches an instance of LTable in the list.
	 *
	 * @param wstable
	 *            the LTable instance to be found
	 * @return method success status
	 */
	// *****************************************************************************************
	public boolean Exists(LTable wstable)
		{
		for (int ct=0; ct < maximumTableNumber; ct++)
			if (table[ct] != null && table[ct].id.equals(wstable.id))
				return true;
		return false;
		} // Exists


	// *****************************************************************************************
	/**
	 * Returns the LTable instance that is related to the specified element number.
	 * @param elementNumber the element number of interest
	 * @return the first found matching LTable instance
	 */
	// *****************************************************************************************
	public LTable FindElementTable(int elementNumber)
		{
		for (int ct=0; ct < maximumTableNumber; ct++)
			if (table[ct] != null && table[ct].ElementNumber() == elementNumber)
				return table[ct];
		return null;
		} // FindElementTable
	
	
	// *****************************************************************************************
	/**
	 * Returns the table with the specified table identifier.
	 *
	 * @param tableid
	 *            the identifier whose table is to be returned
	 * @return the matching table instance (or null if not found)
	 */
	// *****************************************************************************************
	public LTable Find(String tableid)
		{
		for (int ct=0; ct < maximumTableNumber; ct++)
			if (table[ct] != null && table[ct].id.equals(tableid))
				return table[ct];
		return null;
		} // Find


	// *****************************************************************************************
	/**
	 * Returns the matching instance of LTable (null if not found).
	 * @param rp the window to use to find the containing table
	 * @return the containing table instance, or null if none found
	 */
	// *****************************************************************************************
	public LTable Find(Component rp)
		{
		LTable		wst;
		LTable		found;
		
		for (int ct=0; ct < maximumTableNumber; ct++)
			{
			wst = table[ct];
			if (wst != null)
				{
				if (SwingUtilities.getRoot(wst) == rp)
					return wst;
				found = wst.tableList.Find(rp); // search the tables nested in this one
				if (found != null)
					return found;
				}
			}
		return null;
		} // Find

	
	// *****************************************************************************************
	/**
	 * Returns the table in this list whose table data object matches the one specified.
	 *
	 * @param td
	 *            the table data object whose parent owner is to be returned.
	 * @return the LTable whose table data source matches the one specified
	 */
	// *****************************************************************************************
	public LTable FindTableOwner(TableData td)
		{
		LTable		theTable;
		
		for (int ct=0; ct < maximumTableNumber; ct++)
			if (table[ct] != null && (theTable = table[ct].FindTableOwner(td)) != null)
				return theTable;
		return null;
		} // FindTableOwner


	// *****************************************************************************************
	/**
	 * Returns the LWindow instance associated with the table in this list whose table data object matches the one specified.
	 *
	 * @param td
	 *            the table data object whose parent owner is to be returned.
	 * @return 
	 * the LWindow associated with the LTable whose table data source matches the one specified
	 */
	// *****************************************************************************************
	public LWindow FindWindowOwner(TableData td)
		{
		LTable theTable = FindTableOwner(td);
		if (theTable != null)
			return theTable.lwindow;
		else
			return null;
		} // FindWindowOwner

	
	// *****************************************************************************************
	/**
	 * Returns success (true) or failure (false) of removing the specified LTable from the table list.
	 * @param wstable the LTable instance to be removed
	 * @return the method success status
	 */
	// *****************************************************************************************
	public boolean Remove(LTable wstable)
		{
		for (int ct=0; ct < maximumTableNumber; ct++)
			if (table[ct] != null && table[ct] == wstable)
				{
				table[ct] = null;
				tableNumber--;
				return true;
				}
		return false;
		} // Remove

	} // TableList
