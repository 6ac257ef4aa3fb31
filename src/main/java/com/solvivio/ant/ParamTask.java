/*
 * Ant nested element that collects name and value attributes into a single Param returned by
 * getParam.
 */
package com.solvivio.ant;

import com.solvivio.data.Param;

public class ParamTask {
  private Param param = new Param();

  public void setName(String name) {
    param.setName(name);
  }
  public void setValue(String value) {
    param.setValue(value);
  }
  public Param getParam() {
    return param;
  }
}
