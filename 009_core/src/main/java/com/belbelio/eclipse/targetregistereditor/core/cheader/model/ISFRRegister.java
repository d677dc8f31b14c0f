/*
 * Special function register modelled as a block, carrying a GUI name, a description, access text
 * and a list of bit fields.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;

public interface ISFRRegister extends IBlock {

	String getGuiName();
	void setGuiName(String str);

	String getDescription();
	void setDescription(String str);

	String getAccess();
	void setAccess(String str);

	BitFieldData[] getBitField();
	void addBitField(BitFieldData bf);
}
