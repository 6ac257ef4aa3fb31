/*
 * Edits the key = value lines of an INI-style file, held as an array of lines. change finds the
 * single line whose key matches tag and sets, deletes or unsets it, or appends a new entry at the
 * end of the file; sections are not handled. save writes the array back with writeFile.
 */
package com.solvivio.kernel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

////////////////////////////////////////////////////////////////////
// ConfigFileEditor INI File
////////////////////////////////////////////////////////////////////
public class CfgChange_ini extends CfgChangeFileBase implements CfgChangeInterface {
	String content="";
	String[] data;

	public void loadFromResource(Class cls,String resName,boolean subspvars) throws IOException,SolviVioException {
		InputStream is = cls.getResourceAsStream(resName);
		content=this.readStream(is);

		// Variablen ersetzen
		if (subspvars == true) {
			content=replaceParams(content);
		}
		data = content.split("\n");
		is.close();
	}

	public void load(String filename,boolean subspvars) throws IOException,SolviVioException {
		if (new File(filename).exists()) {
			content=this.readFile(filename);
	
			// Variablen ersetzen
			if (subspvars == true) {
				content=replaceParams(content);
			}
		
			data = content.split("\n");
			log("file "+filename+" read with "+data.length+" lines.",3);
		}
		else {
			// A missing file starts as an empty array, so the first set or add produces the first
			// line.
			data = new String[0];
			log("file "+filename+" created.",3);
		}
	}

	public String change(String cmd,String tag,String value,String apptag) throws SolviVioException {
		String ret=null;

		tag=replaceParams(tag);
		value=replaceParams(value);

		int chgcnt=0;
		for(int i=0;i<data.length;i++) {
			// tag is placed as a regex between optional whitespace and =, so "  port=80" matches
			// tag port.
			if(data[i]!=null && data[i].matches("(\\s*)"+tag+"(\\s*)=(.*)")) {
				if(cmd.equals("add")) {
						throw new SolviVioException("error linemark "+tag+" allready exists at line "+(i+1)+".", 9);
				}	
				if(chgcnt>0) {
						throw new SolviVioException("error duplicate linemark "+tag+" at line "+(i+1)+".", 3);
				} 
				
				if(cmd.equals("set")) {
					// set compares against the normalized form tag = value. With value 80,
					// "port=80" is still rewritten to "port = 80", while "port = 80" is logged as
					// unchanged.
					if(data[i].equals(tag+" = "+value)) {
						log("unchanged line "+(i+1)+": "+value,2);
					}
					else {
						data[i]=tag+" = " + value;
						log("change line "+(i+1)+": "+tag+" = "+ value,2);
					}	
				}
				else if(cmd.equals("delete")) {
					log("delete line "+(i+1)+": "+data[i],2);
					data[i] = null;
				}
				else if(cmd.equals("unset")) {
					log("unset line "+(i+1)+": "+data[i],2);
					data[i] = null;
				}
				chgcnt++;
			}	
		}
		// New entries go to the end of the file, after whatever section comes last.
		if(chgcnt==0 && (cmd.equals("add") || cmd.equals("set"))) {
			String[] data2=new String[data.length+1];
			for(int i=0;i<data.length;i++) { 
				data2[i]=data[i]; 
			}
			data2[data.length]=tag+" = "+value; 
			log("new line "+(data.length+1)+": "+tag+" = "+value,2);
			data=data2;
		}
		else if(chgcnt==0 && cmd.equals("delete")) { 
			throw new SolviVioException("linemark "+tag+" not found for delete.", 11); 
		}
		return ret;
	}
	public void save(String filename) throws IOException {
		this.writeFile(data,filename);
		log("file "+filename+" written.",3);
	}
	public String[] getCmds() {
		return new String[] { "add", "set", "delete", "unset" };
	}
	public String getHelpString() {
		String ret="";
		ret += "    set     add or change the line\n";
		ret += "    unset   delete or change a line\n";
		ret += "    add     add a new line\n";
		ret += "    delete  delete a existing line\n";
		return ret;
	}
}
