package com.solvivio.kernel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * this class is a plugin for solvivio
 *
 * it makes it possible to change the registry.
 * the key has the form keyName or keyName@valueName,
 * an empty valueName stands for the default value.
 */
public class CfgChange_registry extends CfgChangeFileBase implements CfgChangeInterface {

    /**
     * we do not implement this. we have no place to read a resource for the registry.
     * @throws SolviVioException
     */
    @Override
    public void loadFromResource(final Class classWithResource,
            final String filenameOfResource, final boolean globalReplace)
            throws SolviVioException {
        // The registry has no resource to read from, so this always fails with code 9.
        throw new SolviVioException("no load of registy pssible", 9);
    }

    /**
     * loading is not possible, because there is no file for the registry
     * @throws SolviVioException
     */
    @Override
    public void load(final String fileName, final boolean globalReplace)
            throws SolviVioException {
        // The registry has no file, so this always fails with code 9; changes are applied directly
        // by change.
        throw new SolviVioException("no load of registy possible", 9);
    }

    /**
     * change the registry.
     * there are more than one registry writing methods here. one for windows 7 and one other for every other system.
     * the os.name system property tells what version of the os is used
     */
    @Override
    public String change(final String cmd, final String key, final String valueV,
            final String apptag) throws SolviVioException {
        // Parameters are replaced first, so the '@' split below works on the substituted text.
        final String subkey=this.replaceParams(key);
        final String value=this.replaceParams(valueV);

        // for windows 7 we have to use another methop as the common for windows systems;
        // get always goes this way, since regedit can only import
        if (System.getProperty("os.name").equals("Windows 7") || cmd.equals("get")) {
            // split drops trailing empty strings, so "Key@" gives only keyName "Key" and valueName
            // stays "", the default value. "Key@Path" gives "Key" and "Path". Anything after a
            // second '@' is dropped.
            final String[] s = subkey.split("@");
            final String keyName = s[0];
            String valueName = "";
            if (s.length>1) {
            	valueName = s[1];
            }
            // Whether a key or a value is meant depends only on the '@' being present. "Key@"
            // addresses the default value of Key, not the key itself.
            final boolean onlyKey=subkey.indexOf("@")<0;

            try {
                if (cmd.equals("set")) {
                    if ( onlyKey ) {
                        WindowsRegistry.createKey(keyName);
                        log("Registryersetzung: create key " + keyName +
                                " ok.", 2);
                        return null;
                    } else {
                        WindowsRegistry.writeValue(keyName, valueName, value);
                        if ( valueName.equals( "" ) ) {
                            log("Registryersetzung: set key " + keyName +
                            " Value <Standard> auf Wert "+value, 2);
                        } else {
                            log("Registryersetzung: set key " + keyName +
                                " Value "+valueName+" auf Wert "+value, 2);
                        }
                        return null;
                    }
                } else
                if (cmd.equals("unset")) {
                    // A failure on unset is swallowed, so undoing an entry that is already gone
                    // still succeeds. For set and get a RegError becomes code 10.
                    try {
                        if ( onlyKey ) {
                            WindowsRegistry.deleteKey(keyName);
                            log("Registryersetzung: delete key " + keyName +
                                    " ok.", 2);
                            return null;
                        } else {
                            WindowsRegistry.deleteValue(keyName, valueName);
                            if ( valueName.equals( "" ) ) {
                                log("Registryersetzung: delete key " + keyName +
                                    " Value <Standard>", 2);
                            } else {
                                log("Registryersetzung: delete key " + keyName +
                                        " Value "+valueName, 2);
                            }
                            return null;
                        }
                    } catch (WindowsRegistry.RegError e) {
                        // wenn es rückgängig gemacht werden soll und es schon gelöscht ist,
                        // dann gibt es hier einen Fehler. das bedeutet aber, dass es
                        // gleich ist, denn den entstehenden Fehler brauchen wir nicht weitergeben
                        return null;
                    }
                }  else
                if (cmd.equals("get")) {
                    String erg;
                    if ( onlyKey ) {
                        erg="false";
                        if (WindowsRegistry.readSubkeys( keyName ).size()>0) {
                            erg="true";
                        }
                        log("Registryersetzung: read key " + keyName +
                                " => "+erg, 2);
                    } else {
                        erg=WindowsRegistry.readValue( keyName, valueName );
                        if ( valueName.equals( "" ) ) {
                            log("Registryersetzung: read key " + keyName +
                            " Value <Standard> => Wert "+erg, 2);
                        } else {
                            log("Registryersetzung: read key " + keyName +
                                " Value "+valueName+" => Wert "+erg, 2);
                        }
                    }
                    return erg;
                }
            } catch (WindowsRegistry.RegError e) {
                throw new SolviVioException("WindowsRegistry Error: "
                        + e.getLocalizedMessage(), 10);
            }
            // Reached only when cmd is none of set, unset or get.
            return null;
        } else {
            String k, n, v;
            File f = null;

            // erstelle teporäre Datei
            try {
                f = File.createTempFile("solvivio", ".reg");

                // erstelle regfile welches die Änderungen der Reg enthält
                try {

                    final FileWriter fw = new FileWriter(f);
                    // schreibe header für Registry-Dateien
                    fw.write("Windows Registry Editor Version 5.00" + "\r\n");
                    fw.write("\r\n");

                    final String[] s = subkey.split("@");
                    k = s[0];
                    n = "";
                    if (s.length>1) {
                        n = s[1];
                    }
                    // In a .reg file the default value is written as @ and a named value in
                    // quotes. So "Key@Path" gives "Path"= and "Key@" gives @=.
                    if (subkey.indexOf("@")>=0) {
                        if ( n.equals("") ) {
                            n="@";
                        } else {
                            n="\""+n+"\"";
                        }
                    }

                    String pr="";
                    // A '-' in front of the key name inside the brackets makes regedit delete that
                    // key.
                    if (cmd.equals("unset")) {
                        pr="-";
                    }
                    // Backslashes are doubled before quotes are escaped, so the backslash added in
                    // front of a quote is not doubled again. For example C:\a"b becomes C:\\a\"b.
                    v = value.replace("\\", "\\\\");
                    v = v.replace("\"", "\\\"");

                    if (subkey.indexOf("@")>=0) {
                    	// dword values are written without quotes so regedit reads them as
                    	// numbers. The length check keeps substring(0, 6) inside the string. unset
                    	// deletes only the value, whatever its type.
                    	if (!cmd.equals("unset") && value.length()>5 && value.substring(0, 6).equals("dword:")) {
                            fw.write("[" + pr + k + "]\r\n");
                            fw.write( n + "=" + v + "\r\n");
                            log( "set grp ["+k+"]", 2);
                            log( ""+cmd+" grp ["+k+"@"+n+"]", 2);
                        } else {
                            if (cmd.equals("unset")) {
                                fw.write("[" + k + "]\r\n");
                                // "=-" deletes only this value and leaves the key in place.
                                fw.write( n + "=-\r\n");
                            } else {
                                fw.write("[" + k + "]\r\n");
                                fw.write( n + "=\"" + v + "\"\r\n");
                            }
                            log( ""+cmd+" grp ["+k+"@"+n+"]", 2);
                        }
                    } else {
                        fw.write("[" + pr + k + "]\r\n");
                        log( ""+cmd+" grp ["+k+"]", 2);
                    }
                    fw.write("\r\n");

                    fw.close();
                } catch (IOException e) {
                    throw new SolviVioException("error updating registry: "
                            + e.getLocalizedMessage(), 14);
                }

                try {
                    // /s imports without asking. waitFor blocks until the import is done, so the
                    // change is applied before change returns.
                    final Process p = Runtime.getRuntime().exec(new String[] {"regedit", "/s", f.toString()});
                    try {
                        p.waitFor();
                        f.delete();
                        log("Registryersetzung: " + subkey + "=>" + value, 2);
                    } catch (InterruptedException e) {
                        throw new SolviVioException(
                                "error updating registry: "
                                        + e.getLocalizedMessage(), 14);
                    }
                } catch (IOException e) {
                    throw new SolviVioException("error updating registry: "
                            + e.getLocalizedMessage(), 14);
                }
            } catch (IOException e) {
                throw new SolviVioException("error creating tmp File: "
                        + e.getLocalizedMessage(), 15);
            }
        }
        return null;
    }

    /**
     * we do nothing here, because we do not write a file
     */
    @Override
    public void save(final String fileName) {
        // Nothing to write, since change has already applied everything to the registry.
        return;
    }

    /**
     * let solvivio know what are the command for this plugin
     */
    @Override
    public String[] getCmds() {
        // These strings must match the ones compared in change.
        final String[] ret = { "set", "unset", "get"};
        return ret;
    }

    /**
     * returns the help for the commands for this plugin
     */
    @Override
    public String getHelpString() {
        String res;
        res="";
        res+="    set     add or change a registry entry\n";
        res+="    unset   delete a registry entry\n";
        res+="    get     read a registry entry\n";
        return res;
    }
}
