/*
 * Holds a serializable, cloneable record of a file name, view point and slider value; cloning
 * gives the copy its own Point.
 */
package lwst;

import java.awt.Point;
import java.io.Serializable;

public class FileLookUpSettings implements Serializable, Cloneable {

  public static final long serialVersionUID = 3001L;

  public String filename = "";
  public Point viewPosition;
  public int sliderPosition;

  public Object clone() {
    FileLookUpSettings fus;
    try {
      fus = (FileLookUpSettings) super.clone();
      fus.filename = new String(this.filename);
      if (this.viewPosition != null) fus.viewPosition = new Point(this.viewPosition.x, this.viewPosition.y);
    }
    catch (Exception e) {
      // Any exception, such as a null filename reaching the String copy, makes clone return null
      // instead of throwing.
      return null;
    }
    return fus;
  }
}
