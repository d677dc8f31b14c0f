package com.belbelio.debug.core.interfaces.image.elf;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;

/**
 * A symbol of an ELF symbol table, its fields given as display text where ELF encodes them.
 */
public interface IElfSymbol {

	int getSymbolNumber();

	String getSymbolName();

	long getValue();

	/** @return the value as an address of the file's address space */
	IAddress getValueAsAddress() throws DebugException;

	long getSize();

	String getBind();

	String getType();

	String getSec();

	String getVis();

	boolean is64Bit();
}
