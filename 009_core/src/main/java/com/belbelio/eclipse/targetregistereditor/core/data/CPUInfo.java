/*
 * Declares the allowed CPU list, grown by addCPU or set whole by setCPUs, and per-tool option
 * strings keyed by tool name.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface CPUInfo
{
	
	public void addCPU(String value);

	public void addToolOption(String tool,String options);
	
	public String[] getCPUAllowed();
	
	public String[] getAllTools();
	
	public String getOptions(String Tool);
	
	public boolean containsTool(String tool);

	public void setCPUs(String[] cpu);

	public boolean isSet();
}
