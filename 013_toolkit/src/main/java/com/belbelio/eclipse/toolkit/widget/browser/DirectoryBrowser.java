/*
 * Variant of AbstractBrowser that shows an SWT directory dialog instead of a file dialog. It keeps
 * its own selection and dialog fields, so setSelection and open here work on those and not on the
 * base class's. A start directory given to the constructor wins over any selection.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.PlatformUI;

public class DirectoryBrowser extends AbstractBrowser {
    private ISelection mSelection;
    private DirectoryDialog dialog;
    /**
     * Null unless the one-argument constructor is used.
     */
    private String startDirectory;

    @Override
    public void setSelection(ISelection selection) {
        mSelection = selection;
    }

    public DirectoryBrowser() {
        dialog = new DirectoryDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
    }

    public DirectoryBrowser(String start) {
        startDirectory = start;
        dialog = new DirectoryDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
    }

    @Override
    public String open() {
        if (startDirectory != null) {
            // The fixed start directory is used as given, without checking that it exists.
            dialog.setFilterPath(startDirectory);
        } else {
            File currentDir = currentDirectory();
            if (currentDir != null) {
                dialog.setFilterPath(currentDir.getAbsolutePath());
            }
        }
        return dialog.open();
    }

    /**
     * Filters have no meaning for a directory dialog, so the call is ignored.
     */
    @Override
    public void setFilters(String[] filterNames, String[] filterExtensions, int index) {
        // Do nothing
    }

    /**
     * Uses the same rules as the base class: a container's location, the parent of any other
     * resource, a File directory itself or its parent, and null otherwise. It is repeated here
     * because the base version is private and reads the base selection field.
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
                if (file.isDirectory()) {
                    dir = file;
                } else {
                    dir = file.getParentFile();
                }
            }
        }
        return dir;
    }
}
