package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.image.ISymbolParser;
import com.belbelio.imagereaders.elf.Elf_Shdr;
import com.belbelio.imagereaders.elf.Elf_Sym;
import com.belbelio.imagereaders.elf.IElfSymCallback;

import java.io.IOException;

/**
 * Walks the tables of an ELF file.
 */
public class ELFReader {

	private final ELFFile file;
	private final ISymbolParser symbolParser;
	private final boolean is64;

	ELFReader(ELFFile file, ISymbolParser symbolParser, boolean is64) {
		this.file = file;
		this.symbolParser = symbolParser;
		this.is64 = is64;
	}

	/**
	 * Hand each entry of a symbol table, with the string table its sh_link names, to the callback,
	 * in table order, until the callback returns false.
	 */
	public void processSymbolTable(Elf_Shdr symbolTable, IElfSymCallback callback) throws IOException {
		ELFBuffer symbols = file.readSection(symbolTable);
		ELFBuffer strings = (ELFBuffer) file.readStringTable((int) symbolTable.sh_link);
		long entrySize = symbolTable.sh_entsize != 0 ? symbolTable.sh_entsize : (is64 ? Elf_Sym.SIZE64 : Elf_Sym.SIZE32);
		long count = symbols.size() / entrySize;
		for (long i = 0; i < count; i++) {
			Elf_Sym sym = symbolParser.parseSymbol(symbols, i * entrySize);
			if (!callback.proccess(sym, strings, i)) {
				return;
			}
		}
	}
}
