package com.belbelio.eclipse.targetregistereditor.core.data;

public interface ParameterData {
	
	/**
	 * Contexts group parameters; IDataConstants.Memory.Context lists context ids.
	 */
	public void addContext(String context);
	
	/**
	 * Adds one parameter name and value under the given context.
	 */
	public void addParameter(String context,String parameter,String value);
	
	public void removeContext(String context);
	
	public String[] getContexts();
	
	/**
	 * the BarameterValue is 2-dimensional array.
	 * The first dimension is parameter name and second dimension (array[0]) is parameter value. 
	 * @param context
	 * @return
	 */
	public String[][] getParameters(String context);
	
	public void setParameters(String context,String[][] parameters);
	
}
