package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;
import GUI.GUI_2;
import GUI.LScrollPane;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class LTable extends JPanel
  {
  public LWindow   lwindow;
  public TableData td;
  public LScrollPane scrollPane;
  public MyTableModel tableModel;
  public JTable         table;
  public Font font;					   // Default Font Information
  public JTextArea editor;
  public TheCellEditor mtce;
  public Point   [] highLightedCell;  
  public int		 entryMode;

  public boolean    editable;

  
  	public void CaptureFrame (final KeyEvent ke)
	{
		if (lwindow != null)
			try
			{
				final BufferedImage image = new Robot (lwindow.GetGraphicsDevice()). createScreenCapture(lwindow.getBounds());
				
				if (ke != null && ke.isAltDown())
					{
					
					class			TImage	implements Transferable
					{
					BufferedImage	image;
					
					
					
					public TImage (final BufferedImage im)
						{
						image = im;
						}

					@Override
					public DataFlavor[] getTransferDataFlavors()
						{
						DataFlavor	[] fl = { DataFlavor.imageFlavor };
						return fl;
						}

					@Override	
					public boolean isDataFlavorSupported (final DataFlavor flavor) 
						{
						return flavor == DataFlavor.imageFlavor; 
						}

					@Override	
					public Object getTransferData (final DataFlavor flavor) 
					    {
					    if (flavor.equals(DataFlavor.imageFlavor))
					       return image;
					    return null;
					    }
					} // Non-static class TImage
					
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents (new TImage (image), null);
					} // Copy image to clipboard
					
				else
					{
					new Thread ()
						{
						@Override
						public void run ()
							{
							try	{
								final String	folder = "Capture/" + lwindow.getTitle() + "/";
								FileUtilities_2.CreateFolder (folder);
								ImageIO.write (image, "png", new File (folder + Utilities.CurrentTime().substring(4) + ".png"));
								}
								
							catch (final Exception e)
								{
								JOptionPane.showMessageDialog (null, "Capture Failed");
								}
							
							}
						}.start();	
					}
				} // Attempt Capture action
				
			catch (final Exception e)
				{
				}
  
	} // CaptureFrame

	
	
  public void CheckForNewResources () {}
  public void CheckForNewResources (boolean doCheck) {}
  public void CheckForDuplicateColumns () {}
  public void CheckForNewResources (TableData td, boolean doExtendedCheck) {}

  public void ChooseWSAttributes ()
    {
    final Font	currentFont = td.ds.font;
	final Color currentFG = td.ds.fgd;
	final Color currentBG = td.ds.bgd;
	final Color currentValueColour = td.ds.valueText;
	  
    SendHit ("WS Attributes");
    
    final JLabel	l = new JLabel ("Sample Text");
    l.setFont (td.ds.font);
    l.setHorizontalAlignment (SwingConstants.CENTER);
    l.setBackground (td.ds.bgd);
    l.setForeground (td.ds.fgd);
    l.setSize (140, 70);
    l.setLocation (30, 30);
    l.setVisible (true);
    l.setBorder (BorderFactory.createLineBorder (td.ds.gridColour, 2));
      
    final JLabel	vl = new JLabel ("Selected LINE Text");
    vl.setFont (td.ds.font);
    vl.setHorizontalAlignment (SwingConstants.CENTER);
    vl.setBackground (td.ds.bgd);
    vl.setForeground (currentValueColour);
    vl.setSize (140, 70);
    vl.setLocation (30, 80);
    vl.setVisible (true);
    vl.setBorder (null);
     

    final JPanel	p = new JPanel ();
    p.setLayout (null);               
    p.setLocation (150, 20);
    p.setBackground (td.ds.bgd);
    p.setSize (200, 130);
    p.setBorder (BorderFactory.createEtchedBorder ());
    p.add (l);
    p.add (vl);
    p.setVisible(true);
    
    
    final JDialog d = new JDialog (lwindow, "Choose Worksheet Colours", true);
    d.setSize (500, 380);
    d.setResizable (false);
    d.setLocationRelativeTo (lwindow);
      
    Utilities.SetAcceleratorKey (d.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape", 
        new ActionListener ()
          {
          @Override
		  public void actionPerformed (final ActionEvent ae)
            {
            d.dispose();
            }
          }
        );

      
    final JPanel	mp = new JPanel ();
    mp.setLayout (null);
    mp.setSize (400, 200);

      
    JButton b;
    b = GUI_2.AddButton (mp, 15, 20, 120, 30, "Foreground", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.fgd = JColorChooser.showDialog (lwindow, "Choose Foreground Colour", td.ds.fgd);
            l.setForeground (td.ds.fgd);
            }
          }
        );

	b = GUI_2.AddButton (mp, 15, 50, 120, 30, "Background", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.bgd = JColorChooser.showDialog (lwindow, "Choose Background Colour", td.ds.bgd);
            l.setBackground (td.ds.bgd);
			p.setBackground (td.ds.bgd);
            }
          }
        );

      
	b = GUI_2.AddButton (mp, 15, 80, 120, 30, "Line Colour", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.gridColour = JColorChooser.showDialog (lwindow, "Choose Line Colour", td.ds.gridColour);
            l.setBorder (BorderFactory.createLineBorder (td.ds.gridColour, 2));
            }
          }
        );

      
	b = GUI_2.AddButton (mp, 15, 110, 120, 30, "'Selected' Colour", 9);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.valueText = JColorChooser.showDialog (lwindow, "Choose 'Selected' Text Colour", td.ds.valueText);
            vl.setForeground (td.ds.valueText);
            }
          }
        );
      
		  
	GUI_2.AddCheckBox (mp, 15, 155, 170, 20, "Do not Colour the Value Column", 9, td.ds.doNotColourValueColumn).addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.doNotColourValueColumn = ((JCheckBox) ae.getSource()).isSelected();
            }
          }
        );
		 
		  
	GUI_2.AddCheckBox (mp, 200, 155, 170, 20, "Do not show Sight Line", 9, td.ds.doNotShowSightLine).addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.ds.doNotShowSightLine = ((JCheckBox) ae.getSource()).isSelected();
            } //actionPerformed
          } //new ActionListener
        );

      
	Font[] allFonts = null;

	allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

	final String fontList[] = new String[allFonts.length];
	int currentFontIndex = 0;
	
	for (int ct=0; ct < allFonts.length; ct++)
      {
      Array.set (fontList, ct, allFonts[ct].getFontName());
      if (fontList[ct].equals (td.ds.font.getFontName()))
        currentFontIndex = ct;
      } //for all fonts
	

	final JList  fl = new JList (fontList);
	fl.setSelectedIndex (currentFontIndex);
	fl.addMouseListener (
		new MouseAdapter ()
		{
		@Override
		public void mouseClicked (MouseEvent m)
			{
	        if (m.getClickCount () == 1)
			  {
			  final int index = fl.locationToIndex (m.getPoint());
	        
              td.ds.font = new Font (fontList[index], td.ds.font.getStyle(), td.ds.font.getSize());
              l.setFont (td.ds.font);
              l.repaint();
			  } //setSelectedIndex.
			} //mouseClicked
		} //new MouseAdapter
	  ); // addMouseListener


	final JScrollPane sp = new JScrollPane (fl);
    sp.setBorder (BorderFactory.createLoweredBevelBorder());
    sp.setSize (200, 150);
    sp.setLocation (15, 175);
    sp.setVisible (true);
    fl.ensureIndexIsVisible (currentFontIndex);
    mp.add (sp);


	/////// Plain, Bold, Italic, Italic + Bold
	final String  styleList[] = { "PLAIN", "BOLD", "ITALIC", "ITALIC+BOLD" };
    int currentStyleIndex = td.ds.font.getStyle();
	
	final JList  sl = new JList (styleList);
	sl.setSelectedIndex (currentStyleIndex);
	sl.addMouseListener (
		new MouseAdapter ()
		{
		@Override
		public void mouseClicked (MouseEvent m)
			{
	        if (m.getClickCount () == 1)
			  {
			  final int index = sl.locationToIndex (m.getPoint());
	        
              td.ds.font = new Font (td.ds.font.getName(), index, td.ds.font.getSize());
              l.setFont (td.ds.font);
              l.repaint();
			  } //setSelectedIndex.
			} //mouseClicked
		} //new MouseAdapter
	  ); // addMouseListener


	final JScrollPane sp1 = new JScrollPane (sl);
    sp1.setBorder (BorderFactory.createLoweredBevelBorder());
    sp1.setSize (100, 150);
    sp1.setLocation (230, 175);
    sp1.setVisible (true);
    sl.ensureIndexIsVisible (currentStyleIndex);
    mp.add (sp1);

	      
	final String   sizeList[] = { "4", "6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "32", "48", "60", "72" };
    int currentSizeIndex = 0;
    
    final String currentFontSize = Integer.toString (td.ds.font.getSize());
    
    final JList  sl1 = new JList (sizeList);
    
    for (int ct=0; ct < sizeList.length; ct++)
      {
      if (sizeList[ct].equals (currentFontSize))
        currentSizeIndex = ct;
      } //for all sizes

    
    sl1.setSelectedIndex (currentSizeIndex);
    
    sl1.addMouseListener (
          new MouseAdapter ()
            {
            @Override
			public void mouseClicked (MouseEvent m)
              {
              if (m.getClickCount () == 1)
                {
                int index = sl1.locationToIndex (m.getPoint());
                
                td.ds.font = new Font (td.ds.font.getName(), td.ds.font.getStyle(), Integer.parseInt(sizeList[index]) );
                l.setFont (td.ds.font);
                l.repaint();
                } //setSelectedIndex.
              } //mouseClicked
            } //new MouseAdapter
          ); // addMouseListener


      JScrollPane sp2 = new JScrollPane (sl1);
      sp2.setBorder (BorderFactory.createLoweredBevelBorder());
      sp2.setSize (100, 150);
      sp2.setLocation (350, 175);
      sp2.setVisible (true);
      sl1.ensureIndexIsVisible (currentSizeIndex);
      mp.add (sp2);

      
    
      
    mp.add (p);
    
    
    
    b = GUI_2.AddButton (mp, 360, 80, 120, 40, "Accept", 14);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            td.SetAsAltered();
            d.dispose();
            }
          }
        );

	b = GUI_2.AddButton (mp, 360, 20, 120, 40, "Cancel", 14);
    b.addActionListener (
          new ActionListener ()
          {
          @Override	
		  public void actionPerformed (final ActionEvent ae)
            {
            d.dispose();
			
		    td.ds.font			= currentFont;
		    td.ds.fgd			= currentFG;
		    td.ds.bgd			= currentBG;
		    td.ds.valueText     = currentValueColour;

            table.repaint ();
            }
          }
        );

    
	d.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
    d.getContentPane().add (mp);
      
    d.setVisible (true);

    } // ChooseWSAttributes


