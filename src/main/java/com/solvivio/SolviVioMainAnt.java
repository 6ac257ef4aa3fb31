package com.solvivio;

import com.solvivio.data.SolviVio;

import org.apache.tools.ant.Task;

/**
 * main-class of the Ant-Task
 *
 */
public class SolviVioMainAnt {

  /**
   * Ant entry point: logs through the task; errors propagate to the task.
   */
  public static void main(SolviVio ce, Task t) throws Exception {
    
    SolviVioLoggingInterface celi = new SolviVioAntLogging(t, ce.getLoglevel());
    
    celi.log("solvivio V "+com.solvivio.Version.version+
        " (C) Example Vendor Inc  Freeware", 3);

    ce.logParams(celi);

    SolviVioImpl cei = new SolviVioImpl();
    cei.execute(ce, celi);

  }
   
}
