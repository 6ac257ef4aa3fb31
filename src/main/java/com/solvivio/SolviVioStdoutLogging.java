package com.solvivio;

public class SolviVioStdoutLogging implements SolviVioLoggingInterface {
  int loglevel;
  
  public SolviVioStdoutLogging(int loglevel) {
    this.loglevel = loglevel;
  }
  
  /**
   * Prints with a solvivio prefix only when level is at or below loglevel.
   */
  public void log (String msg, int level) {
    if(level <= loglevel)
      System.out.println("solvivio: " + msg);
  }
  
}
