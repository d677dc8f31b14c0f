/*
 * Holds one SFR register's GUI name, description and access text, plus its bit fields in the order
 * addBitField receives them. Each string getter passes its field through Tools.getString rather
 * than returning it directly, and getElementType tags the block as ElementType.SFRRegister.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ISFRRegister;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;

import java.util.ArrayList;

/**
 * Register from an <h> block of SFR comments, with the bit fields found inside it.
 */
public class SFRRegister extends Block implements ISFRRegister {

	private String guiName;
	private String description;
	private String access;
	private ArrayList<BitFieldData> bitFields = new ArrayList<BitFieldData>();

	public String getGuiName() {
		return Tools.getString(guiName);
	}

	public void setGuiName(String str) {
		guiName = str;
	}

	public String getDescription() {
		return Tools.getString(description);
	}

	public void setDescription(String str) {
		description = str;
	}

	public String getAccess() {
		return Tools.getString(access);
	}

	public void setAccess(String str) {
		access = str;
	}

	/**
	 * Copies the list into a new array on each call, so replacing entries in the returned array
	 * leaves the register's own list unchanged.
	 */
	public BitFieldData[] getBitField() {
		return bitFields.toArray(new BitFieldData[0]);
	}

	public void addBitField(BitFieldData bf) {
		bitFields.add(bf);
	}

	@Override
	public ElementType getElementType() {
		return ElementType.SFRRegister;
	}
}
