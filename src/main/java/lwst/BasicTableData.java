package lwst;

import Common.Constants;
import Common.Utilities;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class holds the variables which are common to the module objects. It holds a
 * number of very low level attributes.
 */
public class BasicTableData implements Serializable,Cloneable
{
    /**
     * Serial UID for the class tested against.
     */
    public static final long serialVersionUID = 3001L;

    /**
     * The columnTotals array which stores all the column totals.
     */
    public double[] columnTotals;
    /**
     * A variable used to store the version
     */
    public double version;
    /**
     * A factor to take into consideration working surfaces. The default value is 1.0.
     */
    public double wsFactor;
    /**
     * The number of columns
     */
    public int colnum;
    /**
     * The module type
     */
    public int moduleType;
    /**
     * Indicates that the module has been altered from the original and saved data.
     */
    public boolean alteredFlag = false;
    /**
     * Indicates that the module data has been altered from the original and saved data.
     */
    public boolean dataAlteredFlag = false;
    /**
     * Indicates whether an archive file or database is used for constructions and gains
     */
    public boolean lookUpExists = false;
    /**
     * Indicates whether the modules are password protected from editing
     */
    public boolean passwordProtected = false;
    public boolean hiddenSupported;
    /**
     * Whether the module may be edited normally
     */
    public boolean modifiable = true;
    /**
     * Indicates whether the notes screen is open or not.
     */
    public boolean notesAreOpen = false;
    /**
     * A version of the module name which can be displayed on the table
     */
    public String title = null;
    /**
     * The code of the job
     */
    public String secureJobCode = null;
    /**
     * The account name
     */
    public String secureAccountName = null;
    /**
     * The project this module belongs to.
     */
    public String localProjectName = null;
    /**
     * The external project this module belongs to. 
     */
    public String externalProjectName = null;
  /** 
   * Column headings which are used when writing text files.
   */
    Vector columnNames;
  /** 
   * The positional column markers when writing text data.
   */
    Vector columnPositions;

    /**
     * The MFF file which this module was loaded from or is saved to.
     */
    public String mffName = "";
    /** 
     * The device identifier
     */
    public String deviceID= null;
    /**
     * Prints a debug message when the object is collected
     */
    @Override
    protected void finalize()throws Throwable
    {
        try
        {
            if(Constants.debugMode) System.out.println("CollectionRegister BasicTableData");
        }
        catch(Exception e) {super.finalize(); }
    }
    /**
     * An explicit, manual, disposal method
     */
    public void dispose()
    {
        try
        {
            if(columnNames!=null) columnNames.setSize(0);
            columnNames=null; 
            if(columnPositions!=null) columnPositions.setSize(0);
            columnPositions=null;
            columnTotals=null;
            Utilities.DisposeClass(getClass());
        }
        catch (Exception e) { }
    }
    /**
     * The null contructor
     */
    public BasicTableData()
    {
      
    }/**
     * The main contructor which sets the initial number of columns and the columnTotals array. The
     * version and the wsFactor are set.
     * @param numcols The number of columns
     */
    public BasicTableData(int numcols)
    {
        columnTotals=new double[50];
        colnum=numcols;
        version=3.0;
        wsFactor=1.0;
    }
  
    /** 
     * GetDeviceID method
    * @return deviceID.
    */
    public String GetDeviceID()
    {
     return deviceID;    
    } 
       
   /** 
    * SetDeviceID method
   * @param id added as argument to set instance field.
   * @return deviceID.
   */
   public String SetDeviceID(String id)
   {
     deviceID=id;
     return deviceID;    
   }
   /**
   * Clones this instance which includes a new columnTotals array being assigned and filled 
   * @return A new instance of BasicTableData, or null if cloning fails
   */
    @Override
    public Object clone()
    {
        BasicTableData d=null;
        try
        {
            d=(BasicTableData)super.clone();
            d.columnTotals=new double[50];
            System.arraycopy(columnTotals,0,d.columnTotals,0,colnum);
        }
        catch (Exception ex) { return null; }
        return d;
    } 
}
