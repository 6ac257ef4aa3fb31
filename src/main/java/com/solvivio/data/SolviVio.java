/*
 * Holds the settings of one run: input, template, backup and config files, an output format, four
 * flags, a log level, and three ordered lists of Param, Change and Props entries. For each
 * setting, static value and label arrays shared by every instance let a getter turn the current
 * value into a display label. Instances are read from and written to XML through SolviVioXMLLayer,
 * deep-copied and compared entry by entry. Param and Props entries are merged by name through
 * updateParam and updateProps.
 */
package com.solvivio.data;

import com.solvivio.SolviVioLoggingInterface;
import com.solvivio.RefContainer;
import com.solvivio.xml.SolviVioXMLLayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.SAXException;

public class SolviVio {
  /**
   * The label and value arrays are static, so a setter call changes them for every instance. Each
   * label getter finds the index of the current value in the values array and returns the label at
   * that index. The two arrays must therefore stay parallel: a labels array shorter than its
   * values array throws ArrayIndexOutOfBoundsException.
   */
  private static String[] file_labels = {};
  private static String[] file_values = {};
  private File file = new File("");
  private static String[] templfile_labels = {};
  private static String[] templfile_values = {};
  private File templfile = new File("");
  private static String[] backupfile_labels = {};
  private static String[] backupfile_values = {};
  private File backupfile = new File("");
  private String format = "ascii";
  /**
   * Index 0 pairs with "false" and index 1 with "true". With backup set to true, getBackupLabel
   * matches "true" at index 1 and returns the second label.
   */
  private static String[] backup_labels = {"Keine Backupdatei erstellen","Backupdatei erstellen"};
  private static String[] backup_values = {"false","true"};
  private boolean backup = false;
  private static String[] logconfig_labels = {"Keine Konfigdatei erstellen","Konfigdatei erstellen"};
  private static String[] logconfig_values = {"false","true"};
  private boolean logconfig = false;
  /**
   * logParams writes its lines at level 4.
   */
  private int loglevel = 3;
  private static String[] create_labels = {"Eine Eingabedatei als leer annehmen, falls diese nicht existiert","Eingabedatei muss exisieren sonst Fehlermeldung"};
  private static String[] create_values = {"false","true"};
  private boolean create = false;
  private static String[] replacetempl_labels = {"Die Templatedatei unverändert verarbeiten","Variablen in der Templatedate ersetzen"};
  private static String[] replacetempl_values = {"false","true"};
  private boolean replacetempl = false;
  private static String[] configfile_labels = {};
  private static String[] configfile_values = {};
  private File configfile = new File("");
  /**
   * Field names match the element class names. Where Java cannot tell the two apart, it picks the
   * variable, so Param.add reaches this Vector while casts and new still name the class.
   */
  private Vector Param = new Vector();
  /**
   * -1 means nothing is selected. The index is only stored and is never checked against the list
   * size.
   */
  private int Param_selection = -1;
  private Vector Change = new Vector();
  private int Change_selection = -1;
  private Vector Props = new Vector();
  private int Props_selection = -1;

  public static void setFileValues(String[] arg) {
    file_values = arg;
  }

  public static void setFileLabels(String[] arg) {
    file_labels = arg;
  }

  public static String[] getFileValues() {
    return file_values;
  }

  public static String[] getFileLabels() {
    return file_labels;
  }

