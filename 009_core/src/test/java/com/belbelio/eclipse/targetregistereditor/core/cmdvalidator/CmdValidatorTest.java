/*
 * Drives the command-line validator through stdin. run swaps System.in, out and err for byte
 * streams, calls start, and returns start's exit code. It restores the original streams in finally
 * even if start throws. Each input line carries one command.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmdvalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CmdValidatorTest {

	static final String TCF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<boards xmlns=\"http://com.belbelio.targetconfigurationeditor\">\n"
			+ " <board name=\"Demo\">\n"
			+ "  <memory name=\"ROM\" offset=\"0x00000000\" size=\"0x10000\"/>\n"
			+ "  <memory name=\"RAM\" offset=\"RAM_OFFSET\" size=\"0x8000\"/>\n"
			+ " </board>\n"
			+ "</boards>\n";

	@TempDir
	File dir;

	private int run(String input, ByteArrayOutputStream out, ByteArrayOutputStream err) {
		InputStream in = System.in;
		PrintStream o = System.out;
		PrintStream e = System.err;
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(out, true));
			System.setErr(new PrintStream(err, true));
			return new CmdValidator().start();
		} finally {
			System.setIn(in);
			System.setOut(o);
			System.setErr(e);
		}
	}

	@Test
	void validateReportsOverlappingMemoryAndTotal() throws Exception {
		File tcf = new File(dir, "overlap.tcf");
		// ROM spans 0x0 to 0xFFFF and RAM starts at 0x8000, so the two overlap; the expected total
		// is 2 errors and exit code 1.
		Files.writeString(tcf.toPath(), TCF.replace("RAM_OFFSET", "0x00008000"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();

		int rc = run("validate " + tcf.getAbsolutePath() + "\n", out, err);

		assertEquals(1, rc);
		String text = err.toString();
		assertTrue(text.contains("Board - Demo"), text);
		assertTrue(text.contains("- [ERROR] Address range overlaps another item: ROM"), text);
		assertTrue(text.contains("Total: 2 error(s) found."), text);
	}

	@Test
	void cleanFilePassesAndOtherFilesAreRefused() throws Exception {
		File tcf = new File(dir, "clean.tcf");
		// With RAM moved to 0x20000000 nothing overlaps. The first command names a non-.tcf file
		// and is refused on stdout; the second path, quoted, is validated with 0 errors and exit
		// code 0.
		Files.writeString(tcf.toPath(), TCF.replace("RAM_OFFSET", "0x20000000"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();

		int rc = run("validate board.xml\nvalidate \"" + tcf.getAbsolutePath() + "\"\n", out, err);

		assertEquals(0, rc);
		assertTrue(out.toString().contains("The file is not a .tcf file."), out.toString());
		assertTrue(err.toString().contains("Total: 0 error(s) found."), err.toString());
	}
}
