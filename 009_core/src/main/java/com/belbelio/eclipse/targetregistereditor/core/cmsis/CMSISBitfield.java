/*
 * Collects the settings of one bit field that sit beside its BitFieldData: the BitFieldData it
 * derives from, access, modified-write and read-action text, a write constraint, and a list of
 * enumerations. All text values are kept unparsed and stay null until set. The enumeration list is
 * the only member made in the constructor.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;

import java.util.ArrayList;

class CMSISBitfield {
	
	/**
	 * Null until setDerivedFrom is called.
	 */
	private BitFieldData derivedFrom;
	
	private String access;
	private String modifiedWriteValues;
	private WriteConstraint writeConstraint;
	private String readAction;
	
	private ArrayList<CMSISEnumeration> enumerationValues;

	/**
	 * this is used to collect enumeratedName and enumeratedValue infos
	 * to build enumeratedValue
	 */
	private String enumeratedName;
	private String enumeratedValue;
	
	CMSISBitfield() {
		enumerationValues = new ArrayList<CMSISEnumeration>();
	}
	
	BitFieldData getDerivedFrom() {
		return this.derivedFrom;
	}
	
	void setDerivedFrom(BitFieldData derivedFrom) {
		this.derivedFrom = derivedFrom;
	}
	
	CMSISEnumeration[] getAllEnumerationValues() {
		// Returns a new array on each call, so resizing or reordering it leaves the held list
		// untouched; it is empty when nothing was added.
		return enumerationValues.toArray(new CMSISEnumeration[0]);
	}
	
	void addEnumerationValue(CMSISEnumeration enumeration) {
		// contains uses equals, which CMSISEnumeration does not override, so only the very same
		// instance is skipped as a duplicate.
		if (!enumerationValues.contains(enumeration))
			enumerationValues.add(enumeration);
	}
	
	String getAccess() {
		return access;
	}

	void setAccess(String access) {
		this.access = access;
	}

	String getModifiedWriteValues() {
		return modifiedWriteValues;
	}

	void setModifiedWriteValues(String modifiedWriteValues) {
		this.modifiedWriteValues = modifiedWriteValues;
	}

	WriteConstraint getWriteConstraint() {
		return writeConstraint;
	}

	void setWriteConstraint(WriteConstraint writeConstraint) {
		this.writeConstraint = writeConstraint;
	}

	String getReadAction() {
		return readAction;
	}

	void setReadAction(String readAction) {
		this.readAction = readAction;
	}
	
	String getEnumeratedName() {
		return enumeratedName;
	}
	
	void setEnumeratedName(String name) {
		this.enumeratedName = name;
	}
	
	String getEnumeratedValue() {
		return enumeratedValue;
	}
	
	void setEnumeratedValue(String value) {
		this.enumeratedValue = value;
	}
}
