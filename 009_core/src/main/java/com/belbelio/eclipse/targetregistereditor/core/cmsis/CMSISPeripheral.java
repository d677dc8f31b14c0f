/*
 * Collects a peripheral's settings beside its PeripheralData: the peripheral it derives from,
 * version, disable condition, group name, name prefix and suffix, address blocks, interrupts,
 * default register properties, dim register clusters and registers not yet derived. Register
 * defaults go to a RegisterProperties and cluster data to a DimRegisterCluster, both made in the
 * constructor. Address blocks and interrupts keep insertion order and skip entries already
 * present, while underived registers gather in a set made on first add.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class CMSISPeripheral {
	
	private PeripheralData derivedFrom;
	
	private RegisterProperties regProperties;
	private DimRegisterCluster regCluster;
	
	private String version;
	private String disableCondition;
	
	private String groupName;
	private String prependToName;
	private String appendToName;
	
	private ArrayList<AddressBlock> blocks;
	private ArrayList<Interrupt> interrupts;
	
	/**
	 * Created lazily by addUnderivedRegister; as a HashSet it drops registers equal to one already
	 * held and keeps no order.
	 */
	private HashSet<RegisterData> underivedRegisters;
	
	CMSISPeripheral() {
		blocks = new ArrayList<AddressBlock>();
		regProperties = new RegisterProperties();
		regCluster = new DimRegisterCluster();
		interrupts = new ArrayList<Interrupt>();
	}
	
	PeripheralData getDerivedFrom() {
		return derivedFrom;
	}
	
	void setDerivedFrom(PeripheralData derivedFrom) {
		this.derivedFrom = derivedFrom;
	}
	
	AddressBlock[] getAllAddressBlocks() {
		return blocks.toArray(new AddressBlock[0]);
	}
	
	void addAddressBlock(AddressBlock block) {
		// contains uses equals, which AddressBlock does not override, so only the same instance is
		// skipped.
		if (!blocks.contains(block))
			blocks.add(block);
	}
	
	Interrupt[] getAllInterrupts() {
		return interrupts.toArray(new Interrupt[0]);
	}
	
	void addInterrupt(Interrupt interrupt) {
		// Skips an interrupt equal to one already held, keeping the first.
		if (!interrupts.contains(interrupt))
			interrupts.add(interrupt);
	}
	
	String getVersion() {
		return version;
	}

	void setVersion(String version) {
		this.version = version;
	}

	String getDisableCondition() {
		return disableCondition;
	}

	void setDisableCondition(String disableCondition) {
		this.disableCondition = disableCondition;
	}

	String getGroupName() {
		return groupName;
	}

	void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	String getPrependToName() {
		return prependToName;
	}

	void setPrependToName(String prependToName) {
		this.prependToName = prependToName;
	}

	String getAppendToName() {
		return appendToName;
	}

	void setAppendToName(String appendToName) {
		this.appendToName = appendToName;
	}
	
	String getSize() {
		return regProperties.getSize();
	}
	
	void setSize(String defaultSize) {
		regProperties.setSize(defaultSize);
	}

	String getAccess() {
		return regProperties.getAccess();
	}

	void setAccess(String access) {
		regProperties.setAccess(access);
	}

	String getResetValue() {
		return regProperties.getResetValue();
	}

	void setResetValue(String resetValue) {
		regProperties.setResetValue(resetValue);
	}

	String getResetMask() {
		return regProperties.getResetMask();
	}

	void setResetMask(String resetMask) {
		regProperties.setResetMask(resetMask);
	}
	
	HashSet<String> getAllRegClusterNames() {
		// Returns the cluster's own name set, not a copy.
		return regCluster.getAllRegisterClusterNames();
	}
	
	void addRegClusterName(String name) {
		regCluster.addRegisterClusterName(name);
	}
	
	Set<RegisterData> getAllSourceRegisters() {
		// Returns the key-set view of the cluster's map, so it reflects later addRegister calls.
		return regCluster.getAllRegisters();
	}
	
	void addRegister(RegisterData reg, String[] names) {
		// names holds the original name at index 0 and, optionally, the GUI name at index 1;
		// adding the same register again replaces its earlier names.
		regCluster.addRegister(reg, names);
	}
	
	String getOriginalName(RegisterData reg) {
		return regCluster.getOriginalName(reg);
	}
	
	String getOriginalGUIName(RegisterData reg) {
		return regCluster.getOriginalGUIName(reg);
	}
	
	void addUnderivedRegister(RegisterData reg) {
		if (underivedRegisters == null)
			underivedRegisters = new HashSet<RegisterData>();
		underivedRegisters.add(reg);
	}
	
	/**
	 * @return the underived registers, or null when none were added
	 */
	HashSet<RegisterData> getAllUnderivedRegisters() {
		return underivedRegisters;
	}
}
