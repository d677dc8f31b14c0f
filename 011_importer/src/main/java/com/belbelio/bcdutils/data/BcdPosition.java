package com.belbelio.bcdutils.data;

/**
 * Where an item or a problem stands in a BCD file.
 */
public class BcdPosition {
	private final String filename;
	private final int line;

	public BcdPosition(String filename, int line) {
		this.filename = filename;
		this.line = line;
	}

	/**
	 * @return the 1-based line number
	 */
	public int getLine() {
		return line;
	}

	@Override
	public String toString() {
		return filename + ":" + line; //$NON-NLS-1$
	}
}
