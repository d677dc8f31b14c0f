/*
 * Converts a source file into a target configuration file. The SVD type goes to a conversion that
 * parses the file, builds a device TargetBoard around the parsed board, and splits it into files
 * beside the destination. Each split file and the destination are then handed with an open stream
 * to XMLFactory. Parser errors are returned to the caller, while I/O and other failures are
 * rethrown as TargetConfigurationEditorException.
 */
package com.belbelio.eclipse.targetregistereditor.core.convert;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataSpliter;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a entry class which to generate one TCF file 
 * from different simulation file
 */
public class PerformConversion implements IGenerateTCF
{

	/**
	 * Replaced on every SVD conversion, so one instance should not run two conversions at once.
	 */
	private CMSISTransferrer cmsisTransferrer;

	@Override
	public ConversionStatusMsg[] convertDataSource(File sourceFile, File destTcfFile,
			DataType dataType, boolean overWrite)
			throws TargetConfigurationEditorException
	{
		switch (dataType)
		{
			case BCD:
				return null;
			case PER:
				return null;
			case SVD:
				return convertSVD(sourceFile, destTcfFile, overWrite);
			case CHeader:
				return null;
			default:
				return null;
		}
	}

	private ConversionStatusMsg[] convertSVD(File sourceFile,File destFile, boolean overWrite)
			throws TargetConfigurationEditorException
	{
		// Parsing happens here, before the overwrite check, so the source is read even when the
		// conversion is then aborted.
		cmsisTransferrer = new CMSISTransferrer(sourceFile);
		// With overWrite false and an existing destination, nothing is written and the caller gets
		// one Warning message built from the Conversion.Status_abort text.
		if (!overWrite && destFile.exists())
		{
			ConversionStatusMsg[] msgList = new ConversionStatusMsg[1];
			ConversionStatusMsg msg = new ConversionStatusMsg(Messages
					.getString("Conversion.Status_abort"), ConversionStatusMsg.Severity.Warning);
			msgList[0] = msg;
			return msgList;
		}

		ConversionStatusMsg[] errors = cmsisTransferrer.getErrors();

		BoardData board = cmsisTransferrer.getBoard();
		
		TargetBoard target = DataFactory.createTargetBoard(destFile,overWrite);
		target.setType(TargetType.Device);
		try
		{
			target.setBoards(new BoardData[]{board});		
			// split files are written into the directory of the destination file
			String tcfName = destFile.getName();
			String tcfPath = destFile.getPath();
			// Cuts the file name off the path and keeps the trailing separator, e.g. path
			// "out/board.tcf" minus name "board.tcf" gives "out/".
			String targetPath = tcfPath.substring(0,tcfPath.length()-tcfName.length());
			DataSpliter dataSpliter = DataFactory.createDataSpliter(targetPath,destFile,false,true);
			File [] splitResult = dataSpliter.getResult();
			for (File file : splitResult)
			{
				OutputStream outSep = new FileOutputStream(file);
				try
				{
					XMLFactory.createXMLWriter(file, outSep);		
					outSep.flush();
				}
				finally
				{
					outSep.close();
				}
			}
			OutputStream out = new FileOutputStream(destFile);
			try
			{
				XMLFactory.createXMLWriter(destFile, out);		
				out.flush();
			}
			finally
			{
				out.close();
			}

		}
		catch (FileNotFoundException fnfe)
		{
			// FileNotFoundException must be caught ahead of IOException, its superclass, or the
			// IOException handler would make this one unreachable and fail compilation.
			throw new TargetConfigurationEditorException(fnfe.getMessage());
		}
		catch (IOException ioe)
		{
			throw new TargetConfigurationEditorException(ioe.getMessage());
		}
		catch (Exception e){
			throw new TargetConfigurationEditorException(e.getMessage());
		}

		// Validation runs only after every file was written without an exception.
		target.validateData();
		return errors;
	}
}
