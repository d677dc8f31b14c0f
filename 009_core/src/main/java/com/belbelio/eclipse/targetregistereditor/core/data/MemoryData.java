package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Represents mem configuration data in xml. 
 */
public interface MemoryData extends TargetData,IMemoryData{
	
	/**
	 * Gets memory address type.
	 * @return SECURE or NON-SECURE
	 * @see #setAddressType(String)
	 * 
	 */
	String getAddressType();
	
	/**
	 * The address type is plain text; IDataConstants.AddressType lists "Non-Secure" and "Secure".
	 */
	void setAddressType(String addresstype);
	
	/**
	 * Gets the memory name for display.
	 * @return The GUI name or name.
	 * @see #setGUIName(String)
	 * 
	 */
	String getGUIName();
	
	/**
	 * Sets the memory name for display.
	 * @see #getGUIName()
	 * 
	 */
	void setGUIName(String name);
	
	void setName(String name);
	
	String getName();
	
	void setDescription(String des);
	
	String getDescription();
	
	/**
	 * Gets the memory start address.
	 * @return memory address.
	 * @see #setOffset(String)
	 * 
	 */
	String getOffset();
	
	/**
	 * Sets the memory start address.
	 * @see #getOffset()
	 * 
	 */
	void setOffset(String offset);
	
	/**
	 * Size, width and access are all strings. IDataConstants lists the widths "1", "2", "4", "8"
	 * and the access labels.
	 */
	String getSize();
	
	void setSize(String size);
	
	String getWidth();
	
	void setWidth(String width);
	
	String getAccess();
	
	void setAccess(String access);
	
	/**
	 * If this memory is remappable.
	 * @return memory remappability.
	 */
	boolean isRemappable();
	
	/**
	 * MapRuleData keeps its own list of memories through addMemoryRef, apart from this link.
	 */
	MapRuleData getMapRule();
	
	void setMapRule(MapRuleData rule);
	
	ParameterData getParameters();
	
	String getNameLanguage();
	 
	String getDescriptionLanguage();
	 
	public String getWait_states();
	 
	public void setWait_states(String value);
	 
	/**
	 * The shared id and the shared kind from getShared are separate strings.
	 */
	public String getSharedId();
	 
	public void setSharedId(String id);
	
	/**
	 * If this memory is mem.volatile.
	 * @return diff from mem.volatile.
	 */
	boolean isVolatile();
	
	void setVolatile(boolean value);
	
	boolean isSetVolatile();
	
	/**
	 * IDataConstants.Memory.Shared lists "none" and "direct".
	 */
	public String getShared();
	
	public void setShared(String shared);
	
	public boolean isNo_sw_bkpts(); 
	
	public void setNo_sw_bkpts(boolean value);
	
	public boolean isSetNo_sw_bkpts();
	
	public boolean isInternal(); 
	
	public void setInternal(boolean value);
	
	public boolean isSetInternal();
	
	/**
	 * IDataConstants.Memory.Access_rule lists the options, with "single" as the default.
	 */
	public String getAccess_rule();
	
	public void setAccess_rule(String value);
	
	/**
	 * No setter is declared for this flag.
	 */
	public boolean isLibrary();
}
