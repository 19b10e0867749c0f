/*
 * Tracks which columns of a TableData must be recomputed when a column changes, by matching column
 * headings against each column's formula text. Scan fills the doList matrix and the doRecalc
 * flags. RecalculateCell walks the doList row for the changed column and asks td to recompute each
 * dependent column, using doneList so a column runs once per pass. The no-argument constructor
 * leaves td null, so Reset, Scan and RecalculateCell need td set first.
 */
package lwst;

import Common.LMessage;

import java.io.Serializable;
import java.util.Arrays;

public class Recalculator implements Serializable
{
    public TableData td;
    /**
     * doList[a][b] being true means a change in column a triggers recalculation of column b; every
     * array is sized to td.btd.colnum.
     */
    public boolean doList[][];
    public boolean doneList[];
    public boolean doRecalc[];

public Recalculator () {}

public Recalculator (TableData td)
{
    this.td = td;
    this.Initialize();
}

public double GetValueAt (int row, int col)
{
    return td.GetValue (row, col);
}

public void Initialize()
{
    this.Reset();
    this.Scan ();
}

public int Precision(int row, int column)
{
    return -1;
}

public void Reset()
{
    doList = new boolean[td.btd.colnum][td.btd.colnum];
    doneList = new boolean[td.btd.colnum];
    doRecalc = new boolean[td.btd.colnum];
}

public double Round(double v, int row, int col)

{
    return v;
}

public void Scan ()
{
    Reset ();
    
    String ref;
    for (int ct = 0; ct < td.btd.colnum; ct++)
    {
        ref = td.cp.lcolumn[ct].heading;
        for (int col = 0; col < td.btd.colnum; col++)
        {
            String forms = td.cp.lcolumn[col].forms;
            if (forms.length () > 0)
            {
                doList[ct][ct] = doRecalc[col] = true;
            }
            // This is a plain substring match: heading "A" matches the formula "AB+1" as well as
            // "A*2", and either one sets doList[ct][col].
            if (forms.indexOf (ref) > -1)
                doList[ct][col] = doRecalc[ct] = true;
        }
    }
}

public double EvaluateCell (int row, int wsCol, boolean recalculating)
{
    // Reports the call through LMessage and yields 0.0.
    LMessage.Inform(null, "Illegal access to 'EvaluateCell");

    return 0.0;
}

public double EvaluateCell (int row, int wsCol, boolean recalculating, boolean showUpdates)
{
    LMessage.Inform(null, "Illegal access to 'EvaluateCell");

    return 0.0;
}
public void RecalculateCell (int row, int wsCol)
{
    RecalculateCell (row, wsCol, true, false);
}

public void RecalculateCell (int row, int wsCol, boolean reset)
{
    RecalculateCell (row, wsCol, reset, false);
}

public void RecalculateCell (int row, int wsCol, boolean reset, boolean recalculating)
{
    // Passing reset as false lets several calls share doneList, so a column already recalculated
    // in this pass is skipped.
    if (reset)
        Arrays.fill(doneList,false);
    
    if (!doRecalc [wsCol]) return;

    for (int col =0 ; col < td.btd.colnum; col++)
    {
        if (doList[wsCol][col] && !doneList[col])
        {
            td.RecalculateCell (row, col);
            doneList[col] = true;
        }
    }
}
}
