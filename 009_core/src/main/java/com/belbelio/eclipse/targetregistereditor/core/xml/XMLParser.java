package com.belbelio.eclipse.targetregistereditor.core.xml;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;

import java.io.File;

/**
 * Parser to parse an XML file.
 *
 */
public interface XMLParser {
	
	/**
	 * Call this method to start parsing XML file.
	 */
	public void parse();
	
	/**
	 * Get all the boards in the xml file.
	 * 
	 * @return BoardData[]
	 */
	public BoardData[] getBoards();
	
	/**
	 * Get all the errors happened during parsing.
	 * 
	 * @return {@link ConversionStatusMsg}[]
	 */
	public ConversionStatusMsg[] getErrors();
	
	/**
	 * Call this method to cancel parsing XML file.
	 */
	public void cancel();
	
	/**
	 * Whether output can be split or not.
	 * 
	 * @return boolean
	 */
	public boolean getSplited();
	
	/**
	 * Get files included by this xml file.
	 * 
	 * @return {@link File}[]
	 */
	public File[] getIncludeFiles();
	
}
