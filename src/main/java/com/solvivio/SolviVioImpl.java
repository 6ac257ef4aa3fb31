package com.solvivio;

import com.solvivio.data.SolviVio;
import com.solvivio.data.Change;
import com.solvivio.data.Param;
import com.solvivio.kernel.CfgChangeFileBase;
import com.solvivio.kernel.CfgChangeInterface;
import com.solvivio.kernel.SolviVioException;
import com.solvivio.xml.SolviVioXMLLayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs one edit job: picks the format handler by name, applies params, loads, backs up, changes
 * and saves the file.
 */
public class SolviVioImpl implements SolviVioInterface{

    /**
     * Format names listed in the help output; each name maps to a class
     * com.solvivio.kernel.CfgChange_<name>.
     */
    static String[] fileformats = new String[] {
                "ascii",
                "lineascii",
                "crontab",
                "registry",
                "xmlfile",
                "winini",
                "ini"} ;

    CfgChangeInterface ct = null;

    private static DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm_ss") ;
    
    /** 
     * inits automatic variables
     */
    public void init(SolviVio ce, SolviVioLoggingInterface celi) throws SolviVioException {

      String format = ce.getFormat();
      if(format.equals(""))
        // if format not set: set to ascii
        format = "ascii";
      // Must run before setParam, which forwards to the handler created here.
      setFormat(format, celi);

      for(int i = 0; i < ce.getParamCount() ; i++) {
        Param p = ce.getParam(i);
        setParam(p.getName(), p.getValue());
      }
    }

    public void execute(SolviVio ce, SolviVioLoggingInterface celi) throws SolviVioException {
      init(ce, celi);
      // ==> internal structure is initialised here
      
      // aliases
      File configFile = ce.getFile();
      File origFileName = ce.getTemplfile();
      File oldFileName = ce.getBackupfile();
      boolean auto_backup = ce.getBackup();
      boolean replace_templ = ce.getReplacetempl();
      
      // get logconfig tag
      boolean logconfig = ce.getLogconfig();

      // Writes the whole job to config_log.xml in the working directory as ISO-8859-1; a write
      // failure is only logged and the job goes on.
      if(logconfig) {
        // write out param and cmd
        SolviVioXMLLayer xlcc = new SolviVioXMLLayer();
        try {
          xlcc.attrmode_SolviVio_newline = true;
          xlcc.attrmode_Param_newline = false;
          xlcc.attrmode_Change_newline = false;
          xlcc.writeEmpty = true;
          xlcc.writeObjToFile(ce, "config_log.xml", Charset.forName("ISO-8859-1"));
        }
        catch(IOException ioe) {
          celi.log(ioe.getLocalizedMessage(), 1);
        }
      }
      
      // all working with filenames is done for standard file-structures.
      // registry is saved through API.
      // change-safety: save at end, EXCEPTION BEFORE SAVING NOT SAVE to configFile.
      // handle the normal case
      if (! ce.getFormat().equals("registry")) {

        // A named template is copied from configFile only when it does not exist yet, and is
        // always the file loaded, so repeated runs start from the same content.
        if (origFileName != null && !origFileName.toString().equals("")) {
          // origfilebkp is defined
          if (! origFileName.exists()) {
            // cp config to origFileName, leaving configFile unchanged.
            try {
              CfgChangeFileBase.copyFile(configFile.toString(), origFileName.toString());
            } catch (IOException ioe) {
              throw new SolviVioException("solvivio: error coping file "+configFile+" to orig filename " + origFileName.toString(), 20);
            }
          }
        }
        else {
          // origfilebkp is undefined: work directly on the config file
          origFileName = configFile;
        }

        // load configfile (op-system depended text type)
        try {
          // With a template, the changes are applied to the template's content and the result is
          // saved over configFile.
          load(origFileName.toString(), replace_templ);
        } catch (IOException ioe) {
          throw new SolviVioException("solvivio: error reading file " + origFileName.toString() + " :"+ioe.getLocalizedMessage(), 1);
        }
        catch (SolviVioException ccex) {
          // Any SolviVioException from load is reported as a replacement error with code 21.
          throw new SolviVioException ("solvivio: error replacing vars in file " + origFileName.toString() + " " + ccex.getLocalizedMessage(), 21);
        }

        // Backups are made right after loading, before any change, so they hold configFile's
        // content unchanged; with a template, configFile itself is copied.
        if (oldFileName != null && !oldFileName.toString().equals("")) {
          // save as undo, then in oldFilename
          try {
            backup(oldFileName.toString(), configFile, origFileName);
          }
          catch (IOException ioe) {
            throw new SolviVioException ("solvivio: error writing backup file: " + oldFileName.toString(), 22);
          }
        }

        // The auto backup goes next to configFile with a timestamp, e.g. app.conf becomes
        // app_<yyyyMMdd_HHmm_ss>.conf.
        if (auto_backup) {
          // automatically set param to old file-spec
          String oldFilename = bakFile(configFile.toString());
          try {
            backup(oldFilename, configFile, origFileName);
          }
          catch (java.io.IOException ioex) {
            throw new SolviVioException ("solvivio: error writing autobackup file : " + oldFilename, 22);
          }
        }

      }
      
      // load config and do changes.
      for (int ii = 0; ii < ce.getChangeCount() ; ii++) {
        // For registry nothing was loaded; the changes go straight to the handler.
        Change c = (Change)ce.getChange().get(ii);
        // A failing change stops the loop with code 111, so the later changes and the save are
        // skipped.
        try {
          String result = change(c.getCmd(),c.getTag(),c.getValue(),c.getAppendtag());
          if(result != null)
            System.out.println(result);
        }
        catch (com.solvivio.kernel.SolviVioException ccex) {
          // exit 111 means: syntax error in config-file(!)
          throw new SolviVioException (ccex.getLocalizedMessage(), 111);
        }
      }
      
      // save config in structure
      // registry is autosaved by the API (type is also correct)
      if (! ce.getFormat().equals("registry")) {
        // Saving only after all changes means a failed change leaves configFile untouched.
        try {
          save(configFile.toString());
        } catch (IOException ioe) {
          throw new SolviVioException ("solvivio: error saving file " + configFile, 2);
        }
      }

    }

