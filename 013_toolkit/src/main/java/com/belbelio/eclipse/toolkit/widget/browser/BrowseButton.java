/*
 * Wraps a push button in a composite. When pressed, it opens the attached browser at a folder
 * taken from a linked text or combo field, writes the chosen path back into that field, and then
 * passes the click on to its own listeners. Without a browser set through setBrowser a click does
 * nothing, and listeners are not notified either. The text field takes precedence over the combo,
 * both when reading the start path and when writing the result.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class BrowseButton extends Composite implements SelectionListener {
    private Button mButton;
    private Text mTextWidget;
    private Combo mComboWidget;
    private AbstractBrowser mBrowser;
    /**
     * Guarded by synchronizing on the list itself in add, remove and dispatch.
     */
    private List<SelectionListener> mSelectionListeners = new ArrayList<SelectionListener>();

    public BrowseButton(Composite parent, int style) {
        // The composite itself gets SWT.NONE; the caller's style bits go only to the inner button.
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

    public void setComboWidget(Combo comboWidget) {
        this.mComboWidget = comboWidget;
    }

    public Combo getComboWidget() {
        return this.mComboWidget;
    }

    public AbstractBrowser getBrowser() {
        return this.mBrowser;
    }

    public void setBrowser(AbstractBrowser browser) {
        this.mBrowser = browser;
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // A default selection, such as pressing Enter on the button, behaves like a click.
        widgetSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.mBrowser == null)
            return;
        
        // Non-blank trimmed field text becomes a File selection, so the browser starts at that
        // folder or at its parent. For example, "/data/report.txt", when it is not a directory,
        // starts the dialog in "/data".
        if ((mTextWidget != null) && !mTextWidget.getText().trim().isEmpty())
            this.mBrowser.setSelection(new StructuredSelection(new File(mTextWidget.getText().trim())));
        else if ((mComboWidget != null) && !mComboWidget.getText().isEmpty())
            this.mBrowser.setSelection(new StructuredSelection(new File(mComboWidget.getText().trim())));
        String filepath = this.mBrowser.open();
        // A null or blank result leaves both fields unchanged, and listeners are notified even
        // after a cancel.
        if ((mTextWidget != null) && (filepath != null) && (filepath.trim().length() > 0))
            mTextWidget.setText(filepath);
        else if ((mComboWidget != null) && (filepath != null) && (filepath.trim().length() > 0))
            mComboWidget.setText(filepath);
        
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
