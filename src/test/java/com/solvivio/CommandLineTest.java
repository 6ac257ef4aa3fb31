/*
 * Runs SolviVioMain for each file format. Most tests call it in this JVM through main(), which
 * captures stdout. Tests that need an exit code start a child JVM through java(). Each test writes
 * an input file, passes -change arguments of the form cmd,tag,value with an optional apptag, and
 * compares the file afterwards. The crontab test also works on the user's real crontab and
 * restores it in a finally block.
 */
package com.solvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvivio.data.Change;
import com.solvivio.data.Props;
import com.solvivio.data.SolviVio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * One test a job of the command line, through SolviVioMain.
 */
public class CommandLineTest extends JobTestBase {

	@Test
	public void helpAndExits() throws Exception {
		StringBuffer out = new StringBuffer();
		// Without arguments the usage text is printed and the exit code is 0.
		assertEquals(0, java(out));
		assertTrue(out.toString().contains("Usage: solvivio [options]"));
		assertTrue(out.toString().contains("fileformat: ascii, lineascii, crontab, registry, xmlfile, winini, ini"));
		assertTrue(out.toString().contains("cmd bei fileformat winini:\n    set     add or change a entry\n"
				+ "    unset   delete a entry\n    add     add a new entry\n    remove  delete a existing entry\n"));
		// An unknown option and a -file with no value following both end with 107.
		assertEquals(107, java(new StringBuffer(), "-nosuchoption"));
		assertEquals(107, java(new StringBuffer(), "-file"));
	}

	@Test
	public void ascii() throws Exception {
		write("a.txt", "host=old\nport=1\nport=2\n");
		// The regex port=\d matches both port lines, so replaceall sets both to 9.
		main("-file", path("a.txt"), "-change", "replace,host=old,host=new", "-change", "replaceall,port=\\d,port=9");
		assertEquals("host=new\nport=9\nport=9", read("a.txt"));
	}

	@Test
	public void lineascii() throws Exception {
		write("l.txt", "# head\nfoo=1\nbar=2\n");
		// Trace: top=1 goes before the first line, mid=1 after the foo line, and end=1 at the end.
		// bar becomes bar=3. delete and unset leave empty lines where foo and top stood, and get
		// prints mid=1.
		String out = main("-format", "lineascii", "-file", path("l.txt"),
				"-change", "add,top=1,top=1,TOP", "-change", "add,mid=1,mid=1,foo=.*", "-change", "add,end=1,end=1",
				"-change", "set,bar=.*,bar=3", "-change", "delete,foo=.*", "-change", "get,mid=.*",
				"-change", "unset,top=.*");
		assertTrue(out.contains("\nmid=1\n"));
		assertEquals("\n# head\n\nmid=1\nbar=3\nend=1", read("l.txt"));
	}

	@Test
	public void ini() throws Exception {
		// set rewrites a as "a = 5", and add writes "c = 3". delete leaves b's line empty, then
		// set turns c into "c = 4".
		write("i.ini", "a = 1\n  b=2\n");
		main("-format", "ini", "-file", path("i.ini"), "-change", "set,a,5", "-change", "add,c,3", "-change", "delete,b",
				"-change", "set,c,4");
		assertEquals("a = 5\n\nc = 4", read("i.ini"));
	}

	@Test
	public void winini() throws Exception {
		write("w.ini", "[main]\na = 1\nb = 2\nc = 3\n");
		main("-format", "winini", "-file", path("w.ini"), "-change", "set,[main]a,5", "-change", "add,[main]d,4",
				"-change", "unset,[main]b", "-change", "remove,[main]c");
		// Carriage returns are dropped and trailing newlines folded into one, so the line endings
		// of the written file don't affect the result.
		assertEquals("[main]\na = 5\nd = 4\n", read("w.ini").replace("\r", "").replaceAll("\n+$", "\n"));
	}

	@Test
	public void xmlfile() throws Exception {
		write("c.xml", "<?xml version=\"1.0\"?><config><server name=\"a\" port=\"1\">x</server><old/><t>text</t></config>");
		main("-format", "xmlfile", "-file", path("c.xml"),
				"-change", "addElement,/config,port=8080", "-change", "deleteElement,/config/old",
				"-change", "setAttribut,/config/server,id=7", "-change", "deleteAttribut,/config/server,port",
				"-change", "setText,/config/server,y", "-change", "setText,/config/t/text(),T2",
				"-change", "setText,/config/server/@name,b");
		// contains is used so the XML declaration is not compared. The result shows setText
		// working on an element, on a text() node and on an attribute, and addElement appending
		// port as the last child.
		assertTrue(read("c.xml").contains(
				"<config><server id=\"7\" name=\"b\">y</server><t>T2</t><port>8080</port></config>"));
	}

