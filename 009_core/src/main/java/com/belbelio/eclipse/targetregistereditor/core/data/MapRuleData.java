package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Represents map_rule configuration data in xml. 
 */
public  interface MapRuleData extends TargetData{

	/**
	 * Gets the required_map_rule name .
	 * @return The GUI name or the id
	 * @see #setGUIName(String)
	 * 
	 */
	public String getGUIName();
	
	/**
	 * Sets the required_map_rule name.
	 * @see #getGUIName()
	 * 
	 */
	public void setGUIName(String name);
	
	/**
	 * Sets the name returned by getName; the display name is set separately through setGUIName.
	 */
	public void setName(String name);
	
	public String getName();
	
	/**
	 * Language information paired with the name.
	 */
	public String getNameLanguage();
	
	/**
	 * Gets the required_map_rule  register reference.
	 * @return The reference register {@link IRegisterData}
	 * @see #setRegister(IRegisterData)
	 * 
	 */
	public IRegisterData getRegister();
	
	/**
	 * Sets the required_map_rule register reference.
	 * @see #getRegister()
	 * 
	 */
	public void setRegister(IRegisterData data);
	
	/**
	 * Gets the required_map_rule trigger.
	 * @return The trigger for this rule.
	 * @see #setTrigger(String)
	 * 
	 */
	public String getTrigger();
	
	/**
	 * Sets the required_map_rule trigger.
	 * @see #getTrigger()
	 * 
	 */
	public void setTrigger(String trigger);
	
	/**
	 * Gets the required_map_rule mask.
	 * @return The bit masks for this rule.
	 * @see #setMask(String)
	 * 
	 */
	public String getMask();

	/**
	 * Sets the required_map_rule mask.
	 * @see #getMask()
	 * 
	 */
	public void setMask(String mask);
	
	/**
	 * Gets the required_map_rule value.
	 * @return The bit values for this rule.
	 * @see #setValue(String)
	 * 
	 */
	public String getValue();
	
	/**
	 * Sets the required_map_rule value.
	 * @see #getValue()
	 * 
	 */
	public void setValue(String value);
	
	/**
	 * Gets the required_map_rule reference memory.
	 * @return All references memory for this rule.
	 * 
	 */
	public MemoryData[] getRefMemory();
	
	/**
	 * Adds one memory reference; getRefMemory returns all of them as an array.
	 */
	public void addMemoryRef(MemoryData ref);
	
	/**
	 * Removes one memory reference from this rule.
	 */
	public void removeMemoryRef(MemoryData ref);
}
