/*
 * Function declaration kept as raw return-type and argument strings. Each string is stored as
 * given and read back through Tools.getString. The class has no children of its own and reports
 * the Function kind.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICFunction;

public class CFunction extends CElement implements ICFunction {

	private String returnType;
	private String args;

	public String getArguments() {
		return Tools.getString(args);
	}

	public String getReturnType() {
		return Tools.getString(returnType);
	}

	public void setArguments(String args) {
		this.args = args;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public ElementType getElementType() {
		return ElementType.Function;
	}
}
