package com.solvivio.kernel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * reads and changes the windows registry through the reg command of windows.
 * the key has the form of reg, e.g. HKEY_CURRENT_USER\Software\Demo,
 * an empty valueName stands for the default value.
 */
public class WindowsRegistry {

    /**
     * reg ended with an error, e.g. for a missing key or value. the message is the one of reg.
     */
    public static class RegError extends Exception {
        static final long serialVersionUID = -1593769728L;

        public RegError(final String s) {
            super(s);
        }
    }

    public static void createKey(final String key) throws RegError {
        final Vector cmd = command("add", key, null);
        cmd.add("/f");
        reg(cmd);
    }

    public static void writeValue(final String key, final String valueName, final String value)
            throws RegError {
        final Vector cmd = command("add", key, valueName);
        cmd.add("/d");
        cmd.add(value);
        cmd.add("/f");
        reg(cmd);
    }

    public static void deleteKey(final String key) throws RegError {
        final Vector cmd = command("delete", key, null);
        cmd.add("/f");
        reg(cmd);
    }

    public static void deleteValue(final String key, final String valueName) throws RegError {
        final Vector cmd = command("delete", key, valueName);
        cmd.add("/f");
        reg(cmd);
    }

    /**
     * the subkeys of key as full paths; fails for a missing key.
     */
    public static Vector readSubkeys(final String key) throws RegError {
        final String[] lines = reg(command("query", key, null)).split("\r?\n");
        final Vector subkeys = new Vector();
        boolean keyLine = true;
        // reg lists the key itself first, then its values indented, then its subkeys
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() == 0 || lines[i].startsWith(" ")) {
                continue;
            }
            if (keyLine) {
                keyLine = false;
            } else {
                subkeys.add(lines[i]);
            }
        }
        return subkeys;
    }

    /**
     * the data of the value, as reg query shows it in the line "    name    type    data".
     */
    public static String readValue(final String key, final String valueName) throws RegError {
        final String[] lines = reg(command("query", key, valueName)).split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            final int pos = lines[i].indexOf("    REG_");
            if (lines[i].startsWith("    ") && pos >= 0) {
                final String[] typeAndData = lines[i].substring(pos + 4).split("    ", 2);
                if (typeAndData.length > 1) {
                    return typeAndData[1];
                }
                return "";
            }
        }
        throw new RegError("no value " + valueName + " in " + key);
    }

    /**
     * reg, the operation and the key; /v valueName, or /ve for the default value,
     * unless valueName is null.
     */
    private static Vector command(final String op, final String key, final String valueName) {
        final Vector cmd = new Vector();
        cmd.add("reg");
        cmd.add(op);
        cmd.add(key);
        if (valueName != null) {
            if (valueName.equals("")) {
                cmd.add("/ve");
            } else {
                cmd.add("/v");
                cmd.add(valueName);
            }
        }
        return cmd;
    }

    /**
     * runs reg with the arguments, each passed whole, and returns what it printed.
     */
    private static String reg(final Vector cmd) throws RegError {
        final StringBuffer buf = new StringBuffer();
        try {
            final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            final Reader in = new InputStreamReader(p.getInputStream());
            int ch;
            while ((ch = in.read()) != - 1) {
                buf.append((char)ch);
            }
            if (p.waitFor() != 0) {
                throw new RegError(buf.toString().trim());
            }
        } catch (IOException e) {
            throw new RegError(e.getLocalizedMessage());
        } catch (InterruptedException e) {
            throw new RegError(e.getLocalizedMessage());
        }
        return buf.toString();
    }
}
