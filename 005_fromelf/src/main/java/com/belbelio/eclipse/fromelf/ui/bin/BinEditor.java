/*
 * Shows a binary file in a multi-page form editor with five pages, added in order: overview,
 * sections, segments, symbol table and disassembly. The disassembly page is a nested editor that
 * gets the editor input and shares the colour manager made in the constructor. When the input is a
 * workspace file, setInput registers a resource change listener on the file's path. dispose
 * removes that listener and disposes the colour manager. Adapter requests go to whichever page is
 * selected.
 */
package com.belbelio.eclipse.fromelf.ui.bin;

import com.belbelio.eclipse.cdt.asmlib.ColourManager;
import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.DisasPage;
import com.belbelio.eclipse.fromelf.ui.bin.pages.overview.BinOverviewPage;
import com.belbelio.eclipse.fromelf.ui.bin.pages.sections.SectionsPage;
import com.belbelio.eclipse.fromelf.ui.bin.pages.segments.SegmentsPage;
import com.belbelio.eclipse.fromelf.ui.bin.pages.symtab.SymbolTablePage;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/*
 * Multi page editor to display the contents of an binary file
 */
public class BinEditor extends FormEditor {
	/**
	 * Page IDs handed to each page constructor; only the disassembly ID is public, so code outside
	 * this class can refer to that page.
	 */
	private static final String OVERVIEW_PAGE_ID = "com.belbelio.disas.overview"; //$NON-NLS-1$
	private static final String SECTIONS_PAGE_ID = "com.belbelio.disas.sections"; //$NON-NLS-1$
	private static final String SEGMENT_PAGE_ID = "com.belbelio.disas.segments"; //$NON-NLS-1$
	private static final String SYMTAB_PAGE_ID = "com.belbelio.disassymtab"; //$NON-NLS-1$
	public static final String DISAS_PAGE_ID = "com.belbelio.disas.disas"; //$NON-NLS-1$

	@SuppressWarnings("unused") //$NON-NLS-1$
	private static final String SIZES_PAGE_ID = "com.belbelio.disas.sizes"; //$NON-NLS-1$

	// our colour manager
	private ColourManager colourManager;
	/**
	 * Both fields are set only in setInput, and only for file-based input; otherwise they stay
	 * null, which dispose checks before unregistering.
	 */
	private BinResourceChangeListener resourceChangeListener;
	private IFileEditorInput finput;

	public BinEditor() {
		super();
		// One colour manager per editor, passed to DisasPage in addPages and released in dispose.
		colourManager = new ColourManager();
	}

	/**
	 * Returns null when no page is selected; otherwise the selected page answers, so adapters
	 * change as the user switches pages.
	 */
	public Object getAdapter(Class required) {
		IFormPage page;
		page = (IFormPage) getSelectedPage();
		if (page == null) {
			return null;
		}
		return page.getAdapter(required);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org .eclipse.ui.part.EditorPart#dispose()
	 */
	public void dispose() {
		// The colour manager is disposed after the pages, which are the code it was passed to.
		super.dispose();
		colourManager.dispose();
		// Non-file input never registered a listener, so there is nothing to remove.
		if (finput != null && resourceChangeListener != null) {
			finput.getFile().getWorkspace().removeResourceChangeListener(resourceChangeListener);
		}
	}

	/*
	 * Creates pages for the multi-page editor.
	 */
	protected void addPages() {
		// Page index follows call order: overview is 0 and disassembly is 4. A PartInitException
		// stops the sequence; pages added before it stay.
		try {
			super.addPage(new BinOverviewPage(this, OVERVIEW_PAGE_ID));
			super.addPage(new SectionsPage(this, SECTIONS_PAGE_ID));
			super.addPage(new SegmentsPage(this, SEGMENT_PAGE_ID));
			super.addPage(new SymbolTablePage(this, SYMTAB_PAGE_ID));
			// The disassembly page is a nested editor, so the contributor receives it on page change.
			super.addPage(new DisasPage(this, DISAS_PAGE_ID, colourManager), getEditorInput());

		} catch (PartInitException e) {
			// ignored
		}
	}

	public void doSave(IProgressMonitor monitor) {

	}

	public void doSaveAs() {
		// nothing saveAs is not allowed
	}

	/**
	 * Returning false keeps Save As disabled in the workbench.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org .eclipse.ui.forms.editor.FormEditor#setInput(org.eclipse.ui.IEditorInput
	 * )
	 */
	protected void setInput(IEditorInput input) {
		// The superclass stores the input first, so getEditorInput returns the new value from here
		// on.
		super.setInput(input);

		if (input instanceof IFileEditorInput) {
			finput = (IFileEditorInput) input;
			IPath path = finput.getFile().getFullPath();
			// The listener makes this workspace path absolute and calls setDirty on this editor
			// when a delta for that same path arrives.
			resourceChangeListener = new BinResourceChangeListener(path, this);
			finput.getFile().getWorkspace().addResourceChangeListener(resourceChangeListener);
		}
		// The part name is set for every input type, not only files.
		setPartName(input.getName());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org .eclipse.ui.forms.editor.FormEditor#getEditorInput()
	 */
	public IEditorInput getEditorInput() {
		return super.getEditorInput();
	}

	/*
	 * @see
	 * org.eclipse.ui.forms.editor.FormEditor#setInputWithNotify(org.eclipse.ui
	 * .IEditorInput)
	 */
	protected void setInputWithNotify(IEditorInput input) {
		super.setInputWithNotify(input);

	}

	public void setDirty() {

	}

	/*
	 * @see
	 * org.eclipse.ui.forms.editor.FormEditor#setActivePage(final int pageIndex)
	 */
	protected void setActivePage(final int pageIndex) {
		super.setActivePage(pageIndex);
	}

}
