package com.belbelio.debug.core.interfaces.image.elf;

/**
 * A segment of an ELF file, as its program header describes it.
 */
public interface IElfSegment {

	/** @return the segment's index in the program header table */
	long getNumber();

	/** @return p_type */
	long getType();

	/** @return p_flags */
	long getFlags();

	/** @return p_vaddr */
	long getVirtualAddress();

	/** @return p_paddr */
	long getPhysicalAddress();

	/** @return p_filesz */
	long getSizeInFile();

	/** @return p_memsz */
	long getSizeInMemory();

	/** @return true for a segment of a 64 bit file */
	boolean is64Bit();
}
