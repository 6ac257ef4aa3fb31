/*
 * Ant nested element that collects name and value attributes into a single Props returned by
 * getProps.
 */
package com.solvivio.ant;

import com.solvivio.data.Props;

public class PropsTask {
  private Props props = new Props();

  public void setName(String name) {
    props.setName(name);
  }
  public void setValue(String value) {
    props.setValue(value);
  }
  public Props getProps() {
    return props;
  }
}
