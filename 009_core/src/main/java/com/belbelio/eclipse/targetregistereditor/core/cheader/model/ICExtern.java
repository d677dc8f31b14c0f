/*
 * Extern declaration in the model, holding a type, an alias name and a referenced element.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICExtern extends ICElement {

	ICElement getPointer();

	void setPointer(ICElement et);

	String getExtAliasName();

	void setExtAliasName(String et);

	void setType(ICType type);

	ICType getType();
}
