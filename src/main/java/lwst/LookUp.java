package lwst;

import Common.Constants;
import Common.Convert;

import FileUtilities.FileUtilities_2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Reads and writes .lookup files. Newer files hold a version Double, then a widths vector, then a
 * headings vector, then one vector per row. Older files start directly with the headings.
 */
public class LookUp 
{
  boolean				result = false;
  public String			selectedFilename = "";
  String				selectedText = "";
  String				initFolder = "";
  LookUpFileFilter		filter = new LookUpFileFilter();
  public Vector			loadedData;
  public Vector			head;
  public Vector			widths = null; // column sizes loaded from the file
  
  LTable				thisTable;
	
  class LookUpFileFilter implements FilenameFilter
  {
	  public boolean accept(File dir, String name) 
	  {
	      // Directories are accepted so that the chooser can navigate into them.
	      if (name.endsWith(".lookup") || new File(dir, name).isDirectory()) 
	    	  return true;
	      return false;
	  }
  }
	
  public LookUp(LTable lt)
  {
	  thisTable = lt;
  }
	
  public Object SelectFromFile()
  {
	if( SelectOpenFile() )
		return SelectFromFile(selectedFilename);
	return null;
  }

  //========================================================
  public Object SelectFromFile(String filename)
  {
	Object chosenData = null;
	
    if( LoadData(filename) )
	{
    	SelectionTable st = new SelectionTable(loadedData, head, true, true, null);
    	st.table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    	st.table.setColumnSelectionAllowed(true);
    	// The selection starts at the first cell.
    	st.table.changeSelection(0, 0, false, false);
    	st.dlg.setBounds(100, 100, 500, 400);
    	st.dlg.setVisible(true);
    	if(st.result) chosenData = VectorizeRangedData(st.table);
	}
    return chosenData;
  }
  
  public boolean LoadData(String filename)
  {
	// load from file
    loadedData = FileUtilities_2.LoadVector(filename);
	// Reset so that widths from a previously loaded file are not reused for one without them.
	widths = null;
	if( loadedData != null )
	{
		// files carrying a version number also carry the column widths before the headings
		Object o = loadedData.get(0);
		// A leading Double marks the newer layout. The file must hold at least a headings vector.
		if( o.getClass() == Double.class )
		{
			loadedData.remove(0); // VERSION
			widths = (Vector) loadedData.get(0);
			loadedData.remove(0); // WIDTHS
		}
	    // The headings are cloned before their row is removed from loadedData.
	    head = (Vector) ((Vector) loadedData.get(0)).clone();
		loadedData.remove(0);  // HEADINGS
        return true;
    }
	return false;
  }

  //========================================================

  public boolean SelectOpenFile()
  {
	selectedFilename = FileUtilities_2.ChooseOpenFile(thisTable.lwindow, initFolder, filter);
	if (selectedFilename.length() > 0) 
		return true;
	else return false;
  }
  
  //========================================================
  boolean SelectSaveFile()
  {
	// TODO - look at why FILE dialogs and others are intitial hidden - THEN DISAPPEAR
	selectedFilename = FileUtilities_2.ChooseSaveFile(thisTable.lwindow, initFolder, "Untitled", filter);
	if (selectedFilename.length() > 0) 
		return true;
	else	
		return false;
  }
  
  //========================================================
  public boolean Save(LTable wst)
  { 
	if( SelectSaveFile() == false )
		return false;
	
	if( !selectedFilename.endsWith(".lookup") )
		selectedFilename = selectedFilename+".lookup";
	
	Vector copyVector = new Vector();
	int[] sr = wst.table.getSelectedRows();
	int[] sc = wst.table.getSelectedColumns();
	// Returning here happens before WaitCursor, so no wait cursor is left behind.
	if( sr.length == 0 || sc.length == 0 )
		return false;
	
	wst.WaitCursor();
	// insert the VERSION information AND currently set COLUMN WIDTHS
	
	copyVector.add(new Double(Constants.programVersion));
	Vector widths = new Vector();
	// The selection is treated as one contiguous block starting at sc[0]. For example, columns 2,
	// 3 and 4 give a loop from 2 to 4. View indexes are converted to model indexes.
	for( int colCt=sc[0]; colCt < sc[0]+sc.length; colCt++ )
		widths.addElement(Convert.IntToString(wst.td.cp.lcolumn[wst.table.convertColumnIndexToModel(colCt)].cwidth));
	copyVector.add(widths);

	// insert the HEADINGS
	Vector headings = new Vector();
	for( int colCt=sc[0]; colCt < sc[0]+sc.length; colCt++ )
		headings.addElement(wst.td.cp.lcolumn[wst.table.convertColumnIndexToModel(colCt)].heading);
	copyVector.add(headings);
	
	// insert the rest of the data
	for( int rowCt=sr[0]; rowCt < sr[0]+sr.length; rowCt++ )
	{
		// Selected rows past the end of the table data are skipped.
		if( rowCt < wst.td.Size()  )
		{
			Vector row = new Vector();
			Vector src = (Vector) wst.td.tableData.get(rowCt);
			for( int colCt=sc[0]; colCt < sc[0]+sc.length; colCt++ )
				row.addElement(src.get(wst.table.convertColumnIndexToModel(colCt)));
        	copyVector.addElement(row);
		}
	}
	
	FileUtilities_2.SaveVector(selectedFilename, copyVector);
	wst.DefaultCursor();
	return true;
  }
  
  //========================================================
  
  Vector VectorizeRangedData(JTable table)
  {
	Vector copyVector = new Vector();
	int[] sr = table.getSelectedRows();
	int[] sc = table.getSelectedColumns();
	if( sr.length == 0 || sc.length == 0 )
	{
		// TODO if selecting THE WHOLE ROW - take it and get the column
		// the previous and the subsequent should be name/value pairs
		//		  should be identifiable from the contents of the cells
		copyVector.add(((Vector) ((SelectionTable) table.getModel()).dataList.get(table.getSelectedRow())).get(table.getSelectedColumn()));
	}
	else
	{
		// insert the HEADINGS for those columns selected
		Vector headings = new Vector();
		for( int colCt=sc[0]; colCt < sc[0]+sc.length; colCt++ )
			headings.addElement(table.getColumnName(colCt));
		copyVector.add(headings);
	}
	// insert the rest of the data
	for( int rowCt=sr[0]; rowCt < sr[0]+sr.length; rowCt++ )
	{
  	  Vector row = new Vector();
      for( int colCt=sc[0]; colCt < sc[0]+sc.length; colCt++ )
		row.addElement(((Vector) ((SelectionTable) table.getModel()).dataList.get(rowCt)).get(colCt));
      copyVector.addElement(row);
	}
	
	return copyVector;
  }
  
} //END: LookUp class
