/*
 * Swing panel that shows a lookup table in a scroll pane beneath a small toolbar with close,
 * select and search controls. Selecting loads a file through LookUp, builds a SelectionTable from
 * its data, headings and widths, links it to the window's table and records the filename in that
 * table's lookup settings. Closing clears that filename, the table and the view, and moves the
 * window's split-pane divider to zero. Typing in the search field filters the shown rows on the
 * currently selected column.
 */
package lwst;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import GUI.GUI_2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class LookUpListPanel extends JPanel
{
	JPanel			tp;
	public JScrollPane jsp;
	
	LWindow			wsw;
	JButton			selectLookUp;
	JButton			luClose;
	JTextField		search;

	public SelectionTable selectionTable = null;
	LookUp			lu = null;

	//-----------------------------------------------------------------------------------------------------
	
	public LookUpListPanel(LWindow w)
	{
		wsw = w;
		setLayout(new BorderLayout());
		jsp = new JScrollPane();
		add(jsp, BorderLayout.CENTER);
		
		tp = new JPanel(); // toolBar Panel
		tp.setPreferredSize(new Dimension(Constants.iconSize*12+7,50));
		// Null layout, so the coordinates passed to the GUI_2 helpers place each control directly.
		tp.setLayout(null);
		tp.setVisible(true);
		luClose = GUI_2.AddIcon(tp, 2, 2, 24, 24, Constants.images+"CloseButton.gif", "Close this LookUp");
		luClose.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					wsw.ltable.lookUpSettings.filename = "";
					selectionTable = null;
					jsp.setViewportView(null);
					wsw.splitPane.setDividerLocation(0);
					repaint();
				}		
			}
		);		
		selectLookUp = GUI_2.AddButton(tp, 28, 2, Constants.iconSize*6,Constants.iconSize, "Select LookUp", 10);
		selectLookUp.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						// The LookUp is created on first use and reused for later selections.
						if( lu == null ) lu = new LookUp(wsw.ltable);
						if( lu.SelectOpenFile() )
						{ 
							// On a failed load this returns before toFront, leaving the previous
							// table and filename in place.
							if( !lu.LoadData(lu.selectedFilename) )
							{
								LMessage.Inform("Unable to Load LookUp - maybe corrupt");
								return;
							}
							wsw.ltable.lookUpSettings.filename = lu.selectedFilename;
							selectionTable = new SelectionTable(lu.loadedData, lu.head, false, false, null);
							selectionTable.SetWSTable(wsw.ltable);
							selectionTable.SetColumnWidths(lu.widths);
							jsp.setViewportView(selectionTable.table);
						}
						wsw.toFront();
					}		
				}
			);
		search = GUI_2.AddTextField(tp, 28+Constants.iconSize*6+3, 4, Constants.iconSize*6,20, "", 10);
		search.addKeyListener(
			new KeyListener()
			{
				public void	 keyTyped(KeyEvent e) { };
				public void	 keyPressed(KeyEvent e) { };
				// Using key release means getText already includes the character just typed.
				public void	 keyReleased(KeyEvent e)
				{
					if( selectionTable != null )
					{
						String searchText = search.getText();
						int col = selectionTable.table.getSelectedColumn();
						if( col < 0 )
						{
							LMessage.Inform(wsw,"Select the column to search in first");
							return;
						}
						// Only dataList is replaced while data keeps every row, so emptying the
						// field restores the full list.
						if( searchText.length() > 0 )
							selectionTable.dataList = Utilities.VectorSubSet(selectionTable.data, searchText, col);
						else selectionTable.dataList = selectionTable.data; 
						selectionTable.table.repaint();
					}
				}		
			}
		);		
		add(tp,BorderLayout.NORTH);
		setVisible(true);
	} //END: ==== LookUpListPanel Constructor ====

	/**
	 * Unlike the select button, this does not put the table in the scroll pane, link it to the
	 * window's table or set column widths.
	 */
	public void CreateSelectionTable(Vector data, Vector hdgs, boolean hasDlg, boolean modal, JButton deleteButton)
	{
		selectionTable = new SelectionTable(data, hdgs, hasDlg, modal, deleteButton);
	}
	
} //End: ==== LookUpListPanel class ====
