package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Searches a directory and its subdirectories for BCD files (*.bcd).
 */
public class BCDFileBrowser
{
	private ArrayList<File> bcdFiles;
	private Filter filter;

	public BCDFileBrowser()
	{
		bcdFiles = new ArrayList<File>();
		filter = new Filter(new String[] { "bcd" });
	}

	/**
	 * Recursively collects matching files under dir, each directory's own files before its
	 * subdirectories. A cancel stops further descent but keeps the files already found.
	 */
	public void browseFiles(final File dir, IProgressMonitor monitor)
	{
		if (null != monitor && monitor.isCanceled())
		{
			return;
		}
		if (null != monitor)
		{
			monitor.setTaskName(Messages.getString("BCDFileBrowser.Searching") + dir);
		}
		File[] matched = dir.listFiles(filter);
		if (matched != null)
		{
			for (final File f : matched)
			{
				if (f.isFile())
				{
					bcdFiles.add(f);
				}
			}
		}

		File[] all = dir.listFiles();
		if (all != null)
		{
			for (File file : all)
			{
				if (file.isDirectory())
				{
					browseFiles(file, monitor);
				}
			}
		}
	}

	public File[] getBcdFiles()
	{
		return bcdFiles.toArray(new File[0]);
	}

	static class Filter implements FilenameFilter
	{
		String[] extents;

		Filter(final String[] extent)
		{
			this.extents = extent;
		}

		public boolean accept(final File dir, final String name)
		{
			for (String ext : extents)
			{
				if (name.toLowerCase().endsWith("." + ext))
				{
					return true;
				}
			}
			return false;
		}
	}
}
