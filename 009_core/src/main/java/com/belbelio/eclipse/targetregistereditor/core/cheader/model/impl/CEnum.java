/*
 * Enum constant model element that also serves as a type. The value and parameter strings are
 * stored as given and read back through Tools.getString.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICEnum;

public class CEnum extends CElement implements ICEnum {
	private String enumValue;
	private String enumParam;

	public String getEnumValue() {
		return Tools.getString(enumValue);
	}

	public void setEnumValue(String value) {
		this.enumValue = value;
	}

	public ElementType getElementType() {
		return ElementType.Enum;
	}

	public String getTypeString() {
		// No type text is kept: setTypeString ignores its argument, and this getter always returns
		// null.
		return null;
	}

	@Override
	public void setTypeString(String type) {
	}

	public long getSize() {
		// The size is fixed at 4, whatever the value or parameter.
		return 4;
	}

	@Override
	public String getEnumParameter() {
		return Tools.getString(enumParam);
	}

	@Override
	public void setEnumParameter(String param) {
		enumParam = param;
	}
}
