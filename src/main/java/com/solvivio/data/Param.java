package com.solvivio.data;

public class Param {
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

  public Param copy() {
    Param obj = new Param();
    copy(this, obj);
    return(obj);
  }

  public static void copy(Param src, Param dst) {
    dst.setName(src.getName());
    dst.setValue(src.getValue());
  }

  public boolean isequalObj(Param obj) {
    if(!(this.name.equals(obj.getName()))) { return(false); }
    if(!(this.value.equals(obj.getValue()))) { return(false); }
    return(true);
  }

  /**
   * The key is the name alone, so Params with the same name but different values share one key.
   * SolviVio's key lookups return the first such entry.
   */
  public String toKeyString() {
    StringBuffer sbf = new StringBuffer();
    sbf.append(name);
    return(sbf.toString());
  }

}
