/*
 * Macro in the model that is tied to target data, holding value text, a value type, an untyped
 * base and a pointed-to element.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICMacro extends ITREDataRelater {

	String getValue();

	void setValue(String value);

	ICType getValueType();
	void setValueType(ICType valueType);

	Object getBase();
	void setBase(Object base);

	ICElement getPointer();
	void setPointer(ICElement et);
}
