package com.solvivio;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * -format registry through the stand-ins for reg and regedit in stubs/, which the surefire
 * configuration puts first on PATH with their store under target/.
 */
public class RegistryTest extends JobTestBase {
	static final String KEY = "HKEY_CURRENT_USER\\Software\\Solvivio Test";

	@Test
	public void setGetUnsetOnBothPaths() throws Exception {
		new File(System.getenv("REGISTRY_FILE")).delete();
		// regedit first: it starts the JVM's first process while os.name is still this system's
		roundTrip();
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 7");
		try {
			roundTrip();
		} finally {
			System.setProperty("os.name", osName);
		}
	}

	private void roundTrip() throws Exception {
		main("-format", "registry", "-change", "set," + KEY + "@Path,C:\\demo \"x\"", "-change", "set," + KEY + "@,def",
				"-change", "set," + KEY + "\\Sub", "-change", "set," + KEY + "@Count,dword:00000010");
		// unset of a dword value takes that value alone, not the key
		main("-format", "registry", "-change", "unset," + KEY + "@Count,dword:00000010");
		assertEquals("C:\\demo \"x\"\ndef\ntrue\nfalse\n", main("-format", "registry", "-change", "get," + KEY + "@Path",
				"-change", "get," + KEY + "@", "-change", "get," + KEY, "-change", "get," + KEY + "\\Sub", "-loglevel", "0"));
		main("-format", "registry", "-change", "unset," + KEY + "@Path", "-change", "unset," + KEY + "@",
				"-change", "unset," + KEY + "\\Sub");
		for (String get : new String[] { KEY + "@Path", KEY + "@", KEY + "\\Sub", KEY + "@Count" }) {
			StringBuffer out = new StringBuffer();
			assertEquals(111, java(out, "-format", "registry", "-change", "get," + get, "-loglevel", "1"));
			assertEquals("solvivio: WindowsRegistry Error: ERROR: The system was unable to find the specified registry"
					+ " key or value.\n", out.toString());
		}
	}

	@Test
	public void tempFolderWithSpace() throws Exception {
		// a temporary folder with a space in its path, as under a user name with a space
		File tmp = new File(dir, "t mp");
		tmp.mkdirs();
		main("-format", "registry", "-change", "unset," + KEY + "@Tmp");
		assertEquals(0, javaWith("-Djava.io.tmpdir=" + tmp, new StringBuffer(), "-format", "registry",
				"-change", "set," + KEY + "@Tmp,t", "-loglevel", "0"));
		StringBuffer out = new StringBuffer();
		assertEquals(0, java(out, "-format", "registry", "-change", "get," + KEY + "@Tmp", "-loglevel", "0"));
		assertEquals("t\n", out.toString());
	}
}
