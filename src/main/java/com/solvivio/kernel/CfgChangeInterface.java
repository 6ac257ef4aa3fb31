/*
 * Contract shared by the config-file editors: set parameters and a logger, load text from a file
 * or a classpath resource, apply change commands, then save.
 */
package com.solvivio.kernel;

import com.solvivio.SolviVioLoggingInterface;

import java.io.IOException;
import java.util.HashMap;

public interface CfgChangeInterface {
	public abstract void setParam(String tag,String value); 
    public abstract void setParams(HashMap<String,String> params); 
	public abstract void loadFromResource(Class cls,String resName,boolean subspvars)  throws IOException,SolviVioException;
	public abstract void load(String filename,boolean subspvars)  throws IOException,SolviVioException;
	/**
	 * cmd names an entry of getCmds. Among the editors shown, only lineascii returns a value (for
	 * get) and only lineascii uses apptag.
	 */
	public abstract String change(String cmd,String tag,String value,String apptag) throws SolviVioException;
	public abstract void save(String filename) throws IOException; 
	public abstract void setLogger(SolviVioLoggingInterface log);
	public abstract void log(String str,int level);
	public abstract String[] getCmds();
	public abstract String getHelpString();
}
