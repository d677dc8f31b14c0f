/*
 * Collects everything read for one board, chip or component section of a BCD file. Named items
 * live in insertion-ordered maps keyed by name and are created through the get methods, which
 * return the existing item when a name repeats. Unnamed settings such as application loads and
 * RTOS blocks are kept in ordered sets that are handed out as they are.
 */
package com.belbelio.bcdutils.data;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One [BOARD=...], [CHIP=...] or [COMPONENT=...] section of a BCD file. Named items are kept in
 * the order they were first named; a later line naming the same item adds to it.
 */
public class BcdBoard extends BcdItem {
	private String description;
	/**
	 * The item made for the first occurrence of a name keeps the position of that first line.
	 */
	private LinkedHashMap<String, BcdEnum> enums = new LinkedHashMap<String, BcdEnum>();
	private LinkedHashMap<String, BcdMapRule> mapRules = new LinkedHashMap<String, BcdMapRule>();
	private LinkedHashMap<String, BcdMemory> memories = new LinkedHashMap<String, BcdMemory>();
	private LinkedHashMap<String, BcdPeripheral> peripherals = new LinkedHashMap<String, BcdPeripheral>();
	private LinkedHashMap<String, BcdRegister> registers = new LinkedHashMap<String, BcdRegister>();
	private LinkedHashMap<String, BcdConcatRegister> concatRegisters = new LinkedHashMap<String, BcdConcatRegister>();
	/**
	 * BcdItem and these subclasses do not override equals, so the sets hold items by identity and
	 * keep two settings with equal values.
	 */
	private Set<BcdAppLoad> appLoads = new LinkedHashSet<BcdAppLoad>();
	private Set<BcdCrossTrigger> crossTriggers = new LinkedHashSet<BcdCrossTrigger>();
	private Set<BcdEndianess> endianess = new LinkedHashSet<BcdEndianess>();
	private Set<BcdRTOS> rtos = new LinkedHashSet<BcdRTOS>();
	private Set<BcdConnectMode> connectModes = new LinkedHashSet<BcdConnectMode>();
	private Set<BcdDisconnectMode> disconnectModes = new LinkedHashSet<BcdDisconnectMode>();

	public BcdBoard(BcdPosition position, String name) {
		super(position, name);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Each named-item getter returns a fresh copy, so changing the returned set leaves the board
	 * unchanged.
	 */
	public Set<BcdEnum> getBcdEnumSet() { return new LinkedHashSet<BcdEnum>(enums.values()); }
	public Set<BcdMapRule> getBcdMapRuleSet() { return new LinkedHashSet<BcdMapRule>(mapRules.values()); }
	public Set<BcdMemory> getBcdMemorySet() { return new LinkedHashSet<BcdMemory>(memories.values()); }
	public Set<BcdPeripheral> getBcdPeripheralSet() { return new LinkedHashSet<BcdPeripheral>(peripherals.values()); }
	/**
	 * @return the registers of the board itself, not those of its peripherals
	 */
	public Set<BcdRegister> getBcdRegisterSet() { return new LinkedHashSet<BcdRegister>(registers.values()); }
	public Set<BcdConcatRegister> getBcdConcatRegisterSet() { return new LinkedHashSet<BcdConcatRegister>(concatRegisters.values()); }
	/**
	 * These return the live sets, so an item added to the returned set is stored on the board.
	 */
	public Set<BcdAppLoad> getBcdAppLoadSet() { return appLoads; }
	public Set<BcdCrossTrigger> getBcdCrossTriggerSet() { return crossTriggers; }
	public Set<BcdEndianess> getBcdEndianessSet() { return endianess; }
	public Set<BcdRTOS> getBcdRTOSSet() { return rtos; }
	public Set<BcdConnectMode> getBcdConnectModeSet() { return connectModes; }
	public Set<BcdDisconnectMode> getBcdDisconnectModeSet() { return disconnectModes; }

	public BcdEnum getEnum(String name, BcdPosition pos) {
		// computeIfAbsent creates an enum only for a name not seen before. A later call with that
		// name returns the first enum and ignores its pos.
		return enums.computeIfAbsent(name, n -> new BcdEnum(pos, n));
	}

	public BcdMapRule getMapRule(String name, BcdPosition pos) {
		return mapRules.computeIfAbsent(name, n -> new BcdMapRule(pos, n));
	}

	public BcdMemory getMemory(String name, BcdPosition pos) {
		return memories.computeIfAbsent(name, n -> new BcdMemory(pos, n));
	}

	public BcdPeripheral getPeripheral(String name, BcdPosition pos) {
		return peripherals.computeIfAbsent(name, n -> new BcdPeripheral(pos, n));
	}

	public BcdRegister getRegister(String name, BcdPosition pos) {
		return registers.computeIfAbsent(name, n -> new BcdRegister(pos, n));
	}

	public BcdConcatRegister getConcatRegister(String name, BcdPosition pos) {
		return concatRegisters.computeIfAbsent(name, n -> new BcdConcatRegister(pos, n));
	}
}
