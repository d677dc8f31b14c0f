/*
 * Holds an offset in the 64 bit ARM virtual space. Any long is accepted, and offsets at or above
 * 2^63, which are stored as negative longs, still order above smaller ones.
 */
package com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.util.HexNumberHelper;

/**
 * A 64 bit virtual address of an ARM target. Every 64 bit value is a valid address; values
 * compare unsigned.
 */
public class AddressARM64Virtual implements IAddress {

	private final long offset;

	/**
	 * Never throws, though the declared exception still makes callers catch
	 * AddressFormatException.
	 */
	public AddressARM64Virtual(long offset) throws AddressFormatException {
		this.offset = offset;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public int compareTo(IAddress other) {
		// For example, 0x8000000000000000 compares greater than 0x7FFFFFFFFFFFFFFF even though it
		// is negative as a long.
		return Long.compareUnsigned(offset, other.getOffset());
	}

	@Override
	public boolean equals(Object o) {
		// An AddressARM32Virtual with the same offset is not equal to this address.
		return (o instanceof AddressARM64Virtual) && ((AddressARM64Virtual) o).offset == offset;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(offset);
	}

	@Override
	public String toString() {
		return HexNumberHelper.longToHexString(offset, 16);
	}
}
