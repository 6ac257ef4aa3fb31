/*
 * JUnit 4 tests that run SolviVioMain.main with different command-line options against fixed
 * files. Afterwards they check that an expected file exists or, in the lineascii case, that the
 * output matches a reference file. A one-time class setup writes the target and source files under
 * a fixed temp directory, and all tests share them. test_src_file2 deletes the source file, so
 * what test_src_file reads depends on test order.
 */
package com.solvivio.test;

import com.solvivio.SolviVioMain;
import com.solvivio.kernel.CfgChangeFileBase;
import com.solvivio.kernel.SolviVioException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestSolviVio {

	/**
	 * Absolute paths shared by all tests; setUpBeforeClass writes file1 and file_src once per
	 * class run.
	 */
	static String file1="c:/tmp/cfgeditdata/tst.txt";
	static String file_src="c:/tmp/cfgeditdata/src.txt";
	static String file_bak="c:/tmp/cfgeditdata/bak.txt";

	/**
	 * Resolved against the working directory; outFile is regenerated from srcFile and compared
	 * with sollFile.
	 */
	String srcFile="examples/lineascii/lineascii2_orig.txt";
	String outFile="examples/lineascii/lineascii2.txt";
	String sollFile="examples/lineascii/lineascii2_soll.txt";

	String cfgFile="examples/lineascii/lineascii.txt";


	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// mkdir creates only the last level, so c:/tmp must already exist or the FileWriter below
		// throws.
		new File("c:/tmp/cfgeditdata").mkdir();
		new File(file1).delete();
		FileWriter fw=new FileWriter(file1);
		fw.write("# -- Datei 1\n");
		fw.write("Option1 = hallo\n");
		fw.close();

		new File(file_src).delete();
		FileWriter fw1 = new FileWriter(file_src);
		fw1.write("# -- Datei Src\n");
		// The ${VAR} placeholder gives main a variable to handle when this file is passed as -src.
		fw1.write("Option1 = ${VAR}\n");
		fw1.close();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {

	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void test_file() throws IOException {
		System.out.println("## Test -file");
		SolviVioMain.main(new String[] {
			"-file",file1
			});
	}

	@Test
	public void test_src_file() throws IOException {
		System.out.println("## Test -file -src");
		SolviVioMain.main(new String[] {
			"-file",file1,
			"-src",file_src});
		if(!new File(file1).exists()) {
			Assert.fail("file not created");
		}

	}

	@Test
	public void test_src_file2() throws IOException {
		System.out.println("## Test -file -src (not existing src)");
		// Deleting src first means the existence check passes only if main creates the missing src
		// file.
		new File(file_src).delete();

		SolviVioMain.main(new String[] {
			"-file",file1,
			"-src",file_src});

		// Wurde src dann auch angelegt
		if(!new File(file_src).exists()) {
			Assert.fail("src file not created");
		}

	}

	@Test
	public void test_bak_file() throws IOException {
		System.out.println("## Test -file -bak");
		// The old backup is removed so the check below proves main wrote a new one.
		new File(file_bak).delete();
		SolviVioMain.main(new String[] {
			"-file",file1,
			"-bak",file_bak});
		if(!new File(file_bak).exists()) {
			Assert.fail("bak file not created");
		}

	}

	@Test
	public void test_bak_file1() throws IOException {
		System.out.println("## Test -file -bakfile");
		new File(file_bak).delete();
		// No assertion; this passes as long as main returns without throwing.
		SolviVioMain.main(new String[] {
			"-file",file1,
			"-bakfile"});
	}

	@Test
	public void testLineAsciiShell() throws IOException {
		System.out.println("## Test -file -param -replacevars");
		new File(outFile).delete();
		SolviVioMain.main(new String[] {
			"-file",outFile,
			"-src",srcFile,
			"-param","HOST=myhost",
			"-replacevars",
			"-format","lineascii"});
		// A false result from cmpFiles means the substituted output differs from the reference,
		// which fails the test.
		if(!CfgChangeFileBase.cmpFiles(sollFile,outFile)) {
			Assert.fail("varchange not ok.");
		}
	}

	@Test
	public void testSetRegistry() throws IOException, SolviVioException {

	}


}
