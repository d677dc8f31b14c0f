/*
 * Macro element tied to target data, storing value text, a value type, an untyped base and a
 * pointed-to element. setPointer keeps a back reference: pointing a macro at a CStruct also
 * registers the macro with that struct through addMacroRef.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;

public class CMacro extends TREDataRelater implements ICMacro {
	
	/*===== instance variables =================*/
	private String value;
	private ICType valueType;
	private Object base;
	private ICElement pointer;
	
	public Object getBase() {
		return base;
	}

	public String getValue() {
		return Tools.getString(value);
	}

	public void setBase(Object base) {
		this.base = base;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public ICElement getPointer() {
		return pointer;
	}
	
	public ICType getValueType() {
		return valueType;
	}
	
	public void setPointer(ICElement elem) {
		this.pointer = elem;
		// Only the new target is told. A struct pointed to earlier keeps its reference, and
		// setting the same struct again calls addMacroRef a second time.
		if (elem instanceof CStruct) {
			((CStruct) elem).addMacroRef(this);
		}
	}
	
	public void setValueType(ICType valueType) {
		this.valueType = valueType;
	}
	
	public ElementType getElementType() {
		return ElementType.Macro;
	}
}
