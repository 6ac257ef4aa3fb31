/*
 * Edits an XML document in memory: load or loadFromResource parses it with Xerces into the field
 * doc, change selects exactly one node by a Jaxen XPath and modifies it, and save serializes doc
 * back to a file. Both load methods refuse global replacement with code 9 and turn off validation,
 * namespaces and external entities before parsing. change expects a prior load, since it queries
 * doc directly. A matched element accepts all five commands, while a matched text or attribute
 * node accepts only setText.
 */
package com.solvivio.kernel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * solviVio plugin
 * to make changes in an xml file
 *
 *
 */
public class CfgChange_xmlfile extends CfgChangeFileBase implements CfgChangeInterface {

    /**
     * Parsed DOM shared by change and save; it stays null until a load method sets it.
     */
    Document doc=null;

    // load xml file from resource
    @Override
    public void loadFromResource(final Class classWithResource,final String filenameOfResource,final boolean globalReplace)
        throws IOException, SolviVioException {
        if (globalReplace) {
            throw new SolviVioException("no global replacements allowed in crontab", 9);
        }

        final InputStream in = classWithResource.getResourceAsStream(filenameOfResource);

        final DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://xml.org/sax/features/validation", false);
            // Namespace processing is off, so element and attribute names sit in the DOM without
            // namespace URIs.
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            // do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // InputSource wraps the stream so the parser reads the classpath resource instead of
            // opening a system id.
            parser.parse(new InputSource( in ));
        } catch (final SAXException e) {
            // Unlike load, a parse error here is printed and not rethrown, so the method still
            // goes on to read doc from the parser and close the stream.
            e.printStackTrace();
        }
        doc=parser.getDocument();
        in.close();
    }

    // read xml file from disk
    @Override
    public void load(final String fileName,final boolean globalReplace)
        throws IOException, SolviVioException {
        if (globalReplace) {
            throw new SolviVioException("no global replacements allowed in crontab", 9);
        }
        try {
            final DOMParser parser = new DOMParser();
            parser.setFeature("http://xml.org/sax/features/validation", false);
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            // do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The file name is passed to the parser as the system id of the document.
            parser.parse(fileName);
            doc=parser.getDocument();

            log("file " + fileName + " read.", 3);
        } catch (final SAXNotRecognizedException e) {
            throw new IOException(e);
        } catch (final SAXNotSupportedException e) {
            throw new IOException(e);
        } catch (final SAXException e) {
            throw new IOException(e);
        }
    }

    // make a change at one position in the xml file
    @Override
    public String change(final String cmd, final String xpathV, final String valueV, final String apptag)
        throws SolviVioException {
        // value in env einsetzen
        final String xpath=replaceParams( xpathV );
        final String value=replaceParams( valueV );

        DOMXPath xpath2 = null;
        List elems = null;
        try {
            // The XPath is compiled and run against the whole document; a syntax or evaluation
            // failure becomes code 16.
            xpath2 = new DOMXPath(xpath);
            elems = xpath2.selectNodes(doc);
        } catch (final JaxenException e) {
            throw new SolviVioException("Error selecting Node for XPath " + xpath + ". "
                    + e.getMessage(), 16);
        }
        // ist genau 1 treffer vorhanden ?
        if (elems.size()==0) {
            throw new SolviVioException("XPath " + xpath + " wurde nicht gefunden.", 16);
        }
        // More than one match gives code 3 rather than the 16 used for no match, e.g. //entry
        // matching two elements stops with the count 2 in the message, so one call never edits
        // several nodes.
        if (elems.size()>1) {
            throw new SolviVioException("XPath " + xpath + " wurde nicht genau 1x sondern " + elems.size() + "x gefunden.", 3);
        }

        // The list holds exactly one node at this point, so the body runs once; the node's DOM
        // type decides which commands are allowed.
        for (final Iterator it = elems.iterator(); it.hasNext();) {
            final Object currNode = it.next();

            String[] valueVS;
            Node newNode;
            if (currNode instanceof Element) {
                final Element currElem = (Element) currNode;

                // delete an element
                if (cmd.equals("deleteElement")) {
                    // Removes the matched element together with all its children from its parent.
                    currElem.getParentNode().removeChild( currElem );
                    log("XML-Ersetzung: remove element <" + currElem.getNodeName()+">", 2);
                } else

                // add an element
                if (cmd.equals("addElement")) {
                    // value is split at the first '=', e.g. item=hello appends <item>hello</item>
                    // as the last child of the matched element.
                    valueVS=splitValue(value);
                    if (valueVS==null) {
                        // Without any '=' splitValue returns null and the command stops with code
                        // 17; here the left part becomes the new element name.
                        throw new SolviVioException("value must have the format attr=text", 17);
                    }
                    newNode=doc.createElement(valueVS[0]);
                    newNode.setTextContent( valueVS[1] );
                    currElem.appendChild(newNode);
                    log("XML-Ersetzung: add element <" + currElem.getNodeName()+" "+valueVS[0]+"=\""+valueVS[1]+"\">", 2);
                } else

                // set an attribute
                if (cmd.equals("setAttribut")) {
                    valueVS=splitValue(value);
                    if (valueVS==null) {
                        throw new SolviVioException("value must have the format attr=text", 17);
                    }
                    // setAttribute replaces an existing attribute of the same name, so this both
                    // adds and changes; e.g. id=a=b sets id to a=b since only the first '='
                    // splits.
                    currElem.setAttribute( valueVS[0],valueVS[1]);
                    log("XML-Ersetzung: <" + currElem.getNodeName()+" "+valueVS[0]+"=\""+valueVS[1]+"\">", 2);
                } else

                // delete an attribute
                if (cmd.equals("deleteAttribut")) {
                    // Here value is the attribute name itself, not a name=text pair; removing an
                    // absent attribute leaves the element unchanged.
                    currElem.removeAttribute( value );
                    log("XML-Ersetzung: remove attribute "+value+" in element <" + currElem.getNodeName()+">", 2);
                } else

                // set the text of an element
                if (cmd.equals("setText")) {
                    // setTextContent replaces all children of the element, child elements
                    // included, with a single text node.
                    currElem.setTextContent( value );
                    log("XML-Ersetzung: <" + currElem.getNodeName()+ ">" + value +"</"+currElem.getNodeName()+ ">", 2);
                } else {
                    // Any command outside the five for elements ends with code 7.
                    throw new SolviVioException("wrong cmd: "+cmd, 7);
                }

            } else if (currNode instanceof Text) {
                if (cmd.equals("setText")) {
                    final Text currText = (Text) currNode;
                    // A matched text node, e.g. from an XPath ending in text(), allows only
                    // setText and changes just that node.
                    currText.setTextContent(value);
                    log("XML-Ersetzung: <" + currText.getParentNode().getNodeName()+ ">" + value +"</"+currText.getParentNode().getNodeName()+ ">", 2);
                } else {
                    throw new SolviVioException("wrong cmd for texts: "+cmd, 7);
                }
            } else if (currNode instanceof Attr) {
                if (cmd.equals("setText")) {
                    final Attr currAttr = (Attr) currNode;
                    // For a matched attribute, e.g. //item/@id, setText changes the attribute
                    // value; the log shows the owner element name around the new value.
                    currAttr.setNodeValue(value);
                    log("XML-Ersetzung: <" + currAttr.getOwnerElement().getNodeName()+ ">" + value +"</"+currAttr.getOwnerElement().getNodeName()+ ">", 2);
                } else {
                    throw new SolviVioException("wrong cmd for attrs: "+cmd, 7);
                }
            } else {
                // Other node kinds, such as comments, end with code 18 and the class name of the
                // hit.
                throw new SolviVioException("Error type found elems: "
                        + currNode.getClass().toString(), 18);
            }
        }
        return null;
    }

    // split a Value s.th. like this A=B in A and B
    private String[] splitValue(final String value) {
        // Splits at the first '=' only, so the right part may itself hold '='; a leading '=' gives
        // an empty left part, e.g. =x gives "" and x.
        final int eqpos = value.indexOf("=");
        if (eqpos==-1) {
            return null;
        }
        final String[] ret = new String[2];
        ret[0]=value.substring(0, eqpos);
        ret[1]=value.substring(eqpos+1);
        return ret;
    }

    // what commands do this plugin offer
    @Override
    public String[] getCmds() {
        // These names must match the strings compared in change exactly, including the spellings
        // setAttribut and deleteAttribut.
        final String[] ret = { "deleteElement", "addElement", "setAttribut",
                "deleteAttribut","setText"};
        return ret;
    }

    // return a help string for thos plugin
    @Override
    public String getHelpString() {
        String res;
        res="";
        res+="    addElement     add a new Element to the xml file\n";
        res+="    deleteElement  delete a existing Element in the xml file\n";
        res+="    setAttribut    add or set a Attribute\n";
        res+="    deleteAttribut delete a existing Attribut\n";
        res+="    setText        set the text of a element\n";
        return res;
    }

    // write the changes back to disk
    @Override
    public void save(final String fileName) throws IOException {
        final OutputFormat oformat = new OutputFormat();
        // CRLF line ends are written whatever the platform; a line width of 0 turns off line
        // wrapping, and preserve space keeps text whitespace while indenting.
        oformat.setLineSeparator("\r\n");
        oformat.setIndenting(true);
        oformat.setLineWidth(0);
        oformat.setPreserveSpace(true);

        try {
            // Opening the stream truncates any existing file at fileName before the DOM is
            // written.
            final FileOutputStream out = new FileOutputStream(fileName);
            final XMLSerializer serializer = new XMLSerializer( out, oformat);
            serializer.asDOMSerializer();
            serializer.serialize( doc );
            out.close();

            log("file " + fileName + " written.", 3);
        } catch (final FileNotFoundException e) {
            // A path that cannot be opened for writing reaches the caller as IOException, as parse
            // errors do in load.
            throw new IOException(e);
        }
    }
}
