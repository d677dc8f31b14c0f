/*
 * Decodes one ELF section header from a byte buffer into public long fields, with the field
 * offsets chosen by the ELF class flag.
 */
package com.belbelio.imagereaders.elf;

import com.belbelio.imagereaders.fileio.IByteBuffer;

import java.io.IOException;

/**
 * One ELF section header (Elf32_Shdr or Elf64_Shdr).
 */
public class Elf_Shdr {
	public long sh_name;
	public long sh_type;
	public long sh_flags;
	public long sh_addr;
	public long sh_offset;
	public long sh_size;
	public long sh_link;
	public long sh_info;
	public long sh_addralign;
	public long sh_entsize;

	/**
	 * Read the header at offset, in the layout of the given ELF class.
	 */
	public static Elf_Shdr read(IByteBuffer buffer, long offset, boolean is64) throws IOException {
		Elf_Shdr h = new Elf_Shdr();
		// sh_name and sh_type are 4 bytes at offsets 0 and 4 in both layouts; sh_name is an offset
		// into the section name string table.
		h.sh_name = buffer.getWord(offset);
		h.sh_type = buffer.getWord(offset + 4);
		// In the 64 bit layout flags, addr, offset and size are 8 bytes, while sh_link and sh_info
		// stay 4 bytes at 40 and 44, so the header ends at 64.
		if (is64) {
			h.sh_flags = buffer.getXword(offset + 8);
			h.sh_addr = buffer.getXword(offset + 16);
			h.sh_offset = buffer.getXword(offset + 24);
			h.sh_size = buffer.getXword(offset + 32);
			h.sh_link = buffer.getWord(offset + 40);
			h.sh_info = buffer.getWord(offset + 44);
			h.sh_addralign = buffer.getXword(offset + 48);
			h.sh_entsize = buffer.getXword(offset + 56);
		} else {
			h.sh_flags = buffer.getWord(offset + 8);
			h.sh_addr = buffer.getWord(offset + 12);
			h.sh_offset = buffer.getWord(offset + 16);
			h.sh_size = buffer.getWord(offset + 20);
			h.sh_link = buffer.getWord(offset + 24);
			h.sh_info = buffer.getWord(offset + 28);
			h.sh_addralign = buffer.getWord(offset + 32);
			h.sh_entsize = buffer.getWord(offset + 36);
		}
		return h;
	}
}
