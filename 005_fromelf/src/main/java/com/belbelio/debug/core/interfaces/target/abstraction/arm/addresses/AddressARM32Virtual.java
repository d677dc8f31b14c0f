/*
 * Holds an offset in the 32 bit ARM virtual space, checked at construction to lie in
 * 0..0xFFFFFFFF.
 */
package com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.util.HexNumberHelper;

/**
 * A 32 bit virtual address of an ARM target.
 */
public class AddressARM32Virtual implements IAddress {

	private final long offset;

	public AddressARM32Virtual(long offset) throws AddressFormatException {
		// For example, 0x100000000 and -1 are both rejected.
		if (offset < 0 || offset > 0xFFFFFFFFL) {
			throw new AddressFormatException("Not a 32 bit address: 0x" + Long.toHexString(offset)); //$NON-NLS-1$
		}
		this.offset = offset;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public int compareTo(IAddress other) {
		// other may be any IAddress, including a 64 bit one, so the comparison is unsigned.
		return Long.compareUnsigned(offset, other.getOffset());
	}

	@Override
	public boolean equals(Object o) {
		// Equality requires the same class, so a 64 bit address at the same offset is not equal
		// even though compareTo returns 0.
		return (o instanceof AddressARM32Virtual) && ((AddressARM32Virtual) o).offset == offset;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(offset);
	}

	@Override
	public String toString() {
		return HexNumberHelper.longToHexString(offset, 8);
	}
}
