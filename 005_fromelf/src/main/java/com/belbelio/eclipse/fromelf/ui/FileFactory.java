package com.belbelio.eclipse.fromelf.ui;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.ISymbolParser;
import com.belbelio.debug.core.interfaces.image.elf.IElfFile;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.core.targetabstraction.arm.elf.ARMELFFile;
import com.belbelio.debug.core.targetabstraction.arm.elf.ARMELFHandlerFactory;
import com.belbelio.debug.core.targetabstraction.oban.elf.ObanElfFile;
import com.belbelio.debug.core.targetabstraction.oban.elf.ObanElfHandlerFactory;

import java.io.File;
import java.io.IOException;

/**
 * Helper factory to generate new instances of classes that change based on the
 * ELF class (32 or 64 bit) of the image that is being loaded. Uses either
 * ARMELFHandlerFactory or ObanElfHandlerFactory as appropriate for the passed file.
 */
public class FileFactory {

	/**
	 * Return an ELFFile for the given file, trying the 64 bit reader first and
	 * falling back to the 32 bit one
	 * 
	 * @param file
	 *            {@link File} object
	 * @return ELFFile An elf file which relates to the file passed to us
	 * @throws IOException
	 * @throws DebugException
	 */
	public static ELFFile createElfFile(File file) throws IOException, DebugException {
		// The 64 bit reader is tried first. Only a DebugException leads to the 32 bit fallback; an
		// IOException from it propagates at once.
		try {
			// Each reader is given the zero address of its matching address space: VIRTUAL64 here,
			// VIRTUAL below.
			IAddress zeroAddress = ARMAddressSpaces.VIRTUAL64.getZeroAddress();
			return new ObanElfFile(file, zeroAddress, null);
		} catch (DebugException e) {
			/*
			 * The 64 bit reader could not handle the file, so have a go at 32 bit.
			 * If that fails the exception will bubble up the callstack.
			 */
			IAddress zeroAddress = ARMAddressSpaces.VIRTUAL.getZeroAddress();
			return new ARMELFFile(file, zeroAddress, null);
		}
	}

	/**
	 * Factory method to create the correct version of IAddress for the system's bit
	 * width
	 * 
	 * @param elfFile
	 *            Object that represents the ELF file
	 * @return IAddress Method to correct IAddress based on the bit width
	 */
	public static IAddress createZeroAddress(IElfFile elfFile) {
		// In the ELF header, EI_CLASS 1 means ELFCLASS32. Every other value, including an invalid
		// one, is treated as 64 bit.
		IAddress zeroAddress;

		// Decide if we are 32 (ELF class 1) or 64 bit.
		if (elfFile.getELFHeader().getEIClass() == 1) {
			zeroAddress = ARMAddressSpaces.VIRTUAL.getZeroAddress();
		} else {
			zeroAddress = ARMAddressSpaces.VIRTUAL64.getZeroAddress();
		}
		return zeroAddress;
	}

	/**
	 * Generate a new symbol parser for the bit width of the file.
	 * 
	 * @param elfFile
	 *            ELF file to obtain the range for.
	 * @return the symbol parser
	 * @throws IOException
	 *             File reader error.
	 * @throws DebugException
	 *             Can't handle the file type.
	 */
	public static ISymbolParser createSymbolParser(IElfFile elfFile) throws IOException, DebugException {
		// Same split as createZeroAddress: class 1 uses the ARM ELF factory, any other class the
		// Oban one. A new factory is built on every call.
		ISymbolParser symbolParser;
		// Decide if we are 32 (ELF class 1) or 64 bit which changes the elfHandlerFactory type.
		if (elfFile.getELFHeader().getEIClass() == 1) {
			symbolParser = (new ARMELFHandlerFactory()).getSymbolParser();
		} else {
			symbolParser = (new ObanElfHandlerFactory()).getSymbolParser();
		}
		return symbolParser;
	}

}
