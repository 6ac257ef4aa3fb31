/*
 * Edits a crontab as an array of lines, either from a plain file or, when the file name is null or
 * empty, from the current user's crontab through the crontab command. load splits the text into
 * data. change finds the single line that contains a regex and sets, deletes or appends it. save
 * writes data back and installs it with crontab when no file name is given. Substitution over the
 * whole text is refused; only the pattern and value passed to change are expanded.
 */
package com.solvivio.kernel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

////////////////////////////////////////////////////////////////////
// ConfigFileEditor Crontab
////////////////////////////////////////////////////////////////////
public class CfgChange_crontab extends CfgChangeFileBase implements CfgChangeInterface {
	String fileName=null;
	String content="";
	/**
	 * One entry per line; deleted lines become null and are written as empty lines.
	 */
	String[] data;

	public void loadFromResource(Class cls,String resName,boolean subspvars) throws IOException,SolviVioException {
		InputStream is = cls.getResourceAsStream(resName);
		content=this.readStream(is);

		// Globale Variablenersetzung ist hier nicht erlaubt
		if (subspvars == true) {
			throw new SolviVioException("no global replacements allowed in crontab",9);
		}
		data = content.split("\n");
		is.close();
	}

	public void load(String filename,boolean subspvars) throws IOException,SolviVioException {
		if (subspvars == true) {
			throw new SolviVioException("no global replacements allowed in crontab",9);
		}
		else if (filename == null || filename.equals("")) {
			// Reads the output of crontab -l byte by byte, taking each byte as one char.
			Process ps=Runtime.getRuntime().exec("crontab -l");
			InputStream in=ps.getInputStream();
			StringBuffer buf=new StringBuffer();
			int ch;
			while ((ch = in.read()) != - 1) {
				buf.append((char)ch);
			}
			content=buf.toString();
			data = content.split("\n");
			log("crontab read.",3);
		}
		else {	
			// A missing file yields data with one empty line, because "".split("\n") returns {""}.
			if (new File(filename).exists()) {
				content=this.readFile(filename);
			}
			else {
				content="";
			}
			data = content.split("\n");
			log("file read "+filename+".",3);
		}
	}

	public String change(String cmd,String pattern,String value,String apptag) throws SolviVioException {
		String ret=null;

		pattern=replaceParams(pattern);
		value=replaceParams(value);
		// Wraps pattern so that a line containing it anywhere matches. Example: pattern backup.sh
		// matches "0 2 * * * /opt/backup.sh".
		String linemark="^.*"+pattern+".*$";
		int chgcnt=0;
		for(int i=0;i<data.length;i++) {
			if(data[i]!=null && data[i].matches(linemark)) {
				if(cmd.equals("add")) {
					throw new SolviVioException("error linemark "+linemark+" allready exists at line "+(i+1)+".", 9);
				}	
				// A second matching line aborts with code 3, after the first match has already
				// been changed in data.
				if(chgcnt>0) {
					throw new SolviVioException("error duplicate linemark "+linemark+" at line "+(i+1)+".", 3);
				} 
				if(cmd.equals("set")) {
					if(data[i].equals(value)) {
						log("unchanged line " + (i+1)+": "+value,2);
					}
					else {
						data[i]=value;
						log("change line " + (i+1)+": "+value,2);
					}	
				}
				else if(cmd.equals("delete")) {
					log("delete line " + (i+1)+": "+data[i],2);
					data[i] = null;
				}
				else if(cmd.equals("unset")) {
					log("unset line " + (i+1)+": "+data[i],2);
					data[i] = null;
				}
				chgcnt++;
			}	
		}
		if(chgcnt==0 && (cmd.equals("add") || cmd.equals("set"))) {
			String[] data2=new String[data.length+1];
			for(int i=0;i<data.length;i++) { 
				data2[i]=data[i]; 
			}
			data2[data.length]=value; 
			log("new line "+(data.length+1)+": "+value,2);
			data=data2;
		}
		else if(chgcnt==0 && cmd.equals("delete")) { 
			throw new SolviVioException("linemark "+linemark+" not found for delete.", 11); 
		}
		return ret;
	}
	public void save(String filename) throws IOException {
		// With an empty name, data is written to a temp file and handed to crontab, which replaces
		// the user's crontab with it.
		if (filename == null || filename.equals("")) {
			File tmpfile=File.createTempFile("crontab", ".txt");
			this.writeFile(data,tmpfile.toString());
			// crontab refuses a file without a final newline
			new FileWriter(tmpfile,true).append("\n").close();
			Process ps=Runtime.getRuntime().exec(new String[] {"crontab", tmpfile.toString()});
			InputStream err=ps.getErrorStream();
			int ch;
			StringBuffer buf=new StringBuffer();
			while ((ch = err.read()) != - 1) {
				buf.append((char)ch);
			}
			// Success is decided by the command's stderr text, and any output becomes the
			// IOException message; the temp file is deleted before this check.
			String error=buf.toString();
			tmpfile.delete();
			if(error==null || error.equals("") ) {
				log("update crontab.",3);
			}
			else {
				throw new IOException(error);
			}
		}
		else {
			this.writeFile(data,filename);
			log("file "+filename+" written.",3);
		}
	}
	public String[] getCmds() {
		return new String[] { "add", "set", "delete" };
	}
	public String getHelpString() {
		String ret="";
		ret += "    add     add a new crontab entry\n";
		ret += "    set     add or change a crontab entry\n";
		ret += "    delete   delete acrontab entry\n";
		return ret;
	}
}
