/*
 * Push-button composite that opens the workbench container selection dialog over the workspace
 * root. It writes the chosen container's file-system location into the linked text field, then
 * forwards the click to registered listeners. The title and message are optional and are read on
 * every click, so they can change between clicks. Unlike BrowseButton, the linked field's text is
 * not used to preselect a container.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class ContainerBrowseButton extends Composite implements SelectionListener {

    private String mTitle;
    private String mMessage;
    private Button mButton;
    private Text mTextWidget;
    /**
     * Synchronized on itself in add, remove and dispatch.
     */
    private List<SelectionListener> mSelectionListeners = new ArrayList<SelectionListener>();

    public ContainerBrowseButton(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        mButton = new Button(this, SWT.PUSH | style);
        mButton.addSelectionListener(this);
    }

    public void setText(String text) {
        mButton.setText(text);
    }
    
    public void setToolTipText(String tooltip) {
        mButton.setToolTipText(tooltip);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public Button getConrol() {
        return mButton;
    }
    
    public void setEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    public void setTextControl(Text textWidget) {
        this.mTextWidget = textWidget;
    }

    public Control getTextControl() {
        return this.mTextWidget;
    }

    /**
     * A default selection reuses the click behaviour.
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Passing false means the user cannot type a new container name, only pick an existing
        // one.
        ContainerSelectionDialog containerDialog = new ContainerSelectionDialog(
                getShell(), root, false, mMessage);
        if (mTitle != null)
            containerDialog.setTitle(mTitle);
        containerDialog.create();
        if (containerDialog.open() != Window.CANCEL) {
            // The result holds workspace-relative IPath objects. The first one is resolved through
            // the root to a resource, and that resource's absolute local location is shown in OS
            // form, so "/proj/src" becomes the project's folder on disk followed by "src".
            for (Object result : containerDialog.getResult()) {
                if (result instanceof IPath) {
                    IPath path = (IPath)result;
                    IResource resource = root.findMember(path);
                    mTextWidget.setText(resource.getLocation().toOSString());
                    break;
                }
            }
        }
        
        // Listeners hear every click, including cancelled ones.
        synchronized (mSelectionListeners) {
            for (SelectionListener listener : mSelectionListeners)
                listener.widgetSelected(e);
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        synchronized (mSelectionListeners) {
            mSelectionListeners.add(listener);
        }
    }
    
    public void removeSelectionListener(SelectionListener listener) {
        synchronized (mSelectionListeners) {
            mSelectionListeners.remove(listener);
        }
    }
}
