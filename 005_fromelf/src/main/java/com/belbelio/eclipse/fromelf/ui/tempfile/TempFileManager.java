package com.belbelio.eclipse.fromelf.ui.tempfile;

import com.belbelio.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class TempFileManager {
	static private File instanceDir;
	static private FileLock instanceLock;
	final static private String prefix = "tmp-man.fromelf"; //$NON-NLS-1$
	final static private String suffix = ".tmp"; //$NON-NLS-1$
	final static private long classLoadTime = System.currentTimeMillis();

	static {
		try {
			cleanup();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static private synchronized void createInstanceDirIfNecessary() throws IOException {

		if (instanceDir != null)
			return;

		String tempDirName = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$

		// Names follow prefix + load time + "##" + unique part + suffix, e.g.
		// "tmp-man.fromelf5000##42.tmp". cleanup reads 5000 back from between the prefix and the
		// first '#'.
		instanceDir = File.createTempFile(new StringBuilder(prefix).append(classLoadTime).append("##").toString(), suffix, new File(tempDirName)); //$NON-NLS-1$

		// createTempFile only reserves a unique name. It is removed so mkdirs can make a directory
		// there.
		instanceDir.delete();

		// create a lockfile for the instancedir and mark it to be deleted on exit

		File lockFile = new File(tempDirName, new StringBuilder(String.valueOf(instanceDir.getName())).append(".lock").toString()); //$NON-NLS-1$

		// The lock file marks the directory as in use. deleteOnExit drops it when the JVM exits
		// normally, so a later cleanup deletes the directory. The lock held on it until then tells
		// a later cleanup that this instance still runs.
		lockFile.createNewFile();
		lockFile.deleteOnExit();
		instanceLock = new RandomAccessFile(lockFile, "rw").getChannel().lock(); //$NON-NLS-1$

		if (!instanceDir.mkdirs())
			throw new IOException(new StringBuilder("Was not able to create tempdir").append(instanceDir.getAbsolutePath()).toString()); //$NON-NLS-1$

	}

	static synchronized private void cleanup() throws IOException {
		File tempdir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$

		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File pathname) {
				String name = pathname.getName();
				if (name.startsWith(prefix) && name.endsWith(suffix))
					return true;
				else
					return false;
			}

		};

		for (File f : tempdir.listFiles(fileFilter)) {
			File lockFile = new File(f.getParent(), new StringBuilder(String.valueOf(f.getName())).append(".lock").toString()); //$NON-NLS-1$

			// if there is no lockfile then any instance that was using this tempdir is gone.

			if (!lockFile.exists()) {
				Files.delete(f);
			}
			// if there is a lockfile, but no running instance holds it and it is very old then delete it. Normally the lockfile will go away automatically when the jvm
			// exits.

			else {
				try {
					String fileName = f.getName();
					int hashIndex = fileName.indexOf('#');

					String longString = fileName.substring(prefix.length(), hashIndex);
					long fileTime = Long.parseLong(longString);

					// A directory whose lock file no running instance holds, and whose time is more
					// than 200000 ms older than this load, is deleted. Names that fail to
					// parse are kept.
					FileChannel channel = new RandomAccessFile(lockFile, "rw").getChannel(); //$NON-NLS-1$
					try {
						if (channel.tryLock() != null && classLoadTime > (fileTime + 200000)) {
							Files.delete(f);
						}
					} finally {
						channel.close();
					}
				} catch (Exception e) {
				}

			}
		}

	}

	static public synchronized File getTempFile(String filePrefix, String fileSuffix) throws IOException {
		createInstanceDirIfNecessary();

		File result = File.createTempFile(filePrefix, fileSuffix, instanceDir);
		result.deleteOnExit();

		return result;
	}

	static public synchronized File getTempDir(String filePrefix, String fileSuffix) throws IOException {

		createInstanceDirIfNecessary();

		File result = File.createTempFile(filePrefix, fileSuffix, instanceDir);

		// convert the file to a dir.

		result.delete();

		boolean success = result.mkdir();

		if (!success)
			throw new IOException("Could not create temporary directory: " + result.getAbsolutePath()); //$NON-NLS-1$

		return result;
	}

}
