package com.solvivio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;

/**
 * Files under target/test-work/<test class>, and the program started as its users start it.
 */
public abstract class JobTestBase {
	protected File dir;

	@Before
	public void makeDir() {
		dir = new File("target/test-work/" + getClass().getSimpleName()).getAbsoluteFile();
		dir.mkdirs();
	}

	protected String path(String name) {
		return new File(dir, name).getPath();
	}

	protected void write(String name, String content) throws IOException {
		Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	protected String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** SolviVioMain.main in this JVM; returns what it printed. */
	protected String main(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			SolviVioMain.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/** SolviVioMain in a child JVM in dir, for the exits; returns the exit code, output in out. */
	protected int java(StringBuffer out, String... args) throws Exception {
		return javaWith(null, out, args);
	}

	/** The same, with one option for the child JVM unless it is null. */
	protected int javaWith(String jvmOption, StringBuffer out, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		if (jvmOption != null)
			cmd.add(jvmOption);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(SolviVioMain.class.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		int ch;
		while ((ch = in.read()) != -1)
			out.append((char) ch);
		return p.waitFor();
	}
}
