/*
 * Root block of a parsed header: it collects elements, finds them by kind or by target data,
 * resolves a type from a base and a size, and adds new elements built from target data.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

public interface IResource extends IBlock {

	void addElement(ICElement el);
	
	ICElement[] getElements(ElementType elementType);

	ITREDataRelater[] getRelaters();
	ITREDataRelater getElementByData(TargetData data);

	ICType getType(ICType base, long size);

	void reset();

	void addNewElement(TargetData data);
}
