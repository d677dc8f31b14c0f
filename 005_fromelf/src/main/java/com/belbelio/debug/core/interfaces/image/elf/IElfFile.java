package com.belbelio.debug.core.interfaces.image.elf;

/**
 * An ELF image.
 */
public interface IElfFile {

	/**
	 * @return the ELF file header
	 */
	IElfHeader getELFHeader();
}
