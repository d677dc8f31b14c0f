package com.belbelio.eclipse.fromelf.ui.bin.pages.disas;

import com.belbelio.eclipse.fromelf.binding.FromElfException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the disassembly listing of an ELF file with llvm-objdump.
 */
public class DisasListing {

	/** The disassembler run to make the listing; found on the PATH. */
	static final String DISASSEMBLER = "llvm-objdump"; //$NON-NLS-1$
	/** An instruction line of the disassembler: "    8000:      \tpush\t{r7, lr}" */
	private static final Pattern INSTRUCTION = Pattern.compile("^\\s*([0-9a-fA-F]+):\\s*\\t(.*)$"); //$NON-NLS-1$

	/**
	 * Disassemble an ELF file into a listing the viewer colours: each instruction line becomes
	 * "    0x%08x:    mnemonic operands"; symbol headings and other lines are kept as they are.
	 */
	public static void write(File elf, File listing) throws FromElfException {
		File raw = null;
		try {
			raw = File.createTempFile("objdump", ".txt", listing.getParentFile()); //$NON-NLS-1$ //$NON-NLS-2$
			ProcessBuilder builder = new ProcessBuilder(DISASSEMBLER, "-d", "--no-show-raw-insn", //$NON-NLS-1$ //$NON-NLS-2$
					elf.getAbsolutePath());
			builder.redirectOutput(raw);
			Process process;
			try {
				process = builder.start();
			} catch (IOException e) {
				throw new FromElfException(Messages.getString("DisasListing.NoDisassembler") + DISASSEMBLER, e); //$NON-NLS-1$
			}
			String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			int exit = process.waitFor();
			if (exit != 0) {
				throw new FromElfException(Messages.getString("DisasListing.Failed") + errors, null); //$NON-NLS-1$
			}
			try (BufferedReader in = Files.newBufferedReader(raw.toPath(), StandardCharsets.ISO_8859_1);
					BufferedWriter out = Files.newBufferedWriter(listing.toPath(), StandardCharsets.ISO_8859_1)) {
				String line;
				while ((line = in.readLine()) != null) {
					out.write(toListingLine(line));
					out.write('\n');
				}
			}
		} catch (IOException | InterruptedException e) {
			throw new FromElfException(Messages.getString("DisasListing.Failed") + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			if (raw != null) {
				raw.delete();
			}
		}
	}

	private static String toListingLine(String line) {
		Matcher m = INSTRUCTION.matcher(line);
		if (!m.matches()) {
			return line;
		}
		long address = Long.parseUnsignedLong(m.group(1), 16);
		String[] parts = m.group(2).split("\t", 2); //$NON-NLS-1$
		StringBuilder text = new StringBuilder(String.format("    0x%08x:    %-8s", address, parts[0])); //$NON-NLS-1$
		if (parts.length > 1) {
			text.append(' ').append(parts[1].replace('\t', ' '));
		}
		return text.toString().stripTrailing();
	}
}
