/*
 * Command-line entry point. It builds a SolviVio settings object from an optional XML file plus
 * the argument line, then runs SolviVioImpl.execute with stdout logging. With no arguments it
 * prints the help text and each format's commands, then exits with 0. A SolviVioException from the
 * run is logged at level 1, and its return code becomes the process exit status.
 */
package com.solvivio;

import com.solvivio.args.SolviVioArgsLayer;
import com.solvivio.data.SolviVio;
import com.solvivio.kernel.SolviVioException;

/**
 * main-class of the program<br>
 * parse command-line and switch between tasks
 *
 */
public class SolviVioMain {

  public static void main(String[] args) {
    // loads file, then parses only "-f file.xml"-parameters
    SolviVio ce = SolviVioArgsLayer.loadFromFile(args);

    // read command-line into config-file
    SolviVioArgsLayer.updateWithArgLine(ce, args);
    
    // The logger is created after both loading steps, so it uses the merged loglevel.
    SolviVioLoggingInterface celi = new SolviVioStdoutLogging(ce.getLoglevel());
    
    if(args.length == 0) {
      // output help-message, exit(0) after
      SolviVioArgsLayer.sysoutHelp("solvivio V "+com.solvivio.Version.version+
          " (C) Example Vendor Inc  Freeware", "solvivio");
      sysoutChanges();
      System.exit(0);
    }
    else
      celi.log("solvivio V "+com.solvivio.Version.version+
          " (C) Example Vendor Inc  Freeware", 3);

    // Logging of the banner and params is skipped on the help path, because that path calls
    // System.exit first.
    ce.logParams(celi);
    
    try {
      new SolviVioImpl().execute(ce, celi);
    } catch (SolviVioException cce) {
      celi.log(cce.getLocalizedMessage(), 1);
      System.exit(cce.getReturnCode());
    }
  }
  
  private static void sysoutChanges()  {
    StringBuffer help = new StringBuffer();
    StringBuffer formats = new StringBuffer();
    // Each format gets a fresh SolviVioImpl so the handlers keep no shared state.
    for(int ii = 0; ii < SolviVioImpl.getFileFormats().length ; ii++) {
      try {
        SolviVioImpl p = new SolviVioImpl();
        SolviVio ce = new SolviVio();
        ce.setFormat(SolviVioImpl.getFileFormats()[ii]);
        // The null logger suffices here because only the format handler and its help text are
        // needed.
        p.init(ce, null);

        // The separator goes before every name but the first, giving "ascii, lineascii, ...".
        if (ii > 0)
          formats.append(", ");

        help = help.append("  cmd bei fileformat "+SolviVioImpl.getFileFormats()[ii]+":\n");
        help = help.append(p.getHelpString()+"\n");
        formats = formats.append(SolviVioImpl.getFileFormats()[ii]);

      } catch (SolviVioException e) {
        e.exitException();
      }
    }
    System.out.println();
    System.out.println("  fileformat: " +formats.toString());
    System.out.println("");
    System.out.println(help.toString());
  }

}
