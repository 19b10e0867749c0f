package lwst;

import Common.LMessage;
import Common.Utilities;

import GUI.GUI_2;

import Miscellaneous.PrintUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * This class holds a list of errors which are accumulated while the user attempts to open the module
 * or perform calculations, and shows them in a popup dialog.
 * @see TableData
 */
public class ErrorList
{
    /**
     * The fatalError error flag
     */
	public boolean fatalError=false;
    /**
     * The error list
     */
  public StringBuffer list=new StringBuffer();
    /**
     * The error number
     */
	public int errorNumber;
    /**
     * The alignment of the text within the component used for display. This 
     * corresponds to the alignment that can be used with a JLabel component.
     * By default it is set to left.
     */
	public int alignment;
    /**
     * The print button shown at the top of the dialog, either created here or pre-supplied.
     */
  public JButton printButton;
    /**
     * The top JPanel to which printButton is added.
     */
  public JPanel top;
    /**
     * A bottom JPanel.
     */
  public JPanel bottom;
    /**
     * The JDialog which pops up
     */
	public JDialog d;
    /**
     * Used for a short list of keys in the case of unique messages
     */	
    Vector keyValues=new Vector();
    /**
     * The constructor to set things up
     */	
	public ErrorList()
	{
		// Clear also sets the default left alignment, so the constructor relies on it.
		Clear();	
	}
    /** 
     * The Add method (single argument version)
     * @param message The error message
     */
	public void Add(String message)
	{
		Add(message,true);
	}
    /** 
     * The Add method (boolean and error message version)
     * @param doesNotExist Whether to skip messages already in the list
     * @param message The error message
     */
    public void Add(boolean doesNotExist,String message)
    {
        // Don't add if it exists in the list already
        if(doesNotExist)
        {
            // This is a substring test on the whole list, titles and headers included, so a
            // message that already appears inside longer text is also skipped.
            if((list.indexOf(message))>=0) return;
        }
        Add(message,true);
    }
    /** 
     * The Add method (two argument version)
     * @param message The error message
     * @param error Whether the error count is incremented
     */
	public void Add(String message,boolean error)
	{
		// Entries are separated by <br> because the list is rendered as HTML inside a JLabel.
		list.append(message);
		list.append("<br>");
		// With error false the text is still shown but not counted, so it cannot by itself make
		// Report open a dialog.
		if(error) errorNumber++;
	}
    /** 
     * The AddOHFlagError method which adds an error naming the chain of parent objects
     * @param td The entering TableData object
     * @param row The row number
     * @param sectionName The section name
     * @param flag The name of the flag
     */
	public void AddOHFlagError(TableData td, int row, String sectionName, String flag)
	{
            // The message is built by inserting at the front while walking up the masterWS chain,
            // so the outermost master comes first. With one master it reads Section 'S', => master
            // description, => this row's description, then 'F' Cannot be used in this context.
            Point pt=null;
            TableData tds=td;
            int wsRow=row;
            StringBuffer message=new StringBuffer("Cannot be used in this context");
            message.insert(0,"<br>&nbsp;&nbsp;&nbsp;&nbsp;'"+flag+"' ");
            boolean repeat=true;
            do
            {
              message.insert(0,tds.GetString(wsRow,tds.cp.DescriptionColumn));
              message.insert(0,"<br>&nbsp;&nbsp;&nbsp;&nbsp;=> ");
              // The walk stops at the first TableData that has no masterWS.
              if(tds.masterWS==null) repeat=false;
              else
              {
               // Find must locate the child in its master, or pt is null and pt.y throws; the
               // child's row in the master becomes the row for the next level.
               pt=tds.masterWS.Find(tds);
               tds=tds.masterWS;
               wsRow=pt.y;
              }
            }
            while(repeat);
            message.insert(0,"Section '"+sectionName+"'");
            Add(message.toString());
	}
    /** 
     * The AddTitle method
     * @param message The string to be added at the beginning
     */
	public void AddTitle(String message)
	{
		// Titles are prepended and never counted as errors.
		list.insert(0,message+"<br>");
	}
    /** 
     * The AddUnique method (where unique keys are used for the error message)
     * @param key The entering unique key
     * @param message The error message
     */
    public void AddUnique(String key, String message)
    {
       // A key is reported only once until Clear, even if a later call passes a different message.
       if(keyValues.indexOf(key)>=0) return;
       keyValues.add(key);
       Add("'"+key+"' : "+message);
    }
    /** 
     * The Clear method 
     */	
	public void Clear()
	{
		// This also forgets unique keys and the fatal flag, and restores left alignment.
		list.setLength(0);
		keyValues.clear();
		errorNumber=0;
		alignment=SwingConstants.LEFT;
		fatalError=false;
	}
    /** 
     * The ErrorNumber method 
     * @return errorNumber The error number
     */
	public int ErrorNumber()
	{
		return errorNumber;
	}
    /** 
     * The GetFatalError method 
     * @return fatalError The error flag
     */	
	public boolean GetFatalError()
	{
		return fatalError;
	}
    /** 
     * The GetList method
     * @return the error list 
     */	
	public String GetList()
	{
		return list.toString();
	}
    /** 
     * The FatalError method with inform dialog
     * @param inform The entering boolean
     * @return fatalError The error flag
     */	
	public boolean FatalError(boolean inform)
	{
		// The notice appears only when both flags are set; the flag is returned either way.
		if(fatalError && inform) LMessage.Inform("<font color=\"#ff0000\"> FATAL ERROR(s) have occurred</font>");
		return fatalError;
	}
  /**
   * The insert method for inserting a message to the top of the list with a line break
   * @param err The entering String
   */
  public void Insert(String err)
   {
       list.insert(0,err+"<br>");
   }
    /**
     * The Report method
     * @param title The title
     * @param header The header
     */	
	public void Report(String title,String header)
    {
        Report(title,header,false);
    }
    /**
     * The Report method (modal parameter added)
     * @param title The title
     * @param header The message joining to the title
     * @param modal The entering boolean which determines whether the dialog launched is modal
     */
	public void Report(String title,String header,boolean modal)
	{
		// A null owner centres the dialog on screen.
		Report(null,title,header,350,250,modal);
	}
    /**
     * The Report method
     * @param lw The LWindow owner way up the chain
     * @param title The title of the dialog
     * @param header The header for the dialog
     */
	public void Report(LWindow lw,String title,String header)
	{
		Report(lw,title,header,350,250,false);
	}
    /**
     * The Report method (the LWindow and modal included version)
     * @param lw The LWindow owner way up the chain
     * @param title The title of the dialog
     * @param header The header for the dialog
     * @param w The width of the dialog
     * @param d The depth of the dialog
     * @param modal Whether the dialog is modal
     */
	public void Report(LWindow lw,String title,String header, int w, int d,boolean modal)
	{
		// Nothing is shown when no counted errors exist, even if titles or uncounted messages are
		// present. The header is inserted into the list itself, so each Report call prepends it
		// again.
		if(errorNumber>0)
		{
			list.insert(0,header+"<br><br>");
			Show(lw,title,w,d,modal);
		}
	}
    /**
     * The Report method (the Component, modal and printButton included version)
     * @param lw The Component owner way up the chain
     * @param title The title of the dialog
     * @param header The header for the dialog
     * @param w The width of the dialog
     * @param d The depth of the dialog
     * @param modal Whether the dialog is modal
     * @param pButton The pre-supplied print button, or null.
     */
	public void Report(Component lw,String title,String header, int w, int d,boolean modal, JButton pButton)
	{
		if(errorNumber>0)
		{
			list.insert(0,header+"<br><br>");
			Show(lw,title,w,d,modal,pButton);
		}
	}
    /**
     * The SetFatalError method
     * @param setting Whether to set
     */
	public void SetFatalError(boolean setting)
	{
		fatalError=setting;
	}
    /**
     * The Show method in the parameterless form 
     */
	public void Show()
	{
		Show(null,"Error Listing Follows:",600,400,false);
	}
    /**
     * The Show method in the modal form 
     * @param modal Whether the dialog is modal
     */
    public void Show(boolean modal)
    {
        Show(null,"Error Listing Follows:",600,400,modal);
    }
    /**
     * The Show method in the LWindow form 
     * @param lw The LWindow owner way up the chain
     */
	public void Show(LWindow lw)
	{
		Show(lw,"Error Listing Follows:",600,400,false);
	}
    /**
     * The Show method in the title, message and alignment form 
     * @param title The dialog title
     * @param message The dialog message
     * @param align The alignment of the text
     */
	public void Show(String title,String message,int align)
	{
		// The message stays at the top of the list and the alignment persists until Clear.
		AddTitle(message);
		alignment=align;
		Show(null,title,350,250,false);
	}
    /**
     * The Show method with an LWindow.
     * @param lw The LWindow owner way up the chain
     * @param title The dialog title
     * @param message The initial message
     * @param align The alignment of the text
     */
	public void Show(LWindow lw,String title,String message,int align)
	{
		AddTitle(message);
		alignment=align;
		Show(lw,title,600,400,false);
	}
    /**
     * The Show method in the title and extra information form 
     * @param lw The LWindow owner way up the chain
     * @param title The dialog title
     * @param message The initial message
     * @param align The alignment of the text
     * @param modal Whether the dialog is to be modal
     */
    public void Show(LWindow lw,String title,String message,int align,boolean modal)
    {
        AddTitle(message);
        alignment=align;
        Show(lw,title,600,400,modal);
    }
  /**
     * The Show method in the extra information form 
     * @param title The dialog title
     * @param message The initial message
     * @param align The alignment of the text
     * @param width The dialog width in pixels
     * @param depth The dialog depth in pixels
     */
	public void Show(String title,String message,int align,int width,int depth)
	{
		Show(title,message,align,width,depth,false);
	}
    /**
     * The Show method in the title and extra information form 
     * @param title The dialog title
     * @param message The initial message
     * @param align The alignment of the text
     * @param width The dialog width in pixels
     * @param depth The dialog depth in pixels
     * @param modal Whether the dialog is to be modal
     */
	public void Show(String title,String message,int align,int width,int depth,boolean modal)
    {
        AddTitle(message);
        alignment=align;
        Show(null,title,width,depth,modal);
    }
  /**
     * The Show method with a parent LWindow and extra information. 
     * @param lw The LWindow owner way up the chain
     * @param title The dialog title
     * @param message The initial message
     * @param align The alignment of the text
     * @param width The dialog width in pixels
     * @param depth The dialog depth in pixels
     * @param modal Whether the dialog is to be modal
     */
  public void Show(LWindow lw,String title,String message,int align,int width,int depth,boolean modal)
   {
       AddTitle(message);
       alignment=align;
       Show(lw,title,width,depth,modal);
   }
    /**
     * The Show method with a parent LWindow and extra information. 
     * @param lw The LWindow owner way up the chain
     * @param title The dialog title
     * @param width The dialog width in pixels
     * @param depth The dialog depth in pixels
     * @param modal Whether the dialog is to be modal
     */
    public void Show(LWindow lw,String title,int width,int depth,boolean modal)
    {
       Show(lw,title,width,depth,modal,null);
    }
    /**
     * The Show method with a parent Component and extra information and optional 
     * pre-supplied printButton. 
     * @param lw The parent Component- an instance of LWindow or some JComponent
     * @param title The dialog title
     * @param width The dialog width in pixels
     * @param depth The dialog depth in pixels
     * @param modal Whether the dialog is to be modal
     * @param pButton The pre-supplied printButton which is added to the JPanel at the top
     * of the dialog.
     */
    public void Show(Component lw,String title,int width,int depth,boolean modal, JButton pButton)
    {
      try
      {
        // The dialog has no owner frame; lw is used only for positioning, and without it the
        // dialog is centred on screen.
        d= new JDialog((JFrame)null,title,modal);
        d.setSize(width,depth);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        if(lw!= null)Utilities.PositionInComponent(lw,d);
        else
        {
          d.setLocationRelativeTo(null);
        }
        JLabel centre=new JLabel();
        // Wrapping the list in html tags makes the JLabel honour the <br> breaks.
        centre.setText("<html>"+list+"</html>");
        centre.setHorizontalAlignment(alignment);
        centre.setVerticalAlignment(SwingConstants.CENTER);
        JScrollPane sp=new JScrollPane(centre);
        sp.setVisible(true);
        d.getContentPane().add(sp,BorderLayout.CENTER);
        
        // Optional print button
        top=new JPanel();
        // A supplied button gets no listener here; its action is whatever the caller attached.
        if(pButton!= null)
        {
          printButton=pButton;
          top.add(printButton);
        }
        else
        {
         printButton=GUI_2.AddButton(top,0,0,80,25,"Print",12);   
         printButton.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
            // Printing uses the label, so the printed output matches the displayed list.
            PrintUtilities pu=new PrintUtilities(centre, false);
            pu.print();
            pu=null;
            }
          }
         );
        }
        d.getContentPane().add(top,BorderLayout.NORTH);
        d.setVisible(true);
        // A modal dialog has already blocked and closed by this point, so only a non-modal one is
        // raised.
        if(!modal) d.toFront();
      }
      catch(Exception e) { JOptionPane.showMessageDialog(null, e.toString()); }
    }
    /**
     * The window should  be raised above other windows
     */
    public void ToTop()
    {
      // d stays null until the first Show.
      if(d!=null) d.setAlwaysOnTop(true);
    }
   }
