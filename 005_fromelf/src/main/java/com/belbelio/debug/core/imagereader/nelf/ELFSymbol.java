/*
 * Holds one symbol entry as already decoded values: the numeric value and size, plus bind, type,
 * section and visibility as text prepared by whoever constructs it. Nothing is read lazily. The
 * only derived result is the value turned into an ARM virtual address of the file's width.
 */
package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.elf.IElfSymbol;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.AddressARM32Virtual;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.AddressARM64Virtual;

/**
 * A symbol of an ELF symbol table, with its bind, type, section and visibility as text.
 */
public class ELFSymbol implements IElfSymbol {

	private final int number;
	private final String name;
	private final long value;
	private final String bind;
	private final String sec;
	private final String type;
	private final String vis;
	private final long size;
	private final boolean is64;

	/**
	 * is64bit selects the address class that getValueAsAddress builds; no argument is checked.
	 */
	public ELFSymbol(int number, String name, long value, String bind, String sec, String type, String vis,
			long size, boolean is64bit) {
		this.number = number;
		this.name = name;
		this.value = value;
		this.bind = bind;
		this.sec = sec;
		this.type = type;
		this.vis = vis;
		this.size = size;
		this.is64 = is64bit;
	}

	@Override
	public int getSymbolNumber() {
		return number;
	}

	@Override
	public String getSymbolName() {
		return name;
	}

	@Override
	public long getValue() {
		return value;
	}

	@Override
	public IAddress getValueAsAddress() throws DebugException {
		try {
			// In a 32 bit file, a value above 0xFFFFFFFF or a negative one makes
			// AddressARM32Virtual throw; a 64 bit value always converts.
			return is64 ? new AddressARM64Virtual(value) : new AddressARM32Virtual(value);
		} catch (AddressFormatException e) {
			// The address error is rewrapped so that callers deal only with DebugException.
			throw new DebugException(e.getMessage(), e);
		}
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public String getBind() {
		return bind;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getSec() {
		return sec;
	}

	@Override
	public String getVis() {
		return vis;
	}

	@Override
	public boolean is64Bit() {
		return is64;
	}
}
