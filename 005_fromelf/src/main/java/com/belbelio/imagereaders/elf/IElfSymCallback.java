package com.belbelio.imagereaders.elf;

import com.belbelio.imagereaders.fileio.IByteBuffer;

/**
 * Receives the entries of a symbol table one at a time.
 */
public interface IElfSymCallback {

	/**
	 * @param sym
	 *            the entry
	 * @param stringTable
	 *            the string table the entry's name indexes
	 * @param index
	 *            the entry's index in the table
	 * @return true to go on with the next entry, false to stop
	 */
	boolean proccess(Elf_Sym sym, IByteBuffer stringTable, long index);
}
