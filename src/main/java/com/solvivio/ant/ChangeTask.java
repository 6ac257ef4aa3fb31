/*
 * Ant nested element that copies each attribute set on it into a single Change object, which
 * getChange returns to the enclosing task.
 */
package com.solvivio.ant;

import com.solvivio.data.Change;

public class ChangeTask {
  private Change change = new Change();

  public void setCmd(String cmd) {
    change.setCmd(cmd);
  }
  public void setTag(String tag) {
    change.setTag(tag);
  }
  public void setValue(String value) {
    change.setValue(value);
  }
  public void setAppendtag(String appendtag) {
    change.setAppendtag(appendtag);
  }
  public Change getChange() {
    return change;
  }
}
