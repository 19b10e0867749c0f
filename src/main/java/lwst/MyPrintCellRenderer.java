/*
 * Renders a table cell's text in a styled text pane, reading a small inline markup: <c> and <r>
 * set centered or right paragraph alignment, and <b>, <i>, <u> and their closing forms switch
 * bold, italic and underline on or off for the text that follows. getTableCellRendererComponent
 * rebuilds the document and records the table and row. paint then reads those to grow the row so
 * the wrapped text fits, so paint relies on an earlier render call. The same pane, attribute set
 * and parse fields are reused for every cell.
 */
package lwst;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class MyPrintCellRenderer extends JTextPane  implements TableCellRenderer
{
    
    /**
     * Preferred size measured on each paint and used to work out the row height.
     */
    Dimension cellSize;
    JCheckBox cb = new JCheckBox ("");
    JTable theTable;
    int currentRow;
    int currentColumn;
    String currentText;
    /**
     * Paragraph attribute set that carries the alignment; it is kept apart from the character
     * attributes that AddText builds for each run.
     */
    SimpleAttributeSet sa = new SimpleAttributeSet();
    /**
     * start and end bound the pending run of plain text as inclusive indexes into the tag-stripped
     * value, and ct is the parse cursor.
     */
    int start;
    int end;
    int ct;
    int cellHeight;
    /**
     * When justify is set in the constructor, it overrides any <c> or <r> alignment for every
     * cell.
     */
    boolean bold, italic, underline, justify;
    
    public MyPrintCellRenderer(boolean justify)
    {
        setBorder(null);
        cb.setPreferredSize(new Dimension(12,12));
        this.justify = justify;
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
        
        // grow the row to a whole multiple of the table's row height
        cellSize = this.getPreferredSize();
        // Example: a preferred height of 40 with a row height of 16 gives 2.5, which rounds up to
        // 3 rows, or 48 pixels.
        double rowNumber = cellSize.getHeight() / theTable.getRowHeight();
        if (rowNumber > (int)rowNumber) rowNumber = rowNumber + 1;
        if ((int)rowNumber * theTable.getRowHeight() > theTable.getRowHeight(currentRow)) // grow only: a set height repaints the table
            theTable.setRowHeight(currentRow, 
                    (int)rowNumber * theTable.getRowHeight());
    }
    
    @Override
    public Component getTableCellRendererComponent
            (JTable table, Object value, boolean isSelected, 
            boolean hasFocus, int row, int column)
    {
        try
        {
            // A null value yields no component, and any exception below also ends in null.
            if (value == null) return null;
            String displayedValue = value.toString();
            end = 0;
            start = 0;
            underline = false;
            italic = false;
            bold = false;
            setFont(table.getFont());
            // Alignment goes back to left first, because sa is shared and would otherwise keep the
            // previous cell's setting.
            StyleConstants.setAlignment(sa, StyleConstants.ALIGN_LEFT);

            if (displayedValue.indexOf("<c>") > -1) 
            {
                displayedValue = displayedValue.replaceAll("<c>","");        
                StyleConstants.setAlignment(sa, StyleConstants.ALIGN_CENTER);
            }

            // This is checked after <c>, so a value holding both tags ends up right-aligned.
            if (displayedValue.indexOf("<r>") > -1) 
            {
                displayedValue = displayedValue.replaceAll("<r>","");        
                StyleConstants.setAlignment(sa, StyleConstants.ALIGN_RIGHT);
            }

            // Clears the previous cell's text, since the same pane is reused for every cell.
            getDocument().remove(0, getDocument().getLength());

            // parse <b>, <i>, <u> and their closing tags into styled runs
            for  (ct = 0; ct < displayedValue.length(); ct++)
            {
                switch (displayedValue.charAt(ct))
                {
                    case '<' :
                        // A '>' two places on marks a three-character opening tag, and the text
                        // before it is flushed with the old style; letters other than u, b and i
                        // still drop the tag but change no style.
                        if ((displayedValue.length() > ct + 2) && (displayedValue.charAt(ct + 2) == '>'))
                        {
                            end = ct - 1;

                            AddText(displayedValue, start, end, bold, underline, italic);

                            switch (displayedValue.charAt(ct + 1))
                            {
                                case 'u'        :   underline = true;
                                                break;
                                case 'b'        :   bold = true;
                                                break;
                                case 'i'        :   italic = true;
                                                break;
                            }
                            // Moves the cursor onto '>' so the loop increment lands past the tag;
                            // in "a<b>x", the '<' at 1 flushes "a", ct becomes 3 and start becomes
                            // 4.
                            ct++; ct++;
                            start = ct + 1;

                        }
                        else if ((displayedValue.length() > ct + 3) && (displayedValue.charAt(ct + 3) == '>')
                                            && (displayedValue.charAt(ct + 1) == '/'))
                        {
                            end = ct - 1;

                            AddText(displayedValue, start, end, bold, underline, italic);

                            switch (displayedValue.charAt(ct + 2))
                            {
                                case 'u'        :   underline = false;
                                                break;
                                case 'b'        :   bold = false;
                                                break;
                                case 'i'        :   italic = false;
                                                break;
                            }
                            ct++; ct++; ct++;
                            start = ct + 1;
                        }
                }
            }

            // After the loop ct equals the length, so the last run is the rest of the text; if the
            // text ended with a tag, end is below start and nothing is added.
            end = ct - 1;

            this.AddText(displayedValue, start, end, bold, underline, italic);
            
            if (justify)
                StyleConstants.setAlignment(sa, StyleConstants.ALIGN_JUSTIFIED);
            
            // With replace set to false, the alignment is merged into the existing paragraph
            // attributes across the whole document.
            this.getStyledDocument().setParagraphAttributes(0, this.getDocument().getLength(), sa, false);

            // Stored so that paint can resize this row of this table.
            currentRow = row;
            currentColumn = column;
            theTable = table;
            currentText = displayedValue;
            
            return this;
            
        } catch (Exception e)
        {
        }
        
        return null;
    }
    
    /**
     * Appends the characters from st to end inclusive; an empty range where end < st adds nothing,
     * and substring errors are swallowed.
     */
    public void AddText (String s, int st, int end, 
            boolean bold, boolean underline, boolean italic)
    {
    try
    {
        if (end < st)
        {
            return;
        }
        this.AddText(s.substring(st, end + 1), bold, underline, italic);
    } catch (Exception e)
    {
    }

    }

    public void AddText (String s, boolean bold, boolean underline, boolean italic)
    {
    try
    {
        // Unstyled runs are inserted with null attributes, and styled runs get a new local set, so
        // character attributes never mix into the alignment field sa.
        if (bold || underline || italic)
	{
		SimpleAttributeSet sa = new SimpleAttributeSet();
		StyleConstants.setBold(sa, bold);
		StyleConstants.setUnderline(sa, underline);
		StyleConstants.setItalic(sa, italic);

		this.getDocument().insertString(this.getDocument().getLength(), 
                                                    s, sa); 
	}
	else
        {
	        this.getDocument().insertString(this.getDocument().getLength(), 
                                                        s, null);
        }
	} catch (Exception e)
        {
        }
    }

}
