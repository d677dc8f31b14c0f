/*
 * Lets a button read and store the path it edits, keyed by the button.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import org.eclipse.swt.widgets.Button;

public interface ButtonPathHandler {
    public void setButtonPath(Button button, String path);
    public String getButtonPath(Button button);
}
