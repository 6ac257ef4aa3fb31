/*
 * Edits a file as one block of text. load or loadFromResource fills content, each change runs a
 * regex replacement over it, and save writes content back.
 */
package com.solvivio.kernel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

////////////////////////////////////////////////////////////////////
// ConfigFileEditor ASCII
////////////////////////////////////////////////////////////////////
public class CfgChange_ascii extends CfgChangeFileBase implements CfgChangeInterface {
	/**
	 * Whole file text; stays "" until a load reads something.
	 */
	String content="";

	public void loadFromResource(Class cls,String resName,boolean subspvars) throws IOException,SolviVioException {
		InputStream is = cls.getResourceAsStream(resName);
		content=this.readStream(is);

		// Variablen ersetzen
		if (subspvars == true) {
			content=replaceParams(content);
		}
		is.close();
	}

	/**
	 * A missing file is not an error: content keeps its current value ("" for a new editor), and
	 * the file first appears on save.
	 */
	public void load(String filename,boolean subspvars) throws IOException,SolviVioException {
		if (new File(filename).exists()) {
			content=this.readFile(filename);
			log("file "+filename+" read with "+content.length()+" characters.",3);
		
			// Variablen ersetzen
			if (subspvars == true) {
				content=replaceParams(content);
			}
		}
		else {
			log("file "+filename+" created.",3);
		}
	}

	public String change(String cmd,String pattern,String value,String apptag) throws SolviVioException {
		String data=null;
	
		// Placeholders in pattern and value are expanded before the pattern is compiled as a
		// regex.
		pattern=replaceParams(pattern);
		value=replaceParams(value);
		if(cmd.equals("replace")) {
			// replace demands exactly one match, while replaceall takes any number including zero;
			// on a count error content is left unchanged.
			content=replaceString(content,pattern,value,1);
		}
		else if(cmd.equals("replaceall")) {
			content=replaceString(content,pattern,value,-1);
		}
		else { throw new SolviVioException("wrong cmd "+cmd+"." ,7); }

		// data is never assigned, so change always returns null.
		return data;
	}
	public void save(String filename) throws IOException {
		this.writeFile(content,filename);
		log("file "+filename+" written.",3);
	}
	public String[] getCmds() {
		return new String[] { "replace", "replaceall" };
	}
	public String getHelpString() {
		String data="";
		data += "    replace     replace first tag in file\n";
		data += "    replaceall  replace all tags in file\n";
		return data;
	}
}
