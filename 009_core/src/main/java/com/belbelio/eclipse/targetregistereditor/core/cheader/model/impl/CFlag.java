/*
 * Element with only a name, a line and a parent, reported as the Flag kind.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;

public class CFlag extends CElement {

	public ElementType getElementType() {
		return ElementType.Flag;
	}
}
