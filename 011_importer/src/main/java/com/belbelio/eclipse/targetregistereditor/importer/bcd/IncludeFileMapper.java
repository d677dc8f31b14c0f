/*
 * Keeps a list of distinct include files for one root file, wrapping each include in its own
 * mapper so that getMapper can hand back a per-include object. addIncludeFile ignores null, the
 * root file itself and any file already listed, with equality decided by File.equals. Both
 * getIncludeFiles and getMapper return null until the first include has been added.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class IncludeFileMapper {
	private File thisFile;
	private ArrayList<IncludeFileMapper> includeFiles;

	IncludeFileMapper(File thisFile) {
		this.thisFile = thisFile;
	}

	void addIncludeFile(File file) {
		if (file == null || file.equals(thisFile))
			return;
		if (includeFiles == null)
			includeFiles = new ArrayList<IncludeFileMapper>();
		if (exist(file) == false)
			includeFiles.add(new IncludeFileMapper(file));
	}

	/**
	 * Builds a new array on every call, in the order the includes were added.
	 */
	File[] getIncludeFiles() {
		if (includeFiles == null)
			return null;
		int len = includeFiles.size();
		File[] files = new File[len];
		for (int i = 0; i < len; i++) {
			IncludeFileMapper mapper = includeFiles.get(i);
			files[i] = mapper.getRootFile();
		}

		return files;
	}

	File getRootFile() {
		return thisFile;
	}

	/**
	 * Only reached from addIncludeFile after the list has been created, so includeFiles is
	 * non-null here.
	 */
	private boolean exist(File file) {
		for (Iterator<IncludeFileMapper> i = includeFiles.iterator(); i
				.hasNext();) {
			IncludeFileMapper mapper = i.next();
			if (mapper.isRootFile(file) == true)
				return true;
		}
		return false;
	}

	private boolean isRootFile(File file) {
		return thisFile.equals(file);
	}

	IncludeFileMapper getMapper(File file) {
		if (includeFiles == null)
			return null;
		for (Iterator<IncludeFileMapper> i = includeFiles.iterator(); i
				.hasNext();) {
			IncludeFileMapper mapper = i.next();
			if (mapper.isRootFile(file) == true)
				return mapper;
		}
		return null;
	}
}
