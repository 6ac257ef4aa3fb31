/*
 * Drives the Java API directly, with no command line in between. A job loaded from a classpath
 * resource configures a SolviVioImpl, which loads a resource, applies a change and saves into the
 * test directory. The same job is reused for other formats by changing its format before each new
 * init. Further tests check the fixed label texts, the lookup of file labels through class-wide
 * value and label arrays, and that the XML layer round-trips a job holding awkward characters
 * through both a string and a file.
 */
package com.solvivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvivio.data.SolviVio;
import com.solvivio.xml.SolviVioXMLLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The Java API: SolviVioImpl, SolviVio and the XML layer.
 */
public class ApiTest extends JobTestBase {

	@Test
	public void loadFromResourceChangeSave() throws Exception {
		SolviVio job = SolviVio.loadResource(ApiTest.class, "api-job.xml");
		assertEquals("lineascii", job.getFormat());
		SolviVioImpl impl = new SolviVioImpl();
		impl.init(job, new SolviVioStdoutLogging(0));
		impl.loadFromResource(ApiTest.class, "api.conf", true);
		// The first change of the job is applied, with an empty apptag.
		impl.change(job.getChange(0).getCmd(), job.getChange(0).getTag(), job.getChange(0).getValue(), "");
		impl.save(path("api.conf"));
		assertEquals("host=h1\nport=2", read("api.conf"));

		// ini and crontab split a resource into lines as well
		String[][] formats = { { "ini", "3", "port = 3" }, { "crontab", "port=4", "port=4" } };
		for (String[] f : formats) {
			impl = new SolviVioImpl();
			// init takes the format from the job, so the format must be set before init. The
			// shared job keeps the format of the last row afterwards.
			job.setFormat(f[0]);
			impl.init(job, null);
			impl.loadFromResource(ApiTest.class, "api.conf", false);
			impl.change("set", "port", f[1], "");
			impl.save(path("api." + f[0]));
			// With false, host=@{HOST} stays exactly as in the resource.
			assertEquals("host=@{HOST}\n" + f[2], read("api." + f[0]));
		}
	}

	@Test
	public void labels() {
		SolviVio job = new SolviVio();
		job.setBackup(true);
		assertEquals("Backupdatei erstellen", job.getBackupLabel());
		assertEquals("Keine Konfigdatei erstellen", job.getLogconfigLabel());
		assertEquals("Eine Eingabedatei als leer annehmen, falls diese nicht existiert", job.getCreateLabel());
		assertEquals("Die Templatedatei unverändert verarbeiten", job.getReplacetemplLabel());
		// All four file fields point to b.conf, which sits at index 1 of the value array.
		job.setFile(new File("b.conf"));
		job.setTemplfile(new File("b.conf"));
		job.setBackupfile(new File("b.conf"));
		job.setConfigfile(new File("b.conf"));
		String[] values = { "a.conf", "b.conf" }, labels = { "A", "B" };
		// These setters are called on the class, so the arrays apply to every job in this JVM.
		// Each label getter returns the label at the index of the file's value, so b.conf gives
		// "B".
		SolviVio.setFileValues(values);
		SolviVio.setFileLabels(labels);
		SolviVio.setTemplfileValues(values);
		SolviVio.setTemplfileLabels(labels);
		SolviVio.setBackupfileValues(values);
		SolviVio.setBackupfileLabels(labels);
		SolviVio.setConfigfileValues(values);
		SolviVio.setConfigfileLabels(labels);
		assertEquals("B", job.getFileLabel());
		assertEquals("B", job.getTemplfileLabel());
		assertEquals("B", job.getBackupfileLabel());
		assertEquals("B", job.getConfigfileLabel());
	}

	@Test
	public void xmlLayerRoundTrips() throws Exception {
		SolviVio job = SolviVio.loadResource(ApiTest.class, "api-job.xml");
		// The name holds a non-ASCII letter and the value holds characters XML must escape, plus a
		// newline.
		job.addParam("ä", "<&\"\n>");

		SolviVioXMLLayer layer = new SolviVioXMLLayer();
		// The empty strings in the middle and at the end must survive the conversion to one string
		// and back.
		String[] strings = { "a", "", "b", "" };
		assertArrayEquals(strings, layer.StringtoStrArray(layer.StrArraytoString(strings)));

		String xml = new SolviVioXMLLayer().writeObjToString(job, StandardCharsets.UTF_8);
		assertTrue(job.isequalObj((SolviVio) new SolviVioXMLLayer().readObjFromString(xml, SolviVio.class, null)));

		// The writer is closed before the file is loaded, so all its content is flushed.
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path("writer.xml")), StandardCharsets.UTF_8);
		new SolviVioXMLLayer().writeObjToFile(job, out);
		out.close();
		assertTrue(job.isequalObj(SolviVio.load(new File(path("writer.xml")))));
	}
}
