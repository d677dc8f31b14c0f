/*
 * Turns the workspace browse button into a folder picker. It swaps in a content provider that
 * shows only folders and projects, uses the container-selection help context, and maps the initial
 * text to a container rather than a file. On OK it writes the first container's path, or the
 * location of a path result taken as a file, into the linked widget.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class WorkspaceDirectoryBrowseButton extends WorkspaceBrowseButton {

	public WorkspaceDirectoryBrowseButton(Composite parent, int style) {
		super(parent, style);
		
		// Uses the same filtering as WorkbenchDirectoryContentProvider, written inline.
		setContentProvider(new WorkbenchContentProvider() {

			@Override
			public Object[] getChildren(Object element) {
				ArrayList<Object> children = new ArrayList<Object>();
				
				for (Object child : super.getChildren(element)) {
					if (child instanceof IFolder || child instanceof IProject) {
						children.add(child);
					}
				}
				
				return children.toArray();
			}
			
		});
		
		setHelpId("org.eclipse.ui.ide.container_selection_dialog_context");
	}
	
	@Override
	protected void okPressed(SelectionDialog dialog, Text textControl) {
		String text = null;
		
		for (Object result : dialog.getResult()) {
			// IContainer covers both projects and folders, so either kind of selection is accepted
			// here.
			if (result instanceof IContainer) {
				if (getUseEclipseWorkspaceVar()) {
					text = "${workspace_loc:" + ((IContainer) result).getFullPath() + '}';
				} else {
					text = ((IContainer) result).getLocation().toOSString();
				}
				break;
			} else if (result instanceof IPath) {
				IPath path = (IPath) result;
				IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
				IFile file = workspaceRoot.getFile(path);
				text = file.getLocation().toOSString();
				break;
			}
		}
		
		// If no result is a container or a path, neither the widget nor the last selection
		// changes.
		if (text != null) {
			setLastSelection(text);
			textControl.setText(text);
		}
	}
	
	@Override
	protected void okPressed(SelectionDialog dialog, Combo comboControl) {
		// Same choice as for a Text field: the first container, or a path taken as a file.
		String text = null;
		
		for (Object result : dialog.getResult()) {
			if (result instanceof IContainer) {
				if (getUseEclipseWorkspaceVar()) {
					text = "${workspace_loc:" + ((IContainer) result).getFullPath() + '}';
				} else {
					text = ((IContainer) result).getLocation().toOSString();
				}
				break;
			} else if (result instanceof IPath) {
				IPath path = (IPath) result;
				IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
				IFile file = workspaceRoot.getFile(path);
				text = file.getLocation().toOSString();
				break;
			}
		}
		
		if (text != null) {
			setLastSelection(text);
			comboControl.setText(text);
		}
	}
	
	@Override
	protected IResource getResource(IWorkspaceRoot root, String initialPath) {
		// Looks up a container so that text naming a folder preselects that folder; the result is
		// null when the location is outside the workspace.
		return root.getContainerForLocation(Path.fromOSString(new File(initialPath).getPath()));
	}

}
