package com.belbelio.debug.core.targetabstraction.arm.elf;

import com.belbelio.debug.core.interfaces.image.ISymbolParser;
import com.belbelio.imagereaders.elf.Elf_Sym;

/**
 * Creates the handlers for 32 bit ARM ELF images.
 */
public class ARMELFHandlerFactory {

	/**
	 * @return a parser of Elf32_Sym entries
	 */
	public ISymbolParser getSymbolParser() {
		return (symbols, offset) -> Elf_Sym.read(symbols, offset, false);
	}
}
