package com.belbelio.util;

/**
 * Formats numbers as hexadecimal text.
 */
public class HexNumberHelper {

	private HexNumberHelper() {
	}

	/**
	 * "0x" followed by the value's hex digits, upper case, padded with leading zeros to at least
	 * the given number of digits (0 means no padding).
	 */
	public static String longToHexString(long value, int digits) {
		StringBuilder sb = new StringBuilder(Long.toHexString(value).toUpperCase());
		while (sb.length() < digits) {
			sb.insert(0, '0');
		}
		return sb.insert(0, "0x").toString(); //$NON-NLS-1$
	}
}
