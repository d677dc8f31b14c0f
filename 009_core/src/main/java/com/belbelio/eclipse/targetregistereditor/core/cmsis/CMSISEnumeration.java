/*
 * Holds one enumerated-values group: its name, usage, an optional group it derives from, and a map
 * from string keys to lists of strings. The map starts empty and can be replaced whole with
 * setEnumeratedValue.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

import java.util.ArrayList;
import java.util.HashMap;

class CMSISEnumeration {
	
	private CMSISEnumeration derivedFrom;
	
	private String name;
	private String usage;
	private HashMap<String, ArrayList<String>> enumeratedValueMap;
	
	public CMSISEnumeration() {
		enumeratedValueMap = new HashMap<String, ArrayList<String>>();
	}
	
	CMSISEnumeration getDerivedFrom() {
		return derivedFrom;
	}
	
	void setDerivedFrom(CMSISEnumeration derivedFrom) {
		this.derivedFrom = derivedFrom;
	}
	
	String getName() {
		return name;
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	String getUsage() {
		return usage;
	}
	
	void setUsage(String usage) {
		this.usage = usage;
	}
	
	HashMap<String, ArrayList<String>> getEnumeratedValue() {
		// Returns the held map itself, not a copy, so changes made through it alter this object.
		return enumeratedValueMap;
	}
	
	void setEnumeratedValue(HashMap<String, ArrayList<String>> map) {
		this.enumeratedValueMap = map;
	}

}
