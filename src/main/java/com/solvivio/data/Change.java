/*
 * Holds one change entry as four strings (cmd, tag, value, appendtag), each starting empty. copy
 * duplicates all four fields into a new object, and isequalObj compares them field by field;
 * SolviVio copies and compares its Change list entry by entry through these two methods.
 */
package com.solvivio.data;

public class Change {
  private String cmd = "";
  private String tag = "";
  private String value = "";
  private String appendtag = "";

  public void setCmd(String cmd) {
    this.cmd = cmd;
  }

  public String getCmd() {
    return(cmd);
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return(tag);
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return(value);
  }

  public void setAppendtag(String appendtag) {
    this.appendtag = appendtag;
  }

  public String getAppendtag() {
    return(appendtag);
  }

  public Change copy() {
    Change obj = new Change();
    copy(this, obj);
    return(obj);
  }

  public static void copy(Change src, Change dst) {
    dst.setCmd(src.getCmd());
    dst.setTag(src.getTag());
    dst.setValue(src.getValue());
    dst.setAppendtag(src.getAppendtag());
  }

  /**
   * Uses String.equals on this object's fields. A null field here or a null obj throws
   * NullPointerException, while a null field only in obj just yields false.
   */
  public boolean isequalObj(Change obj) {
    if(!(this.cmd.equals(obj.getCmd()))) { return(false); }
    if(!(this.tag.equals(obj.getTag()))) { return(false); }
    if(!(this.value.equals(obj.getValue()))) { return(false); }
    if(!(this.appendtag.equals(obj.getAppendtag()))) { return(false); }
    return(true);
  }

  public String toKeyString() {
    StringBuffer sbf = new StringBuffer();
    return(sbf.toString());
  }

}
