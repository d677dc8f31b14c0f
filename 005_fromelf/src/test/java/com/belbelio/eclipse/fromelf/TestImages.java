/*
 * Test helpers that write assembly source into a folder and turn it into ELF files by running the
 * LLVM tools as child processes. A tool that exits non-zero makes the helper fail with the tool's
 * own output. The THUMB source gives two functions, an initialised word and a 64 byte zeroed
 * block. The AARCH64 source holds two instructions, twelve bytes of read-only data, eight of data
 * and twelve of zeroed space. The tests pass in their temporary folder.
 */
package com.belbelio.eclipse.fromelf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the test inputs with the LLVM tools: a Thumb executable, an AArch64 object and an
 * archive of the two.
 */
public class TestImages {

	/**
	 * main's seven instructions come to 16 bytes, the size the symbol test expects, and helper
	 * adds 4 more.
	 */
	public static final String THUMB = String.join("\n", //
			"	.syntax unified", "	.thumb", "	.text", //
			"	.globl main", "	.type main,%function", "	.thumb_func", "main:", //
			"	push {r7, lr}", "	bl helper", "	ldr r0, =counter", "	ldr r1, [r0]", "	adds r1, #1",
			"	str r1, [r0]", "	pop {r7, pc}", "	.size main, .-main", //
			"	.globl helper", "	.type helper,%function", "	.thumb_func", "helper:", //
			"	movs r0, #42", "	bx lr", "	.size helper, .-helper", //
			"	.data", "	.globl counter", "	.type counter,%object", "counter:", "	.word 7",
			"	.size counter, 4", //
			"	.bss", "	.globl buffer", "buffer:", "	.space 64", "");

	public static final String AARCH64 = String.join("\n", //
			"	.text", "	.globl start", "	.type start,%function", "start:", "	nop", "	ret", //
			"	.section .rodata", "	.word 1,2,3", //
			"	.data", "	.quad 5", //
			"	.bss", "	.space 12", "");

	public static void run(String... command) throws IOException, InterruptedException {
		// Merging stderr into stdout and reading all of it before waitFor keeps a tool from
		// blocking on a full pipe, and gives one text for the error message.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IOException(Arrays.toString(command) + ": " + out);
		}
	}

	public static File assemble(File dir, String name, String triple, String source, String... options)
			throws IOException, InterruptedException {
		File s = new File(dir, name + ".s");
		Files.writeString(s.toPath(), source);
		File o = new File(dir, name + ".o");
		// The extra options go between the fixed flags and the input file, e.g. for THUMB this
		// runs llvm-mc -triple=thumbv7m-none-eabi -filetype=obj .../thumb.s -o .../thumb.o.
		List<String> cmd = new ArrayList<>(List.of("llvm-mc", "-triple=" + triple, "-filetype=obj"));
		cmd.addAll(List.of(options));
		cmd.addAll(List.of(s.getPath(), "-o", o.getPath()));
		run(cmd.toArray(new String[0]));
		return o;
	}

	/** The Thumb program linked at 0x8000. */
	public static File thumbExecutable(File dir) throws IOException, InterruptedException {
		File o = assemble(dir, "thumb", "thumbv7m-none-eabi", THUMB);
		File axf = new File(dir, "thumb.axf");
		// -Ttext puts .text at 0x8000; main is a Thumb function, so the header test expects the
		// entry point 0x8001.
		run("ld.lld", "-Ttext=0x8000", "--entry=main", o.getPath(), "-o", axf.getPath());
		return axf;
	}
}
