package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Represents target configuration data in xml. 
 */
public interface TargetData {

	/**
	 * @return A flag to determine whether this target data can be editable.
	 */
	public boolean isEditable();
	

	/**
	 * hasError gives a yes or no, while getErrors lists the error types.
	 */
	public boolean hasError();
	
	/**
	 * @return The error type which describes why the target data is invalid.
	 */
	public ErrorType[] getErrors();
	
	/**
	 * @return Data type defined in <code>TargetDataType</code> to determine which data is the target is.
	 */
	public TargetDataType getDataType();
	
	/**
	 * Compare two target data which has same data type.
	 * @param data The data type which is the same.
	 * @return If they are equally.
	 */
	public boolean equalsTo(Object data);
	
	/**
	 * The container used for resolveDataByName lookups and dataChanged notices.
	 */
	public IDataContainer getContainer();
	
	public String getName();
	
	/**
	 * @return If this data is conditional;
	 */
	public boolean isConditional();
	
	public boolean isSetConditional();
	
	public void setConditional(boolean value);
	
	/**
	 * Set the extended data of targetData as an object.
	 * 
	 * @param extData
	 */
	public void setExtData(Object extData);
	
	/**
	 * Returns the object given to setExtData as an untyped Object.
	 */
	public Object getExtData();
}
