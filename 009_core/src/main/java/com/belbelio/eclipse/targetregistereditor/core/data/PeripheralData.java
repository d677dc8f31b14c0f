package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Represents per configuration data in xml. 
 */
public  interface PeripheralData extends TargetData,IMemoryData {
	
	
	/**
	 * The address type is text, as in MemoryData.
	 */
	String getAddressType();
	
	void setAddressType(String addresstype);
	
	void setName(String name);
	
	String getName();
	
	void setDescription(String des);
	
	String getDescription();
	/**
	 * Gets the per name for display.
	 * @return The GUI name or the id.
	 * @see #setGUIName(String)
	 * 
	 */
	String getGUIName();
	
	/**
	 * Sets the per name for display.
	 * @see #getGUIName()
	 * 
	 */
	void setGUIName(String name);
	
	String getOffset();
	
	void setOffset(String offset);
	
	String getSize();
	
	void setSize(String size);
	
	String getWidth();
	
	void setWidth(String width);
	
	String getAccess();
	
	void setAccess(String access);
	
	/**
	 * Gets per current registers.
	 * @return The current register references will be included in per.
	 * @see #setRegisters(RegisterData[])
	 * 
	 */
	RegisterData[] getRegisters();
	
	/**
	 * Replaces the whole register array, while addRegister and removeRegister change one entry.
	 */
	void setRegisters(RegisterData[] data);
	
	void addRegister(RegisterData register);
	
	void removeRegister(RegisterData register);
	
	String getNameLanguage();
	 
	String getDescriptionLanguage();
	
	/**
	 * IDataConstants.Peripheral.TYPE lists the options, with "serial" as the default.
	 */
	String getType();
	
	void setType(String type);
	
	/**
	 * If it comes from library.
	 */
	boolean isLibrary();
	
	/**
	 * Reports a change in the register list, like RegisterData.isBitfieldChanged does for bit
	 * fields.
	 */
	boolean isRegisterChanged();

}
