/*
 * Declares one enumeration entry of a bit field: a string value with name, GUI name, description
 * and language-specific name and description.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface EnumerationData extends TargetData
{
	public String getGUIName();
	
	public void setGUIName(String name);
	
	public String getValue();
	
	public void setValue(String value);
	
	public void setName(String name);

	public String getName();
	
	public void setDescription(String description);
	
	public String getDescription();
	

	/**
	 * For multilanguage support
	 */
	public String getNameLanguage();

	public String getDescriptionLanguage();

}
