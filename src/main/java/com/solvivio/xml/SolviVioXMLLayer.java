/*
 * Converts a SolviVio object and its Param, Change and Props children to and from XML. A read
 * clears the parse state, pushes a blank root built from the requested class, and runs a Xerces
 * SAX parser with this object as content handler. startElement builds each known element from its
 * attributes through loadxml and attaches it to the SolviVio on top of the stack, and endElement
 * closes it again. A write emits an XML declaration and then recurses through writexml, indenting
 * two spaces per level. The parse state lives in instance fields that every read clears and
 * reuses.
 */
package com.solvivio.xml;

import com.solvivio.RefContainer;
import com.solvivio.data.SolviVio;
import com.solvivio.data.Change;
import com.solvivio.data.Param;
import com.solvivio.data.Props;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**

This class contains routines to convert 
internal data objects (SolviVioClasses) 
to their XML representation and conversely using SAX

**/

public class SolviVioXMLLayer  implements ContentHandler, XMLLayerInterface {
	
	/**
	 * Each stack's top is the element of that type currently open; the bottom of m_actual_SolviVio
	 * holds the blank instance made by readObjFromFile.
	 */
	private Stack m_actual_SolviVio = new Stack(); 
		
	/**
	 * Stacks of the open Change, Param and Props elements, pushed in startElement and popped in
	 * the matching endElement.
	 */
	private Stack m_actual_Change = new Stack(); 
		
	private Stack m_actual_Param = new Stack(); 
		
	private Stack m_actual_Props = new Stack(); 
		
	/**
	 * Class passed to the last read; startElement hands it to loadxml for every SolviVio element,
	 * and loadxml builds an object only when it is SolviVio.class.
	 */
	private Class rootType;	
	/**
	 * Local names of all open elements, innermost on top; endElement pops before it peeks, so peek
	 * then gives the parent of the element being closed.
	 */
	Stack currentElement = new Stack();
	/**
	 * Text of plain child elements keyed "parent>child", for example "a>b" for a b element inside
	 * a; cleared by each read, and a later element with the same key overwrites the earlier one.
	 */
	HashMap entryMap = new HashMap();
	/**
	 * Character data gathered since the last plain element started or ended.
	 */
	String currentValue = "";

	/**
	 * When a flag is true, writexml starts each attribute of that element on its own line one
	 * level deeper; when false, attributes are separated by a single space.
	 */
	public boolean attrmode_SolviVio_newline = true;
	public boolean attrmode_Change_newline = true;
	public boolean attrmode_Param_newline = true;
	public boolean attrmode_Props_newline = true;
	/**
	 * When false, writexml leaves out attributes that hold their default: an empty string or path,
	 * format "ascii", a false boolean, or loglevel 3.
	 */
	public boolean writeEmpty = true;
	
	/** Get Instance from a file using SAX **/
	public synchronized Object readObjFromFile(String fname, Class dataType, RefContainer refContainer) throws SAXException, IOException {
		// The stream is closed even when parsing throws.
		FileInputStream fis = new FileInputStream(fname);
		try {
			return readObjFromFile(fis, dataType, refContainer);
		}
		finally {
			fis.close();
		}
	}
	
	/** Get Instance from an InputStream using SAX **/
	public synchronized Object readObjFromFile(InputStream fis, Class dataType, RefContainer refContainer) throws SAXException, IOException {
		// Set before parsing, because the startElement callbacks read it.
		rootType = dataType;
		m_actual_SolviVio.clear();
		entryMap.clear();
		try {			
			// This blank instance is what gets returned if the document has no SolviVio element.
			m_actual_SolviVio.push(dataType.newInstance());
		}
		catch(InstantiationException ie) {
			return null;
		}
		catch(IllegalAccessException iae) {
			return null;
		}
		// A new parser is made for each call and reports its callbacks to this object.
		SAXParser reader = new SAXParser();
		disableExternalEntities(reader);
		reader.setContentHandler(this);
		// parse drives startElement, characters and endElement synchronously, so the stack is
		// complete when it returns.
		reader.parse(new org.xml.sax.InputSource(fis));
		// Top of the stack is the object built for the last SolviVio element read; each read
		// starts from an empty stack.
		return m_actual_SolviVio.peek();
	}
	
