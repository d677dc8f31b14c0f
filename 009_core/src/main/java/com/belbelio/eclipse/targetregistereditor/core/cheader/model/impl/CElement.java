package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;

public abstract class CElement implements ICElement {
	
	/*===== instance variables ====================================*/
	private String name;
	private int line;
	private IBlock parent;
	
	/*===== override super methods ================================*/
	public String getName() {
		return Tools.getString(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLinePosition() {
		return line;
	}

	public void setLinePosition(int line) {
		this.line = line;
	}

	public IBlock getParent() {
		return parent;
	}

	/**
	 * Protected, so only subclasses and this package can set it; Block uses it to keep the link in
	 * step.
	 */
	protected void setParent(IBlock parent) {
		this.parent = parent;
	}

	abstract public ElementType getElementType();

}
