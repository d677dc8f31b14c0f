/*
 * Declares one bit field of a register: name, description, GUI name, bit range, access, an
 * optional enumeration and language-specific name and description.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface BitFieldData extends TargetData
{	

	public void setName(String name);

	public String getName();
	
	public void setDescription(String description);
	
	public String getDescription();
	
	public String getGUIName();
	
	public void setGUIName(String name);
	
	/**
	 * Low and high bit positions are passed as strings, like the other numeric fields of this
	 * model.
	 */
	public String getLowBit();
	
	public void setLowBit(String lowBit);
	
	public String getHighBit();
	
	public void setHighBit(String highBit);
	
	public String getAccess();
	
	public void setAccess(String access);
	
	public EnumerationData getEnumeration();
	
	public void setEnumeration(EnumerationData enumData);
	
	/**
	 * Registers are only read here; there is no setter for them on this interface.
	 */
	public RegisterData[] getRefRegisters();
	

	/**
	 * For multilanguage support
	 */
	public String getNameLanguage();

	public String getDescriptionLanguage();
	
	/**
	 * For @signed
	 */
	public boolean isSigned();
	public void setSigned(boolean sign);
	public boolean isSetSigned();
	
	public String getVolatile();
	public void setVolatile(String vlt);

}
