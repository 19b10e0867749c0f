package lwst;

import Common.Convert;

/**
 * The Calculator class handles the inter-relationships of the columns of the results table.
 */	
public class Calculator
{
		public TableData td;
	/**
	 * Explicit disposal method
	 */
	public void dispose()
	{
		td=null;
	}
	/**
	 * The null constructor
	 */
	public Calculator()
	{
	}
	/**
	 * The main constructor
	 * @param td The owning TableData object
	 */
	public Calculator(TableData td)
	{
		this.td=td;
	}
	/**
	 * Gets the object value of the table via the table model held in TableData
	 * @param row The row number
	 * @param col The column number
	 * @return The object found 
	 */
	public Object GetValueAt(int row, int col)
	{
	    return td.GetValue(row,col);
	}
	/**
	 * Converts the object to a double for use in calculations
	 * @param row The row number
	 * @param wsCol The column number
	 * @return The object found converted to a double
	 */
	public double GetDoubleValue(int row, int wsCol)
	{
		double wsValue=0.0;
		Object obj;
		obj=GetValueAt(row,wsCol);

		if(obj.getClass()==Double.class) wsValue=(Double)obj;
		else if(obj.getClass()==String.class) wsValue=Convert.StringToDouble((String)obj);

		return wsValue;
	}
    /**
     * This method is the parent one to be called for row related recalculation. It does nothing
     * here.
     * @param row The entering row number for recalculation
     */
	public void RecalculateRow(int row)
	{
	}
    /**
     * This method is the parent one to be called for cell related recalculation. It does nothing
     * here.
     * @param row The entering row number for recalculation
     * @param col The entering column number for recalculation
     */
	public void RecalculateCell(int row, int col)
	{
	}
}
