/*
 * Struct element that keeps a duplicate-free list of referenced macros and reports a fixed size of
 * 4 with no type string.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICStruct;

import java.util.ArrayList;

public class CStruct extends Block implements ICStruct{

	private ArrayList<ICMacro> refList = new ArrayList<ICMacro>();
	
	protected void addMacroRef(ICMacro macro) {
		// contains uses equals, so an equal macro added twice is stored once.
		if(this.refList.contains(macro))
			return;
		this.refList.add(macro);
	}
	
	@Override
	public ICMacro[] getRefMacros() {
		return this.refList.toArray(new ICMacro[0]);
	}

	@Override
	public ElementType getElementType() {
		return ElementType.Struct;
	}

	@Override
	public String getTypeString() {
		return null;
	}
	
	/**
	 * Does nothing, so getTypeString keeps returning null.
	 */
	@Override
	public void setTypeString(String type) {
	}

	@Override
	public long getSize() {
		return 4;
	}
}
