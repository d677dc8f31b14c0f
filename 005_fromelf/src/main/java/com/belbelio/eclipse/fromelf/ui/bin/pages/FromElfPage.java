package com.belbelio.eclipse.fromelf.ui.bin.pages;

import com.belbelio.eclipse.fromelf.ui.FileOutputGetter;
import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A page of the {@link BinEditor}: shows one view of the ELF file behind the editor input and
 * reports a failure to read it in the form's header.
 */
public abstract class FromElfPage extends FormPage {

	private final String helpContextId;

	/**
	 * @param helpContextId
	 *            the help context of the page, or null for none
	 */
	public FromElfPage(BinEditor editor, String id, String title, String helpContextId) {
		super(editor, id, title);
		this.helpContextId = helpContextId;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText(getTitle());
		managedForm.getToolkit().decorateFormHeading(form.getForm());
		if (helpContextId != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(form, helpContextId);
		}
	}

	/**
	 * Read the file again and show its contents.
	 */
	protected abstract void update();

	/**
	 * @return the file behind the editor input
	 */
	protected File getFile() throws IOException, InterruptedException {
		return FileOutputGetter.getFile(getEditorInput());
	}

	/**
	 * Show an error in the page header.
	 * 
	 * @param e
	 *            the failure, or null to clear the header
	 */
	protected void writeError(Exception e) {
		IManagedForm managedForm = getManagedForm();
		if (managedForm == null) {
			return;
		}
		ScrolledForm form = managedForm.getForm();
		if (e == null) {
			form.setMessage(null, IMessageProvider.NONE);
			return;
		}
		// The innermost cause names the problem; wrappers only repeat it.
		Throwable cause = e;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		String text = cause.getMessage() != null ? cause.getMessage() : cause.toString();
		form.setMessage(text, IMessageProvider.ERROR);
	}
}
