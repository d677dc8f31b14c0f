package com.belbelio.eclipse.fromelf.ui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;

/*
 * Resolves the file behind an editor input.
 */
public class FileOutputGetter {

	/*
	 * Retrieve a file from the editor input. Workspace file inputs and URI inputs
	 * are supported; anything else raises a RuntimeException.
	 */
	public static File getFile(IEditorInput sei) throws IOException, InterruptedException {
		File tmpFile;
		IPath tmpFilePath;

		if (sei instanceof IFileEditorInput) {
			IFileEditorInput fileEditInput = (IFileEditorInput) sei;
			IFile iFileRef = fileEditInput.getFile();
			// The file comes from the raw file system location. The workspace full path is kept
			// only for the archive check below.
			tmpFile = new File(iFileRef.getRawLocationURI());

			tmpFilePath = iFileRef.getFullPath();
		} else if (sei instanceof IURIEditorInput) {
			IURIEditorInput urlEditorInput = (IURIEditorInput) sei;
			URI uri = urlEditorInput.getURI();

			// Both the file and the path checked below come from the URI's path only; scheme and
			// authority are dropped.
			tmpFilePath = new Path(uri.getPath());
			tmpFile = new File(tmpFilePath.toPortableString());
		} else {
			throw new RuntimeException(Messages.getString("FileOutputGetter.BadInput") + //$NON-NLS-1$
					(sei == null ? "null" : sei.getClass().getCanonicalName()) + Messages.getString("FileOutputGetter.Supplied")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Determine if we need to unpack the file from a library if it doesn't
		// exist at this point.
		int segmentCount = tmpFilePath.segmentCount();
		// A path such as /x/libfoo.a/bar.o names a member of an archive. Only when that member is
		// missing on disk is the archive tried instead.
		if ((segmentCount > 1) && tmpFilePath.segment(segmentCount - 2).endsWith(".a")) {
			if (!tmpFile.exists()) {
				tmpFile = extractObjectFromLib(tmpFile);
			}
		}
		return tmpFile;
	}

	// Fall back to the containing library file if it exists, otherwise the given file.
	private static File extractObjectFromLib(File in) throws IOException, InterruptedException, FileNotFoundException {

		// Dropping the last segment of /x/libfoo.a/bar.o gives /x/libfoo.a. If that is missing
		// too, the original file is returned unchanged.
		IPath location = new Path(in.getCanonicalPath());
		location = location.removeLastSegments(1).makeAbsolute();

		File nowHopefullyThere = new File(location.toPortableString());
		if (!nowHopefullyThere.exists()) {
			return in;
		}

		return nowHopefullyThere;
	}
}