/*===================================================================================
	
	SetTemplatesFolder

===================================================================================*/
  public void SetTemplatesFolder (final String tf)
	{
	td.templatesFolder = tf;
	} // SetTemplatesFolder
	

  /*===================================================================================
    
    SetWindowAttributes
    
  ===================================================================================*/
    public void SetWindowAttributes ()
      {
      scrollPane.getViewport().setOpaque (true);
      scrollPane.getViewport().setBackground (td.ds.bgd);
      table.setBackground (td.ds.bgd);
      table.setForeground (td.ds.fgd);
      table.setGridColor (td.ds.gridColour);
      
      table.setFont (td.ds.font);
      final FontMetrics	fm = table.getFontMetrics (td.ds.font);
    
	  table.setRowHeight (fm.getAscent() + fm.getDescent() + 1);
	  
      table.repaint();
      } // SetWindowAttributes


/*===================================================================================

  Clear

===================================================================================*/
public void Clear()
  {
  // First record how much to adjust parent total by then erase the column
  
  if (editable)
    { 
	double valueColumnAdjustment;
    
    valueColumnAdjustment = -1 * td.btd.columnTotals[td.cp.ValueColumn()];
    
    ClearBlock    (table.getSelectedRow(),
                    table.getSelectedRow() + table.getSelectedRowCount() - 1,
                    table.getSelectedColumn(),
                    table.getSelectedColumn() + table.getSelectedColumnCount() - 1);
    
    valueColumnAdjustment += td.btd.columnTotals[td.cp.ValueColumn()];

    RecalculateParentRow (valueColumnAdjustment, true);
    
    ShowColumnTotals();
    }  // if editable
    
  } // Clear



