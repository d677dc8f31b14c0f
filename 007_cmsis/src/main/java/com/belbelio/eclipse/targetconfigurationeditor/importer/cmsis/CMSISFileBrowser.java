/*
 * Walks a directory tree depth-first and collects every regular file whose name ends in .xml or
 * .svd, ignoring case, into one list that getFiles copies out. The list keeps growing across
 * calls, so each new search needs a fresh instance. Each recursive call returns at once after the
 * monitor reports cancellation, which leaves the matches found so far.
 */
package com.belbelio.eclipse.targetconfigurationeditor.importer.cmsis;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Search CMSIS information of specific extends.
 * 
 */
public class CMSISFileBrowser
{
	private ArrayList<File> CMSISFiles;
	private Filter filter;

	/**
	 * Create a New browser base on filter extends. The default extends are \.xml\.svd<br>
	 * <br/>
	 *
	 */
	public CMSISFileBrowser()
	{
		CMSISFiles = new ArrayList<File>();
		filter = new Filter(new String[] { "xml", "svd" });
	}

	public void browseFiles(final File dir, IProgressMonitor monitor)
	{
		if (null != monitor && monitor.isCanceled())
		{
			return;
		}
		if (null != monitor)
		{
			monitor.setTaskName(Messages.getString("CMSISFileBrowser.SearchingProgress") + dir);
		}
		// Matches come from this filtered listing and subdirectories from a second, unfiltered
		// one, so a directory named like a.xml is not collected but is still descended into.
		final File[] matches = dir.listFiles(filter);
		if (null != matches && matches.length > 0)
		{
			for (final File f : matches)
			{
				if (f.isFile())
				{
					CMSISFiles.add(f);
				}
			}
		}

		final File[] children = dir.listFiles();
		if (null != children && children.length > 0)
		{
			for (File file : children)
			{
				if (file.isDirectory())
				{
					browseFiles(file, monitor);
				}
			}
		}
	}

	public File[] getFiles()
	{
		return CMSISFiles.toArray(new File[0]);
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
			boolean act = false;
			for (String ext : extents)
			{
				if (name.toLowerCase().endsWith("." + ext))
				{
					act = true;
					break;
				}
			}
			return act;
		}
	}
}
