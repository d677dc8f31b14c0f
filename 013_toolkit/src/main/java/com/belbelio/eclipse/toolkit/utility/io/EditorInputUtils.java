/*
 * Converts Eclipse editor inputs into normalized file URIs and back, choosing a workspace-backed
 * input when the location lies inside a workspace project and a file-store input otherwise. getURI
 * is the central step: it handles the URI, path and storage input types, normalizes the result,
 * and returns null when the input fits none of them or conversion throws. The extension helpers
 * compare extensions including the dot, ignoring case only on case-insensitive file systems.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class EditorInputUtils {

	public static boolean isValidFileStoreInput(IEditorInput input) {
		// Accepts exactly the three input types getURI can turn into a URI.
		if (input instanceof IURIEditorInput) {
			return true;
		}
		else if (input instanceof IPathEditorInput) {
			return true;
		}
		else if (input instanceof IStorageEditorInput) {
			return true;
		}
		return false;
	}
	
	public static IFileStore getFileStore(IEditorInput input) {
		URI uri = getURI(input);
		if (uri != null) {
			try {
				return EFS.getStore(uri);
			}
			catch (Exception e) { }
		}
		return null;
	}
	
	public static IEditorInput createWorkspaceInput(IEditorInput input) {
		URI uri = getURI(input);
		// Falls back to the original input when no URI can be derived or no replacement can be
		// built.
		IEditorInput result = uri != null ? createWorkspaceInput(uri) : null;
		return result != null ? result : input;
	}

	public static IEditorInput createWorkspaceInput(IEditorInput input, String extension) {
		IEditorInput result = createWorkspaceInput(getURI(input, extension));
		return result != null ? result : input;
	}
	
	public static IEditorInput createWorkspaceInput(IPath path) {
		return new FileEditorInput(
			ResourcesPlugin.getWorkspace().getRoot().getFile(path));

	}
	
	public static IEditorInput createWorkspaceInput(File file) {
		return createWorkspaceInput(file.toURI());
	}
	
	public static IEditorInput createWorkspaceInput(URI uri) {
		URI relativeURI = getWorkspaceURI(uri);
		// getWorkspaceURI returns the very same object when the location is outside every project,
		// so identity separates the two cases; the relative path then names a file below the
		// workspace root.
		if (relativeURI != uri) {
			return createWorkspaceInput(new Path(relativeURI.getPath()));
		}
				
		try {
			return new FileStoreEditorInput(EFS.getStore(uri));
		}
		catch (CoreException exception) {
			ToolkitPlugin.log(exception);
		}
							
		return null;
	}

	public static URI normalizeURI(URI uri) {
		// Example on Windows: C:\a\b.txt becomes /C:/a/b.txt, and a UNC path that turns into
		// //server/x gets two more slashes so it stays in the path instead of being read as an
		// authority.
		File file = new File(uri).getAbsoluteFile();
		String p = file.getPath();
		
		if (File.separatorChar != '/') {
			p = p.replace(File.separatorChar, '/');
		}
		if (!p.startsWith("/")) {
			p = "/" + p;
		}
		if (p.startsWith("//")) {
			p = "//" + p;
		}
		
		try {
			return new URI("file", null, p, null);
		}
		catch (Exception ex) {
			ToolkitPlugin.log(ex);
			return uri;
		}
	}
	
	public static URI getURI(IEditorInput input) {
		try {
			if (input instanceof IURIEditorInput) {
				// Building a File from a non-file URI throws; that exception, like any other here,
				// turns into null.
				return normalizeURI(((IURIEditorInput)input).getURI());
			}
			else if (input instanceof IPathEditorInput) {
				return normalizeURI(((IPathEditorInput) input).getPath().toFile().toURI());
			}
			else if (input instanceof IStorageEditorInput) {
				return normalizeURI(((IStorageEditorInput)input).getStorage().getFullPath().toFile().toURI());
			}
			return null;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public static URI getURI(IEditorInput input, String extension) {
		URI uri = getURI(input);
		String oldExt = getExtension(uri);
		if (extension.equals(oldExt))
		{
			return uri;
		}
		
		IFileStore fileStore = getFileStore(input);
		// On a case-insensitive file system a match such as .TXT against .txt is accepted.
		if (!fileStore.getFileSystem().isCaseSensitive() && extension.equalsIgnoreCase(oldExt)) {
			return uri;
		}
		
		String path = uri.toString();
		// The old extension is cut from the end of the URI string and the new one appended, e.g.
		// file:/a/b.txt with .xml gives file:/a/b.xml; a malformed result is logged and the
		// previous URI returned.
		path = path.substring(0, path.length() - oldExt.length()) + extension;
		
		try {
			uri = new URI(path);
		} 
		catch (URISyntaxException exception) {
			ToolkitPlugin.log(exception);
		}
		
		return uri;
	}

	public static boolean hasExtension(IEditorInput input, String extension) {
		URI uri = getURI(input);
		String oldExt = getExtension(uri);
		if (extension.equals(oldExt)) {
			return true;
		}
		
		IFileStore fileStore = getFileStore(input);
		if (!fileStore.getFileSystem().isCaseSensitive() && extension.equalsIgnoreCase(oldExt)) {
			return true;
		}
		
		return false;
	}
	
	public static String getExtension(IEditorInput input) {
		return getExtension(getURI(input));
	}
	
	public static String getExtension(URI uri) {
		String path = uri.toString();
		// The returned extension keeps its leading dot, as in .txt, and the search covers the
		// whole URI string.
		int last = path.lastIndexOf('.');
		if (last != -1) {
			return path.substring(last);
		}
		
		return null;
	}
	
	public static Path getWorkspacePath(IEditorInput input) {
		URI uri = getURI(input);
		if (uri != null) {
			URI relativeURI = getWorkspaceURI(uri);
			if (relativeURI != uri) {
				return new Path(relativeURI.getPath());
			}
		}

		return null;
	}
	
	public static URI getWorkspaceURI(URI uri) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (IProject project : root.getProjects()) {
			// URI.relativize returns its argument unchanged when the base is not a prefix, so a
			// different object means the location is inside this project.
			URI result = project.getLocationURI().relativize(uri);
			if (result != uri) {
				// The result is relative to the workspace root, not the project: root /ws and file
				// /ws/p/a.txt give p/a.txt, which createWorkspaceInput uses as a workspace path.
				return root.getLocationURI().relativize(uri);
			}
		}
		return uri;
	}
	
	public static URI getWorkspaceURI(IPath path) {
		return getWorkspaceURI(path.toFile().toURI());
	}
	
	public static String getReadableString(IEditorInput input) {
		Path path = getWorkspacePath(input);
		if (path == null) {
			try {
				// Outside the workspace the file store's own string form is shown; an empty string
				// is returned when the store cannot be resolved.
				return EFS.getStore(getURI(input)).toString();
			} catch (CoreException exception) {
				ToolkitPlugin.log(exception);
			}
		}
		else {
			return path.toPortableString();
		}
		return "";
	}
}
