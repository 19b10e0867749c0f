/*
 * Records a key press as serializable data, copying its modifier flags, key code and character
 * from the KeyEvent, plus a component marker.
 */
package lwst;

import java.awt.event.KeyEvent;
import java.io.Serializable;

class FunctionKey implements Serializable {
  boolean shiftDown, controlDown, altDown, metaDown;
  int keyCode;
  char keyChar;
  short componentID;
  public FunctionKey(KeyEvent ke,LTable ltable) {
    shiftDown = ke.isShiftDown();
    controlDown = ke.isControlDown();
    altDown = ke.isAltDown();
    metaDown = ke.isMetaDown();
    keyCode = ke.getKeyCode();
    keyChar = ke.getKeyChar();
    // componentID keeps its default 0 when the event came from ltable.table, and becomes 1 for any
    // other source.
    if(ke.getSource() != ltable.table) componentID = 1;
  }
}
