/*
 * Builds a SolviVio settings object from command-line arguments. loadFromFile looks only for
 * -configfile; if present it reads the whole object from that XML file through SolviVioXMLLayer,
 * otherwise it starts from a fresh SolviVio. updateWithArgLine then applies every argument, left
 * to right, to a given object, so calling it after loadFromFile lets arguments override values
 * from the file. Options that need a value take the next argument. Most errors print to stderr and
 * call System.exit(107); sysoutHelp also writes its usage text to stderr.
 */
package com.solvivio.args;

import com.solvivio.data.SolviVio;
import com.solvivio.data.Change;
import com.solvivio.data.Param;
import com.solvivio.data.Props;
import com.solvivio.xml.SolviVioXMLLayer;
import com.solvivio.xml.XMLLayerInterface;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Turns command-line arguments into a SolviVio. Every malformed or unknown argument prints a
 * message to stderr and ends the JVM with exit code 107.
 */
public class SolviVioArgsLayer {

    /**
     * Liest aus der per option -configfile mitgegebenen XML-Datei alle daten
     */
    public static SolviVio loadFromFile(String[] args) {
	// Without -configfile the defaults of a new SolviVio are returned.
	SolviVio cfg = new SolviVio();
	// Only the first -configfile counts here, and all other arguments are ignored at this stage.
	File fconfigfile = getFileOption("-configfile", args);
	if (fconfigfile != null) {
	    XMLLayerInterface xmli = new SolviVioXMLLayer();
	    try {
		// The reader returns a plain object, so it is cast to SolviVio, and the whole default
		// object is replaced by what the file holds.
		cfg = (SolviVio) xmli.readObjFromFile(fconfigfile.toString(), SolviVio.class, null);
	    } catch (SAXException ex) {
		System.err.println("configfile >" + fconfigfile + "< has wrong xml syntax");
		// System.exit does not return, so the return below is only reached after a successful read
		// or when there is no config file.
		System.exit(107);
	    } catch (IOException ex) {
		System.err.println("error reading configfile >" + fconfigfile + "<.");
		System.exit(107);
	    }
	}
	return cfg;
    }

