/*
 * Declares fillRefLists, a public method whose body is empty, so calling it does nothing.
 */
package com.solvivio;

public class RefContainer {
  
  public void fillRefLists() {
  }
  
}
