package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Represents power_domain configuration data in xml. 
 */
public interface PowerDomain extends TargetData {
	
	/**
	 * Sets the power_domain name.
	 * @see TargetData#getName()
	 * 
	 */
	public void setName(String name);
	
	/**
	 * Gets the power_domain reference data.
	 * @return All reference data for this power_domain rule.
	 * 
	 */
	public TargetData[] getRefData();
	
	/**
	 * Sets the power_domain reference data.
	 * @see #getRefData()
	 * 
	 */
	public void setRefData(TargetData[] data);
	
	/**
	 * Adds one reference, while setRefData replaces the whole array.
	 */
	public void addRefData(TargetData data);
	
	public void removeRefData(TargetData data);
	
	/**
	 * Gets the power_domian support rules {@link SupportRule}
	 * @return The support rules belong to this power_domian rule.
	 * 
	 */
	public SupportRule[] getSupportRule();
	
	/**
	 * Each support rule ties a register mask and value to a state.
	 */
	public void addSupportRule(SupportRule rule);
	
	public void removeSupportRule(SupportRule rule);

}
