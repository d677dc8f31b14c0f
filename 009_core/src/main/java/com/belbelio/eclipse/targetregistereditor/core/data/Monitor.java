package com.belbelio.eclipse.targetregistereditor.core.data;

public interface Monitor {

	/**
	 * IDataConstants.Monitor.Type lists the options, with "None" as the default.
	 */
	String getType();
	
	/**
	 * RealMonitor options.
	 * @return
	 */
	String getOption();
	
	void setType(String type);
	
	/**
	 * options.
	 * @param option
	 */
	void setOption(String option);
	
	boolean isSet();
}
