/*
 * Keeps a set of cluster names and a map from each source RegisterData to its names, where index 0
 * holds the original name and index 1, if present, the GUI name. Both name lookups return null for
 * a null or unknown register.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

class DimRegisterCluster {
	private HashSet<String> registerClusterNames;
	private HashMap<RegisterData, String[]> sourceRegisters;
	
	public DimRegisterCluster() {
		this.registerClusterNames = new HashSet<String>();
		this.sourceRegisters = new HashMap<RegisterData, String[]>();
	}

	HashSet<String> getAllRegisterClusterNames() {
		return registerClusterNames;
	}
	
	void addRegisterClusterName(String name) {
		this.registerClusterNames.add(name);
	}
	
	Set<RegisterData> getAllRegisters() {
		return this.sourceRegisters.keySet();
	}
	
	void addRegister(RegisterData reg, String[] names) {
		this.sourceRegisters.put(reg, names);
	}
	
	String getOriginalName(RegisterData reg) {
		String name = null;
		// Expects a non-empty names array to have been stored for the register; an empty one
		// throws here.
		if (reg != null && this.sourceRegisters.containsKey(reg)) 
			name = this.sourceRegisters.get(reg)[0];
		return name;
	}
	
	String getOriginalGUIName(RegisterData reg) {
		String name = null;
		if (reg != null && this.sourceRegisters.containsKey(reg)) {
			String[] names = this.sourceRegisters.get(reg);
			// A one-element array holds no GUI name, so null is returned.
			if (names.length > 1)
				name = names[1];
		}
		return name;
	}
	
}
