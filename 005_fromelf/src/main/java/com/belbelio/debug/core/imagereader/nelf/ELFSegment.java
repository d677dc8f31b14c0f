/*
 * Exposes one program header entry together with its index in the table. ELFFile builds one per
 * e_phnum entry, and the getters return the raw p_* fields unchanged.
 */
package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.image.elf.IElfSegment;
import com.belbelio.imagereaders.elf.Elf_Phdr;

/**
 * A segment of an ELF file.
 */
public class ELFSegment implements IElfSegment {

	private final int number;
	private final Elf_Phdr header;
	private final boolean is64;

	/**
	 * number is the entry's position in the program header table; is64 is the file's class, the
	 * same for every segment.
	 */
	ELFSegment(int number, Elf_Phdr header, boolean is64) {
		this.number = number;
		this.header = header;
		this.is64 = is64;
	}

	@Override
	public long getNumber() {
		return number;
	}

	@Override
	public long getType() {
		return header.p_type;
	}

	@Override
	public long getFlags() {
		return header.p_flags;
	}

	@Override
	public long getVirtualAddress() {
		return header.p_vaddr;
	}

	@Override
	public long getPhysicalAddress() {
		return header.p_paddr;
	}

	@Override
	public long getSizeInFile() {
		return header.p_filesz;
	}

	@Override
	public long getSizeInMemory() {
		return header.p_memsz;
	}

	@Override
	public boolean is64Bit() {
		return is64;
	}
}
