package com.belbelio.debug.core.interfaces.image;

import com.belbelio.imagereaders.elf.Elf_Sym;
import com.belbelio.imagereaders.fileio.IByteBuffer;

import java.io.IOException;

/**
 * Reads symbol table entries in the layout of one kind of image.
 */
public interface ISymbolParser {

	/**
	 * @param symbols
	 *            the contents of a symbol table
	 * @param offset
	 *            where the entry starts in it
	 * @return the entry
	 */
	Elf_Sym parseSymbol(IByteBuffer symbols, long offset) throws IOException;
}
