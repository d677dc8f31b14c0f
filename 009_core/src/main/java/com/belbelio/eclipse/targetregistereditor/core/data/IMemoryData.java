package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Common view of items placed by an offset, which may be a name, an expression or relative to
 * another item.
 */
public interface IMemoryData {
	/**
	 * Get absolute offset value.
	 * 
	 * @return absolute offset value.
	 */
	public long getOffsetValue();
	
	/**
	 * Get memory size value.
	 * 
	 * @return memory size value.
	 */
	public long getSizeValue();
	
	/**
	 * If this memory is relatived to other memory data; return the ref data; return null, if not.
	 * 
	 * @return relatived to memory data.
	 */
	public IMemoryData getRelativeToData();
	
	/**
	 * Sets the reference read back by getRelativeToData, which yields null when the offset is not
	 * relative.
	 */
	public void setRelativeToData(IMemoryData data);
	
	public String getName();
	
	public PowerDomain getRefPowerDomain();
	
	/**
	 * Determine the offset is just a name or express.
	 * @param isExpression
	 */
	void setIsExpression(boolean isExpression);
	
	/**
	 * @return If the offset is express; return true;return false if not.
	 */
	boolean isExpression();
	
	/**
	 * Stores the text read by getExpression; isExpression tells whether the offset is an
	 * expression or a plain name.
	 */
	void setExpression(String expression);
	
	/**
	 * The value which represent the express string.
	 * @return
	 */
	String getExpression();
	
	/**
	 * If the relativeTo,the offset can compute a certain value.
	 * @return
	 */
	boolean offsetCanCompute();
	
	void setOffsetCanCompute(boolean value);
	
}
