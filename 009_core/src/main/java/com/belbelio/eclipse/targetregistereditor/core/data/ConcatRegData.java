/*
 * Declares a register built from two other registers, a high and a low part, each with its own
 * mask and shift given as strings, plus a length, description and language-specific text.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface ConcatRegData extends IRegisterData
{
	public void setName(String name);
		
	public void setDescription(String description);
	
	public String getDescription();
	
	public String getHighMask();
	
	public IRegisterData getHighReg();
	
	public String getHighShift();
	
	
	public String getLowMask();

	public IRegisterData getLowReg();

	public String getLowShift();

	public String getLength();
	
	public void setHighMask(String highMask);

	/**
	 * The parts are typed as IRegisterData, so either can be any register kind that implements it,
	 * including another concatenated register.
	 */
	public void setHighReg(IRegisterData reg);

	public void setHighShift(String highShift);

	
	public void setLowMask(String lowMask);

	public void setLowReg(IRegisterData reg);

	public void setLowShift(String lowShift);

	public void setLength(String length);

	

	/**
	 * For multilanguage support
	 */
	public String getNameLanguage();

	public String getDescriptionLanguage();
}
