/*
 * Declares the conversion between data objects and XML: three reads, from a file name, a stream or
 * a string, that build an instance of a given class, and three writes to a file name, an open
 * writer or a returned string.
 */
package com.solvivio.xml;

import com.solvivio.RefContainer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**

This interface is used as an abstraction
to convert Data Objects to their
XML representation and conversely.

**/

public interface XMLLayerInterface {
	public Object readObjFromFile(String fname, Class dataType, RefContainer refContainer) throws org.xml.sax.SAXException, java.io.IOException;
	public Object readObjFromFile(InputStream fis, Class dataType, RefContainer refContainer) throws org.xml.sax.SAXException, java.io.IOException;
	public Object readObjFromString(String str, Class dataType, RefContainer refContainer) throws InstantiationException, IllegalAccessException, org.xml.sax.SAXException, java.io.IOException;
	public void writeObjToFile(Object data, String fname, Charset charset) throws IOException ;
	public void writeObjToFile(Object data, OutputStreamWriter writer) throws IOException ;
	public String writeObjToString(Object data, Charset charset);
}
