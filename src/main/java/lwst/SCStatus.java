/*
 * Holds a code string and three independent flags (updated, altered, finalised), all false until
 * set; each flag is read and written directly, and Reset clears them together.
 */
package lwst;

import java.io.Serializable;

public class SCStatus  implements Serializable 
{

/**
 * Fixed value keeps serialized instances readable after recompiling.
 */
public static final long serialVersionUID  = 3001L;
boolean updated = false;
boolean altered = false;
boolean finalised = false;
String code = "";

public SCStatus (String code)
{
   this.code = code;
}

public String GetCode ()
{
   return code;
}

public void Reset ()
{
    finalised = false;
    altered = false;
    updated = false;
}

/**
 * A null argument leaves its flag unchanged, so Reset(null, false, null) clears only altered.
 */
public void Reset (Boolean u, Boolean a, Boolean f)
{
   if (u != null)
      updated = u;
   if (a != null)
      altered = a;
   if (f != null)
      finalised = f;
}

public void SetCode (String code)
{
   this.code = code;
}
    
public void SetUpdated (boolean flag)
{
    updated = flag;
}

public void SetAltered (boolean flag)
{
    altered = flag;
}

public void SetFinalised (boolean flag)
{
    finalised = flag;
}

public boolean IsUpdated ()
{
    return updated;
}

public boolean IsAltered ()
{
    return altered;
}

public boolean IsFinalised ()
{
    return finalised;
}
}
