/*
 * Variable in the model tied to target data, with a type and a referenced element.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICVariable extends ITREDataRelater {
	
	ICType getType();
	void setType(ICType type);

	ICElement getPointer();
	void setPointer(ICElement valueType);
}
