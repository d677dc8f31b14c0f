package com.belbelio.debug.core.interfaces.addresses;

/**
 * Raised when a value does not fit the address space it is given to.
 */
public class AddressFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public AddressFormatException(String message) {
		super(message);
	}
}
