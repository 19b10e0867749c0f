package lwst;

import Common.Constants;

import GUI.GUI_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The DataTableEditor class produces a modal popup dialog with a table in it which can be used to
 * edit the supplied data, one column per field.
 * @see LTable
 */
public class DataTableEditor
{
    
 static LTable ltable;
 static JTable table;
 static JDialog d;
 static Container c;
 static int width=800;
 static int depth=80;
 static JScrollPane sp;
 static JPanel controlPanel;
 static JButton doneButton;
 static JButton cancelButton;
 static boolean result=true; 

 /**
  * The main method
  * @param lt The LTable owner
  * @param dataWidth The dialog width
  * @param dataDepth The depth of the data area; 60 pixels are added for the button panel
  * @param title The dialog title
  * @param headings The column headings
  * @param data The data- a Vector of row Vectors
  * @param widthList The columns widths comma separated
  * @param initialSelectedColumn The initially selected column
  * @return The outcome, if Done was pressed true or if Cancel was pressed false.
  */ 
 public static boolean EditData(LTable lt, int dataWidth, int dataDepth, String title, Vector headings,
                 Vector data, String widthList, int initialSelectedColumn)
 {
   // The fields are static and shared across calls, so a Cancel from an earlier call would
   // otherwise leave result false for this one.
   result=true;
   ltable=lt;
   width=dataWidth;
   // The 60 extra pixels leave room for the button panel; for example, a dataDepth of 400 gives a
   // 460-pixel dialog.
   depth=dataDepth+60;
   d= new JDialog(ltable.lwindow,title,true);
   d.setSize(width,depth);
   d.setResizable(true);
   d.setLocation(ltable.lwindow.getLocation());
   c=d.getContentPane();
   c.setLayout(new BorderLayout());
   // Panel for control buttons 
   controlPanel=new JPanel();
   controlPanel.setPreferredSize(new Dimension(0,30));

   // Cancel button
   cancelButton=GUI_2.AddButton(controlPanel,0,0,80,25,"Cancel",12);
   cancelButton.addActionListener(new ActionListener()
   {
     @Override
     public void actionPerformed(ActionEvent ae)
     {
       // Set before dispose so the blocked setVisible call returns with false.
       result=false; 
       d.dispose();
     }
   }
   );

   // Done button
   doneButton=GUI_2.AddButton(controlPanel,0,0,80,25,"Done",12);
   doneButton.addActionListener(new ActionListener()
   {
     @Override
     public void actionPerformed(ActionEvent ae)
     {
       if(table.isEditing()) table.getCellEditor().stopCellEditing(); // keep what was typed in the cell
       d.dispose();
     }
   }
   );
   // Enter pressed anywhere in the dialog fires Done.
   d.getRootPane().setDefaultButton(doneButton);
   controlPanel.setVisible(true);
   c.add(controlPanel,BorderLayout.SOUTH);

   // Table
   table=new JTable(data,headings);
   table.setShowHorizontalLines(false);
   table.setGridColor(Color.red);
   table.setFont(Constants.textFont);
   // The initial column must be a valid index for the headings, or JTable rejects the selection.
   table.addColumnSelectionInterval(initialSelectedColumn,initialSelectedColumn);
   Table.SetColumnWidths(table,widthList);
   // Key listener on table 
   table.addKeyListener(new KeyListener()
   {
       @Override
       public void keyPressed(KeyEvent e)
       {
       }
       @Override
       public void keyReleased(KeyEvent e)
       {
         // Enter closes the dialog like Done and Escape closes it like Cancel; both act on key
         // release.
         if(e.getKeyCode()==KeyEvent.VK_ENTER) d.dispose();
         if(e.getKeyCode()==KeyEvent.VK_ESCAPE) { result=false; d.dispose(); }
       }
       @Override
       public void keyTyped(KeyEvent e)
       {
       }
   });
   // Scroll pane
   sp=new JScrollPane(table);
   sp.setVisible(true);
   c.add(sp,BorderLayout.CENTER);
   d.requestFocusInWindow();
   // The dialog is modal, so this call blocks until Done, Cancel, Enter or Escape disposes it;
   // only then is result read and returned.
   d.setVisible(true);
   return result;
 }
}
