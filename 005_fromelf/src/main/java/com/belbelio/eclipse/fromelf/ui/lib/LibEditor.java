/*
 * Form editor showing a single overview page for its input; a PartInitException from adding that
 * page is printed, not rethrown. Save does nothing and Save As is never allowed, so the editor is
 * read-only. setInput names the editor tab after the file whenever the input is an
 * IFileEditorInput.
 */
package com.belbelio.eclipse.fromelf.ui.lib;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

public class LibEditor extends FormEditor {

    public LibEditor() {
        super();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void addPages() {
        try {
            super.addPage(new LibOverViewpage(this, "com.belbelio.disas.overview", Messages.getString("LibEditor.Overview"))); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    public void doSave(IProgressMonitor monitor) {
    }

    public void doSaveAs() {
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        // Other input types keep whatever part name FormEditor gives them.
        if (input instanceof IFileEditorInput ) {
            final IFileEditorInput fileInput = (IFileEditorInput) input;
            setPartName(fileInput.getName());
        }
    }

    @Override
    public IEditorInput getEditorInput() {
        return super.getEditorInput();
    }

}
