package com.solvivio.data;

public class Props {
  private String name = "";
  private String value = "";

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return(name);
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return(value);
  }

  public Props copy() {
    Props obj = new Props();
    copy(this, obj);
    return(obj);
  }

  public static void copy(Props src, Props dst) {
    dst.setName(src.getName());
    dst.setValue(src.getValue());
  }

  public boolean isequalObj(Props obj) {
    if(!(this.name.equals(obj.getName()))) { return(false); }
    if(!(this.value.equals(obj.getValue()))) { return(false); }
    return(true);
  }

  /**
   * The key is the name alone, so Props with the same name but different values share one key.
   * SolviVio's key lookups return the first such entry.
   */
  public String toKeyString() {
    StringBuffer sbf = new StringBuffer();
    sbf.append(name);
    return(sbf.toString());
  }

}