	@Test
	public void crontab() throws Exception {
		write("cron.txt", "0 1 * * * /bin/a\n0 1 * * * /bin/c\n");
		main("-format", "crontab", "-file", path("cron.txt"), "-change", "set,/bin/a,0 2 * * * /bin/a",
				"-change", "delete,/bin/c", "-change", "add,/bin/b,5 5 * * * /bin/b");
		// set replaces the whole /bin/a line, delete leaves an empty line, and add appends at the
		// end.
		assertEquals("0 2 * * * /bin/a\n\n5 5 * * * /bin/b", read("cron.txt"));

		// the user's crontab, put back as it was found
		String[] found = new String[1];
		// crontab -l exits 0 only when the user has a crontab. Its output is saved to a file so it
		// can be put back.
		boolean had = crontab(found, "crontab", "-l") == 0;
		write("found.txt", found[0]);
		try {
			// With no -file, the crontab format edits the user's crontab.
			main("-format", "crontab", "-change", "add,solvivio-test,1 1 * * * /bin/true solvivio-test");
			String[] now = new String[1];
			crontab(now, "crontab", "-l");
			assertTrue(now[0].contains("1 1 * * * /bin/true solvivio-test\n"));
		} finally {
			// Puts back the saved crontab, or removes the one the test created if there was none
			// before.
			if (had)
				crontab(new String[1], "crontab", path("found.txt"));
			else
				crontab(new String[1], "crontab", "-r");
		}
	}

	/**
	 * The output is read to its end before waitFor, so a full pipe cannot block the child. The
	 * output goes into out[0], and the exit code is returned.
	 */
	private int crontab(String[] out, String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1)
			buf.write(ch);
		out[0] = buf.toString();
		return p.waitFor();
	}

	@Test
	public void template() throws Exception {
		// The template is deleted first, so the first run starts without one.
		new File(path("app.tmpl")).delete();
		write("app.conf", "host=@{HOST}\nport=1\n");
		main("-file", path("app.conf"), "-templfile", path("app.tmpl"), "-replacetempl", "-param", "HOST=h1",
				"-param", "PORT=5", "-change", "replace,port=1,port=@{PORT}");
		// The first run keeps the unedited content as the template and writes the filled-in result
		// to app.conf.
		assertEquals("host=@{HOST}\nport=1", read("app.tmpl"));
		assertEquals("host=h1\nport=5", read("app.conf"));
		main("-file", path("app.conf"), "-templfile", path("app.tmpl"), "-replacetempl", "-param", "HOST=h2",
				"-backupfile", path("app.bak"), "-change", "replace,port=1,port=6");
		// The second run builds from the template, so replace port=1 still matches and HOST=h2 is
		// filled in. The previous app.conf goes to the backup file.
		assertEquals("host=h2\nport=6", read("app.conf"));
		assertEquals("host=h1\nport=5", read("app.bak"));
	}

	@Test
	public void backups() throws Exception {
		File sub = new File(dir, "backups");
		sub.mkdirs();
		// The directory is emptied so the count of files below is exact.
		for (File f : sub.listFiles())
			f.delete();
		write("backups/app.conf", "port=1\n");
		main("-file", path("backups/app.conf"), "-backupfile", path("backups/app.bak"), "-backup",
				"-change", "replace,port=1,port=2");
		assertEquals("port=2", read("backups/app.conf"));
		assertEquals("port=1", read("backups/app.bak"));
		String[] names = sub.list();
		Arrays.sort(names);
		assertEquals(3, names.length);
		// After sorting, the stamped copy comes last because '_' sorts after '.'. Its name is app_
		// followed by groups of 8, 4 and 2 digits, and it holds the content from before the edit.
		assertTrue(names[2], names[2].matches("app_\\d{8}_\\d{4}_\\d{2}\\.conf"));
		assertEquals("port=1", read("backups/" + names[2]));
	}

	@Test
	public void jobFile() throws Exception {
		write("job.conf", "host=a\nport=1\n");
		write("job.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SolviVio file=\"job.conf\" loglevel=\"4\">"
				+ "<Param name=\"V\" value=\"9\"/><Change cmd=\"replace\" tag=\"port=1\" value=\"port=@{V}\"/></SolviVio>");
		new File(path("config_log.xml")).delete();
		StringBuffer out = new StringBuffer();
		// The child JVM runs in dir, so the relative job.conf in the job file resolves there. The
		// -loglevel 2 on the command line overrides the job file's 4, which is why the "read" line
		// is absent.
		assertEquals(0, java(out, "-configfile", "job.xml", "-loglevel", "2", "-change", "replace,host=a,host=b",
				"-logconfig", "-props", "owner=ops"));
		assertEquals("host=b\nport=9", read("job.conf"));
		assertFalse(out.toString(), out.toString().contains("file job.conf read"));

		SolviVio expected = new SolviVio();
		expected.setFile(new File("job.conf"));
		expected.setConfigfile(new File("job.xml"));
		expected.setLoglevel(2);
		expected.setLogconfig(true);
		expected.addParam("V", "9");
		// The job file's changes come first and the command-line change after them, matching the
		// order in config_log.xml.
		expected.getChange().addAll(SolviVio.load(new File(path("job.xml"))).getChange());
		Change c = new Change();
		c.setCmd("replace");
		c.setTag("host=a");
		c.setValue("host=b");
		expected.addChange(c);
		Props props = new Props();
		props.setName("owner");
		props.setValue("ops");
		expected.addProps(props);
		assertTrue(expected.isequalObj(SolviVio.load(new File(path("config_log.xml")))));
	}
}
