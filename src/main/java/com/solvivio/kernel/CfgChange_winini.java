/*
 * Edits an ini file in memory through an ini4j Wini kept in the field file: load or
 * loadFromResource fills it, each change call applies one set, unset, add or remove, and save
 * writes the whole content to a path. A load must run before change or save, as both use the field
 * directly. Both load methods refuse global replacement with return code 9.
 */
package com.solvivio.kernel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ini4j.Wini;

/**
 * plugin for solvivio
 * to edit windows ini files
 *
 *
 */
public class CfgChange_winini extends CfgChangeFileBase implements CfgChangeInterface {

    /**
     * Parsed ini content shared by change and save; it stays null until a load method sets it.
     */
    Wini file=null;

    // read ini file from resource
    @Override
    public void loadFromResource(final Class classWithResource,final String filenameOfResource,final boolean globalReplace)
        throws IOException, SolviVioException {
        if (globalReplace) {
            throw new SolviVioException("no global replacements allowed", 9);
        }

        final InputStream is = classWithResource.getResourceAsStream( filenameOfResource );
        // Wini reads the whole stream in its constructor, so the stream can be closed right after.
        file=new Wini( is );
        is.close();
    }

    // read ini file with name fileName
    // if the file exists, we read it
    // if not, we create a new one
    @Override
    public void load(final String fileName,final boolean globalReplace)
        throws IOException, SolviVioException {
        final File f = new File(fileName);
        if (globalReplace) {
            throw new SolviVioException("no global replacements allowed", 9);
        }
        // A missing file is first created empty so that Wini has a file to read; the in-memory ini
        // then starts with no sections.
        if (!f.exists()) {
            final FileWriter fw = new FileWriter(f);
            fw.close();
            file=new Wini(new File(fileName));
            log("file " + fileName + " created.", 3);
        } else {
            file=new Wini(new File(fileName));
            log("file " + fileName + " read.", 3);
        }
    }

    /**
     * change one entry of the ini file
     */
    @Override
    public String change(final String cmd, final String keyS, final String valueVS, final String apptag)
        throws SolviVioException {
        final String key = replaceParams( keyS );
        final String valueV = replaceParams( valueVS );
        String section = "";
        String name="";

        // look if key has the format [section]key
        final Pattern p = Pattern.compile("^\\[([A-Za-z0-9]+)\\]([A-Za-z0-9]+)$");
        final Matcher m = p.matcher(key);
        if (m.find()) {
            section=m.group(1);
            name=m.group(2);
        } else {
            // Only remove goes on with a key that does not match, keeping empty strings as section
            // and name for the lookup below.
            if (!cmd.equals("remove")) {
                throw new SolviVioException("entry " + key + " not found", 15);
            }
        }
        // A command other than these four passes through every branch, changes nothing and returns
        // null.
        if (cmd.equals("set")) {
            file.put(section, name, valueV);
            log("set entry " + key + ": " + valueV, 2);
        } else  if (cmd.equals("unset")) {
            file.remove(section, name);
            log("unset entry " + key, 2);
        } else if (cmd.equals("add")) {
            // add differs from set only here: an entry already present raises code 15 instead of
            // being overwritten.
            if (file.get(section, name)==null) {
                file.put(section, name, valueV);
                log("set entry " + key + ": " + valueV, 2);
            } else {
                throw new SolviVioException("entry " + key + "already exists.", 15);
            }
        } else if (cmd.equals("remove")) {
            // remove differs from unset by raising code 15 when the entry is absent; unset has no
            // such check.
            if (file.get(section, name)==null) {
                throw new SolviVioException("entry " + key + "not found.", 15);
            } else {
                file.remove(section, name);
                log("remove entry " + key, 2);
            }
        }
        return null;
    }

    // what commands do this plugin offer
    @Override
    public String[] getCmds() {
        final String[] ret = { "set", "unset", "add", "remove"};
        return ret;
    }

    // return a help string for thos plugin
    @Override
    public String getHelpString() {
        String res;
        res="";
        res+="    set     add or change a entry\n";
        res+="    unset   delete a entry\n";
        res+="    add     add a new entry\n";
        res+="    remove  delete a existing entry\n";
        return res;
    }

    // write the changes to the file
    @Override
    public void save(final String fileName) throws IOException {
        final File f = new File(fileName);
        // The whole in-memory ini is written, to a path that need not be the one it was loaded
        // from.
        file.store(f);

        log("file " + fileName + " written.", 3);
    }
}
