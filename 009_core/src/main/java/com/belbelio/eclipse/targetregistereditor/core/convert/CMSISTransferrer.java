/*
 * Parses one CMSIS SVD file into a BoardData model; parsing happens inside the constructor, so
 * getBoard and getErrors are ready as soon as the object exists.
 */
package com.belbelio.eclipse.targetregistereditor.core.convert;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;

/**
 * This class performs parsering data from CMSIS SVD file
 * into data model in TCEClipse
 *
 */
public class CMSISTransferrer
{
	
	private BoardData board;

	private XMLParser cmsisParser;
	
	public CMSISTransferrer(File cmsisFile)
	{
		cmsisParser = XMLFactory.createXMLParser(cmsisFile);
		this.parser(cmsisFile);
	}
	
	/**
	 * Runs the shared parser again and replaces board with the first board it reports; an empty
	 * board array makes this throw ArrayIndexOutOfBoundsException.
	 */
	public void parser(File cmsisFile)
	{
		cmsisParser.parse();
		board = cmsisParser.getBoards()[0];
	}
	
	public ConversionStatusMsg[] getErrors()
	{
		return cmsisParser.getErrors();
	}
	
	public BoardData getBoard()
	{
		return board;
	}
}
