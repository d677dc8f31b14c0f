/*
 * Holds device-level settings as text: version, vendor name and ID, address unit bits, width and
 * vendor extensions. Size, access, reset value and reset mask go to a RegisterProperties made in
 * the constructor, so those four getters return null until the matching setter runs.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

class CMSISBoard {
	
	private String version;
	private String addressUnitBits;
	private String width;
	private String vendorExtensions;
	private String vendor;
	private String vendorID; 
	
	private RegisterProperties regProperties;
	
	CMSISBoard() {
		// Made once and never replaced, so the delegating getters and setters below never meet a
		// null holder.
		regProperties = new RegisterProperties();
	}
	
	String getVersion() {
		return version;
	}
	
	void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Public, unlike the other setters here, so code outside this package can set the vendor name.
	 */
	public void setVendor(String venderName) {
		this.vendor = venderName;
	}
	
	String getVendor() {
		return vendor;
	}
	
	public void setVendorID(String venderID) {
		this.vendorID = venderID;
	}
	
	String getVendorID() {
		return this.vendorID;
	}
	
	String getAddressUnitBits() {
		return addressUnitBits;
	}
	
	void setAddressUnitBits(String addressUnitBits) {
		this.addressUnitBits = addressUnitBits;
	}
	
	String getWidth() {
		return width;
	}
	
	void setWidth(String width) {
		this.width = width;
	}
	
	String getVendorExtensions() {
		return vendorExtensions;
	}
	
	void setVendorExtensions(String vendorExtensions) {
		this.vendorExtensions = vendorExtensions;
	}
	
	String getSize() {
		return regProperties.getSize();
	}
	
	void setSize(String size) {
		regProperties.setSize(size);
	}
	
	String getAccess() {
		return regProperties.getAccess();
	}

	void setAccess(String access) {
		regProperties.setAccess(access);
	}

	String getResetValue() {
		return regProperties.getResetValue();
	}

	void setResetValue(String resetValue) {
		regProperties.setResetValue(resetValue);
	}

	String getResetMask() {
		return regProperties.getResetMask();
	}

	void setResetMask(String resetMask) {
		regProperties.setResetMask(resetMask);
	}
}
