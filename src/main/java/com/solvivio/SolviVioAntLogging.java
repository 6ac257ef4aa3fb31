/*
 * Sends log messages to an Ant task, dropping any whose level is above the threshold given at
 * construction.
 */
package com.solvivio;

import org.apache.tools.ant.Task;

public class SolviVioAntLogging implements SolviVioLoggingInterface {
  Task t;
  int loglevel;
  
  public SolviVioAntLogging(Task t, int loglevel) {
    this.t = t;
    this.loglevel = loglevel;
  }
  
  public void log (String msg, int level) {
    if(level <= loglevel)
      t.log(msg);
  }
  
}
