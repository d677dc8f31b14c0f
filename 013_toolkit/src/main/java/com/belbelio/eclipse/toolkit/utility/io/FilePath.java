package com.belbelio.eclipse.toolkit.utility.io;

import java.io.File;

/**
 * Splits and joins file path strings.
 */
public class FilePath {

	/**
	 * The extension of a file name including its dot, e.g. ".gz" for "a.bmp.gz", or "" when the
	 * leaf name has none.
	 */
	public static String getExtension(String name) {
		String leaf = getLeafName(name);
		int dot = leaf.lastIndexOf('.');
		return dot == -1 ? "" : leaf.substring(dot); //$NON-NLS-1$
	}

	/** The last segment of a path, e.g. "b.txt" for "/a/b.txt". */
	public static String getLeafName(String path) {
		int i = lastSeparator(path);
		return i == -1 ? path : path.substring(i + 1);
	}

	/** The path without its last segment, e.g. "/a" for "/a/b.txt", or "" when there is none. */
	public static String getParent(String path) {
		int i = lastSeparator(path);
		if (i == -1) {
			return ""; //$NON-NLS-1$
		}
		return i == 0 ? path.substring(0, 1) : path.substring(0, i);
	}

	/**
	 * An absolute path: <code>path</code> as is when absolute, else resolved against
	 * <code>base</code> (the working directory when <code>base</code> is null).
	 */
	public static String getFullPath(String base, String path) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = base == null ? file.getAbsoluteFile() : new File(base, path);
		}
		return file.getPath();
	}

	/** The path with the separators of the running platform. */
	public static String getPathForPlatform(String path) {
		if (path == null) {
			return null;
		}
		char other = File.separatorChar == '/' ? '\\' : '/';
		return path.replace(other, File.separatorChar);
	}

	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}
}
