package com.belbelio.eclipse.fromelf.ui.bin.pages.disas;

import com.belbelio.eclipse.cdt.asmlib.ColourManager;
import com.belbelio.eclipse.fromelf.binding.BigFileViewer;
import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;
import com.belbelio.eclipse.fromelf.ui.bin.pages.FromElfPage;
import com.belbelio.eclipse.fromelf.ui.tempfile.TempFileManager;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Shows the disassembly of the file in a {@link BigFileViewer}. The listing is written to a
 * temporary file, which the viewer pages through.
 */
public class DisasPage extends FromElfPage {

	private static final String TITLE = Messages.getString("DisasPage.Title"); //$NON-NLS-1$

	private final ColourManager colourManager;
	private BigFileViewer bigFileViewer;

	public DisasPage(BinEditor editor, String id, ColourManager colourManager) {
		super(editor, id, TITLE, null);
		this.colourManager = colourManager;
	}

	/**
	 * The page is an editor of its own, so the editor's contributor gives it Copy and Find.
	 */
	@Override
	public boolean isEditor() {
		return true;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		body.setLayout(new GridLayout());
		managedForm.getToolkit().adapt(body, false, false);

		bigFileViewer = new BigFileViewer();
		Composite viewer = bigFileViewer.createBigControl(body, colourManager);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		bigFileViewer.setupContent();

		update();
	}

	public BigFileViewer getBigFileViewer() {
		return bigFileViewer;
	}

	/**
	 * @param actions
	 *            the actions of the viewer's context menu
	 */
	public void setActions(IAction[] actions) {
		if (bigFileViewer != null) {
			bigFileViewer.setActions(actions);
		}
	}

	@Override
	protected void update() {
		BusyIndicator.showWhile(null, new Runnable() {
			@Override
			public void run() {
				try {
					File listing = TempFileManager.getTempFile("disas", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
					DisasListing.write(getFile(), listing);
					// The model owns the listing from here and deletes it when it gets the next.
					bigFileViewer.getModelObserver().setValue(listing);
					writeError(null);
				} catch (Exception e) {
					bigFileViewer.getModelObserver().setValue(null);
					writeError(e);
				}
			}
		});
	}

	@Override
	public void dispose() {
		if (bigFileViewer != null && bigFileViewer.getModelObserver() != null) {
			bigFileViewer.getModelObserver().dispose();
		}
		super.dispose();
	}
}