  /**
   * Compares file.toString() with each value. The value arrays start empty, so until setFileValues
   * is called this returns null.
   */
  public String getFileLabel() {
    for(int i=0;i<file_values.length;i++) {
      if(file_values[i].equals(file.toString())) {
        return(file_labels[i]);
      }
    }
    return(null);
  }

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return(file);
  }

  public static void setTemplfileValues(String[] arg) {
    templfile_values = arg;
  }

  public static void setTemplfileLabels(String[] arg) {
    templfile_labels = arg;
  }

  public static String[] getTemplfileValues() {
    return templfile_values;
  }

  public static String[] getTemplfileLabels() {
    return templfile_labels;
  }

  public String getTemplfileLabel() {
    for(int i=0;i<templfile_values.length;i++) {
      if(templfile_values[i].equals(templfile.toString())) {
        return(templfile_labels[i]);
      }
    }
    return(null);
  }

  public void setTemplfile(File templfile) {
    this.templfile = templfile;
  }

  public File getTemplfile() {
    return(templfile);
  }

  public static void setBackupfileValues(String[] arg) {
    backupfile_values = arg;
  }

  public static void setBackupfileLabels(String[] arg) {
    backupfile_labels = arg;
  }

  public static String[] getBackupfileValues() {
    return backupfile_values;
  }

  public static String[] getBackupfileLabels() {
    return backupfile_labels;
  }

  public String getBackupfileLabel() {
    for(int i=0;i<backupfile_values.length;i++) {
      if(backupfile_values[i].equals(backupfile.toString())) {
        return(backupfile_labels[i]);
      }
    }
    return(null);
  }

  public void setBackupfile(File backupfile) {
    this.backupfile = backupfile;
  }

  public File getBackupfile() {
    return(backupfile);
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public String getFormat() {
    return(format);
  }

  public static void setBackupValues(String[] arg) {
    backup_values = arg;
  }

  public static void setBackupLabels(String[] arg) {
    backup_labels = arg;
  }

  public static String[] getBackupValues() {
    return backup_values;
  }

  public static String[] getBackupLabels() {
    return backup_labels;
  }

  public String getBackupLabel() {
    for(int i=0;i<backup_values.length;i++) {
      // Turns the flag into "true" or "false" so it can be matched against the string values.
      if(backup_values[i].equals(backup?"true":"false")) {
        return(backup_labels[i]);
      }
    }
    return(null);
  }

  public void setBackup(boolean backup) {
    this.backup = backup;
  }

  public boolean getBackup() {
    return(backup);
  }

  public static void setLogconfigValues(String[] arg) {
    logconfig_values = arg;
  }

  public static void setLogconfigLabels(String[] arg) {
    logconfig_labels = arg;
  }

  public static String[] getLogconfigValues() {
    return logconfig_values;
  }

  public static String[] getLogconfigLabels() {
    return logconfig_labels;
  }

  public String getLogconfigLabel() {
    for(int i=0;i<logconfig_values.length;i++) {
      if(logconfig_values[i].equals(logconfig?"true":"false")) {
        return(logconfig_labels[i]);
      }
    }
    return(null);
  }

  public void setLogconfig(boolean logconfig) {
    this.logconfig = logconfig;
  }

  public boolean getLogconfig() {
    return(logconfig);
  }

  public void setLoglevel(int loglevel) {
    this.loglevel = loglevel;
  }

  public int getLoglevel() {
    return(loglevel);
  }

  public static void setCreateValues(String[] arg) {
    create_values = arg;
  }

  public static void setCreateLabels(String[] arg) {
    create_labels = arg;
  }

  public static String[] getCreateValues() {
    return create_values;
  }

  public static String[] getCreateLabels() {
    return create_labels;
  }

  public String getCreateLabel() {
    for(int i=0;i<create_values.length;i++) {
      if(create_values[i].equals(create?"true":"false")) {
        return(create_labels[i]);
      }
    }
    return(null);
  }

  public void setCreate(boolean create) {
    this.create = create;
  }

  public boolean getCreate() {
    return(create);
  }

  public static void setReplacetemplValues(String[] arg) {
    replacetempl_values = arg;
  }

  public static void setReplacetemplLabels(String[] arg) {
    replacetempl_labels = arg;
  }

  public static String[] getReplacetemplValues() {
    return replacetempl_values;
  }

  public static String[] getReplacetemplLabels() {
    return replacetempl_labels;
  }

  public String getReplacetemplLabel() {
    for(int i=0;i<replacetempl_values.length;i++) {
      if(replacetempl_values[i].equals(replacetempl?"true":"false")) {
        return(replacetempl_labels[i]);
      }
    }
    return(null);
  }

  public void setReplacetempl(boolean replacetempl) {
    this.replacetempl = replacetempl;
  }

  public boolean getReplacetempl() {
    return(replacetempl);
  }

  public static void setConfigfileValues(String[] arg) {
    configfile_values = arg;
  }

  public static void setConfigfileLabels(String[] arg) {
    configfile_labels = arg;
  }

  public static String[] getConfigfileValues() {
    return configfile_values;
  }

  public static String[] getConfigfileLabels() {
    return configfile_labels;
  }

  public String getConfigfileLabel() {
    for(int i=0;i<configfile_values.length;i++) {
      if(configfile_values[i].equals(configfile.toString())) {
        return(configfile_labels[i]);
      }
    }
    return(null);
  }

  public void setConfigfile(File configfile) {
    this.configfile = configfile;
  }

  public File getConfigfile() {
    return(configfile);
  }

  public void addParam(Param obj) {
    Param.add(obj);
  }

  public void addParam(int i, Param obj) {
    Param.add(i, obj);
  }

  public void removeParam(int i) {
    Param.remove(i);
  }

  public Param getParam(int i) {
    return (Param)Param.get(i);
  }

  /**
   * Returns the internal Vector itself, so adding or removing through it changes this object.
   */
  public Vector getParam() {
    return Param;
  }

  public int getParamCount() {
    return Param.size();
  }

  public void setParam(int i, Param obj) {
    Param.set(i,obj);
  }

  /**
   * Stores the caller's Vector by reference, so later changes the caller makes to it show up here.
   */
  public void setParam(Vector obj) {
    Param = obj;
  }

  public void removeAllParam() {
    Param.removeAllElements();
  }

  public int getParamSelection() {
    return Param_selection;
  }

  public void setParamSelection(int i) {
    Param_selection = i;
  }

  /**
   * Vector.indexOf relies on equals, which Param does not override. It therefore finds only this
   * same object, and a copy with equal content gives -1.
   */
  public int findParam(Param obj) {
    return Param.indexOf(obj);
  }

  public void addChange(Change obj) {
    Change.add(obj);
  }

  public void addChange(int i, Change obj) {
    Change.add(i, obj);
  }

  public void removeChange(int i) {
    Change.remove(i);
  }

  public Change getChange(int i) {
    return (Change)Change.get(i);
  }

  public Vector getChange() {
    return Change;
  }

  public int getChangeCount() {
    return Change.size();
  }

  public void setChange(int i, Change obj) {
    Change.set(i,obj);
  }

  public void setChange(Vector obj) {
    Change = obj;
  }

  public void removeAllChange() {
    Change.removeAllElements();
  }

  public int getChangeSelection() {
    return Change_selection;
  }

  public void setChangeSelection(int i) {
    Change_selection = i;
  }

  public int findChange(Change obj) {
    return Change.indexOf(obj);
  }

  public void addProps(Props obj) {
    Props.add(obj);
  }

  public void addProps(int i, Props obj) {
    Props.add(i, obj);
  }

  public void removeProps(int i) {
    Props.remove(i);
  }

  public Props getProps(int i) {
    return (Props)Props.get(i);
  }

  public Vector getProps() {
    return Props;
  }

  public int getPropsCount() {
    return Props.size();
  }

  public void setProps(int i, Props obj) {
    Props.set(i,obj);
  }

  public void setProps(Vector obj) {
    Props = obj;
  }

  public void removeAllProps() {
    Props.removeAllElements();
  }

  public int getPropsSelection() {
    return Props_selection;
  }

  public void setPropsSelection(int i) {
    Props_selection = i;
  }

  public int findProps(Props obj) {
    return Props.indexOf(obj);
  }

  public SolviVio copy() {
    SolviVio obj = new SolviVio();
    copy(this, obj);
    return(obj);
  }

  /**
   * The File and String values are assigned by reference. Each list in dst is cleared, then
   * refilled with per-element copies, so later edits to either object's entries do not reach the
   * other. Selection indices are not copied.
   */
  public static void copy(SolviVio src, SolviVio dst) {
    dst.setFile(src.getFile());
    dst.setTemplfile(src.getTemplfile());
    dst.setBackupfile(src.getBackupfile());
    dst.setFormat(src.getFormat());
    dst.setBackup(src.getBackup());
    dst.setLogconfig(src.getLogconfig());
    dst.setLoglevel(src.getLoglevel());
    dst.setCreate(src.getCreate());
    dst.setReplacetempl(src.getReplacetempl());
    dst.setConfigfile(src.getConfigfile());
    dst.removeAllParam();
    for(Iterator it = src.getParam().iterator();it.hasNext();) {
      Param obj_src = (Param)it.next();
      Param obj_dst = obj_src.copy();
      dst.getParam().add(obj_dst);
    }
    dst.removeAllChange();
    for(Iterator it = src.getChange().iterator();it.hasNext();) {
      Change obj_src = (Change)it.next();
      Change obj_dst = obj_src.copy();
      dst.getChange().add(obj_dst);
    }
    dst.removeAllProps();
    for(Iterator it = src.getProps().iterator();it.hasNext();) {
      Props obj_src = (Props)it.next();
      Props obj_dst = obj_src.copy();
      dst.getProps().add(obj_dst);
    }
  }

  /**
   * Lists are compared position by position, so the same entries in a different order count as
   * unequal. Selection indices are not compared.
   */
  public boolean isequalObj(SolviVio obj) {
    if(!(this.file.equals(obj.getFile()))) { return(false); }
    if(!(this.templfile.equals(obj.getTemplfile()))) { return(false); }
    if(!(this.backupfile.equals(obj.getBackupfile()))) { return(false); }
    if(!(this.format.equals(obj.getFormat()))) { return(false); }
    if(this.backup!=obj.getBackup()) { return(false); }
    if(this.logconfig!=obj.getLogconfig()) { return(false); }
    if(this.loglevel!=obj.getLoglevel()) { return(false); }
    if(this.create!=obj.getCreate()) { return(false); }
    if(this.replacetempl!=obj.getReplacetempl()) { return(false); }
    if(!(this.configfile.equals(obj.getConfigfile()))) { return(false); }
    if(this.Param.size()!=obj.getParam().size()) { return(false); }
    for(int i=0;i<this.Param.size();i++) {
      Vector vec = obj.getParam();
      if(!(((Param)this.Param.get(i)).isequalObj((Param)vec.get(i)))) { return(false); }
    }
    if(this.Change.size()!=obj.getChange().size()) { return(false); }
    for(int i=0;i<this.Change.size();i++) {
      Vector vec = obj.getChange();
      if(!(((Change)this.Change.get(i)).isequalObj((Change)vec.get(i)))) { return(false); }
    }
    if(this.Props.size()!=obj.getProps().size()) { return(false); }
    for(int i=0;i<this.Props.size();i++) {
      Vector vec = obj.getProps();
      if(!(((Props)this.Props.get(i)).isequalObj((Props)vec.get(i)))) { return(false); }
    }
    return(true);
  }

  public String toKeyString() {
    StringBuffer sbf = new StringBuffer();
    return(sbf.toString());
  }

  public SolviVio() {
  }

  /**
   * Wraps both paths in File objects; every other setting keeps its default.
   */
  public SolviVio(String _templfile,String _file,String _format) {
    setTemplfile(new File(_templfile));
    setFile(new File(_file));
    setFormat(_format);
  }

  public void addParam(String _name,String _value) {
    Param param = new Param();
    param.setName(_name);
    param.setValue(_value);
    addParam(param);
  }

  /**
   * The file is read as XML. If the root element does not describe a SolviVio, the cast throws
   * ClassCastException.
   */
  public static SolviVio load(File file) throws SAXException,IOException {
    Object result = new SolviVioXMLLayer().readObjFromFile(file.toString(),SolviVio.class,new RefContainer());
    return((SolviVio)result);
  }

  /**
   * filename is resolved by Class.getResourceAsStream, relative to clazz's package unless it
   * starts with a slash.
   */
  public static SolviVio loadResource(Class clazz,String filename) throws SAXException,IOException {
    InputStream stream = clazz.getResourceAsStream(filename);
    Object result = new SolviVioXMLLayer().readObjFromFile(stream,SolviVio.class,new RefContainer());
    return((SolviVio)result);
  }

  /**
   * Writes this object as XML to the given path using the given charset.
   */
  public void save(File file,Charset charset) throws IOException {
    new SolviVioXMLLayer().writeObjToFile(this,file.toString(),charset);
  }

  /**
   * Uses ISO-8859-1 when no charset is given.
   */
  public void save(File file) throws IOException {
    new SolviVioXMLLayer().writeObjToFile(this,file.toString(),Charset.forName("ISO-8859-1"));
  }

  /**
   * Removes only the first entry whose name equals key and stops there. Because keys are names
   * alone, any later entries with the same name stay in the list.
   */
  public void removeParamByKey(String key) {
    for(int i=0;i<Param.size();i++) {
      Param param = (Param)Param.get(i);
      String new_key = param.toKeyString();
      if(new_key.equals(key)) {
        Param.remove(param);
        return;
      }
    }
  }

  /**
   * Linear scan that returns the first entry whose name equals key, or null when none matches.
   */
  public Param findParamByKey(String key) {
    for(int i=0;i<Param.size();i++) {
      Param param = (Param)Param.get(i);
      String new_key = param.toKeyString();
      if(new_key.equals(key)) {
        return(param);
      }
    }
    return(null);
  }

  public void removePropsByKey(String key) {
    for(int i=0;i<Props.size();i++) {
      Props props = (Props)Props.get(i);
      String new_key = props.toKeyString();
      if(new_key.equals(key)) {
        Props.remove(props);
        return;
      }
    }
  }

  public Props findPropsByKey(String key) {
    for(int i=0;i<Props.size();i++) {
      Props props = (Props)Props.get(i);
      String new_key = props.toKeyString();
      if(new_key.equals(key)) {
        return(props);
      }
    }
    return(null);
  }

  /**
   * Writes several lines at level 4: one each for file, templfile and backupfile, then format with
   * the four flags in the order backup, create, logconfig, replacetempl, then configfile. A final
   * line joins all params and changes; Props entries are not logged. For example, param a=1 and a
   * change with cmd set, tag t, value v and an empty appendtag give " -param a=1 -change
   * set,t,v,".
   */
  public void logParams(SolviVioLoggingInterface log) {
    log.log(" -file "+file.toString(),4);
    log.log(" -templfile "+templfile.toString(),4);
    log.log(" -backupfile "+backupfile.toString(),4);
    String szParam = " -format "+format;
    if(backup) {
      szParam += " -backup=true";
    } else {
      szParam += " -backup=false";
    }
    if(create) {
      szParam += " -create=true";
    } else {
      szParam += " -create=false";
    }
    if(logconfig) {
      szParam += " -logconfig=true";
    } else {
      szParam += " -logconfig=false";
    }
    if(replacetempl) {
      szParam += " -replacetempl=true";
    } else {
      szParam += " -replacetempl=false";
    }
    log.log(szParam,4);
    szParam = "";
    szParam += " -configfile "+configfile.toString();
    log.log(szParam,4);
    szParam = "";
    for(int i=0;i<Param.size();i++) {
      Param param = (Param)Param.get(i);
      szParam += " -param ";
      szParam += param.getName();
      szParam += "=";
      szParam += param.getValue();
    }
    for(int i=0;i<Change.size();i++) {
      Change change = (Change)Change.get(i);
      szParam += " -change ";
      szParam += change.getCmd();
      szParam += ",";
      szParam += change.getTag();
      szParam += ",";
      szParam += change.getValue();
      szParam += ",";
      szParam += change.getAppendtag();
    }
    log.log(szParam,4);
  }

  /**
   * Merges by name. If the list holds a=1, passing a=2 sets the value on the stored object, and
   * the passed object is not kept. Passing a with a null or empty value removes the stored entry.
   * Passing a name not yet present adds the passed object itself, even when its value is empty.
   */
  public void updateParam(Param param) {
    String key = param.toKeyString();
    Param newparam = findParamByKey(key);
    if (newparam==null) {
      addParam(param);
    } else if (param.getValue()!=null && !param.getValue().equals("")) {
      newparam.setValue(param.getValue());
    } else {
      removeParamByKey(key);
    }
  }

  /**
   * Same merge rules as updateParam, applied to the Props list: a new name is added by reference,
   * a non-empty value overwrites the stored one, and a null or empty value removes the entry.
   */
  public void updateProps(Props props) {
    String key = props.toKeyString();
    Props newProps = findPropsByKey(key);
    if (newProps==null) {
      addProps(props);
    } else if (props.getValue()!=null && !props.getValue().equals("")) {
      newProps.setValue(props.getValue());
    } else {
      removePropsByKey(key);
    }
  }

}