	/** Get Instance from a String using SAX **/
	public Object readObjFromString(String str, Class dataType, RefContainer refContainer) throws InstantiationException, IllegalAccessException, SAXException, IOException{
		// The root is built from dataType, above a blank instance, as readObjFromFile does.
		rootType = dataType;
		m_actual_SolviVio.clear();
		entryMap.clear();
		m_actual_SolviVio.push(dataType.newInstance());
		StringReader sr = new StringReader(str);
		SAXParser reader = new SAXParser();
		disableExternalEntities(reader);
		reader.setErrorHandler(null);
		reader.setContentHandler(this);
		reader.parse(new org.xml.sax.InputSource(sr));
		return m_actual_SolviVio.peek();
	}
	
	/** Keeps the parser from resolving external entities and DTDs **/
	private static void disableExternalEntities(SAXParser reader) throws SAXException {
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	
	/** write object to file with the given encoding **/
	public void writeObjToFile(Object data, String fname, Charset usedCharset) throws IOException {
		FileOutputStream fos = new FileOutputStream(fname);
		OutputStreamWriter out = new OutputStreamWriter(fos, usedCharset);
		try {
			// Charset.toString gives the charset's name, which is declared as the document
			// encoding; closing the writer also closes the file stream.
			out.write("<?xml version=\"1.0\" encoding=\"" + usedCharset.toString() +"\"?>");
			writexml(out, "SolviVio", data, 0);
		}
		finally {
			out.close();
		}
	}

	/** write object to OutputStreamWriter **/
	public void writeObjToFile(Object data, OutputStreamWriter out) throws IOException {
		// getEncoding() returns the historical name (e.g. "UTF8"), so the charset's canonical
		// name is declared; the writer is left open and unflushed for the caller.
		out.write("<?xml version=\"1.0\" encoding=\"" + Charset.forName(out.getEncoding()).name() +"\"?>");
		writexml(out, "SolviVio", data, 0);
	}

	/** write object to a stream**/
	public void writeObjToFile(Object data, Writer out, Charset usedCharset) throws IOException {
		// The caller's writer is neither flushed nor closed here.
		out.write("<?xml version=\"1.0\" encoding=\"" + usedCharset.toString() +"\"?>");
		writexml(out, "SolviVio", data, 0);
	}

	/** get a Xml-String of the given Object using the given encoding **/
	public String writeObjToString(Object data, Charset usedCharset) {
		// StringWriter does not throw IOException, so the catch only satisfies the checked
		// signature of writeObjToFile.
		StringWriter sw = new StringWriter();
		try {
			writeObjToFile(data, sw, usedCharset);		
		}
		catch(IOException e) {
			// whatever was written so far is returned
		}
		return sw.toString();
	}
	
	/** Convert int-Array to String: nrVals@val1@val2 **/
	public String IntArraytoString(int[] intarray) {
		// The count comes first, then one "@" per value: {4, 7} gives "2@4@7", and an empty array
		// gives "0".
		StringBuffer sb = new StringBuffer();
		sb.append(intarray.length);
		for(int i = 0; i < intarray.length; i++) 
			sb.append("@" + intarray[i]);
		return sb.toString();
	}
	
	/** Convert String to int-Array: nrVals@val1@val2 **/
	public int[] StringtoIntArray(String intarray) {
		if(intarray == null) 
			return new int[0];

		// "2@4@7" yields count 2 and then {4, 7}; tokens past the count are ignored, too few
		// tokens throw NoSuchElementException, and a non-number throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(intarray, "@");
		// An empty string has no tokens and gives an empty array.
		if (!st.hasMoreTokens())
			return new int[0];

		int nrVals = Integer.parseInt(st.nextToken());
		int[] intBuf = new int[nrVals];
		for (int i = 0; i < nrVals; i++)
			intBuf[i] = Integer.parseInt(st.nextToken());
		return intBuf;
	}
	
	/** Convert Vector to String: val1 val2 val3 **/
	public String vectorToString(Vector vec) {
		if (vec == null)
			return "";
		
		StringBuffer sb = new StringBuffer();
		// Each element is written with its string form, so a Vector of "a" and "b" gives "a b".
		int len = vec.size();
		for (int i = 0; i < len; i++) {
			if (i != 0)
				sb.append (" ");
			sb.append (vec.elementAt(i)); 
		}

		return sb.toString();
	}
	
	/** Convert String to Vector: val1 val2 val3 **/
	public Vector stringToVector(String str) {
		if (str == null)
			return new Vector();
		
		Vector vec = new Vector();

		// Runs of spaces count as one separator, so an element that itself held a space comes back
		// as two elements.
		StringTokenizer st = new StringTokenizer(str, " ");
		while (st.hasMoreTokens()) 
			vec.add(st.nextToken());
			
		return vec;
	}
	
	/** Convert String-Array to String: nrVals@val1@val2 **/
	public String StrArraytoString(String[] strarray) {
		StringBuffer sb = new StringBuffer();
		// Same layout as IntArraytoString: {"x", "y"} gives "2@x@y", and a null element is written
		// as "null".
		sb.append(strarray.length);
		for(int i = 0; i < strarray.length; i++) 
			sb.append("@" + strarray[i]);
		return sb.toString();
	}
	
	/** Convert String to String Array: nrVals@val1@val2 **/
	public String[] StringtoStrArray(String strarray) {
		if(strarray == null) return new String[0];
		// split keeps empty fields, so empty strings come back in their place
		String[] st = strarray.split("@", -1);
		// An empty input splits into one empty field and gives an empty array.
		if (st[0].equals(""))
			return new String[0];
		int nrVals = Integer.parseInt(st[0]);
		String[] strBuf = new String[nrVals];
		for (int i = 0; i < nrVals; i++)
			strBuf[i] = st[i + 1];
		return strBuf;
	}
	
	/** Saves a int array to a file **/
	public void ArraytoFile(int[] array, String filename) {
		PrintWriter out;
		try {
			// The count goes on the first line and each value on its own line, the layout
			// FiletoArray reads; a file that cannot be opened is reported on the error stream and
			// nothing is written.
			out = new PrintWriter( new FileOutputStream(filename) );
			out.println(array.length);
			for(int i = 0; i < array.length; i++) 
				out.println(array[i]);
			out.close();
		}
		catch(FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		}
	}
	
	/** Loads a int array from a file **/
	public int[] FiletoArray(String filename) {
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(filename));
			try {
				// The first line is the count; if the file has fewer lines, readLine returns null
				// and parseInt throws NumberFormatException, which is not caught here.
				int nrVals = Integer.parseInt(in.readLine());
				int[] ret = new int[nrVals];
				for(int i = 0; i < nrVals; i++) 
					ret[i] = Integer.parseInt(in.readLine());
				return ret;
			}
			finally {
				in.close();
			}
		}
		catch(FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		// Reached only when the file cannot be opened or a read fails.
		return null;
	}
	