    /**
     * Scans for the first exact match of option and returns the next argument as a File. Example:
     * {"-x","-configfile","a.xml"} matches at i=1, and since 1 < 2 it returns File("a.xml").
     */
    private static File getFileOption(String option, String[] args) {
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals(option)) { // find option
		// When the option is the last argument there is no value to read, so the method exits
		// instead of indexing past the array.
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    return new File(args[i]);
		} else {
		    System.err.println(option + " option need filename as additional arg.");
		    System.exit(107);
		}
	    }
	}
	// Reached when the option is absent, including for an empty args array.
	return null;
    }

    /**
     * Walks args with a manual index so that value-taking options can step i forward once
     * themselves. The shared i++ at the loop end then skips that value. Scalar settings given
     * twice keep the last value, while each -change adds a new entry.
     */
    public static void updateWithArgLine(SolviVio cfg, String[] args) {
	int i = 0;
	while (i < args.length) {
	    // -file
	    if (args[i].equals("-file")) {
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    cfg.setFile(new File(args[i]));
		} else {
		    System.err.println("-file option need filename as additional arg.");
		    System.exit(107);
		}
	    } else if (args[i].equals("-templfile")) {
		// -templfile
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    cfg.setTemplfile(new File(args[i]));
		} else {
		    System.err.println("-templfile option need filename as additional arg.");
		    System.exit(107);
		}
	    } else if (args[i].equals("-backupfile")) {
		// -backupfile
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    cfg.setBackupfile(new File(args[i]));
		} else {
		    System.err.println("-backupfile option need filename as additional arg.");
		    System.exit(107);
		}
	    } else if (args[i].equals("-format")) {
		// -format
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    cfg.setFormat(args[i]);
		} else {
		    System.err.println("-format option need string as additional arg.");
		    System.exit(107);
		}
	    } else if (args[i].equals("-backup") || args[i].equals("-backup=true")) {
		// -backup
		cfg.setBackup(true);
	    } else if (args[i].equals("-backup=false")) {
		// -backup=false
		cfg.setBackup(false);
	    } else if (args[i].equals("-logconfig") || args[i].equals("-logconfig=true")) {
		cfg.setLogconfig(true);
	    } else if (args[i].equals("-logconfig=false")) {
		cfg.setLogconfig(false);
	    } else if (args[i].equals("-loglevel")) {
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    // Integer.parseInt throws NumberFormatException for a non-numeric value such as
		    // "-loglevel high". It is not caught here, so it propagates instead of exiting with
		    // 107.
		    cfg.setLoglevel(Integer.parseInt(args[i]));
		} else {
		    System.err.println("-loglevel option need number as additional arg.");
		    System.exit(107);
		}

	    } else if (args[i].equals("-create") || args[i].equals("-create=true")) {
		// -create
		cfg.setCreate(true);
	    } else if (args[i].equals("-create=false")) {
		// -create=false
		cfg.setCreate(false);

	    } else if (args[i].equals("-replacetempl") || args[i].equals("-replacetempl=true")) {
		cfg.setReplacetempl(true);
	    } else if (args[i].equals("-replacetempl=false")) {
		cfg.setReplacetempl(false);

	    } else if (args[i].equals("-configfile")) {
		// -configfile
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    // Only the path is stored here; the file is not read again, since reading happens only
		    // in loadFromFile.
		    cfg.setConfigfile(new File(args[i]));
		} else {
		    System.err.println("-configfile option need filename as additional arg.");
		    System.exit(107);
		}
	    // changes
	    } else if (args[i].equals("-change")) {
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    Change c = new Change();
		    // Fields are positional, and unset ones are left untouched. Example: "add,name,x" sets
		    // cmd add, tag name and value x. Fields after the fourth are ignored, and split drops
		    // trailing empty fields, so "add,name,," yields only two.
		    String[] value = args[i].split(",");
		    if (value.length > 0) {
			c.setCmd(value[0]);
		    }
		    if (value.length > 1) {
			c.setTag(value[1]);
		    }
		    if (value.length > 2) {
			c.setValue(value[2]);
		    }
		    if (value.length > 3) {
			c.setAppendtag(value[3]);
		    }
		    cfg.addChange(c);
		} else {
		    System.err.println("-change option need <cmd>,<tag>,<value>,<appendtag> as additional arg.");
		    System.exit(107);
		}
	    } else if (args[i].equals("-param")) {
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    String param = args[i];
		    // Only the first '=' separates name from value, so "host=a=b" gives name host and
		    // value "a=b".
		    int pos = param.indexOf("=");
		    if (pos == -1) {
			System.err.println("-param option need <name>=<value> as additional arg.");
			System.exit(107);
		    } else {
			// A trailing '=' with nothing after it, as in "port=", removes the entry instead of
			// setting an empty value.
			if ((pos + 1) == param.length()) {
			    // remove param
			    cfg.removeParamByKey(param.substring(0, pos));
			} else {
			    String name = param.substring(0, pos);
			    // Only the text before the first comma is used, so "port=80,90" stores "80". A
			    // value of just "," splits to an empty array, which leaves the value unset.
			    String[] value = param.substring(pos + 1).split(",");
			    // An existing entry with the same name is updated in place, so repeated -param
			    // options never create duplicates.
			    Param p = cfg.findParamByKey(name);
			    if (p == null) {
				p = new Param();
				p.setName(name);
				if (value.length > 0) {
				    p.setValue(value[0]);
				}
				cfg.addParam(p);
			    } else {
				if (value.length > 0) {
				    p.setValue(value[0]);
				}
			    }
			}
		    }
		} else {
		    System.err.println("-param option need <name>=<value> as additional arg.");
		    System.exit(107);
		}
	    } else if (args[i].equals("-props")) {
		// Follows the same rules as -param: the first '=' splits name from value, a trailing '='
		// removes the entry, only the first comma field is kept, and existing entries are updated
		// in place, but it works on the Props list.
		if (i < (args.length - 1)) { // Folgeelement muss auch noch da sein
		    i++;
		    String param = args[i];
		    int pos = param.indexOf("=");
		    if (pos == -1) {
			System.err.println("-props option need <name>=<value> as additional arg.");
			System.exit(107);
		    } else {
			if ((pos + 1) == param.length()) {
			    // remove props
			    cfg.removePropsByKey(param.substring(0, pos));
			} else {
			    String name = param.substring(0, pos);
			    String[] value = param.substring(pos + 1).split(",");
			    Props p = cfg.findPropsByKey(name);
			    if (p == null) {
				p = new Props();
				p.setName(name);
				if (value.length > 0) {
				    p.setValue(value[0]);
				}
				cfg.addProps(p);
			    } else {
				if (value.length > 0) {
				    p.setValue(value[0]);
				}
			    }
			}
		    }
		} else {
		    System.err.println("-props option need <name>=<value> as additional arg.");
		    System.exit(107);
		}
	    } else {
		// Any argument not matched above ends the run, including a stray value that no option
		// consumed.
		System.err.println(args[i] + " is an not supported option.");
		System.exit(107);
	    }
	    // Moves past the current option, or past its value when the branch already advanced i.
	    i++;
	}
    }

    /**
     * Prints usage to stderr, with the supplied version and jar name filled in. The option list
     * matches the options that updateWithArgLine accepts.
     */
    public static void sysoutHelp(String version, String jarname) {
	System.err.println("");
	System.err.println(version);
	System.err.println("");
	System.err.println("Usage: " + jarname + " [options]");
	System.err.println("");
	System.err.println("  [options]:");
	System.err.println("    -file < file>");
	System.err.println("       Konfigurationsdatei, die geändert oder erstellt wird");
	System.err.println("    -templfile < file>");
	System.err.println("       Datei, die als Vorlage verwendet wird");
	System.err.println("    -backupfile < file>");
	System.err.println("       Sicherungskopie der Konfigurationsdatei vor den Änderungen");
	System.err.println("    -format <string>");
	System.err.println("       Datenformat der Konfigurationsdatei");
	System.err.println("    -backup,-backup=true,-backup=false");
	System.err.println("       Einstellung ob eine Sicherungsdatei mit fortlaufendem Dateinamen erstellt werden soll.");
	System.err.println("    -logconfig,-logconfig=true,-logconfig=false");
	System.err.println("       XML-Datei, in ide alle Paramtereinstellungen gespeichert werden");
	System.err.println("    -loglevel <number>");
	System.err.println("       Logmeldungen die ausgegeben werden (0 keine,1 nur Fehler, 2 nur Ersetzungen,3 Normal,4 auch Parameter)");
	System.err.println("    -create,-create=true,-create=false");
	System.err.println("       Konfigurationsdatei leer erstellen falls keine gefunden wurde.");
	System.err.println("    -replacetempl,-replacetempl=true,-replacetempl=false");
	System.err.println("       Variablenersetzungen auch in der Templatedatei");
	System.err.println("    -configfile < file>");
	System.err.println("       In dieser XML-Datei können alle Parameter angegen werden");

	System.err.println("    -change <cmd>,<tag>,<value>,<appendtag>");
	System.err.println("       null");
	System.err.println("    -param <name>=<value>");
	System.err.println("       null");
	System.err.println("    -props <name>=<value>");
	System.err.println("       null");
    }

}
