/*
 * Receives messages tagged with a numeric level; each implementation decides which levels it
 * outputs.
 */
package com.solvivio;

public interface SolviVioLoggingInterface {
  public void log (String msg, int level);
}