	/*************** ContentHandler-Interface **********************/
	
	public void setDocumentLocator(Locator locator) {}
	public void startDocument() throws SAXException {}
	public void endDocument() throws SAXException {}

		
	/**
	 * Elements are matched by local name only, with no namespace check.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		currentElement.push(localName);

		if (localName.equals("SolviVio")) {
			// Each SolviVio element pushes a new object, so after the parse peek returns the one
			// read last.
			this.m_actual_SolviVio.push((SolviVio)this.loadxml(rootType, atts));
		}
		else if (localName.equals("Param")) {
			// Attached to whatever SolviVio is on top, which is the blank instance if no SolviVio
			// element is open.
			Param last_Param = (Param)this.loadxml(Param.class, atts); 
			((SolviVio)this.m_actual_SolviVio.peek()).addParam(last_Param);
			this.m_actual_Param.push(last_Param);
		}
		else if (localName.equals("Change")) {
			Change last_Change = (Change)this.loadxml(Change.class, atts); 
			((SolviVio)this.m_actual_SolviVio.peek()).addChange(last_Change);
			this.m_actual_Change.push(last_Change);
		}
		else if (localName.equals("Props")) {
			Props last_Props = (Props)this.loadxml(Props.class, atts); 
			((SolviVio)this.m_actual_SolviVio.peek()).addProps(last_Props);
			this.m_actual_Props.push(last_Props);
		}
		else {
			// Any other element starts a fresh text buffer for its own content.
			currentValue="";

		}
	}
		
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Popped first so that peek below names the enclosing element.
		currentElement.pop();
		
	
		// The SolviVio stays on its stack so the read can return it.
		if (localName.equals("SolviVio")) {

		}
		else if (localName.equals("Param")) {
			this.m_actual_Param.pop();
		}
		else if (localName.equals("Change")) {
			this.m_actual_Change.pop();
		}
		else if (localName.equals("Props")) {
			this.m_actual_Props.pop();
		}
		else {

			// The text is stored under "parent>child" unless the key already maps to null, which
			// marks a name taken by an attribute; a key mapped to a string is simply overwritten.
			if(!currentElement.isEmpty()) {
				String key = (String)currentElement.peek() + ">" + localName;
				if(!entryMap.containsKey(key) || entryMap.get(key)!=null) {		
					entryMap.put(key,currentValue);
				}
				else {
					throw new SAXException(key + " is defined twice: as attribute and element");	
				}
			}
			// Cleared so that text after this element does not run into the next one.
			currentValue="";
	
	}
	}
		
	public void startPrefixMapping(String p, String u) throws SAXException {}
	public void endPrefixMapping(String p) throws SAXException {}
	public void skippedEntity(String p) throws SAXException {}
	
	public void characters(char[] ch, int start, int length) throws SAXException {

		// The parser may deliver one text node in several pieces, so the pieces are appended
		// rather than assigned.
		if(length>0) currentValue += new String(ch, start, length);

	}
	
	public void ignorableWhitespace (char[] ch, int start, int length) throws SAXException {}
	
	public void processingInstruction(String target, String data) throws SAXException {}
			
	/**
	 * For attribute values. Newline becomes "&nl;" first and its '&' is then escaped: "a\nb" is
	 * written "a&amp;nl;b", the parser returns "a&nl;b", and decode restores the newline.
	 */
	public static String encode(String s) {
		if (s == null) return "";		
		// '&' is replaced before any entity is produced, so "&apos;", "&gt;" and the others are
		// not escaped a second time.
		return s.replaceAll("\n","&nl;").replaceAll("&","&amp;").replaceAll("'","&apos;").replaceAll(">","&gt;").replaceAll("<","&lt;").replaceAll("\"","&quot;");
	}
	
