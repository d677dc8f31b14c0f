/*
 * Checks the header, section, segment and symbol providers against real ELF files built by
 * TestImages. The inputs are a little-endian 32 bit Thumb executable, a big-endian 64 bit AArch64
 * object, and a text file that must be rejected. Each test builds its inputs in its own temporary
 * folder, so the expected numbers follow from the sources in TestImages and the 0x8000 link
 * address.
 */
package com.belbelio.eclipse.fromelf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.imagereader.nelf.ELFSection;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.elf.IElfSection;
import com.belbelio.debug.core.interfaces.image.elf.IElfSegment;
import com.belbelio.debug.core.targetabstraction.arm.elf.ARMELFFile;
import com.belbelio.debug.core.targetabstraction.oban.elf.ObanElfFile;
import com.belbelio.eclipse.fromelf.TestImages;
import com.belbelio.eclipse.fromelf.ui.bin.contentProviders.ElfHeaderContentProvider;
import com.belbelio.eclipse.fromelf.ui.bin.contentProviders.SymbolTableContentProvider;
import com.belbelio.eclipse.fromelf.ui.bin.pages.sections.SectionLabelProvider;
import com.belbelio.imagereaders.elf.Elf_Sym;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pages' providers over the ELF reader.
 */
public class ElfImageTest {

	@TempDir
	File dir;

	@Test
	public void thumbExecutableShowsHeaderSectionsSegmentsAndSymbols() throws Exception {
		// The Thumb image must come back with the ARM-specific reader.
		ELFFile elf = FileFactory.createElfFile(TestImages.thumbExecutable(dir));
		assertTrue(elf instanceof ARMELFFile);

		Map<String, String> info = new ElfHeaderContentProvider().getElfHeaderInfo(elf.getELFHeader());
		assertEquals("ELFCLASS32 (32-bit)", info.get("Machine class"));
		assertEquals("ELFDATA2LSB (Little endian)", info.get("Data encoding"));
		assertEquals("ET_EXEC (Executable file) (2)", info.get("File type"));
		assertTrue(info.get("Machine").startsWith("EM_ARM"));
		// Exactly one entry-point key may appear, so an executable shows the image entry address
		// and not also the section entry offset that the object test reads.
		assertEquals(1, info.keySet().stream().filter(k -> k.toLowerCase().contains("entry point")).count());
		// 0x8001 is main at 0x8000 with the Thumb bit set.
		assertEquals("0x00008001", info.get("Image entry point"));

		// Sections are keyed by name, so of two sections with the same name only the last is kept.
		Map<String, IElfSection> sections = new HashMap<>();
		for (IElfSection s : elf.getSections()) {
			sections.put(s.name(), s);
		}
		IElfSection text = sections.get(".text");
		assertEquals(0x8000, text.getAddress());
		// The 24 bytes are 16 for main, 4 for helper, and a 4 byte literal pool that holds
		// counter's address for ldr r0, =counter.
		assertEquals(24, text.getSize());
		assertEquals("SHF_ALLOC+SHF_EXECINSTR", SectionLabelProvider.getFlagsString(text.getFlags()));
		assertEquals("SHT_NOBITS", SectionLabelProvider.getTypeString(sections.get(".bss").getType()));

		// The test relies on the linker placing the PT_LOAD segment (type 1) that holds .text
		// third in the program header table.
		IElfSegment load = elf.getSegments()[2];
		assertEquals(1, load.getType());
		assertEquals(0x8000, load.getVirtualAddress());

		SymbolTableContentProvider symbols = new SymbolTableContentProvider(null);
		Map<String, String> found = new HashMap<>();
		// The provider converts each symbol table entry, and the entry is recorded as "bind type
		// section value size"; returning true asks for the next entry.
		elf.getReader().processSymbolTable(((ELFSection) elf.getSymbolTableSection()).getHeader(),
				(Elf_Sym sym, com.belbelio.imagereaders.fileio.IByteBuffer strings, long index) -> {
					try {
						var s = symbols.processElfSymbol((int) index, sym, strings, false);
						found.put(s.getSymbolName(), s.getBind() + " " + s.getType() + " " + s.getSec() + " "
								+ Long.toHexString(s.getValue()) + " " + s.getSize());
					} catch (DebugException e) {
						// The callback cannot throw checked exceptions, so the DebugException is
						// wrapped and fails the test.
						throw new RuntimeException(e);
					}
					return true;
				});
		// main is a global function in section 1, with value 0x8001 because of the Thumb bit, and
		// 16 bytes long.
		assertEquals("GLOBAL FUNC 1 8001 16", found.get("main"));
		// counter is the only word in .data, so its value must equal the address of .data.
		assertEquals("GLOBAL OBJECT 2 " + Long.toHexString(sections.get(".data").getAddress()) + " 4",
				found.get("counter"));
		elf.close();
	}

	@Test
	public void bigEndianAArch64ObjectIsRead() throws Exception {
		// The aarch64_be triple gives a big-endian 64 bit relocatable object, which tests the
		// other byte order and the 64 bit header layouts.
		File o = TestImages.assemble(dir, "be", "aarch64_be-none-elf", TestImages.AARCH64);
		ELFFile elf = FileFactory.createElfFile(o);
		assertTrue(elf instanceof ObanElfFile);
		Map<String, String> info = new ElfHeaderContentProvider().getElfHeaderInfo(elf.getELFHeader());
		assertEquals("ELFCLASS64 (64-bit)", info.get("Machine class"));
		assertEquals("ELFDATA2MSB (Big endian)", info.get("Data encoding"));
		assertEquals("ET_REL (Relocatable file) (1)", info.get("File type"));
		assertTrue(info.get("Machine").startsWith("EM_AARCH64"));
		// A relocatable file shows an entry offset inside a section in place of an image entry
		// point, and this source sets none, so the offset is 0.
		assertEquals("0x0", info.get("Entry offset (in SHF_ENTRYSECT section)"));
		long rodata = 0;
		for (IElfSection s : elf.getSections()) {
			if (s.name().equals(".rodata")) {
				rodata = s.getSize();
			}
		}
		// .word 1,2,3 makes three 4 byte words.
		assertEquals(12, rodata);
	}

	@Test
	public void textFileIsNoElfFile() throws Exception {
		// The .elf name checks that the file is judged by its contents and not by its extension.
		File text = new File(dir, "notes.elf");
		Files.writeString(text.toPath(), "just some text\n");
		DebugException e = assertThrows(DebugException.class, () -> FileFactory.createElfFile(text));
		assertTrue(e.getMessage().contains("not an ELF file"));
	}
}
