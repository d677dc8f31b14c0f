/*
 * Function declaration in the model, kept as return-type text and argument text.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICFunction extends ICElement {
	String getReturnType();
	void setReturnType(String rtp);

	String getArguments();
	void setArguments(String arg);
}
