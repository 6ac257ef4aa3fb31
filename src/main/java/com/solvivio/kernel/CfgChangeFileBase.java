/*
 * Shared base for the config-file editors: it holds an optional logger, a map of named parameters
 * and static helpers that read, write, copy and compare text files line by line. Subclasses load
 * text through readFile or readStream, expand @{name} placeholders from the parameter map with
 * replaceParams, edit the result and write it back with writeFile. replaceString does a regex
 * search and replace that can demand an exact number of hits. Parameters must be in the map before
 * any substitution runs, because a name that is not set throws.
 */
package com.solvivio.kernel;

import com.solvivio.SolviVioLoggingInterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

////////////////////////////////////////////////////////////////////
// ConfigFileEditor Base Class 
////////////////////////////////////////////////////////////////////
public abstract class CfgChangeFileBase {
	/**
	 * Null until setLogger is called; until then log drops every message.
	 */
	SolviVioLoggingInterface log=null;

	public void setLogger(SolviVioLoggingInterface log) {
		this.log=log;
	}

	// Gibt die Meldung an den Logger weiter, falls einer mit
	// setLogger gesetzt ist
	public void log(String str,int level) {
		if(log!=null) {
			log.log(str,level);
		}
	}

	////////////////////////////////////////////////////////////////////
	// Diverse Funktionen für Datei IO Operationen
	////////////////////////////////////////////////////////////////////
	public static void copyFile(String srcfile, String dstfile) throws IOException {
		// Copies by reading lines and rejoining them with \n, so CRLF endings become \n and a
		// trailing newline in the source is not written. FileReader and FileWriter use the
		// platform default charset.
		FileReader reader=new FileReader(srcfile);
		BufferedReader bufreader=new BufferedReader(reader);
		FileWriter writer=null;
		boolean empty=true;
		String line;

		try {
			writer=new FileWriter(dstfile);
			while ((line = bufreader.readLine()) != null) {
				if(empty) { empty=false; }
				else {
					writer.write("\n");
				}
				writer.write(line);
			}
		}
		finally {
			reader.close();
			if(writer!=null) { writer.close(); }
		}
	}
	/**
	 * Returns true only when both files hold the same lines in the same order; line endings are
	 * not compared because readLine strips them.
	 */
	public static boolean cmpFiles(String file1, String file2) throws IOException {
		String line;
		String line2;

		FileReader reader1=new FileReader(file1);
		BufferedReader bufreader1=new BufferedReader(reader1);
		FileReader reader2=new FileReader(file2);
		BufferedReader bufreader2=new BufferedReader(reader2);
		while ((line = bufreader1.readLine()) != null) {
			// If file2 runs out first, line2 is null and equals(null) is false, so a shorter file2
			// fails here.
			line2 = bufreader2.readLine();
			if(!line.equals(line2)) {
				reader1.close();
				reader2.close();
				return false;
			}
		}
		reader1.close();
		// One extra read catches a longer file2. Example: "a\nb" against "a\nb\nc" passes the
		// loop, but this read finds "c" and returns false.
		line2 = bufreader2.readLine();
		reader2.close();
		if(line2!=null) { return false; }
		return true;
	}

	/**
	 * Rejoins lines with \n, dropping CR characters and any trailing newline; an empty file gives
	 * "".
	 */
	public static String readFile(String file) throws IOException {
		StringBuffer buf=new StringBuffer();

		FileReader reader=new FileReader(file);
		BufferedReader bufreader=new BufferedReader(reader);
		boolean empty=true;
		String line;

		while ((line = bufreader.readLine()) != null) {
			if(empty) { empty=false; }
			else {
				buf.append("\n");
			}
			buf.append(line);
		}
		reader.close();
		return buf.toString();
	}

	// Aus Streams von jar files lesen..
	public static String readStream(InputStream is) throws IOException {
		// A null stream, which getResourceAsStream returns for a missing resource, yields an empty
		// string.
		if(is!=null) {
			Writer writer=new StringWriter();
			char[] buffer=new char[1024];
			try {
				// Decodes as UTF-8 and copies 1024-char chunks verbatim, so unlike readFile this
				// keeps line endings and a trailing newline.
				Reader reader=new BufferedReader(new InputStreamReader(is,"UTF-8"));
				int n;
				while((n=reader.read(buffer))!=-1) {
					writer.write(buffer,0,n);
				}
			}
			finally {
				is.close();
			}
			return writer.toString();
		}
		return "";
	}

	/**
	 * Writes the string unchanged; the file is created or truncated.
	 */
	protected static void writeFile(String data,String dstfile) throws IOException {
		FileWriter writer=new FileWriter(dstfile);
		writer.write(data);
		writer.close();
	}
	/**
	 * Joins entries with \n and writes no final newline. A null entry still gets its separator, so
	 * it becomes an empty line: {"a", null, "b"} writes "a\n\nb".
	 */
	protected static void writeFile(String[] data,String dstfile) throws IOException {
		FileWriter writer=new FileWriter(dstfile);
		boolean empty=true;
		for(int i=0;i<data.length;i++) {
			if(empty) { empty=false; }
			else {
				writer.write("\n");
			}
			if(data[i]!=null) {
				writer.write(data[i]);
			}
		}
		writer.close();
	}

