/*
 * Getter and setter pairs for RTOS settings. Every value is a string except event capture, which
 * is a boolean and comes with its own isSetEventCapture query. The nested Events interface reads
 * and sets single events by integer index. Both the outer type and Events also offer isSet.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface RTOSConfig {

	String getVendor();
	
	/**
	 * registers for options.
	 * @param vendor
	 */
	void setVendor(String vendor);
	
	String getBaseAddr();
	
	void setBaseAddr(String baseAddr);
	
	String getCpuId();
	
	void setCpuId(String cpuId);
	
	String getLoadWhen();
	
	void setLoadWhen(String loadWhen);
	
	String getExitOptions();
	
	void setExitOptions(String exitOptions);
	
	String getRsd();
	
	void setRsd(String rsd);
	
	String getSystemStop();
	
	void setSystemStop(String systemStop);
	
	boolean isEventCapture();
	
	void setEventCapture(boolean value);
	
	boolean isSetEventCapture();
	
	/**
	 * events.
	 * @return
	 */
	Events events();
	
	boolean isSet();
	
	public interface Events {
		boolean isEvent(int event);
		
		void setEvent(int event,boolean value);
		
		boolean isSet();
	}
}
