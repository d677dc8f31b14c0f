/*
 * Callback interface through which an Outline reports selection changes, open and delete requests,
 * and editor changes.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

public interface OutlineListener {
    public void selectionChanged(Outline outline);
    public void openSelectionRequested(Outline outline);
    public void deleteSelectionRequested(Outline outline);
    public void editorChanged(Outline outline);
}
