package com.belbelio.bcdutils.data;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Map_rule item: when the register masked with mask equals value, the memories named in the
 * on-equal set apply.
 */
public class BcdMapRule extends BcdItem {
	private Long mask;
	private Long value;
	private Integer updateRule;
	private String register;
	private Set<String> onEqualSet = new LinkedHashSet<String>();

	public BcdMapRule(BcdPosition position, String name) {
		super(position, name);
	}

	/**
	 * @return the live set of memory names; callers may add to it
	 */
	public Set<String> getOnEqualSet() {
		return onEqualSet;
	}

	public void addOnEqual(String memoryName) { onEqualSet.add(memoryName); set(); }

	public boolean isSetMask() { return mask != null; }
	public long getMask() { return mask == null ? 0 : mask; }
	public void setMask(long v) { mask = v; set(); }

	public boolean isSetValue() { return value != null; }
	public long getValue() { return value == null ? 0 : value; }
	public void setValue(long v) { value = v; set(); }

	public boolean isSetUpdateRule() { return updateRule != null; }
	public int getUpdateRule() { return updateRule == null ? 0 : updateRule; }
	public void setUpdateRule(int v) { updateRule = v; set(); }

	public boolean isSetRegister() { return register != null; }
	public String getRegister() { return register; }
	public void setRegister(String v) { register = v; set(); }
}
