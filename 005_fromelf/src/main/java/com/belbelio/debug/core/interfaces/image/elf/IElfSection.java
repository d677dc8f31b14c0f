package com.belbelio.debug.core.interfaces.image.elf;

import com.belbelio.debug.core.interfaces.engine.DebugException;

/**
 * A section of an ELF file, as its section header describes it.
 */
public interface IElfSection {

	/** @return the section's index in the section header table */
	long getNumber();

	/** @return the section's name from the section header string table */
	String name() throws DebugException;

	/** @return sh_type */
	long getType();

	/** @return sh_flags */
	long getFlags();

	/** @return sh_addr */
	long getAddress();

	/** @return sh_offset */
	long getOffset();

	/** @return sh_size */
	long getSize();

	/** @return sh_link */
	long getLink();

	/** @return sh_entsize */
	long getEntrySize();

	/** @return true for a section of a 64 bit file */
	boolean is64Bit();
}
