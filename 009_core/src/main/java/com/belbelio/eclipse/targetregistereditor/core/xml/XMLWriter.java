package com.belbelio.eclipse.targetregistereditor.core.xml;

/**
 * Writer to save data object to XML.
 *
 */
public interface XMLWriter {
	
	/**
	 * Get the content of xml file.
	 * 
	 * @return String.
	 */
	public String getContents();
	
}