    /** sets the chosen format */
    private void setFormat (String format, SolviVioLoggingInterface celi) throws SolviVioException {
        try {
          // Reflection: the format name picks class CfgChange_<format>, and a name with no such
          // class gives code 6.
          ct = (CfgChangeInterface)Class.forName("com.solvivio.kernel.CfgChange_"+format).newInstance();
          ct.setLogger(celi);
        } catch (java.lang.InstantiationException ie) {
          throw new SolviVioException("format " + format + " not supported.", 6);
        } catch (IllegalAccessException iae) {
          throw new SolviVioException("format " + format + " not supported.", 6);
        } catch (ClassNotFoundException cnfe) {
          throw new SolviVioException("format " + format + " not supported.", 6);
        }

        if (ct == null)
          throw new SolviVioException("format " + format + " not supported.", 6);
    }

    public String change(String cmd, String tag, String value, String append_tag) throws SolviVioException {
      return ct.change(cmd, tag, value, append_tag);
    }


    public String[] getCmds() {
      return ct.getCmds();
    }

    public String getHelpString() {
      return ct.getHelpString();
    }

    public void loadFromResource(Class cls, String rsname, boolean fromOrigToo)   throws IOException, SolviVioException {
      ct.loadFromResource(cls, rsname, fromOrigToo);
    }
    
    public void load(String filename, boolean fromOrigToo) throws IOException, SolviVioException {
      ct.load(filename, fromOrigToo);
    }

    public void save(String filename) throws IOException {
      ct.save(filename);
    }

    /**
     * Timestamped backup name, e.g. /etc/app.conf gives /etc/app_<stamp>.conf and a name without a
     * dot gets the stamp at the end.
     */
    private static String bakFile(String filename) {
      String ret = "";
      int ii = filename.lastIndexOf(File.separator);
      if(ii != -1)
        ret = filename.substring(0,ii+1);
      // With no separator ii is -1, so substring(0) keeps the whole name; dots in directory parts
      // are never searched.
      filename = filename.substring(ii+1);
      
      // names without extension get the timestamp appended at the end
      int dot = filename.lastIndexOf(".");
      if(dot == -1)
        dot = filename.length();
      String head = filename.substring(0, dot);
      String ending = filename.substring(dot);
      ret = ret + head + "_" + df.format(new Date()) + ending;
      return ret;
    }

    public static String[] getFileFormats() {
      return fileformats;
    }
    
    /**
     * A backup holds configFile's content: the loaded one, or with a template configFile itself,
     * if it exists.
     */
    private void backup(String filename, File configFile, File origFileName) throws IOException {
      if (origFileName == configFile)
        save(filename);
      else if (configFile.exists())
        CfgChangeFileBase.copyFile(configFile.toString(), filename);
    }
    
    private void setParam(String name, String value) {
      ct.setParam(name, value);
    }

}
