/*
 * Holds an IURIEditorInput as an observable value and notifies listeners each time it is set.
 */
package com.belbelio.eclipse.fromelf.binding;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.ui.IURIEditorInput;

public class EditorInputObserver extends WritableValue
{
  private IURIEditorInput editorInput;

  public Object getValueType() {
    return IURIEditorInput.class;
  }

  public Object doGetValue() {
    return this.editorInput;
  }

  @Override
  public void doSetValue(Object o) {
    this.editorInput = (IURIEditorInput) o;
    // A value that is not an IURIEditorInput fails the cast. The diff always reports a null old
    // value.
    fireValueChange(Diffs.createValueDiff(null, editorInput));
  }

}
