package lwst;

import java.util.Vector;

/**
 * This class is used by TableData for copying data
 */
public class DataCopy 
{  
    /**
     * A copy of the lineMode variable  
     */
	public boolean lineMode=false; 
    /**
     * A Vector of Vectors- each of the children being a row
     */
    public Vector data=new Vector(); // A Vector containing a Vector for each row
    /**
     * A Vector of Vectors designed to hold data for rows that reach beyond the area
     * being copied to.
     */
    public Vector specialData=new Vector(); 
    /**
     * This clones the vector of vectors and returns the clone
     */
	public DataCopy Clone()
	{
		DataCopy dc=new DataCopy();
		dc.lineMode=lineMode;
		dc.data=new Vector();
		for(int ct=0; ct<data.size(); ct++) dc.data.add(((Vector)data.get(ct)).clone());
		return dc;
	}
}
