/*
 * Ant task that assembles a SolviVio settings object and runs it through SolviVioMainAnt.
 * Attributes are stored in nullable fields, and nested param, change and props elements are
 * collected in vectors. execute optionally loads a base object from the configfile XML, then
 * overlays only the attributes that were set and passes on the nested elements. Errors while
 * reading the configfile are logged and end the task without a run; exceptions from the run are
 * rethrown as BuildException.
 */
package com.solvivio.ant;

import com.solvivio.SolviVioMainAnt;
import com.solvivio.data.SolviVio;
import com.solvivio.data.Change;
import com.solvivio.data.Param;
import com.solvivio.data.Props;
import com.solvivio.xml.SolviVioXMLLayer;
import com.solvivio.xml.XMLLayerInterface;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.xml.sax.SAXException;

public class SolviVioTask extends Task {

  File
    file = null,
    templfile = null,
    backupfile = null;
  /**
   * Boxed types stay null until Ant calls the setter, which lets execute tell an unset attribute
   * from false or 0.
   */
  Boolean
    backup = null,
    logconfig = null,
    create = null,
    replacetempl = null;
  String
    format = null;
  Integer loglevel = null;
  File
    configfile = null;
  
  /**
   * These are filled by the addConfigured methods in the order Ant hands over the nested elements.
   */
  Vector Param = new Vector(), Change = new Vector(), Props = new Vector();
  
  public void setFile(File file) {
    this.file = file;
  }
  public void setTemplfile(File templfile) {
    this.templfile = templfile;
  }
  public void setBackupfile(File backupfile) {
    this.backupfile = backupfile;
  }

  public void setFormat(String format) {
    this.format = format;
  }
  public void setBackup(boolean backup) {
    this.backup = backup;
  }
  public void setLogconfig(boolean logconfig) {
    this.logconfig = logconfig;
  }
  public void setLoglevel(int loglevel) {
    this.loglevel = loglevel;
  }
  public void setCreate(boolean create) {
    this.create = create;
  }
  public void setReplacetempl(boolean replacetempl) {
    this.replacetempl = replacetempl;
  }
  public void setConfigfile(File configfile) {
    this.configfile = configfile;
  }
  public void addConfiguredParam(Param parm) {
    Param.add(parm);
  }
  public void addConfiguredChange(Change chng) {
    Change.add(chng);
  }
  public void addConfiguredProps(Props props) {
    Props.add(props);
  }
  public void execute() {
    SolviVio ce = new SolviVio();
    
    // Without a configfile, ce stays a freshly constructed SolviVio with its default values.
    if (configfile != null) {
      XMLLayerInterface xmlli = new SolviVioXMLLayer();
      try {
        ce = (SolviVio)xmlli.readObjFromFile(configfile.toString(), SolviVio.class, null);
      }
      catch(SAXException saxe) {
        log("configfile >"+ configfile.toString() +"< has wrong xml syntax");
        return;
      }
      catch(IOException ioe) {
        log("error reading configfile >"+ configfile.toString() +"<.");
        return;
      }
    }
    
    // Only attributes set on the task override values read from the configfile.
    if(file != null) ce.setFile(file);
    if(templfile != null) ce.setTemplfile(templfile);
    if(backupfile != null) ce.setBackupfile(backupfile);
    if(format != null) ce.setFormat(format);
    if(backup != null) ce.setBackup(backup);
    if(logconfig != null) ce.setLogconfig(logconfig);
    if(loglevel != null) ce.setLoglevel(loglevel);
    if(create != null) ce.setCreate(create);
    if(replacetempl != null) ce.setReplacetempl(replacetempl);
    if(configfile != null) ce.setConfigfile(configfile);

    for(int ii = 0; ii < Param.size() ; ii ++)
      ce.updateParam((Param)Param.get(ii));
    for(int ii = 0; ii < Change.size() ; ii ++)
      ce.addChange((Change)Change.get(ii));
    for(int ii = 0; ii < Props.size() ; ii ++)
      ce.updateProps((Props)Props.get(ii));

    // Run errors become a BuildException that fails the build, unlike the configfile read errors
    // above, which only log and return.
    try {
      SolviVioMainAnt.main(ce, this);
    } catch (Exception ex) {
      throw new BuildException(ex.getLocalizedMessage(), ex);
    }
  }
  
}
