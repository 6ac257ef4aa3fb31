package com.solvivio;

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
		impl.change(job.getChange(0).getCmd(), job.getChange(0).getTag(), job.getChange(0).getValue(), "");
		impl.save(path("api.conf"));
		assertEquals("host=h1\nport=2", read("api.conf"));
	}

	@Test
	public void xmlLayerRoundTrips() throws Exception {
		SolviVio job = SolviVio.loadResource(ApiTest.class, "api-job.xml");
		job.addParam("ä", "<&\"\n>");

		String xml = new SolviVioXMLLayer().writeObjToString(job, StandardCharsets.UTF_8);
		assertTrue(job.isequalObj((SolviVio) new SolviVioXMLLayer().readObjFromString(xml, SolviVio.class, null)));

		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path("writer.xml")), StandardCharsets.UTF_8);
		new SolviVioXMLLayer().writeObjToFile(job, out);
		out.close();
		assertTrue(job.isequalObj(SolviVio.load(new File(path("writer.xml")))));
	}
}
