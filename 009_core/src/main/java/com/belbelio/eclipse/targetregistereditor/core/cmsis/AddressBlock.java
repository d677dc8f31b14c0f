/*
 * Holds an address block's offset, size and usage as the raw text given, with no parsing or
 * checks, through package-private accessors.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

class AddressBlock {
	private String offset;
	private String size;
	private String usage;
	
	String getOffset() {
		return offset;
	}
	
	void setOffset(String offset) {
		this.offset = offset;
	}
	
	String getSize() {
		return size;
	}
	
	void setSize(String size) {
		this.size = size;
	}
	
	String getUsage() {
		return usage;
	}
	
	void setUsage(String usage) {
		this.usage = usage;
	}
}
