package com.belbelio.debug.core.targetabstraction.oban.elf;

import com.belbelio.debug.core.interfaces.image.ISymbolParser;
import com.belbelio.imagereaders.elf.Elf_Sym;

/**
 * Creates the handlers for 64 bit ARM ELF images.
 */
public class ObanElfHandlerFactory {

	/**
	 * @return a parser of Elf64_Sym entries
	 */
	public ISymbolParser getSymbolParser() {
		return (symbols, offset) -> Elf_Sym.read(symbols, offset, true);
	}
}
