/*
 * Holds one worksheet: column definitions in cp, column count, totals, scale factor and module
 * type in btd, display state in ds, and rows in tableData as a Vector of Vectors. Cells hold
 * Strings, Booleans or nested sheets, and a nested sheet points back to its container through
 * masterWS. A sheet is built from a serialized object file, a defaults file or a text parameter
 * file. Save writes the same fixed sequence that Load reads back. Cell edits go SetCell, then Set,
 * then UpdateColumnTotal, which carries value-column changes up the masterWS chain. When attached
 * to an LTable, evaluation and row insert/delete go through it.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.StatusPanel;
import Common.Utilities;
import Common.ioFile;

import FileUtilities.ObjectFile;

import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;

public class TableData implements Serializable, Cloneable
{
  public static final long serialVersionUID = 3001L;

  /**
   * Attached display table. ParentTable prefers it over the window lookup, and Save and
   * SaveAsBackup set it to null before writing.
   */
  public LTable ltable = null;
  /**
   * Sheet that holds this one as a cell, or null at top level. Parent lookups, column-total
   * carry-up and altered flags all walk this chain.
   */
  public TableData masterWS = null;
  public BasicTableData btd = null;
  public TableColumnParameters cp = null;
  public TableDisplayState ds = null;
  /**
   * One Vector per row with one cell per column. Cell pads short rows on read, so a row may be
   * stored shorter than btd.colnum.
   */
  public Vector tableData = null;
  public FileLookUpSettings lus = null;
  public TableVariables tableVariables = null;
  public Vector paperClips = null;
  public Object wsSchedule = null;
  public Note notesData = null;

  /**
   * Result of the most recent Init, Load, LoadFromBackup, Save or SaveAsBackup.
   */
  public boolean success = false;
  public boolean autoRecalc = false;
  public boolean ccColumnsAreShown = false;
  public String dataFilename = null;
  public String parmFilename = null;
  /**
   * Read and written only when btd.moduleType is ews_fl, so the file layout depends on the module
   * type.
   */
  public String vettingSheet = null;
  public String templatesFolder = "";
  /**
   * Key into Constants.windowList. ParentWindow resolves it on every call, and CurrentRecord and
   * CurrentColumn read the selection from that window when it is set.
   */
  public String parentWindow = null;
  public double version;
  public boolean lockedFlag = false;
  public boolean forwardReference = false;
  /**
   * Row of this sheet inside masterWS, -1 when unknown. GetParentQty and GetBuiltUpQty use
   * parentRow and parentColumn only when both are above zero; otherwise they search the master by
   * identity.
   */
  public int parentRow = -1;
  public int parentColumn = -1;

  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      if (Constants.debugMode) System.out.println("Finalizing TableData");
    }
    catch (Exception e)
    {
    }
    finally
    {
      super.finalize();
    }
  }

  /**
   * All steps share one try, so an exception at any step leaves the later references untouched and
   * is swallowed.
   */
  public void dispose()
  {
    try
    {
      notesData = null;
      wsSchedule = null;
      paperClips.setSize(0);
      paperClips = null;
      tableVariables.dispose();
      tableVariables = null;
      tableData.setSize(0);
      tableData = null;
      lus = null;
      cp.dispose();
      if (masterWS != null)
      {
        masterWS = null;
      }
      if (ds != null) ds.dispose();
      ds = null;
      if (cp != null) cp.dispose();
      cp = null;
      if (btd != null) btd.dispose();
      btd = null;
      masterWS = null;
      if (ltable != null) ltable.dispose();
      ltable = null;
      ltable = null;
    }
    catch (Exception e)
    {
    }
  }

  public TableData()
  {
    // ****** CONSTRUCTOR ******
  }

  /**
   * Reads only the structure (btd and cp) from the file; tableData stays null.
   */
  public TableData(String fileName)
  {
    // ****** CONSTRUCTOR ******

    Init(fileName, false);
  }

  /**
   * Attaches lt before Init. With loadData true the whole file is loaded, otherwise only btd and
   * cp.
   */
  public TableData(LTable lt, String fileName, boolean loadData)
  {
    // ****** CONSTRUCTOR ******

    ltable = lt;
    Init(fileName, loadData);
  }

  public TableData(String fileName, boolean loadData)
  {
    // ****** CONSTRUCTOR ******

    Init(fileName, loadData);
  }

  /**
   * tableData stays null, so rows must be supplied before any cell access.
   */
  public TableData(int colnum)
  {
    // ****** CONSTRUCTOR ******
    // Creates an empty table structure with the given number of columns
    //  - there is no parent worksheet

    btd = new BasicTableData(colnum);
    cp = new TableColumnParameters(colnum);
    ds = new TableDisplayState();
    lus = new FileLookUpSettings();
    tableVariables = new TableVariables();
    SetID();
  }

  /**
   * Init tries the data file, then a defaults file derived from parmFile, then parses parmFile
   * itself.
   */
  public TableData(TableData m, String fileName, String parmFile)
  {
    // ****** CONSTRUCTOR ******

    Init(m, fileName, parmFile);
  }

  public TableData(TableData m, String fileName, String parmFile, String defaultsFilename)
  {
    // ****** CONSTRUCTOR ******
    // Tries the data file first, then the defaults file
    //  - if neither loads, the table is built from the parameter file

    super();

    parentWindow = null;

    masterWS = m;
    parmFilename = parmFile;
    SetID();

    if (!Load(fileName))
    {
      if (!Load(defaultsFilename))
      {
        Init(m, fileName, parmFile);
      }
    }
    // Load sets dataFilename to whichever file it tried last, so it is restored here; a later Save
    // then writes to fileName rather than over the defaults file.
    dataFilename = fileName;
  }

  public TableData(TableData m, String fileName)
  {
    // ****** CONSTRUCTOR ******
    //
    // If there is no data file or it cannot be loaded
    //  - a blank six column table is created and success is set to false

    super();

    parentWindow = null;
    masterWS = m;
    dataFilename = fileName;
    // Set before Load only as a starting value: Load resets success to false and sets it from the
    // file read, and the fallback branch forces false.
    success = true;

    if (fileName == null || !Load(fileName))
    {
      btd = new BasicTableData(6);
      cp = new TableColumnParameters(6);
      ds = new TableDisplayState();
      lus = new FileLookUpSettings();
      tableVariables = new TableVariables();
      tableData = new Vector();
      tableData.add(NewLine());
      success = false;
    }

    // A file may yield a null lus, so lookup settings are guaranteed here for both the loaded and
    // the blank case.
    if (lus == null) lus = new FileLookUpSettings();

    SetID();
  }

  public TableData(String pw, TableData m, String fileName, WSTableDefaults d)
  {
    // ****** CONSTRUCTOR ******
    //
    // If the data file cannot be loaded
    //  - a new table is built from the supplied defaults

    parentWindow = pw;
    masterWS = m;
    dataFilename = fileName;
    if (!Load(fileName))
    {
      // The fallback uses the defaults' own btd, cp and ds objects rather than clones, so column
      // changes made here are seen through d too.
      btd = d.btd;
      cp = d.cp;
      ds = d.ds;
      tableData = new Vector();
      tableData.add(NewLine());
      tableVariables = new TableVariables();
      success = true;
    }
    SetID();
  }

  public TableData(String pw, TableData m, BasicTableData d, TableColumnParameters tcp,
                   TableDisplayState tds, Vector data)
  {
    // ****** CONSTRUCTOR ******
    //
    // Constructs a table from previously constructed objects

    parentWindow = pw;
    masterWS = m;
    btd = d;
    cp = tcp;
    ds = tds;
    // The supplied objects are stored directly, and version is stamped with the running program's
    // version because nothing was read from a file.
    tableData = data;
    lus = new FileLookUpSettings();
    tableVariables = new TableVariables();
    success = true;
    version = Constants.programVersion;
    SetID();
  }

  /**
   * Only zeroes the stored totals; it recomputes nothing from the cells.
   */
  public void ClearColumnTotals()
  {
    for (int ct = 0; ct < btd.colnum; ct++)
      btd.columnTotals[ct] = 0.0;
  }

  /**
   * Goes through DeleteBlock and SetCell, so each cleared value is taken off the column totals;
   * nothing happens when the sheet is locked.
   */
  public void ClearRow(int row)
  {
    // ****** METHOD ******

    DeleteBlock(row, row, 0, btd.colnum - 1);
  }

  /**
   * Copies rows cell by cell through CopyOfCell, so strings lose newlines and tabs, nested sheets
   * are deep-cloned, short rows are padded by Cell and cells beyond btd.colnum are dropped.
   */
  public Vector DataClone()
  {
    // ****** METHOD ******

    Vector clonedData = new Vector();
    for (int row = 0; row < tableData.size(); row++)
    {
      Vector line = new Vector();
      for (int col = 0; col < btd.colnum; col++)
        line.add(CopyOfCell(row, col));
      clonedData.add(line);
    }
    return (clonedData);
  }

  /**
   * The copy has no masterWS, ltable, paperClips or notes and starts unlocked. Any exception, for
   * example btd or cp being null, makes the result null.
   */
  public TableData Clone()
  {
    // ****** METHOD ******

    try
    {
      TableData d = new TableData();
      d.vettingSheet = vettingSheet;
      d.version = version;
      d.btd = (BasicTableData) btd.clone();
      d.cp = (TableColumnParameters) cp.clone();
      if (ds != null) d.ds = (TableDisplayState) ds.clone();
      d.tableData = DataClone();
      if (lus != null) d.lus = (FileLookUpSettings) lus.clone();
      if (dataFilename != null) d.dataFilename = new String(dataFilename);
      if (parmFilename != null) d.parmFilename = new String(parmFilename);
      d.parentWindow = parentWindow;
      if (tableVariables != null) d.tableVariables = tableVariables.Clone();
      return (d);
    }
    catch (Exception e)
    {
      return (null);
    }
  }

  /**
   * A data file starts with the version object followed by btd and cp. The structure-only path
   * skips the version and clears both altered flags, because nothing has been edited yet.
   */
  public void Init(String fileName, boolean loadData)
  {
    // ******** METHOD ********
    //
    // CAUTION:
    //  - this method does not create tableData
    //  - tableData MUST be created elsewhere before using tableData for the first time

    dataFilename = fileName;
    try
    {
      if (!loadData)
      {
        ObjectFile of = new ObjectFile(fileName, false);
        of.Read();  // skip the version
        btd = (BasicTableData) of.Read();
        cp = (TableColumnParameters) of.Read();
        of.Close();
        btd.dataAlteredFlag = false;
        btd.alteredFlag = false;
        success = of.success;
      }
      else Load(fileName);
    }
    catch (Exception e)
    {
      success = false;
    }
  }

  /**
   * Lookup order: the data file, then a defaults file named from parmFile minus its last five
   * characters plus "Defaults" (for example "CostParms" gives "CostDefaults"), then a parse of
   * parmFile as text. An empty fileName skips the first step.
   */
  public void Init(TableData m, String fileName, String parmFile)
  {
    // ****** METHOD ******

    masterWS = m;

    dataFilename = fileName;
    parmFilename = parmFile;
    SetID();

    if (fileName.length() != 0)
    {
      if (Load(fileName)) return;
    }

    String defaultsname = parmFile.substring(0, parmFile.length() - 5) + "Defaults";
    if (Load(defaultsname))
    {
      // Load overwrote dataFilename with the defaults name; restoring it keeps saves going to the
      // data file.
      dataFilename = fileName;
      return;
    }
    dataFilename = fileName;

    ioFile f = new ioFile(parmFile);
    if (!f.Exists())
    {
      JOptionPane.showMessageDialog(null, "Parameter file '" + parmFile + "' does not exist");
      return;
    }

    if (!f.OpenReadOnly())
    {
      JOptionPane.showMessageDialog(null, "Parameter file '" + parmFile + "' not available");
      return;
    }

    // The first line holds one more than the column count; the ints read next are that many column
    // boundaries.
    int colnum = f.get_int_line() - 1;

    btd = new BasicTableData(colnum);
    cp = new TableColumnParameters(colnum);
    ds = new TableDisplayState();
    lus = new FileLookUpSettings();

    int ct;
    // Each width is the gap between consecutive boundaries times eight. For example, boundaries 0,
    // 10 and 25 give two columns 80 and 120 wide.
    int p1 = f.get_int();
    for (ct = 0; ct < btd.colnum; ct++)
    {
      int p2 = f.get_int();
      cp.lcolumn[ct].cwidth = (p2 - p1) * 8;
      p1 = p2;
    }

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].heading = f.get_field();
    }

    // Each attribute block has one character per column, and the get_line that follows discards
    // the rest of that line so the next block starts on a fresh line.
    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].column_format_type = Convert.CharToInt(f
          .get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].allowSpace = Convert.CharToBoolean(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].showComma = Convert.CharToBoolean(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].showComma = Convert.CharToBoolean(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].ucase = Convert.CharToInt(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].workup_sheet_type = Convert.CharToInt(f
          .get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].decplaces = f.get_char();
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].allign = Convert.CharToInt(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].coltotal = Convert.CharToInt(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].hidden = Convert.CharToBoolean(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].protect = Convert.CharToBoolean(f.get_char());
    }
    f.get_line();

    for (ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].printable = Convert.CharToBoolean(f.get_char());
    }
    f.get_line();

    // The edit-type line is read by its own length, so a shorter line leaves the later columns at
    // their defaults and an empty line changes none.
    String field = f.get_line();
    if (field.length() > 0)
    {
      for (ct = 0; ct < field.length(); ct++)
      {
        cp.lcolumn[ct].edit_type = Convert.CharToInt(field.charAt(ct));
      }
    }

    field = f.get_line();
    if (field.length() > 0)
    {
      for (ct = 0; ct < field.length(); ct++)
      {
        cp.lcolumn[ct].receiveOHFlag = Convert.CharToBoolean(field
            .charAt(ct));
      }
    }

    f.get_line();
    for (ct = 0; ct < btd.colnum; ct++)
    {
      // One quoted formula line per column. "@RC" is widened to "@RC()" only when no "@RC()" is
      // already present, so "@RC+1" becomes "@RC()+1".
      field = f.get_quoted_line();

      // this is to change spreadsheet specific formats(@RC) to general VJ formats(@RC())

      if (field.indexOf("@RC()") < 0) field = field.replaceAll("@RC", "@RC()");

      cp.lcolumn[ct].forms = field;
    }

    f.close();

    // This first pass finds the quantity, rate and cost columns so their work-up types and the
    // value column name can be set. The call after RemoveHiddenColumns repeats it because removing
    // columns shifts indices.
    GetMajorColumns();
    if (cp.QtyColumn > -1)
      cp.lcolumn[cp.QtyColumn].workup_sheet_type = Constants.qwus_fl;

    if (cp.RateColumn > -1)
      cp.lcolumn[cp.RateColumn].workup_sheet_type = Constants.rwus_fl;

    if (cp.CostColumn > -1)
      cp.lcolumn[cp.CostColumn].workup_sheet_type = Constants.cwus_fl;

    // The module type comes from the end of the parameter file name, case-insensitively;
    // "JobCostParms" matches COSTPARMS. The value column heading is taken from the quantity or
    // cost column found above.
    if (parmFilename.toUpperCase().endsWith("QUANTITYPARMS"))
    {
      btd.moduleType = Constants.qwus_fl;
      cp.valueColumnName = cp.lcolumn[cp.QtyColumn].heading;
    }
    if (parmFilename.toUpperCase().endsWith("SECTIONPARMS"))
    {
      btd.moduleType = Constants.ews_fl;
      cp.valueColumnName = cp.lcolumn[cp.CostColumn].heading;
    }
    if (parmFilename.toUpperCase().endsWith("RATEPARMS"))
    {
      btd.moduleType = Constants.rwus_fl;
      cp.valueColumnName = cp.lcolumn[cp.CostColumn].heading;
    }
    if (parmFilename.toUpperCase().endsWith("COSTPARMS"))
    {
      btd.moduleType = Constants.cwus_fl;
      cp.valueColumnName = cp.lcolumn[cp.CostColumn].heading;
    }

    ConvertOldStyleFormulas();
    RemoveHiddenColumns();
    GetMajorColumns();

    // The table starts with one blank row: Boolean false in boolean columns, empty strings
    // elsewhere.
    tableData = new Vector();
    Vector v = new Vector();
    for (ct = 0; ct < btd.colnum; ct++)
      v.add(cp.lcolumn[ct].column_format_type == Constants.boolean_format ? (Object) new Boolean(false) : "");
    tableData.add(v);

    success = true;
  }

  /**
   * A reset happens when the old type is unknown or the change is to or from boolean. For example,
   * text to numeric keeps the data, while numeric to boolean sets every cell to false. The column
   * is located by heading, so theCol must already be in cp. Declining the prompt restores the old
   * type and leaves the data alone.
   */
  public boolean AdjustFormatType(LColumn theCol, int previous_type, boolean show)
  {
    // ****** METHOD ******
    //
    // Returns:
    // - true if the column data has been reset
    //    - the previous type is unknown(-1)
    //    - the type has changed to or from boolean
    // - false otherwise, or if the change was cancelled

    if ((previous_type == -1) || ((previous_type != theCol.column_format_type)
        && ((previous_type == Constants.boolean_format) || (theCol.column_format_type == Constants.boolean_format))))
    {
      if (show)
      {
        if (!LMessage.Confirm(null, "<c>*** WARNING ***<br>All Data in this column will be changed<br>"
            + "Are you sure you want to continue?</c>"))
        {
          theCol.column_format_type = previous_type;
          return (false);
        }
      }
      for (int row = 0; row < tableData.size(); row++)
      {
        if (theCol.column_format_type == Constants.boolean_format)
          ((Vector) tableData.get(row)).set(FindColumn(theCol.heading), Boolean.FALSE);
        else ((Vector) tableData.get(row)).set(FindColumn(theCol.heading), "");
      }
      return (true);
    }
    return (false);
  }

  /**
   * Adds straight to the stored total without the display refresh or master carry-up that
   * UpdateColumnTotal performs.
   */
  public double AdjustColumnTotal(int wsCol, double amount)
  {
    // ****** METHOD ******

    btd.columnTotals[wsCol] += amount;
    return (btd.columnTotals[wsCol]);
  }

  /**
   * Adds a hidden, protected, non-printing text column at index btd.colnum, so cp.lcolumn and
   * cp.position need a spare slot there. Nothing happens if a VarRef column already exists.
   */
  public void AddVarRefColumn()
  {
    // ****** METHOD ******

    if (FindColumn("VarRef") < 0)
    {
      for (int row = 0; row < tableData.size(); row++)
        ((Vector) tableData.get(row)).add("");

      int colCount = btd.colnum;
      cp.lcolumn[colCount] = new LColumn();
      cp.lcolumn[colCount].heading = "VarRef";
      cp.lcolumn[colCount].position = colCount;
      cp.lcolumn[colCount].column_format_type = Constants.text_format;
      cp.lcolumn[colCount].edit_type = Constants.insert_mode;
      cp.lcolumn[colCount].workup_sheet_type = 0;
      cp.lcolumn[colCount].allign = Constants.left_justify;
      cp.lcolumn[colCount].coltotal = 0;
      cp.lcolumn[colCount].showComma = false;
      cp.lcolumn[colCount].hidden = true;
      cp.lcolumn[colCount].protect = true;
      cp.lcolumn[colCount].printable = false;
      cp.lcolumn[colCount].allowSpace = false;
      cp.lcolumn[colCount].ucase = 0;
      cp.lcolumn[colCount].disableWrap = 1;
      cp.position[colCount] = colCount;
      btd.colnum++;

      GetMajorColumns();
      SetAsAltered();
    }
  }

  /**
   * Writes a header of this sheet's total row count and wsFactor, then one line of quoted fields
   * per row. Nested sheets become a "`" marker when includeWUSFlag is set, or their numeric value
   * otherwise. Each marked sheet is then written in full, recursively, right after that line in
   * column order. A yend of 0 means the last row.
   */
  public boolean AddWSToClipFile(int xstart, int xend, int ystart, int yend, ioFile whichFile,
                                 boolean includeWUSFlag)
  {
    // ******** METHOD ********

    if (xend < xstart) return (true);

    if (yend == 0) yend = tableData.size() - 1;

    whichFile.put_field(tableData.size());
    whichFile.put_line(btd.wsFactor);

    for (int line = ystart; line <= yend; line++)
    {
      int column;
      for (column = xstart; column <= xend; column++)
      {
        Object cell = Cell(line, column);
        if (IsWUS(cell))
        {
          if (includeWUSFlag) cell = "`";
          else cell = Convert.DoubleToString(ObjectValue(cell));
        }
        whichFile.put_quoted_field(cell.toString());
      }
      whichFile.put_line("");

      for (column = xstart; column <= xend; column++)
      {
        Object cell = Cell(line, column);
        if (IsWUS(cell) && includeWUSFlag)
        {
          TableData td = (TableData) cell;
          td.AddWSToClipFile(0, td.btd.colnum - 1, 0, 0, whichFile, includeWUSFlag);
        }
      }
    }
    // The result reflects ioFile's error flag after all writes, not each individual write.
    return (!whichFile.errorFlag);
  }

  /**
   * Quantity is rounded to qtyprec with Convert.Round before multiplying; the rate is used
   * unrounded.
   */
  public double CalculateCost(int row, int qtyprec, int rateprec, int costprec)
  {
    double qty = Convert.Round(GetValue(row, cp.QtyColumn), qtyprec, true);
    double rate = GetValue(row, cp.RateColumn);
    return (qty * rate);
  }

  /**
   * Returns 0 when the rounded quantity is 0, so no division by zero reaches the caller.
   */
  public double CalculateRate(int row, int qtyprec, int rateprec, int costprec)
  {
    double qty = Convert.Round(GetValue(row, cp.QtyColumn), qtyprec, true);
    double cost = GetValue(row, cp.CostColumn);
    if (qty != 0) return (cost / qty);
    else return (0.0);
  }

  /**
   * A nested sheet comes back as a clone detached from any display table; other cells are the
   * stored object itself, not a copy.
   */
  public Object CleanCell(int row, int col)
  {
    if (IsTableData(row, col))
    {
      TableData o = ((TableData) Cell(row, col)).Clone();
      o.ltable = null;
      return (o);
    }
    return (Cell(row, col));
  }

  /**
   * Reading can change the data: a short row is padded with empty strings and a null cell is
   * replaced by "", each marking the sheet altered. Negative indices give "" without touching
   * data, and an out-of-range row is reported and gives "".
   */
  public Object Cell(int row, int col)
  {
    // ******** METHOD ********

    if ((row > -1) && (col > -1))
    {
      try
      {
        // pad short rows and replace null cells with empty strings
        Object o;
        Vector rowData = (Vector) tableData.get(row);
        while (rowData.size() < btd.colnum)
        {
          rowData.add("");
          SetDataAsAltered();
        }
        o = rowData.get(col);
        if (o != null) return (o);
        ((Vector) tableData.get(row)).set(col, "");
        SetAsAltered();
        return ("");
      }
      catch (Exception e)
      {
        LMessage.ExceptionError("Get Cell", e);
        return ("");
      }
    }
    return ("");
  }

  /**
   * Reads the stored cell directly, without Cell's padding, and evaluates it through ObjectValue.
   * An index beyond the row is reported and gives 0.
   */
  public double CellValue(int row, int col)
  {
    double result = 0.0;

    // ******** METHOD ********

    if ((row > -1) && (col > -1))
    {
      try
      {
        return (ObjectValue(((Vector) tableData.get(row)).get(col)));
      }
      catch (Exception e)
      {
        LMessage.ExceptionError("CellValue", e);
        result = 0.0;
      }
    }
    return (result);
  }

  public double CellValue(int row, String colName)
  {
    int col = FindColumn(colName);
    if (col > -1) return (CellValue(row, col));
    return (0.0);
  }

  /**
   * Only exact String, TableData and Boolean classes are copied here. Any other cell, such as a
   * schedule, is copied by the parent LTable when one is attached, and otherwise the result is
   * null.
   */
  public Object CopyOfCell(int row, int wsCol)
  {
    // ******** METHOD ********

    Object o = Cell(row, wsCol);
    if (o.getClass() == String.class) return (FilteredString((String) o));
    else if (o.getClass() == TableData.class) return (((TableData) o).Clone());
    else if (o.getClass() == Boolean.class) return (new Boolean(((Boolean) o)
        .booleanValue()));
    else if (ParentTable() != null)
    {
      return (ParentTable().CopyOfCell(row, wsCol));
    }
    return (null);
  }

  /**
   * Used by CopyOfCell, so every clone and every Save output holds strings with newlines and tabs
   * removed.
   */
  public String FilteredString(String s)
  {
    String f = s.replaceAll("\n", "");
    f = f.replaceAll("\t", "");
    return (f);
  }

  /**
   * Walks up the masterWS chain to the nearest ews_fl sheet and parses the text after the
   * character that follows its file name's last dot. For example, "job.E04" gives 4 + 1 = 5. The
   * result is -1 when no such sheet is on the chain.
   */
  public int ElementNumber()
  {
    // ****** METHOD ******

    TableData ws = this;
    int number = -1;
    while (ws.btd.moduleType != Constants.ews_fl)
    {
      if (ws.masterWS == null) break;
      ws = ws.masterWS;
    }
    if (ws.btd.moduleType == Constants.ews_fl)
    {
      number = (Convert.StringToInt(ws.dataFilename.substring(ws.dataFilename
          .lastIndexOf(".") + 2)) + 1);
    }
    return (number);
  }

  /**
   * Like AddWSToClipFile but without a header line, and the file is deleted first. Columns are
   * view indices, converted to model indices while a table is attached. Nested sheets are still
   * appended with their own header through AddWSToClipFile.
   */
  public boolean ExportClipFile(int xstart, int xend, int ystart, int yend, String filename,
                                boolean includeWUSFlag)
  {
    // ******** METHOD ********

    ioFile exportFile = new ioFile(filename);
    // The empty-range check comes after the ioFile is created but before Delete, so an empty range
    // leaves any existing file in place.
    if (xend < xstart) return (true);
    exportFile.Delete();
    if (exportFile.OpenReadWrite())
    {
      int wsCol = 0;

      for (int line = ystart; line <= yend; line++)
      {
        int column;
        for (column = xstart; column <= xend; column++)
        {
          if (ParentTable() != null)
            wsCol = ParentTable().table.convertColumnIndexToModel(column);
          else wsCol = column;
          Object cell = Cell(line, wsCol);
          if (IsWUS(cell))
          {
            if (!includeWUSFlag) cell = Convert.DoubleToString(ObjectValue(cell));
            else cell = "`";
          }
          exportFile.put_quoted_field(cell.toString());
        }
        exportFile.put_line("");

        for (column = xstart; column <= xend; column++)
        {
          if (ParentTable() != null)
            wsCol = ParentTable().table.convertColumnIndexToModel(column);
          else wsCol = column;
          Object cell = Cell(line, wsCol);
          if (IsWUS(cell) && includeWUSFlag)
          {
            TableData td = (TableData) cell;
            td.AddWSToClipFile(0, td.btd.colnum - 1, 0, 0, exportFile, includeWUSFlag);
          }
        }
      }
      exportFile.close();
      return (!exportFile.errorFlag);
    }
    else return (false);
  }

  /**
   * The stream holds the column count as an int, then each cell object row by row. A cell that
   * fails to write is skipped silently, so the object count can fall short of columns times rows.
   */
  public boolean ExportObjectClipFile(int xstart, int xend, int ystart, int yend, String filename)
  {
    // ******** METHOD ********

    if (xend < xstart) return (true);

    try
    {
      FileOutputStream fos = new FileOutputStream(filename);
      ObjectOutputStream exportFile = new ObjectOutputStream(fos);
      int wsCol = 0;
      exportFile.writeInt(xend - xstart + 1);

      for (int line = ystart; line <= yend; line++)
      {
        for (int column = xstart; column <= xend; column++)
        {
          try
          {
            if (ParentTable() != null)
              wsCol = ParentTable().table.convertColumnIndexToModel(column);
            else wsCol = column;
            Object cell = Cell(line, wsCol);
            exportFile.writeObject(cell);
          }
          catch (Exception e)
          {
          }
        }
      }
      exportFile.close();
    }
    catch (Exception e)
    { return (false); }
    return (true);
  }

  /**
   * Matches by reference, not equality, and the Point has x as the column and y as the row; this
   * is how child sheets locate themselves in their master.
   */
  public Point Find(Object td)
  {
    // ****** METHOD ******

    for (int row = 0; row < tableData.size(); row++)
      for (int col = 0; col < btd.colnum; col++)
        if (Cell(row, col) == td) return (new Point(col, row));
    return (null);
  }

  /**
   * Substring match on String cells only; returns the first matching row or -1.
   */
  public int Find(String text, int col)
  {
    // ****** METHOD ******

    for (int row = 0; row < tableData.size(); row++)
      if (Cell(row, col).getClass() == String.class)
        if (((String) Cell(row, col)).contains(text)) return (row);
    return (-1);
  }

  public int FindText(String text, int col, boolean exactly)
  {
    // ****** METHOD ******

    return (FindText(text, 0, -1, col, col, exactly));
  }

  /**
   * An endrow of -1 means the last row. Cells are compared through GetString, so booleans match
   * "1" or "0" and numeric cells match their formatted text.
   */
  public int FindText(String text, int startrow, int endrow, int stcol, int endcol, boolean exactly)
  {
    // ****** METHOD ******

    if (endrow == -1) endrow = tableData.size() - 1;
    for (int row = startrow; row <= endrow; row++)
      for (int col = stcol; col <= endcol; col++)
      {
        if (exactly)
        {
          if (GetString(row, col).equals(text)) return (row);
        }
        else
        {
          if (GetString(row, col).indexOf(text) > -1) return (row);
        }
      }
    return (-1);
  }

  /**
   * Scans row by row, left to right, and returns the first hit as x = column, y = row, or null.
   */
  public Point FindText(String text, boolean exactly)
  {
    // ****** METHOD ******

    Point pt = new Point();
    for (int row = 0; row < tableData.size(); row++)
      for (int col = 0; col < btd.colnum; col++)
      {
        if (exactly)
        {
          if (GetString(row, col).equals(text))
          {
            pt.x = col;
            pt.y = row;
            return (pt);
          }
        }
        else
        {
          if (GetString(row, col).indexOf(text) > -1)
          {
            pt.x = col;
            pt.y = row;
            return (pt);
          }
        }
      }
    return (null);
  }

  /**
   * Any exception is swallowed and gives "", reported through ltable only when one is attached.
   */
  public String GetParentQty()
  {
    // ****** METHOD ******
    //
    // Uses parentColumn and parentRow when set, otherwise searches the master worksheet

    try
    {
      if (masterWS == null) return ("");

      Point p;
      // A row or column of 0 fails this test, so a child at row 0 or column 0 is always located by
      // searching the master.
      if ((parentColumn > 0) && (parentRow > 0))
        p = new Point(parentColumn, parentRow);
      else p = masterWS.Find(this);

      if (p == null) return ("");

      if (masterWS.cp.QtyColumn > -1)
        return (Convert.DoubleToString(masterWS.GetValue(p.y, masterWS.cp.QtyColumn)));
      return ("");
    }
    catch (Exception e)
    {
      if (ltable != null) ltable.ExceptionError("", e);
      return ("");
    }
  }

  /**
   * Unlike GetParentQty, this and the following parent getters always search the master by
   * identity and ignore parentRow and parentColumn.
   */
  public String GetParentDescription()
  {
    // ****** METHOD ******

    try
    {
      if (masterWS == null) return ("");

      Point p = masterWS.Find(this);
      if (p == null) return ("");
      return (masterWS.GetString(p.y, masterWS.cp.DescriptionColumn));
    }
    catch (Exception e)
    {
      return ("");
    }
  }

  public String GetParentBQRef()
  {
    // ****** METHOD ******

    if (masterWS != null)
    {
      Point p = masterWS.Find(this);
      if (p != null) return (masterWS.GetString(p.y, masterWS.cp.BQRefColumn));
    }
    return ("");
  }

  public String GetParentUnit()
  {
    // ****** METHOD ******

    if (masterWS != null)
    {
      Point p = masterWS.Find(this);
      if (p != null) return (masterWS.GetString(p.y, masterWS.cp.UnitColumn));
    }
    return ("");
  }

  public double GetParentRate()
  {
    // ****** METHOD ******

    if (masterWS != null)
    {
      Point p = masterWS.Find(this);
      if (p != null) return (masterWS.CellValue(p.y, masterWS.cp.RateColumn));
    }
    return (0.0);
  }

  public double GetParentCost()
  {
    // ****** METHOD ******

    if (masterWS != null)
    {
      Point p = masterWS.Find(this);
      if (p != null) return (masterWS.CellValue(p.y, masterWS.cp.CostColumn));
    }
    return (0.0);
  }

  /**
   * Same value as ValueColumnTotal: the raw value-column total scaled down by this sheet's
   * wsFactor.
   */
  public double GetValueColumnTotal()
  {
    // ****** METHOD ******

    return (btd.columnTotals[ValueColumn()] / btd.wsFactor);
  }

  /**
   * The nested sheet's column total is divided by this sheet's wsFactor, not by the nested sheet's
   * own factor.
   */
  public double GetWUSColumnTotal(int row, int col, String colName)
  {
    // ****** METHOD ******

    TableData d = (TableData) ((Vector) tableData.get(row)).get(col);
    return (d.ColumnTotal(colName) / btd.wsFactor);
  }

  /**
   * A row counts as omitted when its "F" column text starts with '0'; with no F column no row is
   * omitted.
   */
  public boolean IsOmitted(int row)
  {
    // ****** METHOD ******
    //
    // Returns:
    // - true if the F column starts with '0' (omitted)

    int omitColumn = FindColumn("F");
    if (omitColumn >= 0)
    {
      return (Convert.GetChar(GetString(row, omitColumn), 0) == '0');
    }
    return (false);
  }

  public int ManhoursColumn()
  {
    // ****** METHOD ******

    return (cp.FindColumn("MHRS"));
  }

  public double ObjectValue(Object o)
  {
    // ******** METHOD ********

    if (o.getClass() == String.class)
    {
      if (ltable != null) return (ltable.Evaluate((String) o));
      else return (Convert.StringToDouble((String) o));
    }
    else if (o.getClass().getName().endsWith("TableData"))
    {
      TableData tdata = ((TableData) o);
      return (tdata.btd.columnTotals[tdata.ValueColumn()] / tdata.btd.wsFactor);
    }
    return (0.0);
  }

  /**
   * The same test as IsOmitted, returned as a multiplier so an omitted row's value becomes zero.
   */
  public double Omit(int row)
  {
    // ******** METHOD ********
    //
    // Returns:
    //  - 1 not omitted
    //  - 0 if omitted

    boolean omit = false;

    int omitColumn = FindColumn("F");
    if (omitColumn >= 0)
    {
      omit = (Convert.GetChar(GetString(row, omitColumn), 0) == '0');
    }

    if (omit) return (0.0);

    return (1.0);
  }

  public String OmitValue(int row)
  {
    // ******** METHOD ********

    boolean omit = false;

    int omitColumn = FindColumn("F");
    if (omitColumn >= 0)
    {
      omit = (Convert.GetChar(GetString(row, omitColumn), 0) == '0');
    }
    if (omit) return ("0");
    return ("1");
  }

  /**
   * For example, ohFactor 0.15 on a column flagged receiveOHFlag with markup requested gives 1.15;
   * every other case gives 1.
   */
  public double OverheadAdjustment(double ohFactor, int wsCol, boolean includeMarkup)
  {
    // ****** METHOD ******

    if (includeMarkup && (cp.lcolumn[wsCol].receiveOHFlag))
    {
      return (1.0 + ohFactor);
    }
    return (1.0);
  }

  /**
   * A missing column (-1) counts as empty. Emptiness is judged on GetString text, so a Boolean
   * false shows as "0" and is not empty.
   */
  public boolean IsCellEmpty(int row, int column)
  {
    // ****** METHOD ******

    if (column < 0) return (true);
    return (GetString(row, column).length() == 0);
  }

  /**
   * Each level checks its own parentRow in its own master, up to the top sheet, whose check is
   * always true.
   */
  public boolean ParentCellsAreEmpty(String colName)
  {
    for (TableData ws = this; ws != null; ws = ws.masterWS)
    {
      if (!ws.ParentCellIsEmpty(colName)) return (false);
    }
    return (true);
  }

  public boolean ParentCellIsEmpty(String colName)
  {
    if (masterWS == null) return (true);
    // A parentRow of -1 makes GetString return "", so an unknown position counts as empty.
    return (masterWS.IsCellEmpty(parentRow, masterWS.FindColumn(colName)));
  }

  /**
   * The direct ltable wins; otherwise the table is taken from the window registered under
   * parentWindow.
   */
  public LTable ParentTable()
  {
    // ****** METHOD ******

    if (ltable != null) return (ltable);
    LWindow lw = ParentWindow();
    if (lw != null) return (lw.ltable);
    return (null);
  }

  /**
   * The attached table's td may be a different object from this sheet.
   */
  public TableData ParentTableData()
  {
    // ****** METHOD ******
    // This does not look for masterWS

    LTable pltable = ParentTable();
    if (pltable != null) return (pltable.td);
    return (null);
  }

  public LWindow ParentWindow()
  {
    // ****** METHOD ******

    if (parentWindow == null) return (null);
    return ((LWindow) Constants.windowList.get(parentWindow));
  }

  /**
   * Does nothing when no table is attached.
   */
  public void Recalculate(boolean doUpdateParent)
  {
    // ****** METHOD ******

    if (ParentTable() != null) ParentTable().Recalculate(doUpdateParent);
  }

  public void RecalculateCell(int row, int wsCol)
  {
    // ****** METHOD ******

    LMessage.ExceptionError("TableData.RecalculateCell' should be handled by Inherited class");
  }

  /**
   * Works on a list copy of cp.lcolumn. A hidden column other than COST or RATE is removed, and
   * any formula containing its heading as plain text is cleared; a hidden "QTY" clears
   * "[QTY]*[RATE]". After a removal col is stepped back so the shifted column is examined. Only
   * cp.lcolumn and btd.colnum change: rows, positions and totals are not shifted.
   */
  public void RemoveHiddenColumns()
  {
    // ****** METHOD ******
    //
    // Removes hidden columns (except COST and RATE) and clears formulas referring to them

    ArrayList al = new ArrayList(Arrays.asList(cp.lcolumn));
    for (int col = 0; col < btd.colnum; col++)
    {
      LColumn lcol = (LColumn) al.get(col);
      if (lcol.heading.equalsIgnoreCase("COST")) continue;
      if (lcol.heading.equalsIgnoreCase("RATE")) continue;
      if (lcol.hidden)
      {
        for (int wsCol = 0; wsCol < btd.colnum; wsCol++)
        {
          if (((LColumn) al.get(wsCol)).forms.length() == 0) continue;
          if (((LColumn) al.get(wsCol)).forms.indexOf(((LColumn) al.get(col)).heading) > -1)
            ((LColumn) al.get(wsCol)).forms = "";
        }
        al.remove(col);
        btd.colnum--;
        col--;
        continue;
      }
    }
    // The list is never longer than the array, so toArray copies into cp.lcolumn and, per the List
    // contract, sets the slot after the last column to null when there is room.
    cp.lcolumn = (LColumn[]) al.toArray(cp.lcolumn);
  }

  public void RemoveUsedResourcesFromList(Vector list, boolean wusOnly)
  {
    // ****** METHOD ******
    //
    // Sub resources in rate and cost work up sheets are removed first
    //  - wusOnly == true stops after the work up sheets
    // The list must be initialised by the calling process

    if (list.size() < 1) return;

    // Nested rate and cost sheets are processed first and always with wusOnly false, so they
    // remove their own resource codes even when this level stops after them.
    for (int col = 0; col < btd.colnum; col++)
    {
      if ((cp.lcolumn[col].workup_sheet_type == Constants.rwus_fl) || (cp.lcolumn[col].workup_sheet_type == Constants.cwus_fl))
      {
        for (int row = 0; row < tableData.size(); row++)
        {
          if (IsTableData(row, col))
          {
            TableData cell = (TableData) Cell(row, col);
            cell.RemoveUsedResourcesFromList(list, false);
          }
        }
      }
    }

    if (wusOnly) return;

    if (cp.RCColumn != -1)
    {
      for (int row = 0; row < tableData.size(); row++)
      {
        String rc = GetString(row, cp.RCColumn);
        if (rc.length() > 0)
        {
          // Each matching row removes one exact entry, so duplicate codes in the list need as many
          // rows to remove them all. The method stops once the list is empty.
          int pos = Utilities.Find(list, rc, Constants.matchExactly);
          if (pos >= 0)
          {
            list.removeElementAt(pos);
            if (list.size() < 1) return;
          }
        }
      }
    }
  }

  /**
   * Reads the stored cell directly; out-of-range indices throw rather than giving 0.
   */
  public double RoundedCellValue(int row, int col, int precision, boolean roundUp)
  {
    // ****** METHOD ******

    return (Convert.Round(ObjectValue(((Vector) tableData.get(row)).get(col)), precision, roundUp));
  }

  public boolean RoundUp(int col)
  {
    // ****** METHOD ******

    if (col < 0) return (false);
    return (cp.lcolumn[col].round == Constants.round_up);
  }

  /**
   * Gathers rows of bqref, description, unit, qty, rate and cost for lines whose subcontract codes
   * include vcode. It descends into composite resources and work-up sheets, scaling quantity and
   * cost by factor. BQ references are checked for missing and duplicate values through bqrefList,
   * and unknown codes are reported to errorList.
   */
  public void CollectSubcontractData(Vector data, String vcode, String currentBQRef,
                                     String currentScde, String errorPrefix, Vector bqrefList, Vector scCodeList,
                                     ErrorList errorList, double factor)
  {
    // ****** METHOD ******
    //
    // errorPrefix identifies the source of the error

    String bqref;
    String scde;
    String description;
    double qty;
    double cost;
    double rate;


    Vector line = new Vector();
    String currentBQ = currentBQRef;
    String currentCode = currentScde;

    if (cp.ScdeColumn >= 0)
    {
      for (int row = 0; row < tableData.size(); row++)
      {
        // currentCode is reset at the start of every row, so a row without its own code gets an
        // empty code here.
        currentCode = "";
        scde = GetString(row, cp.ScdeColumn);

        if (cp.BQRefColumn < 0) bqref = currentBQ;
        else bqref = GetString(row, cp.BQRefColumn);
        description = GetString(row, cp.DescriptionColumn);
        // Quantity and cost are scaled by the caller's factor; the rate is left as stored.
        qty = GetValue(row, cp.QtyColumn) * factor;
        cost = GetValue(row, cp.CostColumn) * factor;
        rate = GetValue(row, cp.RateColumn);
        // BQ references are checked only for rows with a cost. A missing or already-seen reference
        // is reported and the row skipped; otherwise it is recorded for later duplicate checks.
        if (cost != 0)
        {
          if (cp.BQRefColumn > -1)
          {
            if (bqref.length() == 0)
            {
              errorList.Add(errorPrefix + (row + 1) + " **NO BQREF**");
              continue;
            }
            if (bqrefList.indexOf(bqref) > -1)
            {
              errorList.Add(errorPrefix + (row + 1) + "->" + bqref + " **DUPLICATE BQREF**");
              continue;
            }
            bqrefList.add(bqref);
          }
        }

        // A costed row without a code is resolved through its source. A composite (CC "+") goes to
        // its resource sheet found by FindRC, then a rate work-up sheet, then a cost work-up
        // sheet, and each is skipped here afterwards. The nested rows are scaled by this row's
        // quantity, except the cost sheet, which uses factor 1.
        if ((scde.length() == 0) && (cost != 0))
        {
          if (ltable != null)
            if ((cp.CCColumn > -1) && GetString(row, cp.CCColumn).equals("+"))
            {
              try
              {
                ltable.FindRC(GetString(row, cp.RCColumn)).CollectSubcontractData(data,
                                                                         vcode, bqref, currentCode, errorPrefix + row + "->RWUS->",
                                                                         bqrefList, scCodeList, errorList, qty);
              }
              catch (Exception e)
              {
              }
              continue;
            }

          // *** look in the rate work up sheet ***

          if (IsTableData(row, cp.RateColumn))
          {
            ((TableData) Cell(row, cp.RateColumn)).CollectSubcontractData(data, vcode, bqref,
                                                                     currentCode, errorPrefix + row + "->RWUS->", bqrefList, scCodeList,
                                                                     errorList, qty);
            continue;
          }

          // *** otherwise look in the cost work up sheet ***

          if (IsTableData(row, cp.CostColumn))
          {
            ((TableData) Cell(row, cp.CostColumn)).CollectSubcontractData(data, vcode, bqref,
                                                                     currentCode, errorPrefix + (row + 1) + "->CWUS", bqrefList, scCodeList,
                                                                     errorList, 1);
            continue;
          }
        }

        if ((cost != 0) || (description.length() != 0))
        {
          if (scde.length() > 0)
          {
            currentCode = scde;
          }
          else scde = currentCode;

          // Codes are separated by spaces. When vcode is among them, quantity and cost are split
          // evenly; a cost of 100 under codes "A B" gives 50 to each.
          String[] codes = scde.split(" ");
          int num = codes.length;
          for (int i = 0; i < codes.length; i++)
          {
            if ((codes[i].length() > 0) && (scCodeList.indexOf(codes[i]) < 0))
            {
              errorList.Add(errorPrefix + "->line " + (row + 1) + "->" + codes[i] + " **SCDE**");
            }
            else
            {
              if (codes[i].equalsIgnoreCase(vcode))
              {
                int foundRow = -1;
                qty = qty / num;
                cost = cost / num;

                // An existing data row with the same description, bqref and unit is merged: its
                // quantity and cost are added, and the rate is recomputed from the totals, 0 when
                // the quantity is 0.
                while ((foundRow = Utilities.Find(description, data, foundRow + 1, 1, true)) > -1)
                {
                  if (bqref.equals(((Vector) data.get(foundRow)).get(0)) && GetString(row, cp.UnitColumn).equals(((Vector) data.get(foundRow)).get(2)))
                  {
                    // *** we have a matching description ***
                    // *** and a corresponding unit ***

                    qty = qty + Convert.StringToDouble((String) ((Vector) data.get(foundRow)).get(3));
                    cost = cost + Convert.StringToDouble((String) ((Vector) data.get(foundRow)).get(5));
                    if (qty == 0) rate = 0;
                    else rate = (cost / qty);
                    break;
                  }
                }
                line.clear();
                line.add(bqref);
                line.add(GetString(row, cp.DescriptionColumn));
                line.add(GetString(row, cp.UnitColumn));
                line.add(Convert.DoubleToString(qty));
                line.add(Convert.DoubleToString(rate));
                line.add(Convert.DoubleToString(cost));
                // Only the first code equal to vcode is processed; the break stops the row being
                // added again for a repeated code.
                if (foundRow > -1) data.set(foundRow, Utilities.CopyVector(line));
                else data.add(Utilities.CopyVector(line));
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Looks for the bracketed heading in every formula; for heading "QTY" it searches for "[QTY]".
   */
  public boolean ColumnAffectsRecalculate(int wsCol)
  {
    // ****** METHOD ******

    String toMatch = "[" + cp.lcolumn[wsCol].heading + "]";
    for (int col = 0; col < btd.colnum; col++)
    {
      if (cp.lcolumn[col].forms.indexOf(toMatch) > -1) return (true);
    }
    return (false);
  }

  /**
   * The VarRef helper column is left out of the heading list.
   */
  public Vector ColumnList()
  {
    // ****** METHOD ******

    Vector list = new Vector();
    for (int col = 0; col < btd.colnum; col++)
    {
      if (cp.lcolumn[col].heading.equalsIgnoreCase("VarRef")) continue;
      list.add(cp.lcolumn[col].heading);
    }
    return (list);
  }

  /**
   * Only non-empty String cells are returned; booleans and nested sheets are skipped.
   */
  public Vector ColumnDataList(int col)
  {
    // ****** METHOD ******

    Vector v = new Vector();
    for (int row = 0; row < tableData.size(); row++)
    {
      Object cell = Cell(row, col);
      if ((cell.getClass() == String.class) && (((String) cell).length() > 0))
        v.add(cell);
    }
    return (v);
  }

  /**
   * Returns the raw stored total, without the wsFactor division used by ValueColumnTotal, and 0
   * when the heading is unknown.
   */
  public double ColumnTotal(String colName)
  {
    try
    {
      int wsCol = FindColumn(colName);
      if (wsCol > -1) return (btd.columnTotals[wsCol]);
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("ColumnTotal", e);
    }
    return (0.0);
  }

  public int CompletedColumn()
  {
    // ****** METHOD ******

    return (FindColumn("Completed"));
  }

  public void ConcatenateDescriptions()
  {
    ConcatenateDescriptions(0, tableData.size() - 1);
  }

  /**
   * Each run of consecutive rows with non-empty descriptions is folded into its first row.
   * Descriptions are joined with a space, so "Supply" and "pipe" become "Supply pipe". Other
   * non-empty cells overwrite, and nested sheets move up.
   */
  public void ConcatenateDescriptions(int firstRow, int lastRow)
  {
    // ****** METHOD ******

    try
    {
      int dcol = cp.DescriptionColumn;
      if (dcol < 0) return;
      for (int row = firstRow; row <= lastRow; row++)
      {
        if (GetString(row, dcol).length() != 0)
        {
          while ((row + 1 <= lastRow) && (GetString(row + 1, dcol).length() > 0))
          {
            for (int col = 0; col < btd.colnum; col++)
            {
              if (IsWUS(row + 1, col))
              {
                Object src = Cell(row + 1, col);
                SetCell(src, row, col);
              }
              else if (col == dcol)
              {
                SetCell(GetString(row, col) + " " + GetString(row + 1, col), row, col);
              }
              else if (GetString(row + 1, col).length() > 0)
              {
                SetCell(GetString(row + 1, col), row, col);
              }
            }
            // Clearing through DeleteBlock takes the moved values back off the totals, which
            // SetCell had just added, so the column totals end unchanged. The row is then removed
            // from tableData directly, not through the table model.
            DeleteBlock(row + 1, row + 1, 0, btd.colnum - 1);
            tableData.removeElementAt(row + 1);
            lastRow--;
          }
        }
      }
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("ConCatenate", e);
    }
  }

  /**
   * Nested rate and cost sheets are converted first. A composite row found in rl then gets a
   * converted clone of rl's rate sheet, its description is prefixed with the code ("BRK01" and
   * "Brickwork" become "BRK01=>Brickwork"), and RC and CC are cleared. The cells change through
   * Set, so column totals are not adjusted here.
   */
  public TableData ConvertComposites(TableData rl)
  {
    // ****** METHOD ******
    // Recursively replaces composite resource codes with a copy of their
    // rate work up sheet taken from the resource list rl
    // Returns:
    // - this table

    for (int row = 0; row < Size(); row++)
    {
      if (IsWUS(row, cp.RateColumn)) ((TableData) Cell(row, cp.RateColumn)).ConvertComposites(rl);
      if (IsWUS(row, cp.CostColumn)) ((TableData) Cell(row, cp.CostColumn)).ConvertComposites(rl);

      if (IsComposite(row))
      {
        int rpos = rl.Find(GetResourceCode(row), rl.cp.RCColumn);
        if (rpos > -1)
        {
          Set(row, cp.RateColumn, ((TableData) rl.Cell(rpos, rl.cp.RateColumn)).Clone().ConvertComposites(rl));
          Set(row, cp.DescriptionColumn, String.format("%s=>%s", GetString(row,cp.RCColumn), GetString(row, cp.DescriptionColumn)));
          Set(row, cp.RCColumn, "");
          Set(row, cp.CCColumn, "");
        }
      }
    }
    return (this);
  }

  public void ConvertOldStyleFormulas()
  {
    // ****** METHOD ******

    for (int ct = 0; ct < btd.colnum; ct++)
    {
      cp.lcolumn[ct].forms = ConvertOldStyleFormula(ct);
    }
  }

  public String ConvertOldStyleFormula(int col)
  {
    // ****** METHOD ******
    // Called by TableData.ConvertOldStyleFormulas

    String newForm = "";
    String testColumn = "";
    boolean special = false;
    boolean test = false;

    try
    {
      if ((cp.CostColumn > -1) && (cp.QtyColumn > -1) && (cp.RateColumn > -1))
      {
        if (col == cp.RateColumn) return ("@IF(@ISCOLUMN(COST),[COST]/[QTY],[RATE])");
        if (col == cp.CostColumn) return ("@IF(@ISCOLUMN(COST),[COST],([RATE]*[QTY])|[COST])*@OMIT()");
      }

      String src = cp.lcolumn[col].forms;
      if (src == null) src = "";
      if (src.length() == 0) return (src);
      if (src.equals("@RC()")) return (src);
      if (src.indexOf("[") > -1) return (src);

      // "?#" takes the test column from the third character, 'A' being column 0, and the rest has
      // ';' turned into ','. A plain leading "?" wraps the result in @IF, and the two prefixes can
      // combine.
      if (src.startsWith("?#"))
      {
        special = true;
        testColumn = cp.lcolumn[src.charAt(2) - 65].heading;
        src = src.substring(3).replaceAll(";", ",");
      }
      if (src.startsWith("?"))
      {
        test = true;
        src = src.substring(1);
      }

      int open = 0;
      int pos = 0;
      while (pos < src.length())
      {
        int chr = src.charAt(pos);
        // A function name is copied unchanged through the parenthesis that balances its first
        // opening one, or to the end if none, so letters in arguments are not mapped to columns.
        if (chr == '@')
        {
          newForm += (char) chr;
          pos++;
          while (pos < src.length())
          {
            chr = src.charAt(pos);
            newForm += (char) chr;
            pos++;
            if (chr == '(') open++;
            if (chr == ')')
            {
              open--;
              if (open == 0) break;
            }
          }
        }
        else
        {
          // Uppercase 'A' to 'X' name columns 0 to 23 and become bracketed headings. With A as QTY
          // and B as RATE, "A*B" becomes "[QTY]*[RATE]". Other characters are copied as they are.
          if ((chr >= 65) && (chr <= 88))
          {
            chr = chr - 65;
            newForm += "[" + cp.lcolumn[chr].heading + "]";
          }
          else
          {
            newForm += (char) chr;
          }
          pos++;
        }
      }

      if (special) newForm = "@IF(@ISCOLUMN(" + testColumn + ")" + newForm + ")";
      if (test) newForm = "@IF(" + newForm + ")";

      return (newForm);
    }
    catch (Exception e)
    {
      // Any failure, such as a letter naming a column that does not exist, gives an empty formula.
      e.printStackTrace();
    }
    return ("");
  }

  /**
   * The result is one-based, while CurrentColumn returns a zero-based index.
   */
  public int CurrentRecord()
  {
    // ****** METHOD ******

    if (parentWindow != null)
    {
      return (ParentWindow().ltable.table.getSelectedRow() + 1);
    }
    return (ds.currentRow + 1);
  }

  public int CurrentColumn()
  {
    // ****** METHOD ******

    if (parentWindow != null) return (ParentWindow().ltable.table.getSelectedColumn());
    return (ds.currentColumn);
  }

  /**
   * Row and column ranges are inclusive. Each cell goes through SetCell so totals follow, and a
   * locked sheet is left untouched with false returned.
   */
  public boolean DeleteBlock(int srow, int erow, int scol, int ecol)
  {
    // ****** METHOD ******

    if (!IsLocked())
    {
      for (int rowCt = srow; rowCt <= erow; rowCt++)
      {
        for (int colCt = scol; colCt <= ecol; colCt++)
        {
          SetCell("", rowCt, colCt);
        }
      }
      return (true);
    }
    return (false);
  }

  public void DeleteCell(int row, int wsCol)
  {
    // ****** METHOD ******

    SetCell("", row, wsCol);
  }

  public boolean DeleteRow(int row)
  {
    // ****** METHOD ******
    // Returns:
    //  - true if a row has been deleted
    //  - false if the row could not be deleted(because it is Locked or an error occurred)

    if (!IsLocked())
    {
      try
      {
        // The row is cleared first so its values come off the column totals. The last row is only
        // cleared, never removed, so the sheet keeps at least one row.
        ClearRow(row);
        if (row < tableData.size() - 1)
        {
          // While attached, removal goes through the table model so the view stays in step with
          // tableData.
          if (ParentTable() != null)
          {
            ((MyTableModel) ParentTable().table.getModel()).removeRow(row);
          }
          else tableData.removeElementAt(row);
        }
      }
      catch (Exception e)
      {
        LMessage.ExceptionError("DeleteRow", e);
        return (false);
      }
      return (true);
    }
    return (false);
  }

  /**
   * Non-text columns are evaluated from the stored cell and returned as formatted numbers.
   */
  public String GetCell(int row, int col)
  {
    // ****** METHOD ******
    //
    // Text columns return the cell text, other columns the formatted value

    if ((row > -1) && (col > -1))
    {
      if (cp.lcolumn[col].column_format_type == Constants.text_format)
        return (GetString(row, col));
      else return (Convert.DoubleToString(CellValue(row, col)));
    }
    return ("");
  }

  /**
   * No bounds check and no padding: a missing row or column throws.
   */
  public String GetCellValue(int row, int wsCol)
  {
    // ****** METHOD ******

    return (((Vector) tableData.get(row)).get(wsCol).toString());
  }

  public double GetColumnTotal(int wsCol)
  {
    // ****** METHOD ******

    return (btd.columnTotals[wsCol]);
  }

  /**
   * The widths follow headList order, with -1 for a heading this sheet lacks.
   */
  public int[] GetColumnWidths(Vector headList)
  {
    // ****** METHOD ******

    int[] list = new int[headList.size()];
    for (int col = 0; col < headList.size(); col++)
    {
      int wsCol = FindColumn((String) headList.get(col));
      if (wsCol > -1) list[col] = cp.lcolumn[wsCol].cwidth;
      else list[col] = -1;
    }
    return (list);
  }

  public double GetCost(int row)
  {
    // ****** METHOD ******

    return (GetValue(row, cp.CostColumn));
  }

  public double GetCost(int row, int decs)
  {
    // ****** METHOD ******

    double cost = GetValue(row, cp.CostColumn);
    return (Convert.Round(cost, decs, true));
  }

  /**
   * The row's quantity is multiplied by the built-up quantity of the parent row at each level. For
   * example, 3 here, 4 in the master row and 2 in the master's master give 24.
   */
  public double GetBuiltUpQty(int row)
  {
    // ****** METHOD ******

    double qty = GetValue(row, cp.QtyColumn);

    try
    {
      if (masterWS != null)
      {
        Point p;
        if ((parentColumn > 0) && (parentRow > 0))
          p = new Point(parentColumn, parentRow);
        else p = masterWS.Find(this);

        if (p != null)
        {
          if (masterWS.cp.QtyColumn > -1)
            qty = qty * masterWS.GetBuiltUpQty(p.y);
        }
      }
    }
    catch (Exception e)
    {
      if (ltable != null) ltable.ExceptionError("", e);
    }
    return (qty);
  }

  public String GetResourceCode(int row)
  {
    // ****** METHOD ******

    if (row > -1) return (GetString(row, cp.RCColumn));
    return ("");
  }

  /**
   * Strings are returned as stored, Booleans as "1" or "0", and anything else, including a nested
   * sheet's value total, as a formatted number.
   */
  public String GetString(int row, int col)
  {
    // ****** METHOD ******

    if ((row > -1) && (col > -1))
    {
      try
      {
        Object o = Cell(row, col);
        if (o.getClass() == String.class) return ((String) o);
        else if (o.getClass() == Boolean.class)
        {
          if (((Boolean) o).booleanValue()) return ("1");
          else return ("0");
        }
        return (Convert.DoubleToString(ObjectValue(o)));
      }
      catch (Exception e)
      {
        LMessage.ExceptionError("GetValue", e);
        return ("");
      }
    }
    return ("");
  }

  public String GetString(int row, String colName)
  {
    // ****** METHOD ******

    int wsCol = FindColumn(colName);
    if (wsCol >= 0) return (GetString(row, wsCol));
    return ("");
  }

  public String GetQty(int row)
  {
    // ****** METHOD ******

    return (GetString(row, GetQtyColumn()));
  }

  /**
   * A "CALC" column takes precedence over the quantity column when both exist.
   */
  public int GetQtyColumn()
  {
    // ****** METHOD ******

    int col = FindColumn("CALC");
    if (col < 0) col = cp.QtyColumn;
    return (col);
  }

  /**
   * The attached path reads cp.QtyColumn through the table model, while the detached path goes
   * through GetQtyColumn and so prefers CALC.
   */
  public String GetQtyValue(int row)
  {
    // ****** METHOD ******

    if (ltable != null)
    {
      return ((String) ltable.tableModel.getWSValueAt(row, cp.QtyColumn));
    }

    return (GetQty(row));
  }

  /**
   * While attached, the display table computes the number; otherwise the cell is evaluated here
   * without rounding.
   */
  public double GetValue(int row, int col)
  {
    // ******** METHOD ********

    if (ltable != null) return (ltable.GetCellDouble(row, col));
    return (GetValue(row, col, -1));
  }

  /**
   * Always takes the three-argument path, even when a table is attached.
   */
  public double GetValue(int row, String colname)
  {
    // ******** METHOD ********

    return (GetValue(row, FindColumn(colname), -1));
  }

  /**
   * Strings are read from the display table's cell value when attached, or evaluated by
   * Utilities.Evaluate otherwise. A nested sheet gives its value total divided by its own
   * wsFactor, and Booleans give 0. A decplaces of -1 skips rounding; otherwise the column's round
   * setting decides rounding up.
   */
  public double GetValue(int row, int col, int decplaces)
  {
    // ******** METHOD ********

    double value = 0.0;
    if ((row > -1) && (col > -1))
    {
      try
      {
        Object o = Cell(row, col);

        if (o.getClass() == String.class)
        {
          if (ltable != null)
          {
            value = Convert.StringToDouble(ltable.GetCellValue(row, col));
          }
          else value = Utilities.Evaluate((String) o);
        }
        if (o.getClass() == TableData.class)
        {
          TableData td = (TableData) o;
          value = td.btd.columnTotals[td.ValueColumn()] / td.btd.wsFactor;
        }
        if (decplaces > -1)
        {
          value = Convert.Round(value, decplaces, cp.lcolumn[col].round == Constants.round_up);
        }
      }
      catch (Exception e)
      {
        LMessage.ExceptionError("GetValue", e);
      }
    }
    return (value);
  }

  /**
   * While attached, the model is asked with the view column matching wsCol, and the result is cast
   * to String.
   */
  public String GetValueAt(int row, int wsCol)
  {
    // ****** METHOD ******

    try
    {
      if (ParentTable() != null)
      {
        return ((String) ParentTable().tableModel.getValueAt(row, ParentTable().tableModel.ViewColumn(wsCol)));
      }
      return (GetValueAt(row, wsCol, false));
    }
    catch (Exception e)
    {
      LMessage.ExceptionError(e);
      return ("");
    }
  }

  public String GetValueAt(int row, int wsCol, boolean markup)
  {
    // ****** METHOD ******

    if (ParentTable() != null)
    {
      return (ParentTable().GetValueAt(row, wsCol, markup));
    }
    // Detached, markup has no effect and the cell text is evaluated as a formula.
    return (Convert.DoubleToString(Utilities.Evaluate(GetString(row, wsCol))));
  }

  /**
   * The file is first probed as an object stream: if a leading int can be read, the whole import
   * goes to ImportObjectClipFile. Any failure, including a null importwizard, falls through to the
   * text path.
   */
  public boolean ImportClipFile(int startrow, int endrow, int startcolumn, int endcolumn,
                                ImportWizard importwizard)
  {
    // ****** METHOD ******
    //
    // Returns:
    // - true if the import is successful
    // - false if
    //    - locked
    //    - importwizard is null
    //    - no import file

    boolean result = true;
    int row = startrow;
    try (FileInputStream fis = new FileInputStream(importwizard.importFileName))
    {
      ObjectInputStream ois = new ObjectInputStream(fis);
      Integer numberRecords = ois.readInt();
      ois.close();
      return (ImportObjectClipFile(startrow, endrow, startcolumn, endcolumn, importwizard));
    }
    catch (Exception e)
    {
      // not an object clip file: read it as text
    }

    if (lockedFlag) return (false);
    if (importwizard == null) return (false);

    importwizard.baseRow = startrow;
    importwizard.baseColumn = startcolumn;
    ds.currentRow = startrow;

    // An endrow of -1 means no practical limit. row advances only in the non-criteria mode, so
    // endrow bounds only that mode.
    if (endrow == -1) endrow = 65535;

    if (importwizard.importFileName == null) return (false);

    boolean firstTime = true;
    // Before each record after the first, a row is appended when criteria are set and the record
    // did not match. Otherwise row advances and a line is appended past the end or inserted when
    // insertFlag is set. The first record can only append or insert at ds.currentRow. A failed
    // insert ends the import, still reporting true.
    while (importwizard.NextRecord() && (row <= endrow))
    {
      if (!firstTime)
      {
        if (importwizard.criteriaFlag)
        {
          if (!importwizard.matchFlag) tableData.add(NewLine());
        }
        else
        {
          row++;
          if (row >= tableData.size()) tableData.add(NewLine());
          else if (importwizard.insertFlag)
          {
            if (!InsertLine(row)) return (true);
          }
        }
      }
      else
      {
        if (importwizard.criteriaFlag)
        {
          if (!importwizard.matchFlag) tableData.add(NewLine());
        }
        else
        {
          if (importwizard.insertFlag)
          {
            if (!InsertLine(ds.currentRow)) return (true);
          }
        }
      }
      importwizard.ImportWSRecord(this, importwizard);
      ds.currentRow++;
      firstTime = false;
    }
    return (result);
  }

  /**
   * The record loop is the same as the text import. Records are read through
   * importwizard.NextRecord, and ds.currentRow advances after each ImportWSRecord.
   */
  public boolean ImportObjectClipFile(int startrow, int endrow, int startcolumn, int endcolumn,
                                      ImportWizard importwizard)
  {
    // ****** METHOD ******
    //
    // Returns:
    // - true if the import is successful
    // - false if
    //    - locked
    //    - importwizard is null
    //    - no import file

    boolean result = true;
    int row = startrow;

    if (lockedFlag) return (false);
    if (importwizard == null) return (false);

    importwizard.baseRow = startrow;
    importwizard.baseColumn = startcolumn;
    ds.currentRow = startrow;

    if (endrow == -1) endrow = 65535;

    if (importwizard.importFileName == null) return (false);

    boolean firstTime = true;
    while (importwizard.NextRecord() && (row <= endrow))
    {
      if (!firstTime)
      {
        if (importwizard.criteriaFlag)
        {
          if (!importwizard.matchFlag) tableData.add(NewLine());
        }
        else
        {
          row++;
          if (row >= tableData.size()) tableData.add(NewLine());
          else if (importwizard.insertFlag)
          {
            if (!InsertLine(row)) return (true);
          }
        }
      }
      else
      {
        if (importwizard.criteriaFlag)
        {
          if (!importwizard.matchFlag) tableData.add(NewLine());
        }
        else
        {
          if (importwizard.insertFlag)
          {
            if (!InsertLine(ds.currentRow)) return (true);
          }
        }
      }
      importwizard.ImportWSRecord(this, importwizard);
      ds.currentRow++;
      firstTime = false;
    }
    return (result);
  }

  /**
   * Cells are copied by matching headings, case-insensitively through FindColumn, and columns
   * missing here are dropped. Nested sheets are cloned when includeWUS is set and left at their
   * blank value otherwise. The row is appended directly, without updating totals or altered flags.
   */
  public Vector AddRow(TableData src, int row, boolean includeWUS)
  {
    // ****** METHOD ******

    Vector newLine = Utilities.CreateBlankVector(btd.colnum);

    for (int col = 0; col < src.btd.colnum; col++)
    {
      int pos = FindColumn(src.cp.lcolumn[col].heading);
      if (pos > -1)
      {
        Object data = ((Vector) src.tableData.get(row)).get(col);

        if (data.getClass() == TableData.class)
        {
          if (!includeWUS) continue;
          else data = ((TableData) data).Clone();
        }
        newLine.set(pos, data);
      }
    }
    tableData.add(newLine);
    return (newLine);
  }

  public Vector AddRow(TableData src, int row, boolean includeWUS, double qty)
  {
    // ****** METHOD ******

    Vector newLine = Utilities.CreateBlankVector(btd.colnum);

    for (int col = 0; col < src.btd.colnum; col++)
    {
      int pos = FindColumn(src.cp.lcolumn[col].heading);
      if (pos > -1)
      {
        Object data = ((Vector) src.tableData.get(row)).get(col);

        if (data.getClass() == TableData.class)
        {
          if (!includeWUS) continue;
          else data = ((TableData) data).Clone();
        }
        newLine.set(pos, data);
      }
    }
    // The quantity goes into the CALC column if present, otherwise QTY, as text; 2.5 is stored as
    // "2.5".
    int pos = GetQtyColumn();
    if (pos >= 0) newLine.set(pos, String.valueOf(qty));
    tableData.add(newLine);
    return (newLine);
  }

  /**
   * Element 0 of data is a Boolean headings flag and is removed. The next element is then a
   * headings row, and it is skipped as data in both modes. The table is first extended with blank
   * lines so the pasted rows fit below the selected row.
   */
  public void ImportVectorizedData(Vector data, JTable table)
  {
    // ****** METHOD ******

    int startColumn = 0;
    int destRow = table.getSelectedRow();

    Boolean b = (Boolean) data.get(0);
    boolean headingsFlag = b.booleanValue();

    data.remove(0);
    while (destRow + data.size() - 1 > Size())
      tableData.add(NewLine());

    Vector headings = (Vector) data.get(0);
    if (headingsFlag)
    {
      startColumn = table.convertColumnIndexToView(FindColumn((String) headings.get(0)));
    }
    // A single row with at most one heading is treated as one cell, written into the selected cell
    // rather than inserted as a row.
    if ((data.size() == 2) && (headings.size() <= 1))
    {
      Object cell = ((Vector) data.get(1)).get(0);
      if (cell.getClass() == TableData.class) cell = ((TableData) cell).Clone();

      SetCell(cell, destRow, table.convertColumnIndexToModel(table.getSelectedColumn()));
      return;
    }

    // Each pasted row is inserted as a new blank line at destRow before its cells are written, so
    // existing rows move down instead of being overwritten. Columns come from headings by name, or
    // from view positions mapped to the model.
    for (int row = 1; row < data.size(); row++)
    {
      InsertLine(destRow);
      Vector lineData = (Vector) data.get(row);
      for (int col = 0; col < lineData.size(); col++)
      {
        int whichColumn;
        if (headingsFlag) whichColumn = FindColumn((String) headings.get(col));
        else whichColumn = table.convertColumnIndexToModel(startColumn + col);

        if (whichColumn >= 0)
        {
          Object cell = lineData.get(col);
          if (cell.getClass() == TableData.class) cell = ((TableData) cell).Clone();
          SetCell(cell, destRow, whichColumn);
        }
      }
      destRow++;
    }
  }

  public boolean ImportWSFromClipFile(int xs, int xe, int ys, int ye, ImportWizard importwizard,
                                      ImportWizard orderWizard, boolean recalcFlag, StatusPanel showProgress)
  {
    // ******** METHOD ********

    if (lockedFlag) return (false);

    boolean result = true;
    ds.currentRow = 0;
    ds.currentColumn = 0;

    // The header record carries the record count and wsFactor written by AddWSToClipFile; a factor
    // of 0 is replaced by 1 so later divisions by wsFactor stay defined.
    importwizard.NextRecord();
    int numberRecords = Convert.StringToInt((String) importwizard.lineVector.get(0));

    btd.wsFactor = Convert.StringToDouble((String) importwizard.lineVector.get(1));
    if (btd.wsFactor == 0.0) btd.wsFactor = 1.0;

    for (int recordCt = 0; recordCt < numberRecords; recordCt++)
    {
      boolean skip = true;
      // ds.currentRow was just set to 0, so the first record reuses row 0 whenever every
      // non-boolean cell there is empty; otherwise a new line is appended.
      if ((recordCt == 0) && (ds.currentRow == 0))         // reuse the first row if it is empty
      {
        skip = false;
        for (int col = 0; col < btd.colnum; col++)
          if (GetString(recordCt, col).length() > 0 && cp.lcolumn[col].column_format_type != Constants.boolean_format) skip = true;
      }
      if (skip)
      {
        tableData.add(NewLine());
        ds.currentRow++;
      }
      importwizard.NextRecord();
      importwizard.ImportWSRecord(this, orderWizard);
      if (showProgress != null) showProgress.Message(4, Integer.toString(recordCt));
    }
    // Afterwards the cursor moves to the first column that is neither protected nor hidden.
    ds.currentColumn = 0;
    while (cp.lcolumn[ds.currentColumn].protect || cp.lcolumn[ds.currentColumn].hidden)
      ds.currentColumn++;
    return (result);
  }

  public boolean InsertLine(int atRow)
  {
    // ****** METHOD ******

    if (!IsLocked())
    {
      try
      {
        // While attached, the insert goes through the table model so the view is updated with the
        // data.
        if (ParentTable() != null)
          ((MyTableModel) ParentTable().table.getModel()).insertRow(atRow, NewLine());
        else tableData.insertElementAt(NewLine(), atRow);
      }
      catch (Exception e)
      {
        LMessage.ExceptionError("InsertLine", e);
        return (false);
      }
      return (true);
    }
    return (false);
  }

  /**
   * True only when the range spans column 0 through the last column.
   */
  public boolean IsCompleteRow(int firstTableColumn, int lastTableColumn)
  {
    if ((firstTableColumn == 0) && (lastTableColumn == (btd.colnum - 1))) return (true);
    return (false);
  }

  /**
   * Compares the raw CC cell with "+". With no CC column, the -1 index throws, and the exception
   * is reported and gives false.
   */
  public boolean IsComposite(int row)
  {
    // ****** METHOD ******

    try
    {
      return (((Vector) tableData.get(row)).get(cp.CCColumn).equals("+"));
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("Row " + row, e);
      return (false);
    }
  }

  public boolean IsLocked()
  {
    // ****** METHOD ******

    return (lockedFlag);
  }

  /**
   * A leading '*', '#' or '!' marks a subtotal row; '%' is not counted here, although SubTotalType
   * treats it as a collect row.
   */
  public boolean IsSubTotalRow(int row)
  {
    // ****** METHOD ******

    int col;
    if (btd.moduleType == Constants.codelist_fl) col = FindColumn("CO");
    else col = cp.UnitColumn;

    if (col > -1)
    {
      char c = ((char) Convert.GetChar(GetString(row, col), 0));
      if ((c == '*') || (c == '#') || (c == '!')) return (true);
    }
    return (false);
  }

  public boolean IsSchedule(int row, int wsCol)
  {
    // ****** METHOD ******

    try
    {
      return (Cell(row, wsCol).getClass().getName().endsWith("WSSchedule"));
    }
    catch (Exception e)
    {
      return (false);
    }
  }

  /**
   * Tested by class-name suffix, so any class whose name ends in TableData counts, unlike the
   * exact-class tests in CopyOfCell and GetValue.
   */
  public boolean IsTableData(int row, int wsCol)
  {
    // ****** METHOD ******
    // - true for any cell whose class name ends in "TableData"

    try
    {
      return (Cell(row, wsCol).getClass().getName().endsWith("TableData"));
    }
    catch (Exception e)
    {
      return (false);
    }
  }

  /**
   * A null cell throws inside the try and so gives false.
   */
  public boolean IsWUS(Object o)
  {
    // ****** METHOD ******

    try
    {
      return (o.getClass().getName().endsWith("TableData") || o.getClass().getName().endsWith("WSSchedule"));
    }
    catch (Exception e)
    {
      return (false);
    }
  }

  public boolean IsWUS(int row, int wsCol)
  {
    // ****** METHOD ******

    return (IsWUS(Cell(row, wsCol)));
  }

  public void Lock()
  {
    // ****** METHOD ******

    lockedFlag = true;
  }

  /**
   * Moves one entry of cp.position and shifts the others between. For example, [0,1,2,3] moving 1
   * to 3 becomes [0,2,3,1].
   */
  public void MoveColumnInView(int from, int to)
  {
    // ****** METHOD ******

    int fromCol = cp.position[from];
    if (from < to)
    {
      for (int ct = from + 1; ct <= to; ct++)
        cp.position[ct - 1] = cp.position[ct];
      cp.position[to] = fromCol;
    }

    if (from > to)
    {
      for (int ct = from; ct > to; ct--)
        cp.position[ct] = cp.position[ct - 1];
      cp.position[to] = fromCol;
    }
  }

  /**
   * Looks wsCol up in cp.position, while WSColumn goes the other way through each column's own
   * position field; the two mappings are separate data.
   */
  public int ViewColumn(int wsCol)
  {
    // ****** METHOD ******

    for (int ct = 0; ct < btd.colnum; ct++)
      if (cp.position[ct] == wsCol) return (ct);
    return (-1);
  }

  public int WSColumn(int viewCol)
  {
    // ****** METHOD ******

    for (int ct = 0; ct < btd.colnum; ct++)
      if (cp.lcolumn[ct].position == viewCol)
        return (ct);
    return (-1);
  }

  public Vector NewLine()
  {
    // ******** METHOD ********
    //
    // Returns
    // - Vector with a full set of columns of the correct type

    Vector v = new Vector();
    for (int ct = 0; ct < btd.colnum; ct++)
    {
      if (cp.lcolumn[ct].column_format_type == Constants.boolean_format) v.add(new Boolean(false));
      else v.add("");
    }
    return (v);
  }

  /**
   * The heading is passed through Utilities.ta.GetText before comparison. If the scan throws, for
   * example on a null column entry, colnum is reset to the count of leading non-null entries, the
   * sheet is marked altered and the lookup is retried.
   */
  public int FindColumn(String head)
  {
    // ******** METHOD ********
    // Case insensitive matching

    try
    {
      String rawHeading;

      rawHeading = Utilities.ta.GetText(head);

      for (int ct = 0; ct < btd.colnum; ct++)
      {
        if (rawHeading.equalsIgnoreCase(cp.lcolumn[ct].heading)) return (ct);
      }
      return (-1);
    }
    catch (Exception e)
    {
      int numberOfColumns;
      for (numberOfColumns = 0; cp.lcolumn[numberOfColumns] != null; numberOfColumns++)
        ;
      if (btd.colnum != numberOfColumns)
      {
        btd.colnum = numberOfColumns;
        SetAsAltered();
      }
      return (FindColumn(head));
    }
  }

  /**
   * Returns the column's display position rather than its index, and compares the heading as
   * given, without GetText.
   */
  public int FindViewColumn(String head)
  {
    // ******** METHOD ********

    try
    {
      for (int ct = 0; ct < btd.colnum; ct++)
      {
        if (head.equalsIgnoreCase(cp.lcolumn[ct].heading))
        {
          return (cp.lcolumn[ct].position);
        }
      }
      return (-1);
    }
    catch (Exception e)
    {
      int numberOfColumns;
      for (numberOfColumns = 0; cp.lcolumn[numberOfColumns] != null; numberOfColumns++)
        ;
      if (btd.colnum != numberOfColumns)
      {
        btd.colnum = numberOfColumns;
        SetAsAltered();
      }
      return (FindViewColumn(head));
    }
  }

  /**
   * Each heading is followed by a comma, including the last: "QTY,RATE,".
   */
  public String GetHeadingList()
  {
    // ******** METHOD ********

    try
    {
      String hdgs = "";
      for (int ct = 0; ct < btd.colnum; ct++)
      {
        hdgs += cp.lcolumn[ct].heading + ",";
      }
      return (hdgs);
    }
    catch (Exception e)
    {
      if (ltable != null) ltable.ExceptionError("Get Heading List", e);
      return (null);
    }
  }

  /**
   * The current index is not consulted; the result is always a fresh lookup by name.
   */
  public int ValidateMajorColumn(int col, String colName)
  {
    return (FindColumn(colName));
  }

  /**
   * Resolves every major column by heading, with fallbacks: DESCRIPTION, then SECTION NAME, then
   * the column after CO; QTY then QUANT; COST then DJC. The flag column is set to uppercase input.
   */
  public void GetMajorColumns()
  {
    // ****** METHOD ******

    cp.RCColumn = ValidateMajorColumn(cp.RCColumn, "RC");
    cp.BQRefColumn = ValidateMajorColumn(cp.BQRefColumn, "BQREF");
    cp.CCColumn = ValidateMajorColumn(cp.CCColumn, "CC");
    cp.DescriptionColumn = ValidateMajorColumn(cp.DescriptionColumn, "DESCRIPTION");

    // *** if there is no description column
    // *** use the SECTION NAME column, otherwise the column after the CO column

    if (cp.DescriptionColumn == -1) cp.DescriptionColumn = FindColumn("SECTION NAME");
    if (cp.DescriptionColumn == -1) cp.DescriptionColumn = cp.FindColumn("CO") + 1;

    cp.ScdeColumn = ValidateMajorColumn(cp.ScdeColumn, "SCDE");
    cp.FlagColumn = ValidateMajorColumn(cp.FlagColumn, "F");

    if (cp.FlagColumn > -1) cp.lcolumn[cp.FlagColumn].ucase = 1;

    cp.UnitColumn = ValidateMajorColumn(cp.UnitColumn, "UNIT");

    cp.QtyColumn = ValidateMajorColumn(cp.QtyColumn, "QTY");
    if (cp.QtyColumn == -1) cp.QtyColumn = FindColumn("QUANT");

    cp.RateColumn = ValidateMajorColumn(cp.RateColumn, "RATE");

    cp.CostColumn = ValidateMajorColumn(cp.CostColumn, "COST");
    if (cp.CostColumn == -1) cp.CostColumn = FindColumn("DJC");

    // *** simplify any RC Column formula starting with "@RC()" to "@RC()"

    if (cp.RCColumn > -1)
    {
      if (cp.lcolumn[cp.RCColumn].forms.startsWith("@RC()")) cp.lcolumn[cp.RCColumn].forms = "@RC()";
    }

    // *** if there is still no description column, use the first text column
    // *** that is not the RC, CC or BQREF column, otherwise the first column

    if (cp.DescriptionColumn == -1)
    {
      for (int col = 0; col < btd.colnum; col++)
      {
        if (cp.lcolumn[col].column_format_type == Constants.text_format)
        {
          if (col != cp.RCColumn && col != cp.CCColumn && col != cp.BQRefColumn)
          {
            cp.DescriptionColumn = col;
            return;
          }
        }
      }
      cp.DescriptionColumn = 0;
    }
  }

  public boolean Load()
  {
    // ****** METHOD ******

    return (Load(dataFilename));
  }

  /**
   * The file must hold, in order: version, btd, cp, ds, rows, lus, vettingSheet (ews_fl only),
   * variable data, paper clips, notes and templates folder, matching Save. success comes from the
   * reader after lus, before the later reads. A version below 3.0 shows a message and ends the
   * JVM.
   */
  public boolean Load(String fileName)
  {
    // ****** METHOD ******

    success = false;
    if (fileName == null || fileName.length() == 0) return (success);

    dataFilename = fileName;
    try
    {
      ObjectFile of = new ObjectFile(fileName, false);
      if (of.success)
      {
        // The parts are cleared before reading, so a failure part-way leaves them null or only
        // partly loaded.
        btd = null;
        cp = null;
        ds = null;
        tableData = null;

        version = (Double) of.Read();
        if (version < 3.0)
        {
          LMessage.Inform(null, "VJ has encountered a data file with an earlier format which should have been converted<br>"
              + "Aborting the program as a precaution");
          System.exit(0);
        }
        else
        {
          btd = (BasicTableData) of.Read();
          cp = (TableColumnParameters) of.Read();
          ds = (TableDisplayState) of.Read();
          tableData = (Vector) of.Read();
          lus = (FileLookUpSettings) of.Read();
          success = of.success;
          if (btd.moduleType == Constants.ews_fl) vettingSheet = (String) of.Read();
          tableVariables = new TableVariables();
          tableVariables.data = (Vector) of.Read();
          if (tableVariables.data == null || tableVariables.data.size() < 1)
            tableVariables.data = Utilities.CreateBlankVector(Constants.maxVariables, 4);
          paperClips = (Vector) of.Read();
          if (paperClips == null) paperClips = new Vector();
          notesData = (Note) of.Read();
          templatesFolder = (String) of.Read();
        }
        of.Close();
      }
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("Data Load Error", e, true);
    }
    return (success);
  }

  /**
   * Reads the SaveAsBackup layout: a row count followed by each row, read into the existing
   * tableData, which must already exist. Notes and templates folder are not part of it, and both
   * altered flags are cleared after a read.
   */
  public boolean LoadFromBackup(String fileName)
  {
    // ****** METHOD ******

    success = false;
    if (fileName == null || fileName.length() == 0) return (success);

    try
    {
      ObjectFile of = new ObjectFile(fileName, false);
      if (of.success)
      {
        btd = null;
        cp = null;
        ds = null;
        version = (Double) of.Read();
        if (version < 3.0)
        {
          LMessage.Inform(null, "VJ has encountered a data file with an earlier format which should have been converted<br>"
              + "Aborting the program as a precaution");
          System.exit(0);
        }
        else
        {
          btd = (BasicTableData) of.Read();
          cp = (TableColumnParameters) of.Read();
          ds = (TableDisplayState) of.Read();
          int rowCount = (Integer) of.Read();
          tableData.clear();
          while (rowCount-- > 0)
            tableData.add((Vector) of.Read());
          lus = (FileLookUpSettings) of.Read();
          success = of.success;
          if (btd.moduleType == Constants.ews_fl) vettingSheet = (String) of.Read();
          tableVariables = new TableVariables();
          tableVariables.data = (Vector) of.Read();
          if (tableVariables.data == null) tableVariables.data = Utilities.CreateBlankVector(Constants.maxVariables, 4);
          paperClips = (Vector) of.Read();
          if (paperClips == null) paperClips = new Vector();
        }
        of.Close();
        btd.dataAlteredFlag = false;
        btd.alteredFlag = false;
      }
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("Data Load Error", e, true);
    }
    return (success);
  }

  /**
   * With no file name this writes nothing and reports success.
   */
  public boolean Save()
  {
    // ****** METHOD ******

    if (dataFilename != null && dataFilename.length() != 0) return (Save(dataFilename));
    return (true);
  }

  /**
   * Writes the Load layout. The rows are written through DataClone, so saved strings lose newlines
   * and tabs and nested sheets are written as clones. ltable is detached first and stays null
   * after the save.
   */
  public boolean Save(String fileName)
  {
    // ****** METHOD ******

    ltable = null;
    success = false;

    try
    {
      ObjectFile of = new ObjectFile(fileName, true);
      of.Write(new Double(Constants.programVersion));
      of.Write(btd);
      of.Write(cp);
      of.Write(ds);
      of.Write(DataClone());
      of.Write(lus);
      if (btd.moduleType == Constants.ews_fl) of.Write(vettingSheet);
      if (tableVariables == null || tableVariables.data == null) tableVariables = new TableVariables();

      // Sheets held as variable values lose their masterWS link, so the written copy carries no
      // link to its master; the change also stays on the live objects.
      for (int ct = 0; ct < tableVariables.data.size(); ct++)
      {
        if (((Vector) tableVariables.data.get(ct)).get(3).getClass() == TableData.class)
        {
          TableData td = (TableData) ((Vector) tableVariables.data.get(ct)).get(3);
          td.masterWS = null;
        }
      }
      of.Write(tableVariables.data);
      if (paperClips == null) paperClips = new Vector();
      of.Write(paperClips);
      of.Write(notesData);
      of.Write(templatesFolder);
      of.Close();
      success = of.success;
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("Fatal File Error while Saving", e, true);
      success = false;
    }
    return (success);
  }

  /**
   * Writes the live rows one by one after their count, without cloning. Notes and templates folder
   * are left out, matching LoadFromBackup.
   */
  public boolean SaveAsBackup(String fileName)
  {
    // ****** METHOD ******

    ltable = null;
    success = false;

    try
    {
      ObjectFile of = new ObjectFile(fileName, true);
      of.Write(new Double(Constants.programVersion));
      of.Write(btd);
      of.Write(cp);
      of.Write(ds);
      of.Write(new Integer(tableData.size()));
      for (int row = 0; row < tableData.size(); row++)
        of.Write((Vector) tableData.get(row));
      of.Write(lus);

      if (btd.moduleType == Constants.ews_fl) of.Write(vettingSheet);
      if (tableVariables == null || tableVariables.data == null) tableVariables = new TableVariables();
      of.Write(tableVariables.data);
      of.Write(paperClips);
      of.Close();
      success = of.success;
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("Fatal File Error while Saving", e, true);
    }
    return (success);
  }

  public void Set(int row, String colname, Object o)
  {
    // ****** METHOD ******

    Set(row, FindColumn(colname), o);
  }

  /**
   * Nothing changes, and no altered flag is set, when the new value equals the old or both are
   * numeric strings of equal value, such as "1.50" and "1.5". Totals are not updated here; SetCell
   * does that.
   */
  public void Set(int row, int col, Object o)
  {
    // ****** METHOD ******

    if (col < 0) return;
    if (row < 0) return;

    try
    {
      Object cell = Cell(row, col);
      if (cell.equals(o)) return;        // DO NOT SET A RECALC FLAG

      if (cell.getClass() == String.class && o.getClass() == String.class)
        if (Convert.IsNumber((String) cell) && Convert.IsNumber((String) o))
          if (Convert.StringToDouble((String) cell) == Convert.StringToDouble((String) o))
            return;

      SetDataAsAltered();
      ((Vector) tableData.get(row)).set(col, o);
    }
    catch (Exception e)
    {
      LMessage.ExceptionError(e);
    }
  }

  /**
   * Keeps the last attached table met while walking up, so the result is the highest attached
   * table on the chain, or this sheet's own ltable.
   */
  public LTable TopMostLTable()
  {
    // ****** METHOD ******

    TableData theMaster = this;
    LTable masterLTable = ltable;
    while (theMaster.masterWS != null)
    {
      if (theMaster.masterWS.ltable != null) masterLTable = theMaster.masterWS.ltable;
      theMaster = theMaster.masterWS;
    }
    return (masterLTable);
  }

  public TableData TopMostMasterWS()
  {
    // ****** METHOD ******

    TableData theMaster = this;
    while (theMaster.masterWS != null)
      theMaster = theMaster.masterWS;
    return (theMaster);
  }

  /**
   * Gives the parentRow of the sheet just below the top master, or -1 when this sheet has no
   * master.
   */
  public int TopMostParentRow()
  {
    // ****** METHOD ******

    int row = -1;
    TableData theMaster = this;
    while (theMaster.masterWS != null)
    {
      row = theMaster.parentRow;
      theMaster = theMaster.masterWS;
    }
    return (row);
  }

  /**
   * Shrinks row storage and recurses into nested sheets, but individual rows keep their capacity.
   */
  public void TrimToSize()
  {
    // ****** METHOD ******

    try
    {
      tableData.trimToSize();
      for (int row = 0; row < tableData.size(); row++)
      {
        Vector line = (Vector) tableData.get(row);
        for (int col = 0; col < line.size(); col++)
        {
          if (line.get(col).getClass() == TableData.class)
            ((TableData) line.get(col)).TrimToSize();
        }
      }
    }
    catch (Exception e)
    {
      LMessage.ExceptionError(e);
    }
  }

  public void SetAsAltered()
  {
    // ****** METHOD ******

    SetAsAltered(true);
  }

  /**
   * Passing false clears the flag up the whole chain as well as setting it.
   */
  public void SetAsAltered(boolean mode)
  {
    // ****** METHOD ******

    btd.alteredFlag = mode;

    if (ParentTable() != null) ParentTable().SetAsAltered(mode);

    if (masterWS != null)
      masterWS.SetAsAltered(mode);
  }

  /**
   * Each master on the chain gets its data flag set before the display table is told; SetAsAltered
   * then marks the general flag here and up the chain.
   */
  public void SetDataAsAltered()
  {
    // ****** METHOD ******

    btd.dataAlteredFlag = true;

    if (masterWS != null) masterWS.SetDataAsAltered();
    if (ParentTable() != null) ParentTable().SetDataAsAltered();
    SetAsAltered();
  }

  /**
   * The adjustment is the new value minus the old. For example, replacing "10" with "25" adds 15
   * to the column total, and UpdateColumnTotal carries it to any master. Setting an equal value
   * returns 0 and changes nothing.
   */
  public double SetCell(Object o, int row, int wsCol)
  {
    // ****** METHOD ******
    /*
     * Returns:
     * Adjustment (set in this method) as a result of the new data
     */

    try
    {
      Object cell = Cell(row, wsCol);
      if (cell.equals(o)) return (0.0);

      // The old value is taken through ObjectValue and the new through GetValue, which uses the
      // display table's figure when attached.
      double adjustment = -ObjectValue(cell);
      Set(row, wsCol, o);
      adjustment = adjustment + GetValue(row, wsCol);

      UpdateColumnTotal(wsCol, adjustment);

      return (adjustment);
    }
    catch (Exception e)
    {
      return (0.0);
    }
  }

  /**
   * Empty in this class; every constructor calls it.
   */
  public void SetID()
  {
    // ****** METHOD ******
  }

  /**
   * Writes the quantity (CALC preferred) directly, without adjusting totals or setting altered
   * flags.
   */
  public void SetQty(int row, String value)
  {
    // ****** METHOD ******

    ((Vector) tableData.get(row)).set(GetQtyColumn(), value);
  }

  public void SetUndo(int m)
  {
    // ****** METHOD ******
  }

  /**
   * Returns -1 when there is no row vector, distinct from an empty table's 0.
   */
  public int Size()
  {
    // ****** METHOD ******

    if (tableData != null) return (tableData.size());
    return (-1);
  }

  /**
   * Schedules are copied through the parent table, so a table must be attached for them. Nested
   * sheets are cloned and Booleans rebuilt, and any other cell is cast to String.
   */
  public Vector SubSet(int startRow, int rowCount)
  {
    // ****** METHOD ******

    Vector subSet = new Vector();

    for (int ct = 0; ct < rowCount; ct++)
    {
      Vector line = new Vector();
      for (int col = 0; col < btd.colnum; col++)
      {
        Object cell = Cell(startRow + ct, col);
        if (IsWUS(cell))
        {
          if (IsSchedule(startRow + ct, col))
          {
            line.add(ParentTable().CopyOfCell(startRow + ct, col));
          }
          else line.add(((TableData) cell).Clone());
        }
        else if (cell.getClass() == Boolean.class) line.add(new Boolean(((Boolean) cell).booleanValue()));
        else line.add(((String) cell).toString());
      }
      subSet.add(line);
    }
    return (subSet);
  }

  /**
   * A '%' row counts as a collect row only when its quantity cell is non-empty.
   */
  public int SubTotalType(int row)
  {
    // ****** METHOD ******
    //
    // Returns:
    // - -1 if not a subtotal row
    // - 0 if master
    // - 1 if regular subtotal
    // - 2 if last sub
    // - 3 if collect
    // For type Codelist the column is CO, otherwise UNIT

    try
    {
      int column;
      if (btd.moduleType == Constants.codelist_fl) column = cp.FindColumn("CO");
      else column = cp.UnitColumn;

      if (column < 0) return (-1);

      char flag = (char) Convert.GetChar(GetString(row, column), 0);
      switch (flag)
      {
        case '*':
          return (0);
        case '#':
          return (1);
        case '!':
          return (2);
        case '%':
          if (GetString(row, cp.QtyColumn).length() == 0) return (-1);
          return (3);
        default:
          return (-1);
      }
    }
    catch (Exception e)
    {
      LMessage.ExceptionError("Getting SubTotalType", e);
      return (-1);
    }
  }

  /**
   * Swaps totals, column definitions, positions and every row's cells together. ds.xpos follows
   * only when it was on src.
   */
  public void SwapColumns(int src, int dest)
  {
    // ****** METHOD ******

    double tot = btd.columnTotals[dest];
    btd.columnTotals[dest] = btd.columnTotals[src];
    btd.columnTotals[src] = tot;

    LColumn lc = cp.lcolumn[dest];
    cp.lcolumn[dest] = cp.lcolumn[src];
    cp.lcolumn[src] = lc;

    int pos = cp.position[dest];
    cp.position[dest] = cp.position[src];
    cp.position[src] = pos;

    if (src == ds.xpos) ds.xpos = dest;

    for (int row = 0; row < tableData.size(); row++)
    {
      Vector v = (Vector) tableData.get(row);
      Object o = v.get(dest);
      v.setElementAt(v.get(src), dest);
      v.setElementAt(o, src);
    }
  }

  /**
   * Reads only the version and btd, leaving everything else as it was; a failure leaves btd null.
   */
  public boolean LoadBasicTableData(String fileName)
  {
    try
    {
      ObjectFile of = new ObjectFile(fileName, false);
      of.Read();  // skip the version
      btd = (BasicTableData) of.Read();
      of.Close();
    }
    catch (Exception e)
    {
      btd = null;
      return (false);
    }
    return (btd != null);
  }

  public void UnLock()
  {
    // ****** METHOD ******

    lockedFlag = false;
  }

  /**
   * Adds to the stored total. When attached and the change is non-zero, the total display is
   * refreshed, and an ews_fl table also runs UpdateParent.
   */
  public void UpdateColumnTotal(int wsCol, double adjustment)
  {
    // ****** METHOD ******

    LTable pt = ParentTable();

    btd.columnTotals[wsCol] += adjustment;

    if ((pt != null) && (adjustment != 0.0))
    {
      // **** do NOT set table as altered here ***

      pt.ShowColumnTotal(pt.table.convertColumnIndexToView(wsCol));
      if (pt.td.btd.moduleType == Constants.ews_fl) pt.UpdateParent(0.0);
    }

    if (masterWS != null)
    {
      // only a change in the value column is carried up to the parent cell of the master worksheet

      if ((wsCol == ValueColumn()) && (adjustment != 0.0))
      {
        Point parent = masterWS.Find(this);

        if (parent != null)
        {
          LTable mpt = masterWS.ParentTable();
          masterWS.UpdateColumnTotal(parent.x, adjustment / btd.wsFactor);
          if (mpt != null) mpt.RepaintCell(parent.y, parent.x);
        }
      }
    }
  }

  /**
   * The first call picks QTY for quantity sheets, otherwise COST, or the last column, and caches
   * its heading in cp.valueColumnName. Later calls look that name up again.
   */
  public int ValueColumn()
  {
    // ******* METHOD ********
    // If no value column name is set, QTY (quantity sheets) or COST is used
    //  - otherwise the last column; the name is remembered in cp.valueColumnName
    // Returns 0 if the value column cannot be found

    int valueColumn = -1;
    if (cp.valueColumnName == null)
    {
      if (btd.moduleType == Constants.qwus_fl) valueColumn = cp.FindColumn("QTY");
      else valueColumn = cp.FindColumn("COST");
      if (valueColumn > -1) cp.valueColumnName = cp.lcolumn[valueColumn].heading;
      else cp.valueColumnName = cp.lcolumn[valueColumn = btd.colnum - 1].heading;
    }
    else valueColumn = cp.FindColumn(cp.valueColumnName);
    if (valueColumn == -1) return (0);
    return (valueColumn);
  }

  /**
   * Scaled by wsFactor, the same figure a master sees when it evaluates this sheet as a cell.
   */
  public double ValueColumnTotal()
  {
    // ****** METHOD ******

    return (btd.columnTotals[ValueColumn()] / btd.wsFactor);
  }
}
