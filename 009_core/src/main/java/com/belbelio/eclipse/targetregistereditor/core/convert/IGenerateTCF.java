package com.belbelio.eclipse.targetregistereditor.core.convert;

import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;

import java.io.File;

/**
 * This interface is intended for converting from different data source
 * into target configuration files
 *
 */
public interface IGenerateTCF
{

	/**
	 * When the convert action is performed, from specific file which might be
	 * "SVD", BCD or "peripheral reference" and also other data source, to 
	 * generate destinated target configuration file;
	 * 
	 * @param sourceFile - The Source File
	 * @param destTcfFile - The target configuration file to generate.
	 * @param dataType - The kind of data source the source file contains.
	 * @param overWrite - is true, the action would be to overwrite the destinated file.
	 * 
	 * @return the list of Status and "error" messages resulting from the conversion
	 * process.
	 * 
	 * @throws TargetConfigurationEditorException if any errors occur writing out
	 * any of the targetconfiguration files.
	 */
	ConversionStatusMsg[] convertDataSource(File sourceFile, File destTcfFile,
			DataType dataType, boolean overWrite) throws TargetConfigurationEditorException;

	/**
	 * These are the source kinds convertDataSource accepts. PerformConversion converts only SVD
	 * and returns null for BCD, PER and CHeader.
	 */
	public enum DataType
	{
		BCD, PER, SVD, CHeader
	};

}
