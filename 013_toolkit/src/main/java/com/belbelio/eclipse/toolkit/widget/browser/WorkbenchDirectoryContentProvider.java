/*
 * Narrows the workbench tree to folders and projects: it asks the base provider for an element's
 * children and keeps only those two kinds, in their original order, so files never appear.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.util.ArrayList;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class WorkbenchDirectoryContentProvider extends WorkbenchContentProvider {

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

}
