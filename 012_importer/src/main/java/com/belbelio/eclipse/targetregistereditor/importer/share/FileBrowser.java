package com.belbelio.eclipse.targetregistereditor.importer.share;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Searches a directory and its subdirectories for the files of one extension.
 */
public class FileBrowser
{
	private ArrayList<File> files;
	private Filter filter;
	private String taskName;

	/**
	 * @param extension the files' extension, without the dot
	 * @param taskName shown on the monitor before each directory's path
	 */
	protected FileBrowser(String extension, String taskName)
	{
		files = new ArrayList<File>();
		filter = new Filter(new String[] { extension });
		this.taskName = taskName;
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
			monitor.setTaskName(taskName + dir);
		}
		File[] matched = dir.listFiles(filter);
		if (matched != null)
		{
			for (final File f : matched)
			{
				if (f.isFile())
				{
					files.add(f);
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

	protected File[] found()
	{
		return files.toArray(new File[0]);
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
