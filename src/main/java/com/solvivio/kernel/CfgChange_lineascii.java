/*
 * Edits a file as an array of whole lines, where tag is a regex that must match an entire line.
 * change checks cmd, resolves an optional anchor line apptag, then gets, sets, deletes or unsets
 * the single matching line, or inserts value at the top, after the anchor or at the end. get
 * returns the matching line, and the other commands return null.
 */
package com.solvivio.kernel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

////////////////////////////////////////////////////////////////////
// ConfigFileEditor Lineascii
////////////////////////////////////////////////////////////////////
public class CfgChange_lineascii extends CfgChangeFileBase implements CfgChangeInterface {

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
			data = new String[0];
			log("file "+filename+" created.",3);
		}
	}

	public String change(String cmd,String tag,String value,String apptag) throws SolviVioException {
		String ret=null;

		// Ueberpruefen ob das cmd in der liste der gueltigen cmds existiert 
		boolean found=false;
		// An unknown command fails with code 7 before any substitution or search.
		for(int i=0;i<getCmds().length;i++) {
			if(getCmds()[i].equals(cmd)) { found=true; }
		}
		if(found==false) { throw new SolviVioException("wrong cmd "+cmd+"." ,7); }

		tag=replaceParams(tag);
		value=replaceParams(value);

		// -1: kein appendtag gefunden => ans ende
		// -2: appendtag TOP => an den anfang
		// >=0: appendtag gefunden an dieser Position
		int appendpos=-1;
		// apptag is resolved before the tag search, so a duplicate anchor throws code 9 even for
		// get or delete. String.matches requires the whole line to match apptag.
		if(apptag!=null && !apptag.equals("")) {
			if(apptag.equals("TOP")) {
				 appendpos=-2;
			}
			else {
				for(int i=0;i<data.length;i++) {
					if(data[i]!=null && data[i].matches(apptag)) {
						if(appendpos>-1) {
							throw new SolviVioException("error duplicate appendtag "+apptag+" at line "+(appendpos+1)+"and line "+(i+1) , 9);
						} 
						appendpos = i;
					}	
				}
			}
		}

		int chgcnt=0;
		// An empty tag skips the search, so add and set always insert value.
		if(tag!=null && !tag.equals("")) {
			for(int i=0;i<data.length;i++) {
				if(data[i]!=null && data[i].matches(tag)) {
					if(cmd.equals("add")) {
							throw new SolviVioException("error tag "+tag+" allready exists at line "+(i+1)+".", 9);
					}	
					// A second matching line throws code 3, after the first match has already been
					// handled.
					if(chgcnt>0) {
							throw new SolviVioException("error duplicate tag "+tag+" at line "+(i+1)+".", 3);
					} 
					
					if(cmd.equals("get")) {
						ret = data[i];
						log("get line "+(i+1)+": "+data[i],2);
					}
					else if(cmd.equals("set")) {
						if(data[i].equals(value)) {
							log("unchanged line "+(i+1)+": "+value,2);
						}
						else {
							data[i]=value;
							log("change line "+(i+1)+": "+value,2);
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
		}
		if(chgcnt==0 && (cmd.equals("add") || cmd.equals("set"))) {
			// TOP shifts every line down by one: {a,b} becomes {value,a,b}.
			if(appendpos==-2) {
				String[] data2=new String[data.length+1];
				data2[0]=value; 
				for(int i=0;i<data.length;i++) { 
					data2[i+1]=data[i]; 
				}
				log("new line 1 (begin): "+value,2);
				data=data2;
			}
			else if(appendpos==-1) {
				// An apptag that matched no line fails here with code 9; without an apptag, value
				// goes to the end.
				if(apptag!=null && !apptag.equals("")) {
					throw new SolviVioException("error appendtag "+apptag+" not found.", 9);
				}
				String[] data2=new String[data.length+1];
				for(int i=0;i<data.length;i++) { 
					data2[i]=data[i]; 
				}
				data2[data.length]=value; 
				log("new line "+(data.length+1)+" (end): "+value,2);
				data=data2;
			}
			else {
				String[] data2=new String[data.length+1];
				for(int i=0;i<=appendpos;i++) { 
					data2[i]=data[i]; 
				}
				data2[appendpos+1]=value; 
				log("new line "+(appendpos+1+1)+": "+value,2);
				for(int i=appendpos+1;i<data.length;i++) { 
					data2[i+1]=data[i]; 
				}
				data=data2;
			}
		}
		else if(chgcnt==0 && cmd.equals("delete")) { 
			// Only delete requires a match; unset and get with no match just return null.
			throw new SolviVioException("tag "+tag+" not found for delete.", 11); 
		}
		return ret;
	}	
	public void save(String filename) throws IOException {
		this.writeFile(data,filename);
		log("file "+filename+" written.",3);
	}	
	public String[] getCmds() {
		return new String[] { "add", "set", "delete", "unset", "get" };
	}	
	public String getHelpString() {
		String ret="";
		ret += "    add     add a new line\n";
		ret += "    set     add or change the line\n";
		ret += "    unset   delete a line if exists\n";
		ret += "    delete  delete a existing line\n";
		ret += "    get     get a existing line\n";
		return ret;
	}	
}
