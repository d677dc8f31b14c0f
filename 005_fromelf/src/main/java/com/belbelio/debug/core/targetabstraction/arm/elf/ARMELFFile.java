package com.belbelio.debug.core.targetabstraction.arm.elf;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.ISymbolParser;

import java.io.File;
import java.io.IOException;

/**
 * A 32 bit (ELFCLASS32) ARM ELF image.
 */
public class ARMELFFile extends ELFFile {

	/**
	 * @param symbolParser
	 *            reads the symbol entries; null for the one of {@link ARMELFHandlerFactory}
	 * @throws DebugException
	 *             the file is not a 32 bit ELF file
	 */
	public ARMELFFile(File file, IAddress zeroAddress, ISymbolParser symbolParser) throws IOException, DebugException {
		super(file, zeroAddress, symbolParser != null ? symbolParser : new ARMELFHandlerFactory().getSymbolParser(),
				ELFCLASS32);
	}
}
