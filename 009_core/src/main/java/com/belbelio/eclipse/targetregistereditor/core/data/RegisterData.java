package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Represents register configuration data in xml. 
 */
public interface RegisterData extends IMemoryData, IRegisterData {
	
	/**
	 * Sets the register name.
	 * @see TargetData#getName()
	 * 
	 */
	public void setName(String name);
	
	public String getName();
	
	/**
	 * The reset value and mask are kept as text.
	 */
	public void setResetValue(String resetValue);
	
	public String getResetValue();
	
	public void setResetMask(String resetMask);
	
	public String getResetMask();
	
	public void setDescription(String description);
	
	public String getDescription();
	
	/**
	 * Gets the register name for display.
	 * @return The GUI name or name.
	 * @see #setGUIName(String)
	 * 
	 */
	public String getGUIName();
	
	/**
	 * Sets the register name for display.
	 * @see #getGUIName()
	 * 
	 */
	public void setGUIName(String GUIName);
	
	public String getOffset();
	
    public void setOffset(String offset);
	
	public String getSize();
	
    public void setSize(String size);
	
	/**
	 * IDataConstants.Register.Access_size lists the sizes as strings "1", "2", "4", "8".
	 */
	public String getAccess_size();
	
    public void setAccess_size(String access_size);
	
	public String getAccess();
	
	public void setAccess(String access);
	
	/**
	 * Gets the register bit fields {@link BitFieldData}
	 * @return The bit fields belong to this register.
	 * @see #setBitFields(BitFieldData[])
	 * 
	 */
	public BitFieldData[] getBitFields();
	
	/**
	 * Replaces all bit fields, while addBitField and removeBitField change one at a time.
	 */
	public void setBitFields(BitFieldData[] datas);
	
	public void addBitField(BitFieldData data);
	
	public void removeBitField(BitFieldData data);
	
	/**
	 * Gets the register reference peripheral {@link PeripheralData}
	 * @return The reference peripheral belong to this register.
	 * @see #setPeripheralRef(PeripheralData)
	 * 
	 */
	public PeripheralData getRefPeripheral();
	
	/**
	 * The setter is named setPeripheralRef while the getter is getRefPeripheral.
	 */
	public void setPeripheralRef(PeripheralData data);
	
	/**
	 * Gets the register name language information.
	 * @return The language information corresponds to name {@link #getName()}
	 * 
	 */
	public String getNameLanguage();
	 
	/**
	 * Gets the register description language information.
	 * @return The language information corresponds to description {@link #getDescription()}
	 * 
	 */
	public String getDescriptionLanguage();
	
	/**
	 * IDataConstants.Register.Memory_Type lists the options, with "Default" as the default.
	 */
	public String getMemory_type();
	
	public void setMemory_type(String memory_type);
	
	/**
	 * IDataConstants.Register.Type lists the options, with "Signed" as the default.
	 */
	public String getType();
	
	public void setType(String type);
	
	/**
	 * Volatile is a string here, from IDataConstants.Volatitle with "normal" as the default, while
	 * MemoryData uses a boolean.
	 */
	public String getVolatile();
	
	public void setVolatile(String mem_volatile);
	
	public EnumerationData getEnumeration();
	
	public void setEnumeration(EnumerationData enumeration);
	
	/**
	 * If the bitfields is changed.
	 * @return
	 */
	public boolean isBitfieldChanged();
}
