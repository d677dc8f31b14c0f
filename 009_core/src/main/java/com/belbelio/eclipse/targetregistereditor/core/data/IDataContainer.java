package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Lookup by name and change notice for the TargetData held in one container.
 */
public interface IDataContainer {
	/**
	 * Resolve TargetData by name and TargetDataType.
	 * 
	 * @param name The name of searching target.
	 * @param type The data type.
	 * @param sourceData Source targetData which is used to optimize searching.
	 *            
	 * @return The searched TargetData object.
	 */
	public TargetData resolveDataByName(String name,TargetDataType type, TargetData sourceData);
	
	/**
	 * Change notice to the container; extData is an extra argument typed only as Object.
	 */
	public void dataChanged(TargetData data,Object extData);

}
