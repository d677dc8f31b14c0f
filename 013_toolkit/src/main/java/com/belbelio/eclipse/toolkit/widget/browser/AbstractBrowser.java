/*
 * Wraps an SWT file dialog whose parent is the active workbench window's shell, and picks its
 * starting folder from the last selection it was given. Callers set a selection and filters, call
 * open, and then may read the chosen names with getFileNames.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class AbstractBrowser {
    /**
     * Set by setSelection and read only when open runs, so it must be set before open to change
     * the starting folder.
     */
    private ISelection mSelection;
    private FileDialog dialog;

    public void setSelection(ISelection selection) {
        mSelection = selection;
    }

    public AbstractBrowser() {
        // An active workbench window must exist when the browser is constructed.
        dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
    }

    public AbstractBrowser(int style) {
        dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), style);
    }

    public String[] getFileNames() {
        return this.dialog.getFileNames();
    }

    public String open() {
        File currentDir = currentDirectory();
        if (currentDir != null) {
            // The filter path is set only when the selection yields a folder; otherwise the dialog
            // keeps its own default.
            dialog.setFilterPath(currentDir.getAbsolutePath());
        }

        // SWT returns null here when the user cancels.
        return this.dialog.open();
    }

    public void setFilters(String[] filterNames, String[] filterExtensions, int index) {
        this.dialog.setFilterNames(filterNames);
        this.dialog.setFilterExtensions(filterExtensions);
        this.dialog.setFilterIndex(index);
    }

    /**
     * Takes the first element of a structured selection. A workspace container gives its own
     * location, any other resource gives its parent's location, and a java.io.File gives itself if
     * it is a directory or else its parent. Anything else gives null.
     */
    private File currentDirectory() {
        File dir = null;
        if (mSelection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) mSelection).getFirstElement();
            if (element instanceof IContainer) {
                // Selected a container - use it's path as a default directory
                dir = ((IContainer) element).getLocation().toFile();
            } else if (element instanceof IResource) {
                // Selected a file - use it's parent directory
                dir = ((IResource) element).getParent().getLocation().toFile();
            } else if (element instanceof File) {
                File file = (File)element;
                if (file.isDirectory())
                    dir = file;
                else
                    dir = file.getParentFile();
            }
        }
        return dir;
    }
}
