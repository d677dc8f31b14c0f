/*
 * Holds one Peripherals item from a BCD file: an optional description, start, length, type and
 * base, plus its own registers kept by name in first-seen order. The scalar fields stay null until
 * set, and every setter marks the item non-empty.
 */
package com.belbelio.bcdutils.data;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Peripherals item with its registers in the order they were first named.
 */
public class BcdPeripheral extends BcdItem {
	private String description;
	private Long start;
	private Long length;
	private Integer type;
	private String base;
	private LinkedHashMap<String, BcdRegister> registers = new LinkedHashMap<String, BcdRegister>();

	public BcdPeripheral(BcdPosition position, String name) {
		super(position, name);
	}

	/**
	 * Returns a copy, so registers enter the map only through getRegister.
	 */
	public Set<BcdRegister> getRegisters() {
		return new LinkedHashSet<BcdRegister>(registers.values());
	}

	/**
	 * @return the register of that name, made on first use
	 */
	public BcdRegister getRegister(String name, BcdPosition pos) {
		// A repeated name returns the first register and keeps its first position. Adding a
		// register does not call set() on this peripheral.
		BcdRegister r = registers.get(name);
		if (r == null) {
			r = new BcdRegister(pos, name);
			registers.put(name, r);
		}
		return r;
	}

	public boolean isSetDescription() { return description != null; }
	public String getDescription() { return description; }
	public void setDescription(String v) { description = v; set(); }

	public boolean isSetStart() { return start != null; }
	public long getStart() { return start == null ? 0 : start; }
	public void setStart(long v) { start = v; set(); }

	public boolean isSetLength() { return length != null; }
	public long getLength() { return length == null ? 0 : length; }
	public void setLength(long v) { length = v; set(); }

	public boolean isSetType() { return type != null; }
	public int getType() { return type == null ? 0 : type; }
	public void setType(int v) { type = v; set(); }

	public boolean isSetBase() { return base != null; }
	public String getBase() { return base; }
	public void setBase(String v) { base = v; set(); }
}
