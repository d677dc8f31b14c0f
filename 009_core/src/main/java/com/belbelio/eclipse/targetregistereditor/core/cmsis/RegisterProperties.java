/*
 * Holds the four register defaults, size, access, reset value and reset mask, as raw strings that
 * stay null until set; CMSISBoard, CMSISPeripheral and CMSISRegister each own one.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

class RegisterProperties {
	
	private String size;
	private String access;
	private String resetValue;
	private String resetMask;
	
	String getSize() {
		return size;
	}
	
	void setSize(String size) {
		this.size = size;
	}
	
	String getAccess() {
		return access;
	}

	void setAccess(String access) {
		this.access = access;
	}

	String getResetValue() {
		return resetValue;
	}

	void setResetValue(String resetValue) {
		this.resetValue = resetValue;
	}

	String getResetMask() {
		return resetMask;
	}

	void setResetMask(String resetMask) {
		this.resetMask = resetMask;
	}
}
