package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import java.io.File;

import com.belbelio.eclipse.targetregistereditor.importer.share.FileBrowser;

/**
 * Searches a directory and its subdirectories for BCD files (*.bcd).
 */
public class BCDFileBrowser extends FileBrowser
{
	public BCDFileBrowser()
	{
		super("bcd", Messages.getString("BCDFileBrowser.Searching"));
	}

	public File[] getBcdFiles()
	{
		return found();
	}
}
