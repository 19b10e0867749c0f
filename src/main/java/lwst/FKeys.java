/*
 * Keeps keystroke recordings for function keys F1 to F12 in four sets chosen by the Shift and
 * Control flags. They are loaded from fileName at construction and written back when recording
 * stops. Edit shows a dialog that picks the key number and set, and starts, stops or clears a
 * recording; AddKeyStroke appends events to the chosen key's list. Execute maps a pressed function
 * key to its list, and ExecuteRecording replays it into an LTable, through the table or, while a
 * cell is edited, through the cell editor. Get, Set and AddKey all index the set as shift + 2 ×
 * control.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.CCSDialog;
import GUI.GUI_2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class FKeys implements Serializable {
  /**
   * Four sets of twelve key lists each: the set index is shift + 2 × control and the key index is
   * the key number minus one. Null until Load finds the file or Edit builds the table.
   */
  Vector fKeys;
  String fileName;
  public boolean exists = false;
  public boolean controlKeySet = false;
  public boolean shiftKeySet = false;
  public boolean recordFKey = false;
  /**
   * One-based function key number, 1 to 12, that the dialog, recording and clearing act on.
   */
  int currentFKey = 1;
  int crow;
  int ccol;
  JLabel fkLabel;
  JCheckBox shift;
  JCheckBox control;
  int width = 280;
  int depth = 165;
  String recording;

  public FKeys(String filename) {
    fileName = filename;
    Load();
  }

  public void Edit(final LTable ltable) {

    // With no file loaded, builds all 48 lists empty so that Get, Set and AddKey can index any key
    // and set.
    if (fKeys == null) {
      fKeys = new Vector();
      for (int vset = 0; vset < 4; vset++) {
        Vector newset = new Vector();
        for (int ct = 0; ct < 12; ct++) {
          newset.add(new Vector());
        }
        fKeys.add(newset);
      }
      exists = true;
    }

    final CCSDialog dlg = new CCSDialog(ltable.lwindow, "Program Function Keys", true, 0, 0, width, depth);
    dlg.noButton.setText("Clear");
    // Clear empties the selected key's list and saves through StopRecording, which also ends any
    // recording in progress.
    dlg.noButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ClearRecording();
        dlg.dispose();
        ltable.table.requestFocusInWindow();
      }
    });
    // The same button toggles recording, so its label shows what a press will do.
    if (recordFKey) {
      dlg.yesButton.setText("Stop");
    }
    else {
      dlg.yesButton.setText("Record");
    }
    dlg.yesButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (recordFKey) {
          StopRecording();
        }
        else {
          StartRecording();
        }
        dlg.dispose();
        ltable.table.requestFocusInWindow();
      }
    });


    Utilities.SetAcceleratorKey(dlg.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape", new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dlg.dispose();
      }
    });

    // Wraps 12 to 1: setting 0 before the increment gives 1.
    GUI_2.AddIcon(dlg.c, 100, 5, 15, 15, Constants.images + "UpArrow.gif", "").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (currentFKey == 12) {
          currentFKey = 0;
        }
        currentFKey++;
        SetValues();
      }
    });

    // Wraps 1 to 12: setting 13 before the decrement gives 12.
    GUI_2.AddIcon(dlg.c, 100, 20, 15, 15, Constants.images + "DownArrow.gif", "").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (currentFKey == 1) {
          currentFKey = 13;
        }
        currentFKey--;
        SetValues();
      }
    });

    fkLabel = GUI_2.AddLabel(dlg.c, 125, 5, 25, 25, currentFKey + "", 12);
    GUI_2.AddLabel(dlg.c, 160, 5, 100, 25, "Function Key #", 12);
    // Centred in the dialog: (280 − 150) / 2 = 65.
    shift = GUI_2.AddCheckBox(dlg.c, (width - 150) / 2, 35, 150, 25, "Shift FKey", 12, shiftKeySet);
    shift.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        SetValues();
      }
    });
    control = GUI_2.AddCheckBox(dlg.c, (width - 150) / 2, 60, 150, 25, "Control FKey", 12, controlKeySet);
    control.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        SetValues();
      }
    });

    dlg.setVisible(true);
    ltable.table.requestFocusInWindow();
  }

  /**
   * Turns a pressed function key into a playback of the list recorded under its number and the
   * event's Shift and Control state.
   */
  void Execute(LTable ltable, KeyEvent e) {
    int row = ltable.table.getSelectedRow();
    int col = ltable.table.getSelectedColumn();
    int keyCode = e.getKeyCode();
    // Relies on VK_F1 to VK_F12 being consecutive key codes, so F5 gives 5; other keys fall
    // outside 1 to 12 and are ignored below.
    int fkNumber = keyCode - KeyEvent.VK_F1 + 1;

//  ***************************************  F11 **************************
// special case for F11 if text exists repeat else do ditto

    if (fkNumber == 11 && !e.isControlDown()) {
      // Alt+F11 with nothing recorded calls CopyPreviousCell for every column of the selected row.
      // Once a recording exists, F11 falls through to normal playback below.
      if (e.isAltDown()) {
        Vector fkText = Get(fkNumber, e.isShiftDown(), e.isControlDown());
        if (fkText == null || fkText.size() == 0) {
          for (int wsCol = 0; wsCol < ltable.tableModel.allColumnNames.size(); wsCol++) {
            ltable.CopyPreviousCell(row, wsCol);
            ltable.ColumnSelectionChanged();//  the selected column in table is changed by the copy action
          }
          return;
        }
      }
      else {
        Vector fkText = Get(fkNumber, e.isShiftDown(), e.isControlDown());
        if (fkText == null || fkText.size() == 0) {//  if no key recording on Vector then special code
          ltable.CopyPreviousCell();
          ltable.ColumnSelectionChanged();//  the selected column in table is changed by the copy action
          return;
        }
      }
    }

//  ***************************************  F11 *********************************************

    if (fkNumber > 0 && fkNumber < 13) {
      // Get returns null when no recordings exist, and ExecuteRecording treats that as nothing to
      // play.
      Vector fkText = Get(fkNumber, e.isShiftDown(), e.isControlDown());
      ExecuteRecording(ltable, fkText, row, col);
    }
  }

  /**
   * Replays each stored FunctionKey in recording order, rebuilding the modifier mask from the
   * key's saved flags.
   */
  void ExecuteRecording(LTable ltable, Vector fkSet, int row, int col) {
    KeyEvent ke;
    JComponent source;

    if (fkSet == null || fkSet.size() == 0) {
      return;
    }

    try {
      for (int ct = 0; ct < fkSet.size(); ct++) {
        int modifiers = 0;
        FunctionKey k = (FunctionKey) fkSet.get(ct);
        if (k.shiftDown) {
          modifiers |= InputEvent.SHIFT_DOWN_MASK;
        }
        if (k.metaDown) {
          modifiers |= InputEvent.META_DOWN_MASK;
        }
        if (k.altDown) {
          modifiers |= InputEvent.ALT_DOWN_MASK;
        }
        if (k.controlDown) {
          modifiers |= InputEvent.CTRL_DOWN_MASK;
        }
        // Outside editing, each key first goes to the table's key listener. Printable characters
        // with no modifier or only Shift are then typed into ltable.jta; other keys run the
        // matching table navigation.
        if (!ltable.isEditing) {
          source = ltable.table;
          ke = new KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, modifiers, k.keyCode, KeyEvent.CHAR_UNDEFINED);
          ltable.theKeyListener.keyPressed(ke);
          if (Utilities.IsPrintable(k.keyChar) && (modifiers == 0 || modifiers == InputEvent.SHIFT_DOWN_MASK)) {
            JTextArea jt = ltable.jta;
            int c = k.keyChar;
            // Letter case follows the recorded Shift flag: for example, 'a' recorded with Shift is
            // inserted as 'A'.
            if (Character.isLetter(c)) {
              if (k.shiftDown) {
                c = Character.toUpperCase(c);
              }
              else {
                c = Character.toLowerCase(c);
              }
            }
            jt.insert(Character.toString((char) c), jt.getCaretPosition());
          }
          else {
            switch (k.keyCode) {
              case KeyEvent.VK_ENTER:
                ltable.NextLine();
                break;
              case KeyEvent.VK_ESCAPE:
                ltable.EscapeKeyPressed();
                break;
              case KeyEvent.VK_TAB:
                ltable.TabColumn();
                break;
              case KeyEvent.VK_LEFT:
                ltable.PreviousColumn();
                break;
              case KeyEvent.VK_RIGHT:
                ltable.NextColumn();
                break;
              case KeyEvent.VK_UP:
                ltable.PreviousLine();
                break;
              case KeyEvent.VK_DOWN:
                // Ctrl+Alt+Down opens the cell through DoubleClicked with the column's edit type
                // forced to insert mode, then restores the saved type. Down without Control moves
                // to the next line; any other Down with Control does nothing here.
                if (k.controlDown && k.altDown && !k.metaDown) {
                  int wsCol = ltable.table.convertColumnIndexToModel(ltable.table.getSelectedColumn());
                  int editMode = ltable.td.cp.lcolumn[wsCol].edit_type;
                  ltable.td.cp.lcolumn[wsCol].edit_type = Constants.insert_mode;
                  ltable.DoubleClicked();
                  ltable.td.cp.lcolumn[wsCol].edit_type = editMode;
                }
                else {
                  if (!k.controlDown) {
                    ltable.NextLine();
                  }
                }
                break;
            }
          }
        }
        else {//  the cell is being edited, so keys go to the editor's text area
          source = ltable.jta;
          // While editing, printable characters are inserted whatever the modifiers; only other
          // keys are sent as a press then a release to the cell editor's listener.
          if (Utilities.IsPrintable(k.keyChar)) {
            JTextArea jt = ltable.jta;
            int c = k.keyChar;
            if (Character.isLetter(c)) {
              if (k.shiftDown) {
                c = Character.toUpperCase(c);
              }
              else {
                c = Character.toLowerCase(c);
              }
            }
            jt.insert(Character.toString((char) c), jt.getCaretPosition());//  insert char
          }
          else {  // else it's not a printable character (keyChar = undefined in KeyEvent)
            ke = new KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, modifiers, k.keyCode, KeyEvent.CHAR_UNDEFINED);
            ltable.mtce.theKeyListener.keyPressed(ke);
            ke = new KeyEvent(source, KeyEvent.KEY_RELEASED, 0L, modifiers, k.keyCode, KeyEvent.CHAR_UNDEFINED);
            ltable.mtce.theKeyListener.keyReleased(ke);
          }
        }

      }
    }
    catch (Exception e) {
      // Any failure stops the rest of the playback and is reported rather than thrown.
      LMessage.ExceptionError("Function key playback", e);
    }
  }

  /**
   * Presses Shift, Meta, Alt and Control in that order, taps the key, then releases the modifiers
   * in reverse order, so the key is seen with all its modifiers held.
   */
  void DoFKey(FunctionKey k) {
    if (k.shiftDown) {
      Constants.robot.keyPress(KeyEvent.VK_SHIFT);
    }
    if (k.metaDown) {
      Constants.robot.keyPress(KeyEvent.VK_META);
    }
    if (k.altDown) {
      Constants.robot.keyPress(KeyEvent.VK_ALT);
    }
    if (k.controlDown) {
      Constants.robot.keyPress(KeyEvent.VK_CONTROL);
    }
    Constants.robot.keyPress(k.keyCode);
    Constants.robot.keyRelease(k.keyCode);
    if (k.controlDown) {
      Constants.robot.keyRelease(KeyEvent.VK_CONTROL);
    }
    if (k.altDown) {
      Constants.robot.keyRelease(KeyEvent.VK_ALT);
    }
    if (k.metaDown) {
      Constants.robot.keyRelease(KeyEvent.VK_META);
    }
    if (k.shiftDown) {
      Constants.robot.keyRelease(KeyEvent.VK_SHIFT);
    }
  }

  void ChangePosition(LTable ltable) {
    // Selects the single cell at crow, ccol.
    ltable.table.setRowSelectionInterval(crow, crow);
    ltable.table.setColumnSelectionInterval(ccol, ccol);
  }

  /**
   * Needs the label and checkboxes built by Edit. It copies the checkbox state into shiftKeySet
   * and controlKeySet, which pick the set for later Set and AddKey calls.
   */
  void SetValues() {

    fkLabel.setText(Integer.toString(currentFKey));
    controlKeySet = control.isSelected();
    shiftKeySet = shift.isSelected();
  }

