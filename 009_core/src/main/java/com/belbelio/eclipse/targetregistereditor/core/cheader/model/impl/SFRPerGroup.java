/*
 * Block reporting the peripheral-group element type; SFRParser adds its peripherals as children.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;

public class SFRPerGroup extends Block {

	@Override
	public ElementType getElementType() {
		return ElementType.SFRPerGroup;
	}

}
