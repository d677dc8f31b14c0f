/*
 * Walks the Eclipse workspace to find files whose location has a tcf extension, compared ignoring
 * case, and lists projects and folders for browsing. The constructor captures the workspace root.
 * browseAllTCFFromWorkspace visits each open project, and browseTCFFromProject recurses through
 * its folders, gathering java.io.File paths into the shared list field. That list is never
 * cleared, so repeated calls on one instance keep earlier results and skip duplicates.
 * browseFolders and browseFiles look only at the direct members of one container.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.share;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Resource browser.
 *
 */
public class ResourceBrowse {

	/**
	 * Holds the TCF files found across calls on this instance; browseTCFFromProject checks
	 * contains before adding, which compares File paths with equals.
	 */
	private ArrayList<File> list = new ArrayList<File>();
	private IWorkspaceRoot root;

	public ResourceBrowse() {
		root = ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * Browse all TCF files under Workspace.
	 *
	 * @return TCF files array.
	 * @throws CoreException
	 */
	public File[] browseAllTCFFromWorkspace() throws CoreException {
		IProject[] projects = root.getProjects();
		for (IProject p : projects) {
			// Closed projects are skipped because their members cannot be read.
			if (p.isOpen()) {
				browseTCFFromProject(p);
			}
		}
		return list.toArray(new File[0]);
	}

	/**
	 * Browse projects under Workspace.
	 *
	 * @return Projects array.
	 */
	public IProject[] browseProjects() {
		if (root != null) {
			return root.getProjects();
		}
		return null;
	}

	/**
	 * Browse folders in the specific container.
	 *
	 * @param container
	 * @return Folders array.
	 * @throws CoreException
	 */
	public IFolder[] browseFolders(IContainer container) throws CoreException {
		ArrayList<IFolder> folders = new ArrayList<IFolder>();
		IResource[] rs = container.members();
		for (IResource r : rs) {
			if (r instanceof IFolder) {
				folders.add((IFolder) r);
			}
		}
		return folders.toArray(new IFolder[0]);
	}

	/**
	 * Browse files in the specific container.
	 *
	 * @param container
	 * @return File array.
	 * @throws CoreException
	 */
	public File[] browseFiles(IContainer container) throws CoreException {
		ArrayList<File> files = new ArrayList<File>();
		IResource[] rs = container.members();
		for (IResource r : rs) {
			if (r instanceof IFile) {
				IFile f = (IFile) r;
				IPath path = f.getLocation();
				String exten = path.getFileExtension();
				// getFileExtension returns null for a name without a dot; calling equalsIgnoreCase
				// on the literal makes that case false instead of throwing.
				if ("tcf".equalsIgnoreCase(exten)) {
					files.add(path.toFile());
				}
			}
		}
		return files.toArray(new File[0]);
	}

	private void browseTCFFromProject(IContainer container) throws CoreException {
		IResource[] rs = container.members();
		for (IResource r : rs) {
			if (r instanceof IFile) {
				IFile f = (IFile) r;
				IPath path = f.getLocation();
				String exten = path.getFileExtension();
				if ("tcf".equalsIgnoreCase(exten)) {
					File file = path.toFile();
					if (!list.contains(file)) {
						list.add(path.toFile());
					}
				}
			} else if (r instanceof IFolder) {
				IFolder folder = (IFolder) r;
				// The recursion reaches nested folders at any depth, and other resource kinds are
				// ignored.
				browseTCFFromProject(folder);
			}
		}
	}
}