//  stuff to help for text recording
  boolean Exists() {
    return exists;
  }

  /**
   * Example: Shift alone gives set 1, Control alone 2, both 3; F3 reads index 2 of that set.
   * Returns null when nothing has been loaded or built.
   */
  Vector Get(int fKeyNumber, boolean shiftSet, boolean controlSet) {
    if (exists) {
      int set = Convert.BooleanToInt(shiftSet) + 2 * Convert.BooleanToInt(controlSet);
      Vector v = (Vector) fKeys.get(set);
      return (Vector) v.get(fKeyNumber - 1);
    }
    return null;
  }

  /**
   * Replaces the list object, so the old keystrokes are dropped. Requires fKeys to be non-null.
   */
  void Set(int fKeyNumber, boolean shiftSet, boolean controlSet, Vector kv) {//  changes the contents of all chars for one function key
    int set = Convert.BooleanToInt(shiftSet) + 2 * Convert.BooleanToInt(controlSet);
    Vector v = (Vector) fKeys.get(set);
    v.set(fKeyNumber - 1, kv);
  }

  /**
   * Appends one FunctionKey built from the event, so playback follows recording order. Requires
   * fKeys to be non-null and a key number from 1 to 12.
   */
  void AddKey(LTable ltable, int fKeyNumber, boolean shiftSet, boolean controlSet, KeyEvent kevt) {
    int set = Convert.BooleanToInt(shiftSet) + 2 * Convert.BooleanToInt(controlSet);
    Vector v = (Vector) fKeys.get(set);
    ((Vector) v.get(fKeyNumber - 1)).add(new FunctionKey(kevt, ltable));
  }

  void AddKeyStroke(LTable ltable, KeyEvent e) {
    AddKey(ltable, currentFKey, shiftKeySet, controlKeySet, e);
  }

  /**
   * Replaces the whole table with the file's contents, or clears it when the file is missing.
   * Returns whether recordings now exist.
   */
  boolean Load() {
    if (FileUtilities_2.FileExists(fileName)) {
      fKeys = FileUtilities_2.LoadVector(fileName);
      exists = true;
    }
    else {
      fKeys = null;
      exists = false;
    }
    return exists;
  }

  void ClearRecording() {
    Set(currentFKey, shiftKeySet, controlKeySet, new Vector());
    StopRecording();
  }

  /**
   * Starting a recording always discards the previous keystrokes of the selected key and set.
   */
  void StartRecording() {
    Set(currentFKey, shiftKeySet, controlKeySet, new Vector());
    recordFKey = true;//  keystrokes are now being recorded
  }

  /**
   * Saving happens only here, so recordings reach the file only when recording stops or is
   * cleared. Returns the save result, or false when there is nothing to save.
   */
  boolean StopRecording() {
    recordFKey = false;
    if (fKeys != null) {
      return FileUtilities_2.SaveVector(fileName, fKeys);
    }
    return false;
  }

}
