/*
 * Helpers tied to the running Eclipse platform: refreshing the workspace project that contains a
 * file on disk, and detecting whether the workbench UI is up.
 */
package com.belbelio.eclipse.toolkit.utility;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class WorkspaceUtils {
	public static final void refreshProject(File projectFile) throws CoreException {
	    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	    IPath rootPath = root.getLocation();

	    IPath filePath = new Path(projectFile.getAbsolutePath()).makeAbsolute();
	    // Only files under the workspace root location are handled; anything else returns without
	    // a refresh. The first segment of the root-relative path is taken as the project name,
	    // e.g. root /ws and file /ws/p/src/A.java give project p.
	    if (rootPath.isPrefixOf(filePath)) {
	    	IPath relativePath = filePath.makeRelativeTo(rootPath);
	        String projectSegment = relativePath.segment(0);

	        IProject proj = root.getProject(projectSegment);
	        proj.refreshLocal(IResource.DEPTH_INFINITE, null);
	    } 
	}

	public static final boolean isHeadless() {
		Bundle bundle = Platform.getBundle("org.eclipse.ui");
		// Counts as headless unless the UI bundle is present, active and the workbench is running.
		if ((bundle != null) && (bundle.getState() == Bundle.ACTIVE)) {
			if (PlatformUI.isWorkbenchRunning()) {
				return false;
			}
		}
		return true;
	}
}
