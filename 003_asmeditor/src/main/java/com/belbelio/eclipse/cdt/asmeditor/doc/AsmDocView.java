package com.belbelio.eclipse.cdt.asmeditor.doc;

import com.belbelio.eclipse.cdt.asmeditor.ARMAssemblerEditor;
import com.belbelio.eclipse.cdt.asmeditor.AsmEditorMessages;
import com.belbelio.eclipse.cdt.asmeditor.textHover.DepercatedInstruction;
import com.belbelio.eclipse.cdt.asmeditor.textHover.InstructionHoverDetails;
import com.belbelio.eclipse.cdt.asmeditor.textHover.MnemonicHelpHover;
import com.belbelio.eclipse.toolkit.widget.BusyPainter;

import java.net.URL;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * A view for displaying the ARM ISA documentation available for a particular
 * instruction representation.
 */
@SuppressWarnings("restriction")
public class AsmDocView extends ViewPart implements ISelectionListener,
		IMenuListener, IPropertyChangeListener {
	/**
	 * The Web browser widget used to display the documentation.
	 */
	private Browser browser;
	/**
	 * Stacks the browser and blankControl. Only topControl shows, and a change takes effect only
	 * after the parent is laid out again.
	 */
	private StackLayout layout;

	/**
	 * Shown in place of the browser while a page is loading.
	 */
	private Label blankControl;

	/**
	 * To graphically indicate a busy status for the browser
	 */
	private BusyPainter busyPainter;

	/**
	 * specifies the view ID for the documentation view
	 */
	public static final String ID = "com.belbelio.eclipse.cdt.asmeditor.AsmDocView";

	/**
	 * Post-selection events come after the selection settles, so rapid keyboard navigation does
	 * not load a page for each step.
	 */
	protected void startListeningForSelectionChanges() {
		getSite().getPage().addPostSelectionListener(this);
	}

	protected void stopListeningForSelectionChanges() {
		getSite().getPage().removePostSelectionListener(this);
	}

	/**
	 * Creates the onscreen graphical control element.
	 */
	public void createPartControl(Composite parent) {
		// Attach to context help system
		Composite comp = new Composite(parent, SWT.NONE);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(comp,
				"com.belbelio.eclipse.cdt.asmeditor.AsmDocView"); //$NON-NLS-1$

		layout = new StackLayout();
		comp.setLayout(layout);
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		browser = createBrowser(comp);

		// This listener attaches the selection listener only while this view is visible, so a
		// hidden view loads no pages.
		getViewSite().getWorkbenchWindow().getPartService().addPartListener(
				partListener);

		// Create blank control
		blankControl = new Label(comp, SWT.NONE);

		// Starts idle so the first setBusy(true) is a real change; setBusy ignores calls that
		// match the current state.
		busyPainter = new BusyPainter(blankControl);
		busyPainter.setBusy(false);
		busyPainter.setDisabled(false);

		layout.topControl = browser;

		// Select the currently selected [if any] element in the current editor
		if (getViewSite().getWorkbenchWindow().getActivePage() != null) {
			IEditorPart editor = getViewSite().getWorkbenchWindow()
					.getActivePage().getActiveEditor();
			if (editor != null) {
				// This will set the document in the view
				selectionChanged(editor, editor.getEditorSite()
						.getSelectionProvider().getSelection());
			}
		}
	}

	/**
	 * Stops the part listener added in createPartControl, so a closed view no longer listens.
	 */
	public void dispose() {
		getViewSite().getWorkbenchWindow().getPartService().removePartListener(
				partListener);
		super.dispose();
	}

	/**
	 * Create the browser widget
	 */
	private Browser createBrowser(Composite parent) {
		final Browser browser = new Browser(parent, SWT.NONE);
		browser.setJavascriptEnabled(false);
		browser.addOpenWindowListener(new OpenWindowListener() {
			public void open(WindowEvent event) {
				event.required = true;
			}
		});
		browser.addProgressListener(new ProgressListener() {
			public void changed(ProgressEvent event) {
			}

			// Every finished load, including setText of the instructions page, brings the browser
			// back in front of the busy label.
			public void completed(ProgressEvent event) {
				setBusy(false);
			}
		});

		return browser;
	}

	private void displayEmptyPage() {
		final StringBuilder html = new StringBuilder();
		html.append("<HTML>");
		html.append("<BODY>");
		html
				.append("<P style=\"font-family: Verdana, Tahoma, Arial, Helvetica, sans-serif; font-size: 0.8em;\">");
		html.append(AsmEditorMessages.getString("AsmDocView.instructions")); //$NON-NLS-1$
		html.append("</P>");
		html.append("</BODY>");
		html.append("</HTML>");
		browser.setText(html.toString());
	}

	/**
	 * Called by the framework to pass in keyboard focus.
	 */
	public void setFocus() {
		browser.setFocus();
	}

	/**
	 * Displays a page of documentation for a particular asm representation
	 */
	public void setDoc(final String docId) {
		// Selection events can still arrive after the view's widgets are disposed.
		if (browser.isDisposed()) {
			return;
		}
		final URL docUrl = getURL(docId);
		final String url = docUrl != null ? docUrl.toExternalForm() : null;

		// Don't reload the same doc; nothing to show if it can't be resolved
		if ((url == null) || url.equals(browser.getUrl())) {
			return;
		}
		// Busy is set before loading so the blank label covers the browser until the completed
		// callback clears it.
		setBusy(true);
		browser.setUrl(url);
	}

	/**
	 * Helper method to return the URL of the documentation for a particular
	 * instruction
	 */
	private URL getURL(String docId) {
		final String href = MnemonicHelpHover.getDocUrl(docId);
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSystem = workbench.getHelpSystem();
		final URL url = helpSystem.resolve(href, true);
		return url;
	}

	private void setBusy(final boolean busy) {
		if (busyPainter.isBusy() == busy) {
			return;
		}
		busyPainter.setBusy(busy);
		if (busy) {
			layout.topControl = blankControl;
			// StackLayout only switches the visible child on a new layout pass.
			layout.topControl.getParent().layout(true);
		} else {
			layout.topControl = browser;
			layout.topControl.getParent().layout(true);
		}
	}

	/**
	 * A part that isn't an ARMAssemblerEditor, a non-text selection, or a line with no instruction
	 * details all fall through to the instructions page.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Check if the part is an ARMAssemblerEditor
		if (part instanceof ARMAssemblerEditor) {
			ARMAssemblerEditor editor = (ARMAssemblerEditor) part;

			if (selection instanceof TextSelection) {
				TextSelection ts = (TextSelection) selection;

				InstructionHoverDetails details = null;

				try {
					details = MnemonicHelpHover.getLineDetails(editor
							.getViewer(), ts.getOffset());
				} catch (DepercatedInstruction e) {
					// A deprecated mnemonic shows the page of its modern equivalent.
					details = e.getModernDetails();
				}

				if (details != null) {
					setDoc(details.getId());
					return;
				}
			}
		}

		// If we get to this point then no info - so display empty page
		displayEmptyPage();
	}

	public void menuAboutToShow(IMenuManager manager) {
	}

	public void propertyChange(PropertyChangeEvent event) {
	}

	private IPartListener2 partListener = new IPartListener2() {
		public void partActivated(IWorkbenchPartReference partRef) {
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		public void partClosed(IWorkbenchPartReference partRef) {
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		public void partOpened(IWorkbenchPartReference partRef) {
		}

		public void partHidden(IWorkbenchPartReference partRef) {
			// The listener sees every part in the window; only this view's own show and hide
			// events toggle selection listening.
			if (partRef.getId().equals(getSite().getId())) {
				stopListeningForSelectionChanges();
			}
		}

		public void partVisible(IWorkbenchPartReference partRef) {
			if (partRef.getId().equals(getSite().getId())) {
				startListeningForSelectionChanges();
			}
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
		}
	};
}
