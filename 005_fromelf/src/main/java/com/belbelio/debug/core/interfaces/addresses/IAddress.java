package com.belbelio.debug.core.interfaces.addresses;

/**
 * An address in one of the target's address spaces. Addresses order by their offset.
 */
public interface IAddress extends Comparable<IAddress> {

	/**
	 * @return the offset of this address within its address space
	 */
	long getOffset();
}
