/*
 * Runs the solvivio task as Ant would, from a build file written into the test's directory
 * together with a plain config file and a job file. The edit target mixes the job file's param and
 * change with nested ones, so both replacements land in the same file. The fail target shows a
 * change that fails surfacing as a BuildException. The logger writes into memory, and that output
 * serves both as the assertion message and as the place to look for the "written" line.
 */
package com.solvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

/**
 * The task as Ant runs it from a build file.
 */
public class AntTaskTest extends JobTestBase {

	@Test
	public void task() throws Exception {
		write("ant.conf", "host=old\nport=1\n");
		// The job file names format xmlfile, but the task itself gives format ascii; the
		// plain-text result asserted below shows the file was edited as text.
		write("ant-job.xml", "<SolviVio format=\"xmlfile\" loglevel=\"1\"><Param name=\"PORT\" value=\"7\"/>"
				+ "<Change cmd=\"replace\" tag=\"port=1\" value=\"port=@{PORT}\"/></SolviVio>");
		write("build.xml", "<project name=\"t\" default=\"edit\">\n"
				+ "  <taskdef name=\"solvivio\" classname=\"com.solvivio.ant.SolviVioTask\"/>\n"
				+ "  <target name=\"edit\">\n"
				+ "    <solvivio configfile=\"ant-job.xml\" file=\"ant.conf\" format=\"ascii\" loglevel=\"3\">\n"
				+ "      <param name=\"HOST\" value=\"server1\"/>\n"
				+ "      <change cmd=\"replace\" tag=\"host=old\" value=\"host=@{HOST}\"/>\n"
				+ "      <props name=\"owner\" value=\"ops\"/>\n"
				+ "    </solvivio>\n"
				+ "  </target>\n"
				+ "  <target name=\"fail\">\n"
				+ "    <solvivio file=\"ant.conf\"><change cmd=\"replace\" tag=\"nomatch\" value=\"x\"/></solvivio>\n"
				+ "  </target>\n"
				+ "</project>\n");
		Project project = new Project();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(new PrintStream(log, true));
		// Only messages at info level and above reach the buffer, which the check for the
		// "written" line relies on.
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		// init loads Ant's own task definitions before the build file is parsed.
		project.init();
		// surefire sets the system property basedir, which Ant would take over
		project.setBasedir(dir.getPath());
		ProjectHelper.configureProject(project, new File(dir, "build.xml"));
		project.executeTarget("edit");

		// PORT=7 comes from the job file and HOST=server1 from the nested param. The final newline
		// of the input is not written back.
		assertEquals(log.toString(), "host=server1\nport=7", read("ant.conf"));
		// path() gives the absolute name, as resolved from the basedir set above.
		assertTrue(log.toString(), log.toString().contains("[solvivio] file " + path("ant.conf") + " written."));

		// a change that fails fails the build
		try {
			project.executeTarget("fail");
			// Reached only if the fail target returns normally.
			throw new AssertionError("the build went on");
		} catch (BuildException e) {
			// The tag nomatch is found 0 times in the edited file instead of exactly once, and the
			// message says so.
			assertEquals("Tag nomatch wurde nicht genau 1 mal sondern 0 mal gefunden.", e.getMessage());
		}
	}
}
