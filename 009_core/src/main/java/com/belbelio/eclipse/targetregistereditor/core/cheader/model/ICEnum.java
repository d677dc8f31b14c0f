/*
 * Enum constant that also acts as a type, carrying a value string and a parameter string.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICEnum extends ICType {
	String getEnumValue();

	void setEnumValue(String value);

	String getEnumParameter();

	void setEnumParameter(String param);
}
