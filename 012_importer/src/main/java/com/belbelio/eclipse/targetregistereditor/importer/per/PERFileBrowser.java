package com.belbelio.eclipse.targetregistereditor.importer.per;

import java.io.File;

import com.belbelio.eclipse.targetregistereditor.importer.share.FileBrowser;

/**
 * Searches a directory and its subdirectories for PER files (*.per).
 */
public class PERFileBrowser extends FileBrowser
{
	public PERFileBrowser()
	{
		super("per", Messages.getString("PERFileBrowser.Searching"));
	}

	public File[] getFiles()
	{
		return found();
	}
}
