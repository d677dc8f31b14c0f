/*
 * Support rule that links a register reference to state, mask and value strings, each with a
 * getter and setter. The rule itself is TargetData.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Represents support rule configuration data in xml. 
 */
public interface SupportRule extends TargetData{

 
	public IRegisterData getRegister();

	public void setRegister(IRegisterData data);

	public String getStates();

	public void setStates(String status);

	public String getMask();

	public void setMask(String mask);

	public String getValue();

	public void setValue(String value);
}
