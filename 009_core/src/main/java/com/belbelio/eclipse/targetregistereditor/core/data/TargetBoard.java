package com.belbelio.eclipse.targetregistereditor.core.data;

import java.io.File;

/**
 * For each target xml file, targetConfig will be a unique instance 
 * to describe it.
 * 
 */
public interface TargetBoard extends IDataContainer{

	

	/**
	 * Board and data listeners are registered separately, and only data listeners have a remove
	 * method here.
	 */
	public void addBoardChangeListener(IBoardChangeListener listener);
	
    public void addDataChangeListener(IDataChangeListener listener);
	
	public void removeDataChangeListener(IDataChangeListener listener);

	/**
	 * Add new device.
	 * @param board The new device that must be unique.
	 */
	public void addBoard(BoardData board);
	
	/**
	 * Remove device.
	 * @param board The device to be removed.
	 */
	public void removeBoard(BoardData board);
	
	/**
	 * Set one or multi devices.
	 * 
	 * @param boards The devices to be included in the target file.
	 */
	public void setBoards(BoardData[] boards);
	
	/**
	 * Get current active devices.
	 * 
	 * @return The current active devices.
	 */
	public BoardData[] getBoards();
	
	/**
	 * Get all devices.
	 * 
	 * @return All devices for current target.
	 */
	public BoardData[] getAllBoards();
	
	
	/**
	 * Add include files to current target.
	 * 
	 * @param include The header file to be included.
	 * @throws Exception
	 */
	public void addIncludeFile(File include) throws Exception;
	
	/**
	 * Remove previous included files.
	 * 
	 * @param file The header file to be removed.
	 */
	public void removeIncludeFile(File file);
	
	/**
	 * Get current included files;
	 * 
	 * @return All currents included files.
	 */
	public File[] getIncludeFiles();
	
	/**
	 * Get current included files;
	 * 
	 * @return All currents included files.
	 */
	public File[] getAllIncludeFiles();
	
	/**
	 * According to <description> in xml.
	 * 
	 * @param datasheet The description for this target.
	 */
	public void setDatasheet(String datasheet);
	
	/**
	 * @return The datasheet that describe current target.
	 */
	public String getDatasheet();
	
	/**
	 * Get current active device in targetConfig.
	 * 
	 * @return Current active device that been set already.
	 */
	public BoardData getActiveBoard();
	
	/**
	 * Set a device as current active device.
	 * 
	 * @param board The device to be set as active device.
	 */
	public void setActiveBoard(BoardData board);
	
	/**
	 * If target has invalid data.
	 * @return The error if any,and null if no error found.
	 */
	public String getError();
	
	/**
	 * Dispose resource.
	 */
	public void dispose();
	
	/**
	 * An untyped object; callers cast it to what they stored.
	 */
	public void setData(Object data);
	
	public Object getData();
	
	/**
	 * Returns nothing; getError is the declared way to read target errors and yields null when
	 * there are none.
	 */
	public void validateData();
	
	public boolean isSet();
	
	/**
	 * Set target type.
	 * @param type
	 */
	public void setType(TargetType type);
	
	/**
	 * Tells whether the file is a device or one of the library kinds in TargetType.
	 */
	public TargetType getType();
	
	public void setIsSplited(boolean isSplited);
	
	/**
	 * This getter uses the get prefix, not is.
	 */
	public boolean getIsSplited();
}