	////////////////////////////////////////////////////////////////////
	// Suchen/Ersetzen in Strings
	////////////////////////////////////////////////////////////////////
	public String replaceString(String data,String tag,String value,int cnt) throws SolviVioException {
		// tag is compiled as a regular expression, while value is appended literally, so $ or \ in
		// value is not read as a group reference.
		Pattern p = Pattern.compile(tag);
		StringBuffer buf=new StringBuffer();

		int last=0;
		int pos=0;
		Matcher m = p.matcher(data);
		while (m.find()) {
			buf.append(data.substring(last,m.start()));
			buf.append(value);
			log("Stringersetzung    Position "+m.start()+": "+tag+"=>"+value,2);
			last=m.end();
			pos++;
		}
		buf.append(data.substring(last));
		// cnt -1 accepts any number of hits, zero included. Any other cnt must equal the hit count
		// or code 3 is thrown, and because the result is only returned on success, the caller's
		// text stays as it was.
		if(cnt!=-1) {
			if(pos!=cnt) {
				throw new SolviVioException("Tag "+tag+" wurde nicht genau "+cnt+" mal sondern "+pos+" mal gefunden.",3);
			}
		}
		return buf.toString();
	}

	////////////////////////////////////////////////////////////////////
	// Ersetzen von Variablen
	////////////////////////////////////////////////////////////////////
	protected String replaceParams_doppeltes_dollar_unnötig(String data) throws SolviVioException {
		// Expands ${name} from params and turns both $$ and ${} into one $. The length test tells
		// them apart: both of those are at most three characters, while any ${name} is at least
		// four.
		Pattern p = Pattern.compile("\\$\\{[a-z|A-Z|0-9|_|-]*\\}|\\$\\$");
		StringBuffer buf=new StringBuffer();
		int last=0;
		Matcher m = p.matcher(data);
		while (m.find()) {
			buf.append(data.substring(last,m.start()));
			if((m.end()-m.start())<=3) { buf.append("$"); }
			else {
				String tag=data.substring(m.start()+2,m.end()-1);
				String value=params.get(tag);
				if(value==null) {
					throw new SolviVioException("parameter "+tag+" used but not set.",19);
				}
				buf.append(value);
				log("Variablenersetzung Position "+m.start()+": ${"+tag+"}=>"+value,2);
			}
			last=m.end();
		}
		buf.append(data.substring(last));
		return(buf.toString());
	}	
	protected String replaceParams(String data) throws SolviVioException {
		// Only @{...} placeholders are expanded, with names made of letters, digits, _ and -; an @
		// not followed by { is left alone.
		Pattern p = Pattern.compile("\\@\\{[a-z|A-Z|0-9|_|-]*\\}");
		StringBuffer buf=new StringBuffer();
		int last=0;
		Matcher m = p.matcher(data);

		while (m.find()) {
			buf.append(data.substring(last,m.start()));
			// The empty placeholder @{} is exactly three characters long and becomes a literal @.
			if((m.end()-m.start())==3) { buf.append("@"); }
			else {
				// Strips the leading @{ and the trailing }. Example: with params {host=srv1},
				// "ping @{host} @{}" becomes "ping srv1 @"; an unknown name throws code 19.
				String tag=data.substring(m.start()+2,m.end()-1);
				String value=params.get(tag);
				if(value==null) {
					throw new SolviVioException("parameter "+tag+" used but not defined.",19);
				}
				buf.append(value);
				log("Variablenersetzung Position "+m.start()+": @{"+tag+"}=>"+value,2);
			}
			last=m.end();
		}
		buf.append(data.substring(last));
		return(buf.toString());
	}	
	protected String replaceParams_mitdollar(String data) throws SolviVioException {
		// Works like replaceParams but on ${name}, and ${} becomes $.
		Pattern p = Pattern.compile("\\$\\{[a-z|A-Z|0-9|_|-]*\\}");
		StringBuffer buf=new StringBuffer();
		int last=0;
		Matcher m = p.matcher(data);

		while (m.find()) {
			buf.append(data.substring(last,m.start()));
			if((m.end()-m.start())==3) { buf.append("$"); }
			else {
				String tag=data.substring(m.start()+2,m.end()-1);
				String value=params.get(tag);
				if(value==null) {
					throw new SolviVioException("parameter "+tag+" used but not set.",19);
				}
				buf.append(value);
				log("Variablenersetzung Position "+m.start()+": ${"+tag+"}=>"+value,2);
			}
			last=m.end();
		}
		buf.append(data.substring(last));
		return(buf.toString());
	}	
	private String replaceParams_old(String data) throws SolviVioException {
        Pattern p = Pattern.compile("\\{[A-Za-z0-9_]+\\}");
        StringBuffer buf=new StringBuffer();
        Matcher m = p.matcher(data);
        while ( m.find() ) {
			String tag=m.group(1);
			String value=params.get(tag);
			if(tag==null || tag.equals("")) { 
				m.appendReplacement(buf,"$");	
			}
			else if(value==null) {
				throw new SolviVioException("parameter "+tag+" used but not set.",19);
			}
			m.appendReplacement(buf,value);
		}
        m.appendTail(buf);
		return buf.toString();
	}

	////////////////////////////////////////////////////////////////////
	// Variablenzuweisung
	////////////////////////////////////////////////////////////////////
	protected HashMap<String,String> params=new HashMap<String,String>();
	/**
	 * setParams stores the caller's map itself, not a copy, so later setParam calls write into
	 * that map and getParams returns the live map.
	 */
	public void setParams(HashMap<String,String> params) { this.params=params; }
	public void setParam(String tag,String value) { params.put(tag,value); }
	public HashMap<String,String> getParams() { return params; }
}