/*===================================================================================
  
  CloseMeasurement
    
===================================================================================*/
  public void CloseMeasurement() {} // CloseMeasurement

/*===================================================================================

  CollapseLeftPanel

===================================================================================*/
  public void CollapseLeftPanel ()
    {
    if (lwindow != null)
      {
      lwindow.splitPane.setLastDividerLocation (lwindow.splitPane.getDividerLocation());
      lwindow.splitPane.setDividerLocation (0);
      }
    }	// CollapseLeftPanel

      
  public void ColumnSelectionChanged ()
    {
    int	row;
    int col;
    int	wsCol;
 
	try {
		if (table == null) return;
		row = table.getSelectedRow ();
		col = table.getSelectedColumn ();	
	     
	   wsCol = table.convertColumnIndexToModel (col);

	    if (row >= 0 && col >= 0)
		  {
		  try
			{
			UpdateReferenceHighlighting (row, col);
			
			if (mtce != null)
				entryMode = td.cp.lcolumn[table.convertColumnIndexToModel (col)].edit_type;

			if (td.IsSchedule (row, wsCol))
				{
				editor.setText ("WSSchedule = '" + ScheduleName (row, wsCol) + "'");
				}
			else
				editor.setText (ShowVRReference (GetString (row, wsCol)));
			
			if (td.GetString (row, table.convertColumnIndexToModel(col)).equals("+") || td.IsWUS (row, table.convertColumnIndexToModel(col)))
				ShowWUS (row, col);			
			
			ShowLineNumbers();
			
			table.getTableHeader().repaint();	
			}
	
				catch (final Exception le)
					{
					LMessage.ExceptionError ("columnSelectionChanged", le);
					}
				
		  }
	}
	catch (final Exception le)
		{
			LMessage.ExceptionError ("columnSelectionChanged", le);
		}
	} // ColumnSelectionChanged



