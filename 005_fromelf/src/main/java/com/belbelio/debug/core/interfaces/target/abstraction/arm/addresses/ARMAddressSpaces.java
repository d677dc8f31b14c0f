package com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;

/**
 * The virtual address spaces of ARM targets: 32 bit and 64 bit.
 */
public enum ARMAddressSpaces {
	VIRTUAL, VIRTUAL64;

	/**
	 * @return the address at offset 0 of this space
	 */
	public IAddress getZeroAddress() {
		try {
			return this == VIRTUAL ? new AddressARM32Virtual(0) : new AddressARM64Virtual(0);
		} catch (AddressFormatException e) {
			// 0 is valid in both spaces
			throw new IllegalStateException(e);
		}
	}
}
