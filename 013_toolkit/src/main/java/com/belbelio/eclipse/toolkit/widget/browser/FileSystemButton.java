/*
 * Builds an image push button that lets the user pick one directory or one file, in the workspace
 * or on the local file system, and passes the chosen absolute path to a ButtonPathHandler. The
 * static factories create a private instance that is attached as the button's selection listener
 * and also serves as the tree filter in the workspace dialogs. On each click the current path is
 * read from the handler to preselect an entry or set the dialog's start folder. A new path is
 * written back only when a choice is confirmed.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.text.TextFilter;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FileSystemButton extends ViewerFilter implements SelectionListener {
    /**
     * Decides between the directory dialogs and the file dialogs.
     */
    enum Type {
        DIRS_ONLY,
        FILES_ONLY
    }

    private Button mButton;
    private String mPrompt;
    private ButtonPathHandler mHandler;
    private Type mType;
    private boolean mWorkspace;
    /**
     * Normalized filter patterns, each of the form "*.ext". It is null when none were given, which
     * turns off extension filtering in both kinds of dialog.
     */
    private String[] mExtensions;
    /**
     * Filter labels passed straight to the file dialog; their count is not checked against the
     * extensions.
     */
    private String[] mDescriptions;

    private FileSystemButton(Button     button,
            final String                prompt,
            ButtonPathHandler           handler,
            Type                        type,
            final boolean               workspace,
            final String[]              extensions,
            final String[]              descriptions)
    {
        mButton = button;
        mPrompt = prompt;
        mHandler = handler;
        mType = type;
        mWorkspace = workspace;
        // Normalization examples: "txt" and ".txt" both become "*.txt", "*.txt" is kept, and "*"
        // becomes "*.*".
        if ((extensions != null) && (extensions.length > 0))
        {
            mExtensions = new String[extensions.length];
            for (int I = 0; I < extensions.length; I++)
            {
                if (extensions[I].startsWith("*."))
                    mExtensions[I] = extensions[I];
                else if (extensions[I].startsWith("."))
                    mExtensions[I] = "*" + extensions[I];
                else
                    mExtensions[I] = "*." + extensions[I];
            }
        }
        mDescriptions = descriptions;
    }

    /**
     * Creates a new directory-only field browser button with the given prompt and path handler.
     * @param prompt            the prompt string, used as the title of the selection dialog
     * @param handler           the path handler
     * @param workspace         true for workspace or false for file system
     * @return the newly constructed widget
     */
    public static Button createDirectoryOnly(Composite parent, String prompt, ButtonPathHandler handler,
            final boolean workspace)
    {
        // Directory buttons never get extension filters.
        return create(parent, prompt, handler, Type.DIRS_ONLY, workspace, null, null);
    }

    /**
     * Creates a new file-only field browser button with the given prompt and path handler.
     * @param prompt            the prompt string, used as the title of the selection dialog
     * @param handler           the path handler
     * @param workspace         true for workspace or false for file system
     * @return the newly constructed widget
     */
    public static Button createFileOnly(Composite parent, String prompt, ButtonPathHandler handler,
            final boolean workspace)
    {
        return create(parent, prompt, handler, Type.FILES_ONLY, workspace, null, null);
    }

    /**
     * Creates a new file-only field browser button with the given prompt and path handler.
     * @param prompt            the prompt string, used as the title of the selection dialog
     * @param handler           the path handler
     * @param workspace         true for workspace or false for file system
     * @param extensions        array of file extension filter strings
     * @param descriptions      array of descriptions of extension filter strings
     * @return the newly constructed widget
     */
    public static Button createFileOnly(Composite parent, String prompt, ButtonPathHandler handler,
            final boolean workspace, final String[] extensions, final String[] descriptions)
    {
        return create(parent, prompt, handler, Type.FILES_ONLY, workspace, extensions, descriptions);
    }

    private static Button create(Composite parent, String prompt, ButtonPathHandler handler, Type type,
            final boolean workspace, final String[] extensions, final String[] descriptions)
    {
        Button button = new Button(parent, SWT.PUSH);

        // The icon depends on both choices; for example, workspace with files only picks
        // "WorkspaceFile.png".
        String imageName = workspace
            ? ((type == Type.DIRS_ONLY) ? "WorkspaceFolder.png" : "WorkspaceFile.png")
            : ((type == Type.DIRS_ONLY) ? "Folder.png" : "File.png");
        button.setImage(ToolkitPlugin.getImage(imageName));
        button.setToolTipText(TextFilter.filterForToolTip(workspace ? FileSystemButton_LS.WORKSPACE
                                                                    : FileSystemButton_LS.FILESYSTEM));

        // The new instance is reachable only through the button's listener list, which keeps its
        // state alive for the button's lifetime.
        button.addSelectionListener(new FileSystemButton(button, prompt, handler, type, workspace, extensions, descriptions));

        return button;
    }

    /**
     * A default selection is ignored, so only a click opens a dialog.
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Do nothing
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The two flags select one of four dialogs; for example, DIRS_ONLY with mWorkspace false
        // opens the native directory dialog.
        switch (mType) {
        case DIRS_ONLY:
            if (mWorkspace) {
                chooseWorkspaceDirectory();
            } else {
                chooseFileSystemDirectory();
            }
            break;
        case FILES_ONLY:
            if (mWorkspace) {
                chooseWorkspaceFile();
            } else {
                chooseFileSystemFile();
            }
            break;
        }
    }

    /**
     * Opens a single-selection tree over the workspace root, with this object as the filter. A
     * stored path is mapped back to a workspace container to preselect it, and nothing is
     * preselected when no container lies at that location.
     */
    private void chooseWorkspaceDirectory() {
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(mButton.getShell(),
                new WorkbenchLabelProvider(),
                new WorkbenchDirectoryContentProvider());
        dialog.setTitle(mPrompt);
        dialog.setAllowMultiple(false);
        dialog.addFilter(this);

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        dialog.setInput(root);
        
        String path = mHandler.getButtonPath(mButton);
        if ((path != null) && (path.length() > 0))
        {
            IContainer container = root.getContainerForLocation(new Path(path));
            if (container != null)
                dialog.setInitialSelection(container);
        }
        
        dialog.create();

        if (dialog.open() != Window.CANCEL)
        {
            Object result = dialog.getFirstResult();
            if (result instanceof IContainer)
            {
                // The handler receives the absolute location in OS form, not the workspace path,
                // so the stored format is the same in workspace and file-system modes.
                mHandler.setButtonPath(mButton, ((IContainer)result).getLocation().toOSString());
            }
        }
    }

    /**
     * Follows the same flow as the directory picker, but the tree shows all workspace resources.
     * Only an IFile result is stored, so confirming while a folder is selected changes nothing.
     */
    private void chooseWorkspaceFile() {
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(mButton.getShell(),
                new WorkbenchLabelProvider(),
                new WorkbenchContentProvider());
        dialog.setTitle(mPrompt);
        dialog.setAllowMultiple(false);
        dialog.addFilter(this);

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        dialog.setInput(root);
        
        String path = mHandler.getButtonPath(mButton);
        if ((path != null) && (path.length() > 0))
        {
            IFile file = root.getFileForLocation(new Path(path));
            if (file != null)
                dialog.setInitialSelection(file);
        }
        
        dialog.create();

        if (dialog.open() != Window.CANCEL)
        {
            Object result = dialog.getFirstResult();
            if (result instanceof IFile)
            {
                mHandler.setButtonPath(mButton, ((IFile)result).getLocation().toOSString());
            }
        }
    }
    
    private void chooseFileSystemDirectory() {
        // SWT.APPLICATION_MODAL blocks the rest of the application while the dialog is open.
        DirectoryDialog dialog = new DirectoryDialog(mButton.getShell(),
                SWT.APPLICATION_MODAL);
        String path = mHandler.getButtonPath(mButton);
        if ((path != null) && (path.length() > 0))
            dialog.setFilterPath(path);
        dialog.setText(mPrompt);
        path = dialog.open();
        // Null means cancel and keeps the stored path; otherwise the path passes through
        // FilePath.getPathForPlatform first.
        if (path != null)
            mHandler.setButtonPath(mButton, FilePath.getPathForPlatform(path));
    }
    
    private void chooseFileSystemFile() {
        FileDialog dialog = new FileDialog(mButton.getShell(),
                SWT.APPLICATION_MODAL | SWT.OPEN);
        // Descriptions are applied only together with extensions, so descriptions given without
        // extensions are dropped.
        if (mExtensions != null) {
            dialog.setFilterExtensions(mExtensions);
            dialog.setFilterNames(mDescriptions);
        }
        String path = mHandler.getButtonPath(mButton);
        if ((path != null) && (path.length() > 0)) {
            // The stored path is split so the dialog opens in its folder with its leaf name
            // already filled in.
            dialog.setFilterPath(FilePath.getParent(path));
            dialog.setFileName(FilePath.getLeafName(path));
        }
        dialog.setText(mPrompt);
        path = dialog.open();
        if (path != null) {
            mHandler.setButtonPath(mButton, FilePath.getPathForPlatform(path));
        }
    }

    /**
     * Every container is kept so the tree can be navigated. In a file picker, a file passes when
     * there are no filters, or when its extension with "*." in front matches a pattern ignoring
     * case; for example, "Data.XML" matches "*.xml". Files without an extension, and every
     * non-container in a directory picker, are hidden.
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IContainer)
            return true;
        if (mType == Type.FILES_ONLY)
        {
            if (mExtensions == null)
                return true;

            String extension = ((IResource)element).getFileExtension();
            
            if (extension == null)
                return false;
            
            extension = "*." + extension;
            for (String e : mExtensions) {
                if (extension.equalsIgnoreCase(e)) {
                    return true;
                }
            }
        }
        return false;
    }
}
