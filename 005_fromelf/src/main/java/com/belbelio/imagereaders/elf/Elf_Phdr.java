/*
 * Decodes one ELF program header from a byte buffer into public long fields. A flag picks the 32
 * or 64 bit field layout, and the buffer supplies the byte order.
 */
package com.belbelio.imagereaders.elf;

import com.belbelio.imagereaders.fileio.IByteBuffer;

import java.io.IOException;

/**
 * One ELF program header (Elf32_Phdr or Elf64_Phdr).
 */
public class Elf_Phdr {
	public long p_type;
	public long p_flags;
	public long p_offset;
	public long p_vaddr;
	public long p_paddr;
	public long p_filesz;
	public long p_memsz;
	public long p_align;

	/**
	 * Read the header at offset, in the layout of the given ELF class.
	 */
	public static Elf_Phdr read(IByteBuffer buffer, long offset, boolean is64) throws IOException {
		Elf_Phdr h = new Elf_Phdr();
		h.p_type = buffer.getWord(offset);
		// In the 64 bit layout p_flags comes second, at offset 4, and the six fields after it are
		// 8 bytes each from offset 8, so the header ends at 56.
		if (is64) {
			h.p_flags = buffer.getWord(offset + 4);
			h.p_offset = buffer.getXword(offset + 8);
			h.p_vaddr = buffer.getXword(offset + 16);
			h.p_paddr = buffer.getXword(offset + 24);
			h.p_filesz = buffer.getXword(offset + 32);
			h.p_memsz = buffer.getXword(offset + 40);
			h.p_align = buffer.getXword(offset + 48);
		} else {
			h.p_offset = buffer.getWord(offset + 4);
			h.p_vaddr = buffer.getWord(offset + 8);
			h.p_paddr = buffer.getWord(offset + 12);
			h.p_filesz = buffer.getWord(offset + 16);
			h.p_memsz = buffer.getWord(offset + 20);
			h.p_flags = buffer.getWord(offset + 24);
			h.p_align = buffer.getWord(offset + 28);
		}
		return h;
	}
}
