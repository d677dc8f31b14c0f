package com.belbelio.debug.core.targetabstraction.oban.elf;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.ISymbolParser;

import java.io.File;
import java.io.IOException;

/**
 * A 64 bit (ELFCLASS64) ARM ELF image.
 */
public class ObanElfFile extends ELFFile {

	/**
	 * @param symbolParser
	 *            reads the symbol entries; null for the one of {@link ObanElfHandlerFactory}
	 * @throws DebugException
	 *             the file is not a 64 bit ELF file
	 */
	public ObanElfFile(File file, IAddress zeroAddress, ISymbolParser symbolParser) throws IOException, DebugException {
		super(file, zeroAddress, symbolParser != null ? symbolParser : new ObanElfHandlerFactory().getSymbolParser(),
				ELFCLASS64);
	}
}
