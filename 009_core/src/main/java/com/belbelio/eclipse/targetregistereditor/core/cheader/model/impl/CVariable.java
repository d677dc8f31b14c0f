/*
 * Variable element that holds its declared type and an element it points to, and reports itself as
 * ElementType.Variable.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICVariable;

public class CVariable extends TREDataRelater implements ICVariable {

	/**
	 * Null until setType is called.
	 */
	private ICType type;
	/**
	 * Null until setPointer is called; stored as given.
	 */
	private ICElement pointer;
	@Override
	public ICType getType() {
		return type;
	}

	@Override
	public void setType(ICType type) {
		this.type = type;
	}

	@Override
	public ICElement getPointer() {
		return this.pointer;
	}

	@Override
	public void setPointer(ICElement pointer) {
		this.pointer = pointer;
	}

	@Override
	public ElementType getElementType() {
		return ElementType.Variable;
	}

}
