package com.belbelio.debug.core.interfaces.image.elf;

/**
 * A symbol table of an ELF file.
 */
public interface IElfSymbolTable {

	/**
	 * @param stringTable
	 *            the string table the symbols' names index
	 */
	void setStringTable(IELFBuffer stringTable);
}