	public static String encodeElement(String s) {
		if (s == null) return "";		
		// Same escaping as encode without the newline marker, so newlines in element text are
		// written unchanged.
		return s.replaceAll("&","&amp;").replaceAll("'","&apos;").replaceAll(">","&gt;").replaceAll("<","&lt;").replaceAll("\"","&quot;");
		
		
	}
	
	public static String encodeCData(String s) {
		if (s == null) return "";		
		// A "]]>" in the text would end the CDATA section, so it is split across two sections:
		// "a]]>b" becomes "a]]]]><![CDATA[>b".
		return s.replaceAll("]]>", "]]]]><![CDATA[>");

	}
	
	public static String decode(String s) {
		if (s == null) return "";
		// Only the newline marker is reversed; the parser has already resolved the standard
		// entities.
		return s.replaceAll("&nl;","\n");
	}
	
	public static String encodeDate(java.util.Date time) {
		if(time == null) return "";
		// A formatter is built on each call, so no formatter instance is shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(time);
	}
	
	public static java.util.Date decodeDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Text that does not match yyyy-MM-dd gives null instead of an exception.
			return sdf.parse(date);
		}
		catch(ParseException pe) {	
			return null;
		}
	}
	
	public static String encodeTimestamp(java.util.Date time) {
		if(time == null) return "";
		// "S" is the millisecond field.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		return sdf.format(time);
	}
	
	public static java.util.Date decodeTimestamp(String timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		try {
			return sdf.parse(timestamp);
		}
		catch(ParseException pe) {	
			return null;
		}
	}
	
	public static String encode(boolean b) {
		return (b==true)?"true":"false";
	}
	
	public static String encode(int i) {
		return Integer.toString(i);
	}

	
	/**
	 * Builds one object from its attributes by the class asked for and returns null for any other
	 * class. Unknown attributes are ignored, a boolean is true only for the exact text "true", and
	 * a loglevel that is not a number throws NumberFormatException.
	 */
	private final Object loadxml(Class dataType, Attributes atts) {
			
		if (dataType.equals(SolviVio.class))	 {
			SolviVio ret = new SolviVio();
			if(atts != null) {
				for(int i=0; i < atts.getLength(); i++) {
					String localName = atts.getLocalName(i);
						if (localName.equals("file")) {
							// Path attributes become Files without decode, while string attributes
							// pass through decode to restore newlines.
							ret.setFile(new File(atts.getValue(i)));
						}
						else if (localName.equals("templfile")) {
							ret.setTemplfile(new File(atts.getValue(i)));
						}
						else if (localName.equals("backupfile")) {
							ret.setBackupfile(new File(atts.getValue(i)));
						}
						else if (localName.equals("format")) {
							ret.setFormat(decode(atts.getValue(i)));
						}
						else if (localName.equals("backup")) {
							ret.setBackup(atts.getValue(i).equals("true"));
						}
						else if (localName.equals("logconfig")) {
							ret.setLogconfig(atts.getValue(i).equals("true"));
						}
						else if (localName.equals("loglevel")) {
							ret.setLoglevel(Integer.parseInt(atts.getValue(i)));
						}
						else if (localName.equals("create")) {
							ret.setCreate(atts.getValue(i).equals("true"));
						}
						else if (localName.equals("replacetempl")) {
							ret.setReplacetempl(atts.getValue(i).equals("true"));
						}
						else if (localName.equals("configfile")) {
							ret.setConfigfile(new File(atts.getValue(i)));
						}
						


				}
			}
			return ret;
		} 
		else if (dataType.equals(Change.class))	 {
			Change ret = new Change();
			if(atts != null) {
				for(int i=0; i < atts.getLength(); i++) {
					String localName = atts.getLocalName(i);
						if (localName.equals("cmd")) {
							ret.setCmd(decode(atts.getValue(i)));
						}
						else if (localName.equals("tag")) {
							ret.setTag(decode(atts.getValue(i)));
						}
						else if (localName.equals("value")) {
							ret.setValue(decode(atts.getValue(i)));
						}
						else if (localName.equals("appendtag")) {
							ret.setAppendtag(decode(atts.getValue(i)));
						}
						


				}
			}
			return ret;
		} 
		else if (dataType.equals(Param.class))	 {
			Param ret = new Param();
			if(atts != null) {
				for(int i=0; i < atts.getLength(); i++) {
					String localName = atts.getLocalName(i);
						if (localName.equals("name")) {
							ret.setName(decode(atts.getValue(i)));
						}
						else if (localName.equals("value")) {
							ret.setValue(decode(atts.getValue(i)));
						}
						


				}
			}
			return ret;
		} 
		else if (dataType.equals(Props.class))	 {
			Props ret = new Props();
			if(atts != null) {
				for(int i=0; i < atts.getLength(); i++) {
					String localName = atts.getLocalName(i);
						if (localName.equals("name")) {
							ret.setName(decode(atts.getValue(i)));
						}
						else if (localName.equals("value")) {
							ret.setValue(decode(atts.getValue(i)));
						}
						


				}
			}
			return ret;
		} 
		return null;
	}
		
	/**
	 * Two spaces per level: a depth of 2 gives four spaces.
	 */
	public String sp(int depth) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < depth; i++) sb.append("  ");
		return sb.toString();
	}
		
	/**
	 * Writes one object as an element on a new line, choosing the branch by runtime type; an
	 * object of any other type writes nothing. Only SolviVio has children, written one level
	 * deeper in the order Param, Change, Props, and the others are always self-closing.
	 */
	private final void writexml(Writer out, String name, Object data, int depth) throws IOException {
		if (data instanceof SolviVio) {
			out.write("\n" + sp(depth) + "<" + name + "");
			String attrspace = this.attrmode_SolviVio_newline?"\n" + sp(depth+1):" ";
			// Each getter is dereferenced, so every path and string field must be non-null even
			// when writeEmpty is true.
			if (writeEmpty ||!((SolviVio)data).getFile().toString().equals("")) 
				out.write(attrspace + "file=\"" + encode(((SolviVio)data).getFile().toString()) + "\"");
			
			if (writeEmpty ||!((SolviVio)data).getTemplfile().toString().equals("")) 
				out.write(attrspace + "templfile=\"" + encode(((SolviVio)data).getTemplfile().toString()) + "\"");
			
			if (writeEmpty ||!((SolviVio)data).getBackupfile().toString().equals("")) 
				out.write(attrspace + "backupfile=\"" + encode(((SolviVio)data).getBackupfile().toString()) + "\"");
			
			// Defaults match the values skipped when writeEmpty is false: "ascii" for format and 3
			// for loglevel.
			if (writeEmpty ||!((SolviVio)data).getFormat().equals("ascii")) 
				out.write(attrspace + "format=\"" + encode(((SolviVio)data).getFormat()) + "\"");
			
			if (writeEmpty ||((SolviVio)data).getBackup()) 
				out.write(attrspace + "backup=\"" + ((SolviVio)data).getBackup() + "\"");
			
			if (writeEmpty ||((SolviVio)data).getLogconfig()) 
				out.write(attrspace + "logconfig=\"" + ((SolviVio)data).getLogconfig() + "\"");
			
			if (writeEmpty ||((SolviVio)data).getLoglevel()!=3) 
				out.write(attrspace + "loglevel=\"" + ((SolviVio)data).getLoglevel() + "\"");
			
			if (writeEmpty ||((SolviVio)data).getCreate()) 
				out.write(attrspace + "create=\"" + ((SolviVio)data).getCreate() + "\"");
			
			if (writeEmpty ||((SolviVio)data).getReplacetempl()) 
				out.write(attrspace + "replacetempl=\"" + ((SolviVio)data).getReplacetempl() + "\"");
			
			if (writeEmpty ||!((SolviVio)data).getConfigfile().toString().equals("")) 
				out.write(attrspace + "configfile=\"" + encode(((SolviVio)data).getConfigfile().toString()) + "\"");
			
			// An object with no children is closed with "/>" instead of an end tag.
			if (((SolviVio)data).getParamCount() > 0 || ((SolviVio)data).getChangeCount() > 0 || ((SolviVio)data).getPropsCount() > 0) {
				out.write(">");

				for(int i=0; i < ((SolviVio)data).getParamCount(); i++) {
					writexml(out, "Param", ((SolviVio)data).getParam(i), depth + 1);
				}

				for(int i=0; i < ((SolviVio)data).getChangeCount(); i++) {
					writexml(out, "Change", ((SolviVio)data).getChange(i), depth + 1);
				}

				for(int i=0; i < ((SolviVio)data).getPropsCount(); i++) {
					writexml(out, "Props", ((SolviVio)data).getProps(i), depth + 1);
				}
				out.write("\n" + sp(depth) + "</" + name + ">");
			} else {
				out.write("/>");
			}


		} 
		else if (data instanceof Change) {
			out.write("\n" + sp(depth) + "<" + name + "");
			String attrspace = this.attrmode_Change_newline?"\n" + sp(depth+1):" ";
			if (writeEmpty ||!((Change)data).getCmd().equals("")) 
				out.write(attrspace + "cmd=\"" + encode(((Change)data).getCmd()) + "\"");
			
			if (writeEmpty ||!((Change)data).getTag().equals("")) 
				out.write(attrspace + "tag=\"" + encode(((Change)data).getTag()) + "\"");
			
			if (writeEmpty ||!((Change)data).getValue().equals("")) 
				out.write(attrspace + "value=\"" + encode(((Change)data).getValue()) + "\"");
			
			if (writeEmpty ||!((Change)data).getAppendtag().equals("")) 
				out.write(attrspace + "appendtag=\"" + encode(((Change)data).getAppendtag()) + "\"");
			

			out.write("/>");


		} 
		else if (data instanceof Param) {
			out.write("\n" + sp(depth) + "<" + name + "");
			String attrspace = this.attrmode_Param_newline?"\n" + sp(depth+1):" ";
			if (writeEmpty ||!((Param)data).getName().equals("")) 
				out.write(attrspace + "name=\"" + encode(((Param)data).getName()) + "\"");
			
			if (writeEmpty ||!((Param)data).getValue().equals("")) 
				out.write(attrspace + "value=\"" + encode(((Param)data).getValue()) + "\"");
			

			out.write("/>");


		} 
		else if (data instanceof Props) {
			out.write("\n" + sp(depth) + "<" + name + "");
			String attrspace = this.attrmode_Props_newline?"\n" + sp(depth+1):" ";
			if (writeEmpty ||!((Props)data).getName().equals("")) 
				out.write(attrspace + "name=\"" + encode(((Props)data).getName()) + "\"");
			
			if (writeEmpty ||!((Props)data).getValue().equals("")) 
				out.write(attrspace + "value=\"" + encode(((Props)data).getValue()) + "\"");
			

			out.write("/>");


		} 
	}
		
}
