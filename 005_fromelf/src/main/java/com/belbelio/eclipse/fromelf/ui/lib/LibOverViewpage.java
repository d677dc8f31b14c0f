/*
 * Form page that delegates all of its content to a LibraryDetailsBlock. The block is created with
 * the page in the constructor and is asked to build itself when the form content is created.
 */
package com.belbelio.eclipse.fromelf.ui.lib;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public class LibOverViewpage extends FormPage {

    private LibraryDetailsBlock libBlock;

    public LibOverViewpage(FormEditor editor, String id, String title) {
        super(editor, id, title);
        this.libBlock = new LibraryDetailsBlock(this);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm)  {
        libBlock.createContent(managedForm);
    }

}
