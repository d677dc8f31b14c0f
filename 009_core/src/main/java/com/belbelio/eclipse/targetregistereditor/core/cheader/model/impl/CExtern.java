/*
 * Extern declaration that stores a referenced element, a type and an alias name exactly as they
 * are set, with no other logic. All three start as null.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICExtern;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;

public class CExtern extends CElement implements ICExtern {
	private ICElement pointer;
	private String alias;
	private ICType type;
	
	public ICElement getPointer() {
		return pointer;
	}

	public void setPointer(ICElement elem) {
		this.pointer = elem;
	}
	
	public ElementType getElementType() {
		return ElementType.Extern;
	}

	public void setType(ICType type) {
		this.type = type;
	}

	public ICType getType() {
		return type;
	}

	@Override
	public String getExtAliasName() {
		// Unlike most model getters, this returns the raw field without Tools.getString, so it
		// gives null until an alias is set.
		return alias;
	}

	@Override
	public void setExtAliasName(String et) {
		alias = et;
	}
}
