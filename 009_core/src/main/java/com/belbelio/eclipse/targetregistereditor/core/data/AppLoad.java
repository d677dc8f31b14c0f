/*
 * Declares application load settings as string properties, plus include-on-load entries that are
 * added one at a time and read back as an array.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface AppLoad
{
	public void setLoadSetPc(String pc);
	public String getLoadSetPc();
	
	public void setLoadCommand(String command);	
	public String getLoadCommand();
	
	public void setLoadUsing(String using);
	public String getLoadUsing();
	
	public void addIncludeOnLoad(String include);
	public String[] getIncludeOnLoad();

	public boolean isSet();
}
