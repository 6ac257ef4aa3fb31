/*
 * Checks the return codes of failing changes and the merge rules for params and props. load()
 * writes a file and sets up an impl for a given format with a fresh job. code() turns a
 * SolviVioException into its return code, and returns 0 when the change succeeds.
 */
package com.solvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvivio.args.SolviVioArgsLayer;
import com.solvivio.data.Param;
import com.solvivio.data.Props;
import com.solvivio.data.SolviVio;
import com.solvivio.kernel.SolviVioException;

import org.junit.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
public class RulesTest extends JobTestBase {

	private SolviVioImpl load(String format, String name, String content) throws Exception {
		write(name, content);
		SolviVio job = new SolviVio();
		job.setFormat(format);
		SolviVioImpl impl = new SolviVioImpl();
		impl.init(job, null);
		impl.load(path(name), false);
		return impl;
	}

	private static int code(SolviVioImpl impl, String cmd, String tag, String value, String apptag) {
		try {
			impl.change(cmd, tag, value, apptag);
		} catch (SolviVioException e) {
			return e.getReturnCode();
		}
		return 0;
	}

	@Test
	public void failedReplaceLeavesFile() throws Exception {
		write("twice.txt", "port=1\nport=2\n");
		StringBuffer out = new StringBuffer();
		// The tag matches twice, so the run exits 111 and the file keeps its content byte for
		// byte.
		assertEquals(111, java(out, "-file", "twice.txt", "-change", "replace,port=\\d,port=3"));
		assertTrue(out.toString(), out.toString().contains("wurde nicht genau 1 mal sondern 2 mal gefunden."));
		assertEquals("port=1\nport=2\n", read("twice.txt"));
	}

	@Test
	public void asciiCodes() throws Exception {
		SolviVioImpl impl = load("ascii", "codes.txt", "a=1\n");
		// An undefined parameter in the value gives 19, and an unknown cmd gives 7. An unknown
		// format is already rejected by init, with 6.
		assertEquals(19, code(impl, "replace", "a=1", "a=@{UNDEFINED}", ""));
		assertEquals(7, code(impl, "nosuchcmd", "a=1", "a=2", ""));
		SolviVio job = new SolviVio();
		job.setFormat("nosuchformat");
		try {
			new SolviVioImpl().init(job, null);
			throw new AssertionError("init accepted an unknown format");
		} catch (SolviVioException e) {
			assertEquals(6, e.getReturnCode());
		}
	}

	@Test
	public void lineasciiCodes() throws Exception {
		SolviVioImpl impl = load("lineascii", "codes.txt", "a=1\nb=2\n");
		// add returns 9 both when a line matching the tag already exists and when the apptag
		// matches no line. delete of a tag matching nothing returns 11.
		assertEquals(9, code(impl, "add", "a=.*", "a=3", ""));
		assertEquals(9, code(impl, "add", "c=.*", "c=3", "nosuchline"));
		assertEquals(11, code(impl, "delete", "c=.*", "", ""));
	}

	@Test
	public void xpathMustMatchOnce() throws Exception {
		SolviVioImpl impl = load("xmlfile", "codes.xml", "<a><b/><b/></a>");
		// An XPath matching no node gives 16, and one matching two nodes gives 3.
		assertEquals(16, code(impl, "setText", "/a/c", "x", ""));
		assertEquals(3, code(impl, "setText", "/a/b", "x", ""));
	}

	@Test
	public void paramsMergeByName() {
		SolviVio job = new SolviVio();
		// A later "-param a=" with an empty value removes a instead of storing an empty value.
		SolviVioArgsLayer.updateWithArgLine(job, new String[] { "-param", "a=1", "-param", "b=2", "-param", "a=" });
		assertNull(job.findParamByKey("a"));
		assertEquals("2", job.findParamByKey("b").getValue());

		Param b = new Param();
		b.setName("b");
		b.setValue("3");
		// updateParam replaces the param of the same name, and a param without a value removes it.
		job.updateParam(b);
		assertEquals(1, job.getParamCount());
		assertEquals("3", job.getParam(0).getValue());
		b = new Param();
		b.setName("b");
		job.updateParam(b);
		assertEquals(0, job.getParamCount());

		Props p = new Props();
		p.setName("p");
		p.setValue("1");
		job.updateProps(p);
		Props p2 = new Props();
		p2.setName("p");
		p2.setValue("2");
		// updateProps replaces by name too, leaving one entry with the newer value.
		job.updateProps(p2);
		assertEquals(1, job.getPropsCount());
		assertEquals("2", job.getProps(0).getValue());
	}
}
