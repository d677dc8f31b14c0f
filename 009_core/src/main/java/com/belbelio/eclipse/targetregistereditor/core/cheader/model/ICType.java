/*
 * Named type in the model with its type text and a size.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICType extends ICElement {
	String getTypeString();

	void setTypeString(String type);

	long getSize();
}
