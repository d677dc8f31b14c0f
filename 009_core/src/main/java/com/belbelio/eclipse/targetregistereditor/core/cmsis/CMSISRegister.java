/*
 * Holds a register's settings beside its RegisterData: the register it derives from, dim,
 * dimIncrement and dimIndex, alternate group, modified-write and read-action text, and a write
 * constraint. Size, access and reset settings are delegated to its own RegisterProperties. Bit
 * fields not yet derived gather in a set created on first use, and all text values stay unparsed.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;

import java.util.HashSet;

class CMSISRegister {
	
	private RegisterData derivedFrom;

	/**
	 * Array settings are stored as given, so checking that they parse is left to the code that
	 * reads them.
	 */
	private String dim;
	private String dimIncrement;
	private String dimIndex;
	
	private String alternateGroup;
	private String modifiedWriteValues;
	private WriteConstraint writeConstraint;
	private String readAction;
	
	private RegisterProperties regProperties;
	
	/**
	 * Null until addUnderivedField first runs; getAllUnderivedFields then returns null, not an
	 * empty set, so check before iterating.
	 */
	private HashSet<BitFieldData> underivedBitFields;
	
	/**
	 * Only the properties holder is made here; derivedFrom, the text values and the write
	 * constraint stay null until set.
	 */
	CMSISRegister() {
		regProperties = new RegisterProperties();
	}
	
	RegisterData getDerivedFrom() {
		return this.derivedFrom;
	}
	
	void setDerivedFrom(RegisterData derivedFrom) {
		this.derivedFrom = derivedFrom;
	}
	
	String getDim() {
		return dim;
	}

	void setDim(String dim) {
		this.dim = dim;
	}

	String getDimIncrement() {
		return dimIncrement;
	}

	void setDimIncrement(String dimIncrement) {
		this.dimIncrement = dimIncrement;
	}

	String getDimIndex() {
		return dimIndex;
	}

	void setDimIndex(String dimIndex) {
		this.dimIndex = dimIndex;
	}

	String getAlternateGroup() {
		return alternateGroup;
	}

	void setAlternateGroup(String alternateGroup) {
		this.alternateGroup = alternateGroup;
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
	
	void addUnderivedField(BitFieldData bd) {
		// Creates the set lazily; adding a BitFieldData equal to one already held has no effect.
		if (underivedBitFields == null)
			underivedBitFields = new HashSet<BitFieldData>();
		underivedBitFields.add(bd);
	}
	
	HashSet<BitFieldData> getAllUnderivedFields() {
		return underivedBitFields;
	}
}