public Point LocateVR (final String ref, final int startrow)
  {
  try {
  int	vr1, row;
  int	wsCol;
  
  vr1 = ref.indexOf(Constants.vrPrefix);
  row = startrow - 1;
  
  switch (ref.charAt(vr1 + 1))
    {
    case 'A' : wsCol = td.FindColumn ("CALC");
  			   break;
    
    case 'C' : wsCol = td.cp.CostColumn;
  			   break;
    
    case 'Q' : wsCol = td.cp.QtyColumn;
  			   break;
    
    case 'R' : wsCol = td.cp.RateColumn;
  			   break;
    
    case 'S' : if (td.btd.moduleType == Constants.codelist_fl)
  	           wsCol = td.FindColumn ("CO");
    		   else
    		   wsCol = td.cp.UnitColumn;
    
    		   break;
    
    default  : return null;
    } //Switch Var Prefix
  
  // Search upwards first
  while (row >= 0)		
    {
    if (td.GetString (row, td.cp.varRefColumn).indexOf (ref.substring (vr1 + 2, vr1 + 12)) > 0)
      return (new Point (tableModel.ViewColumn (wsCol), row));
    else   
	  row--;
    } // while looking upwards
  
  // Then down
  row = startrow;
  
  while (row < Size())		
    {
    if (td.GetString (row, td.cp.varRefColumn).indexOf (ref.substring (vr1 + 2, vr1 + 12)) > 0)
      return (new Point (tableModel.ViewColumn (wsCol), row));
    else   
      row++;
    } // while looking downwards

  return null;
  } // try
  
catch (final Exception e) 
    {
    return null;
    } // catch
  
  } // LocateVR

	  

/*===================================================================================
  
  LockTable
    
===================================================================================*/
public void LockTable (final boolean mode)
  {
  editable = mode;
  } // LockTable

 

/*===================================================================================
  
  ContainsCellReference
    
===================================================================================*/
public boolean ContainsCellReference (final int row, final int vcol)
	{
	try
		{
		return	((String) ((Vector) td.tableData.get (row)).get (tableModel.WSColumn (vcol))). contains (Constants.vrPrefix);
		}
		
	catch (final Exception e)
		{
		return	false;
		}
	
	} // ContainsCellReference

	
	
  public void RowSelectionChanged ()
    {
    UpdateReferenceHighlighting (table.getSelectedRow(), table.getSelectedColumn());
    
    }	  // RowSelectionChanged



public void RemoveCellReferenceHighLights()
	{
	int		ct;
	
	for (ct = 0; ct < highLightedCell.length; ct ++)
		if (highLightedCell[ct] != null)
			RemoveCellReferenceHighLight (highLightedCell[ct]);
	
	} // RemoveCellReferenceHighLights
	
	
	
	
public void RemoveCellReferenceHighLight (final Point pt)
	{
	highLightedCell [FindHighlightedCell (pt)] = null;

	RepaintCell (pt.y, pt.x);	
	} // RemoveCellReferenceHighLight
	
	
	
