/*
 * Draws each column header of an LTable and supplies its tooltip. The header text always comes
 * from the model's ViewColumnName for the view column, ignoring the value passed in. The selected
 * column is shown white on red and the rest red on white. Alignment follows the allign code of the
 * model column.
 */
package lwst;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

	class TheTableHeaderRenderer extends DefaultTableCellRenderer 
	{
		Font theFont;
		LTable ltable;
		
		TheTableHeaderRenderer(Font f, LTable table)
		{
			super();
			theFont=f;		
			ltable=table;
			setForeground(Color.RED);
			setFont(f);
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value,
														boolean isSelected, boolean hasFocus, int row, int column) 
		{
			try {
				int selcol=table.getSelectedColumn();
				value=ltable.tableModel.ViewColumnName(column);
				if (column==selcol) {
					setBackground(Color.red);
					setForeground(Color.white);
					}
				else {
					setBackground(Color.white);
					setForeground(Color.RED);
				}
				setFont(theFont);
				// allign 0 gives left, 1 gives right, and 2 or any other code gives centre.
				switch (ltable.td.cp.lcolumn[table.convertColumnIndexToModel(column)].allign) {
					case 0: setHorizontalAlignment(LEFT); break;
					case 1: setHorizontalAlignment(RIGHT); break;
					case 2: setHorizontalAlignment(CENTER); break;
					default: setHorizontalAlignment(CENTER); 
				}
				return super.getTableCellRendererComponent
												(table, value, isSelected, hasFocus, row, column);
			} catch (Exception e) {ltable.ExceptionError("Cell Renderer", e); return(null);}
		}

		public String getToolTipText(MouseEvent e) 
		{
			// The column is found again from the rendered header text through td.FindColumn; an
			// empty formula gives a fixed message instead.
			DefaultTableCellRenderer tc = (DefaultTableCellRenderer) e.getSource();
			String colName = tc.getText(), formula;
			int wsCol=ltable.td.FindColumn(colName);
			formula=ltable.td.cp.lcolumn[wsCol].forms;
			if (formula.length()>0)
				return(formula);
			else
				return("No Formula Set");
		}
		
	}
