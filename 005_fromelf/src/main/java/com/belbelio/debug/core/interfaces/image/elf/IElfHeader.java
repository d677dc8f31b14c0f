package com.belbelio.debug.core.interfaces.image.elf;

/**
 * The ELF file header: the e_ident bytes and the e_* fields.
 */
public interface IElfHeader {

	/** @return EI_CLASS: 1 for 32 bit, 2 for 64 bit */
	int getEIClass();

	/** @return EI_DATA: 1 for little endian, 2 for big endian */
	int getEIData();

	/** @return EI_OSABI */
	int getEIOSAbi();

	/** @return EI_ABIVERSION */
	int getEIAbiVersion();

	/** @return e_type */
	int getType();

	/** @return e_machine */
	int getMachine();

	/** @return e_version */
	long getVersion();

	/** @return e_entry */
	long getEntry();

	/** @return e_phoff */
	long getOffsetToSegmentHeaderTable();

	/** @return e_shoff */
	long getOffsetToSectionHeaderTable();

	/** @return e_flags */
	long getFlags();

	/** @return e_ehsize */
	int getEhsize();

	/** @return e_phentsize */
	int getSegmentHeaderEntrySize();

	/** @return e_phnum */
	int getNumberOfSegmentHeaders();

	/** @return e_shentsize */
	int getSectionHeaderEntrySize();

	/** @return e_shnum */
	int getNumberOfSectionHeaders();

	/** @return e_shstrndx */
	int getSectionStringTableIndex();
}
