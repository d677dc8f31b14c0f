/*
 * Base contract for every header model element: a name, a source line and the block that encloses
 * it.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICElement {
	
	String getName();
	void setName(String newname);

	int getLinePosition();
	void setLinePosition(int start);

	IBlock getParent();
	ElementType getElementType();

}
