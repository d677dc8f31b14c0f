package com.belbelio.eclipse.targetregistereditor.core.cmsis;

/**
 * Holds an interrupt's name and value as raw strings; each stays null until its setter runs.
 */
class Interrupt {
	private String name;
	private String value;
	
	String getName() {
		return name;
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	String getValue() {
		return value;
	}
	
	void setValue(String value) {
		this.value = value;
	}
}
