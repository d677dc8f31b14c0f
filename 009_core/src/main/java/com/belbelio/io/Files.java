package com.belbelio.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * File helpers: quiet closing, recursive deletion and content checksums.
 */
public class Files {

	private Files() {
	}

	/**
	 * Closes the given stream or reader; null is ignored and a failure to close is swallowed.
	 */
	public static void closeIgnoringExceptions(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Deletes a file, or a directory with everything below it. Returns true if it is gone.
	 */
	public static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * CRC-32 of the file's content.
	 */
	public static long checksum(File file) throws IOException {
		return checksum(new FileInputStream(file));
	}

	/**
	 * CRC-32 of everything the stream delivers; the stream is read to its end and closed.
	 */
	public static long checksum(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("No input stream"); //$NON-NLS-1$
		try {
			CRC32 crc = new CRC32();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				crc.update(buffer, 0, n);
			}
			return crc.getValue();
		} finally {
			closeIgnoringExceptions(in);
		}
	}
}
