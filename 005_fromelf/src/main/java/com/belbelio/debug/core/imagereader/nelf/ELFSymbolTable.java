package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.image.elf.IELFBuffer;
import com.belbelio.debug.core.interfaces.image.elf.IElfSymbolTable;

/**
 * A symbol table of a known number of entries and the string table of their names.
 */
public class ELFSymbolTable implements IElfSymbolTable {

	private final int numberOfSymbols;
	private IELFBuffer stringTable;

	public ELFSymbolTable(int numberOfSymbols) {
		this.numberOfSymbols = numberOfSymbols;
	}

	@Override
	public void setStringTable(IELFBuffer stringTable) {
		this.stringTable = stringTable;
	}
}
