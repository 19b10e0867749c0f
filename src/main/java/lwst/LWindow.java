/*
 * Hosts an LTable in a frame, with optional panels above and below it and a tabbed side pane that
 * can hold a LookUp list. The constructor registers the window in Constants.windowList under an id
 * and clamps the table's saved size and position to the display. It then wires the listeners and
 * loads any lookup file named in the table's settings. Close saves the table's dimensions, cancels
 * the timers and unregisters the window. dispose calls Close before dropping its references, and
 * FindWindowOwner maps a TableData back to its window.
 */
package lwst;

import Common.Constants;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class LWindow extends JFrame 
{
	public Object			parent;
	public JPanel			top;
	public JPanel			bottom;
	public LTable			ltable = null;
	public String			title;
	public String			id; // key in windowList for retrieval
	public JDialog			parentDlg;
	public Timer			timer;
	public Timer			creditTimer;
	public TimerTask		backupTask = null;
	public TimerTask		creditTask = null;
	public JTabbedPane		tabbedPane = new JTabbedPane();
	public JSplitPane		tableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, null);
	/**
	 * The left side is the tabbed pane that receives the LookUp tab, and the right side is
	 * tableSplitPane, whose top component the constructor sets to ltable.
	 */
	public JSplitPane		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, tableSplitPane);
	  
	/**
	 * Close must run before the fields are nulled, since it reads ltable and id to save settings
	 * and unregister; any exception here is swallowed and the finally block still runs.
	 */
	public void dispose()
	{
		try
		{
			Close();
			
			splitPane = null;
			tableSplitPane = null;
			tabbedPane = null;
			
			// destroy any running timers
			if( backupTask != null )   
				backupTask.cancel();
			backupTask = null;
			if( creditTask != null )   
				creditTask.cancel();
			creditTask = null;
			if( timer != null ) 
				timer.cancel();
			timer = null;
			if( creditTimer != null ) 
				creditTimer.cancel();
			creditTimer = null;
			parentDlg = null;
		    ltable = null;
		    bottom = null;
		    top = null;
		    parent = null;
		}
		catch( Exception ex )
		{
			
		}
		finally
		{
			// While the program is shutting down the frame itself is not disposed, only detached.
			if( !Constants.isShuttingDown )
				super.dispose();
		}
	}
	protected void finalize() throws Throwable
	{
		try
		{
			if( Constants.debugMode )
				System.err.println("finalizing "+title+" at "+new Date().getTime()); 
		}
		catch(Exception ex)
		{
		}
		finally
		{
			super.finalize();
		}
	}

	/**
	 * Logs every focus and activation change to standard output regardless of debug mode.
	 */
	public void processWindowEvent(WindowEvent we)
	{
		if( we.getID() == WindowEvent.WINDOW_LOST_FOCUS )
			System.out.println(String.format("'%s' LOST FOCUS",title));
		if( we.getID() == WindowEvent.WINDOW_GAINED_FOCUS )
			System.out.println(String.format("'%s' GAINED FOCUS",title));
		if( we.getID() == WindowEvent.WINDOW_ACTIVATED )
			System.out.println(String.format("'%s' ACTIVATED",title));
		if( we.getID() == WindowEvent.WINDOW_DEACTIVATED )
			System.out.println(String.format("'%s' DEACTIVATED",title));
		
		// Without this call, the window listeners added in the constructor would receive no
		// events.
		super.processWindowEvent(we);
	}

	/**
	 * Sets only the icon; this window is not put in windowList and has no id or table.
	 */
	public LWindow()
	{
		setIconImage(Constants.EstimatorVJImage);
	}
	  
	//=================================================================================
	public LWindow(Component parent, String title, JPanel top, LTable lt, JPanel bottom) 
	{
		if( Constants.debugMode )
			System.err.println("Initializing LWindow:"+title+" at "+new Date().getTime()); 
		this.parent = parent;
		this.title = title;
		this.top = top;
		this.ltable = lt;
		this.bottom = bottom;
		setTitle(title);
		
		getContentPane().setLayout(new BorderLayout());
		// Uses the table's id when it has one, otherwise the current time in milliseconds; for a
		// generated id already taken, e.g. "1000", the loop tries "1001" and so on. A table id is
		// never altered, so put replaces any window stored under it.
		id = lt != null && lt.id != null ? lt.id : ""+new Date().getTime();
		while( (lt == null || lt.id == null) && Constants.windowList.containsKey(id) )
			id = ""+(Long.parseLong(id)+1);
		Constants.windowList.put(id, this);
				
	    // display a scrollable LTable (i.e. LTable extends JPanel)
	    if( top != null )
	    {
		    // With the control panel in use, top is linked below but not shown in this frame.
		    if( !Constants.useControlPanel )	
		    	getContentPane().add(top,BorderLayout.NORTH);
		    
			// An exact class match, so a subclass of LTable is not linked back to this window.
			if( top.getClass() == LTable.class )
			{
				((LTable) top).lwindow = this;  // TODO variablize lwindow to allow anykind of class
				((LTable) top).td.parentWindow = id;
			}
	    }		    

		if( ltable != null )
		{
			getContentPane().add(splitPane, BorderLayout.CENTER);
			tableSplitPane.setTopComponent(ltable);
			splitPane.setOneTouchExpandable(true);
			tableSplitPane.setOneTouchExpandable(true);
			ltable.lwindow = this; 
			ltable.td.parentWindow = id; 
		}
				
	    if( bottom != null )
	    {
			getContentPane().add(bottom,BorderLayout.SOUTH);

			if( bottom.getClass() == LTable.class )
			{
				((LTable) bottom).lwindow = this;
				((LTable) bottom).td.parentWindow = id;
			}

	    }
		
		if( ltable != null )
		{
			// Example: saved width 1600 and xpos 500 on a display at x=0 with width 1280 gives
			// mwidth 1280 and mxpos min(500, 0) = 0. Depth is capped at the display height minus
			// 50, and both positions are then raised to at least the display origin.
			Rectangle wrect = Utilities.GetDisplayBounds(parent); 
			// take the minimum of the remembered settings and the current display level
			// this is towards making the display friendly when settings are saved
			// while in a maximized state lwindow.getBounds will return the maximum dimensions
			// of the screen rather than say 1024x768 for a large wallchart.

			int mwidth = Math.min(ltable.td.ds.width, wrect.width);
			int mdepth = Math.min(ltable.td.ds.depth, wrect.height-50);
			int mxpos  = Math.min(ltable.td.ds.xpos, wrect.x+wrect.width-mwidth);
			int mypos  = Math.min(ltable.td.ds.ypos, wrect.y+wrect.height-mdepth);
			ltable.td.ds.width  = mwidth;
			ltable.td.ds.depth  = mdepth;
			ltable.td.ds.xpos   = Math.max(wrect.x, mxpos);
			ltable.td.ds.ypos   = Math.max(wrect.y, mypos);

			this.setSize(ltable.td.ds.width, ltable.td.ds.depth);
			// Goes through the overridden setLocation, which may recenter and store the position
			// again.
			this.setLocation(ltable.td.ds.xpos, ltable.td.ds.ypos);
		    splitPane.setDividerLocation(ltable.td.ds.dividerLocation);
		    
		    // Alt+Shift+M opens the table's edit popup for whichever component currently has
		    // keyboard focus.
		    Utilities.SetAcceleratorKey(getRootPane(), KeyEvent.VK_M,  InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, "Edit Menu",
		    	new ActionListener() 
		    	{
					public void actionPerformed(ActionEvent ae)
					{
						Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
						ltable.DoEditPopup(c);
					}
		    	} // END: SetAcceleratorKey
		    );
		    		    
		} // END: IF ltable
		else this.setSize(600, 400);		
    			
	    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	    // explicitly put the windows listeners last after all other listeners that will be checked for some event
	    // e.g. the tablecellrenderer may check for valid data, launch a warning and lose focus
	    
	    Utilities.RemoveWindowListeners(this);
	    this.addWindowListener(
			new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					// Closing a table that has a parentTable brings that parent's window forward.
					if( ltable != null && ltable.parentTable != null )
						ltable.parentTable.lwindow.toFront();
				} // END: windowClosing
				
				public void windowActivated(WindowEvent e)
				{
					ActivateWindowMessage();
					if( ltable != null )
						ltable.Activate();
				}
			} 
		); //END: WindowAdapter
	    
		addComponentListener(new ComponentAdapter() 
	    {  
	        // Resizing or moving marks the table data as altered; a move counts only once ltable
	        // is linked to a window.
	        public void componentResized(ComponentEvent e)
	        {  if( ltable != null ) ltable.td.btd.alteredFlag = true;
	        }
	        public void componentMoved(ComponentEvent e)
	        {  if( ltable != null && ltable.lwindow != null ) ltable.td.btd.alteredFlag = true;
	        }
	    });

		if( ltable != null )
		{
			ltable.table.requestFocusInWindow();
			
			// A LookUp tab is added when the table has no RC column and is not a code list, or
			// always for rcf tables.
			if(	( ltable.td.cp.RCColumn < 0 && ltable.td.btd.moduleType != Constants.codelist_fl ) || 
				ltable.td.btd.moduleType == Constants.rcf_fl 
			)
			{
				ltable.luListPanel= new LookUpListPanel(this);
				((JTabbedPane) splitPane.getLeftComponent()).addTab("LookUp", ltable.luListPanel);
				
				// The file is loaded only if a name is stored and the file exists; otherwise the
				// divider at 0 hides the side pane.
				if( ltable.lookUpSettings.filename.length() > 0 && FileUtilities_2.FileExists(ltable.lookUpSettings.filename) )
				{
					LookUp lu = new LookUp(ltable);
					lu.LoadData(ltable.lookUpSettings.filename);
					ltable.luListPanel.selectionTable = new SelectionTable(lu.loadedData, lu.head, false, false, null);
					ltable.luListPanel.selectionTable.SetWSTable(ltable);
					ltable.luListPanel.selectionTable.SetColumnWidths(lu.widths);
					ltable.luListPanel.jsp.setViewportView(ltable.luListPanel.selectionTable.table);
					splitPane.setDividerLocation(ltable.lookUpSettings.sliderPosition);
					ltable.luListPanel.jsp.getViewport().setViewPosition(ltable.lookUpSettings.viewPosition);
					lu = null;
				}
				else
					splitPane.setDividerLocation(0);
				// Gives the one-touch expander a 250-pixel position to restore to when the side
				// pane starts collapsed.
				splitPane.setLastDividerLocation(250);
			}
		}
	} //END: LWindow constructor
	
	//=================================================================================
	public void ActivateWindowMessage()
	{
		if( Constants.debugMode )
			System.out.println("Window '"+title+"' activated");
	}
  
	//=================================================================================
	public void Close()
	{
		try
		{
			// Turns an open preview off before the table is closed.
			if( ltable != null && ltable.previewWindow != null )
				ltable.ToggleShowWUS(); 
		
			ShutDownTimerTasks();
			
			// save the current settings
			if( ltable != null )
			{
				ltable.SaveParentDimensions(this);
				ltable.Close();
			}

			// During shutdown the window stays in windowList and keeps its components.
			if( Constants.isShuttingDown )
				return;
		}
		catch(Exception ex)
		{
			// lost reference to something such as the auto backup timer task
		}
		catch (Throwable e)
		{
			throw e;
		}

		// finally remove the references
		Constants.windowList.remove(id);
		// Clears the frame's contents so the split pane no longer holds the table and side pane.
		removeAll();

		if( splitPane != null )
			splitPane.removeAll();
	}
	public void ClosePreview()
	{
	}
	//------------------------------------------------------
	public void Disable()
	{
		setEnabled(false);
	}
	//------------------------------------------------------
	public void Enable()
	{
		setEnabled(true); 
	}
	//------------------------------------------------------
	public static LWindow FindWindowOwner(TableData td)
	{
		// Walks up the masterWS chain from td and returns the first table's window found. Failing
		// that, it scans windowList for an LWindow whose ltable holds this exact td. Subclasses
		// are skipped by the class check, and null means no owner was found.
		LWindow theWindow = null;
		TableData theData = td;
		LTable	  theTable= theData.ltable;
		while( theTable != null )
		{
			theWindow = theTable.lwindow;
			if( theWindow != null )
				return theWindow;
			theData = theData.masterWS;
			if( theData != null )
				theTable= theData.ltable;
			else theTable = null;
		}

		// not found - so LAST DITCHERY
		Enumeration e = Constants.windowList.elements();
		while( e.hasMoreElements() )
		{
			Object o = e.nextElement();
			if( o.getClass() == LWindow.class )
			{
				theWindow = (LWindow) o;
				if( theWindow.ltable != null && theWindow.ltable.td == td )
					return theWindow;
			}
		}
		return null;
	}

	public String GetDeviceID()
	{
		return GetGraphicsDevice().getIDstring();	
	}
	
	public GraphicsDevice GetGraphicsDevice()
	{
		return getGraphicsConfiguration().getDevice();
	}
    
	public static Rectangle GetSystemBounds()
    {
        // Starts as a zero-size rectangle at (0,0); union still counts it, so the result always
        // spans the origin.
        Rectangle virtualBounds = new Rectangle();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        // Joins the bounds of every configuration on every screen into one virtual desktop
        // rectangle.
        for (int j = 0; j < gs.length; j++) { 
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration[] gc =
                gd.getConfigurations();
            for (int i=0; i < gc.length; i++) {
                virtualBounds =
                    virtualBounds.union(gc[i].getBounds());
            }
        }

        return virtualBounds;
    }
	
	//=================================================================================

	public void ShutDownTimerTasks()
	{
		if( timer != null )
		    timer.cancel();
		if( creditTimer != null )
		    creditTimer.cancel();
		if( backupTask != null ) 
			backupTask.cancel();
		if( creditTask != null ) 
			creditTask.cancel();
	}

	/**
	 * Title match ignores case; a missing title returns 0, the same as the first tab.
	 */
	public int GetTabIndex(JTabbedPane tp, String title)
	{
		for( int ct=0; ct < tp.getTabCount(); ct++ )
		{
			if( tp.getTitleAt(ct).equalsIgnoreCase(title) )
				return ct;
		}
		return 0;
	}
	//=================================================================================
	
	public void toFront()
	{
		System.out.println(String.format("toFront::%s",title));
		// Restores a minimized or maximized frame to normal size before raising it.
		setExtendedState(JFrame.NORMAL);
		super.toFront();
	}
	public void toBack()
	{
		super.toBack();
	}
	
	public void setComponentZOrder(Component comp, int index)
	{
		super.setComponentZOrder(comp, index);
	}
	
	/**
	 * With a table, a position beyond the virtual desktop's far edge minus 50 is replaced by a
	 * centered one. Example: desktop 0 to 1920, frame width 800, x=1900 exceeds 1870, so x becomes
	 * 960-400 = 560. The result is stored in the table's settings, and exceptions leave the
	 * location unchanged.
	 */
	public void setLocation(int x, int y)
	{
		try
		{
			if( ltable != null )
			{
				ltable.td.ds.xpos = x > GetSystemBounds().x+GetSystemBounds().width-50? 
									GetSystemBounds().x+GetSystemBounds().width/2-this.getWidth()/2:
									x;
				ltable.td.ds.ypos = y > GetSystemBounds().y+GetSystemBounds().height-50? 
									GetSystemBounds().y+GetSystemBounds().height/2-this.getHeight()/2:
									y;
				super.setLocation(ltable.td.ds.xpos,ltable.td.ds.ypos);
			}
			else
				super.setLocation(x,y);
		}
		catch(Exception ex)
		{
		}
	}

} //END: LWindow class