public int FindHighlightedCell (final Point pt)
	{
	int		ct;
	
	for (ct = 0; ct < highLightedCell.length; ct ++)
		if (highLightedCell[ct] != null && Convert.ComparePoints (highLightedCell [ct], pt) == 0)
			return ct;
	
	return -1;
	} // FindHighlightedCell
	
	

public void SetCellReferenceHighLights (final int row, final int vcol)
	{
	if (ContainsCellReference (row, vcol))
		try
			{
			int		cellCt, ct;
			final String	[] parts = ((String) tableModel. getValueAt (row, vcol)).split (Constants.vrPrefix);
			
			
			cellCt	= 0;
			
			for (ct	= 1; ct < parts.length; ct += 2)
				{
				highLightedCell [cellCt] = LocateVR (String.format ("%s%s%s", Constants.vrPrefix, parts [ct], Constants.vrPrefix), row);
				
				RepaintCell (highLightedCell [cellCt].y, highLightedCell [cellCt].x);	
				cellCt ++;
				}
			}
			
		catch (final Exception e) { }
	
	} // SetCellReferenceHighLights

	
	
public void UpdateReferenceHighlighting (final int row, final int col)
	{
	RemoveCellReferenceHighLights();

	SetCellReferenceHighLights (row, col);
	} // UpdateReferenceHighlighting
	
	

public void ControlEnterPressed() {}
public void ControlEnterPressed(String uname) {}
public void ConvertToLowercase (final int row, final int wsCol)	
	{
	try	{
		tableModel. setValueAt (((String) tableModel. getValueAt (row, wsCol)). toLowerCase(), row, wsCol);
		}
		
	catch (Exception e) {}
		
	} // ConvertToLowercase

	

/*===================================================================================
  
  ConvertToUppercase
    
===================================================================================*/
public void ConvertToUppercase (final int row, final int wsCol)	
	{
	try	{
		tableModel. setValueAt (((String) tableModel. getValueAt (row, wsCol)). toUpperCase(), row, wsCol);
		}
		
	catch (final Exception e) {}
		
	} // ConvertToUppercase

	

/*===================================================================================
  
  ConvertReferencedVariableDisplay
    
===================================================================================*/
public String ConvertReferencedVariableDisplay (final String disp, final int row, final boolean isSelected)
  {
  return disp;
  } // ConvertReferencedVariableDisplay

	
	
/*===================================================================================
  
  Copy
    
===================================================================================*/
public void Copy ()
	{
	int		row, col;
	final StringBuilder	sb = new StringBuilder ();
	
	WaitCursor();
	
	if (table.getSelectedColumnCount() == tableModel.getColumnCount())
		((DataCopy)Constants.copy).lineMode = true;
	else
		((DataCopy)Constants.copy).lineMode = false;
	
		
	((DataCopy)Constants.copy).data = new Vector ();
					
	for (row	= table.getSelectedRow(); row < table.getSelectedRow() + table.getSelectedRowCount(); row ++)
		{
		final Vector<Object>	line = new Vector<> ();
		
		for (col = table.getSelectedColumn(); col < table.getSelectedColumn() + table.getSelectedColumnCount(); col ++)
			{
			line.add (td.CopyOfCell (row, table.convertColumnIndexToModel(col)));
			
			sb.append (td.GetString (row, table.convertColumnIndexToModel(col)));
			sb.append ('\t');
	        } //column
		((DataCopy)Constants.copy).data.add (line);
		sb.append (Constants.EOL);
		} // For all Rows

	SetClipboard (Utilities.RemoveFontEffects (sb.toString()));
	
	DefaultCursor();
	} // Copy

	
	
public Object CopyOfCell (final int row, final int wsCol) { return null; } // CopyOfCell

	
public void CopySpecial ()
    {
    if (editable)
        {
        WaitCursor();
        ((DataCopy) Constants.copy).lineMode = false;
        
        ((DataCopy) Constants.copy).specialData = Utilities.VectorizeRangedData (table);
        
        // Insert a marker at entry 0 for fast source identification
        ((DataCopy) Constants.copy).specialData.insertElementAt (new Boolean (true), 0);
        
        DefaultCursor();
        } // if editable
    
    } // CopySpecial
   

/*===================================================================================

  CopyThisToWUS
  
===================================================================================*/
public void CopyThisToWUS (int row, int wsCol)
	{
	} // CopyThisToWUS
  

  
	}
