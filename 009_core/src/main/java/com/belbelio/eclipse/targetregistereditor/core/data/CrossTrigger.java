/*
 * Declares input and output enable and disable lists of strings, each grown one value at a time
 * and read back as an array.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface CrossTrigger
{
	public String[] getInEna();
	
	public String[] getInDis();
	
	public String[] getOutEna();
	
	public String[] getOutDis();
	
	public void addInEna(String value);
	
	public void addInDis(String value);
	
	public void addOutEna(String value);
	
	public void addOutDis(String value);
	
	public boolean isSet();
	
}
