/*
 * A composite holding one push button that, when pressed, opens a single-choice tree dialog over
 * the workspace root and writes the chosen file's path into a linked Text or Combo. Before
 * opening, it takes the linked widget's text, or the last selection if that text is empty, expands
 * string variables in it, and preselects the matching workspace resource. Title, message,
 * validator, help id and content provider are read on every click, so setters affect the next
 * dialog opened. After the dialog closes, registered listeners get the button's original event
 * whether or not a choice was made.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class WorkspaceBrowseButton extends Composite implements SelectionListener {
	
	private Button mButton;
	private String mTitle, mMessage;
	private WorkbenchContentProvider mContentProvider;
	private Combo mComboWidget;
	private Text mTextWidget;
	private List<SelectionListener> mSelectionListeners;
	private ISelectionStatusValidator mValidator;
	String mHelpId;
	private boolean mUseEclipseWorkspaceVar;
	/**
	 * Static, so every instance and subclass in the same class loader shares it; it is written
	 * only when a result is put into a linked widget.
	 */
	private static String sLastSelection;
	
	public WorkspaceBrowseButton(Composite parent, int style) {
		// The composite gets style 0; the caller's style bits go to the inner button instead.
		super(parent, 0);
		
		mSelectionListeners = new ArrayList<SelectionListener>();
		mContentProvider = new WorkbenchContentProvider();
		
		setLayout(new FillLayout());
		
		mButton = new Button(this, SWT.PUSH | style);
		mButton.addSelectionListener(this);
		
		mUseEclipseWorkspaceVar = false;
		
		// Default help context; a null id turns help off, because the dialog code checks for null.
		setHelpId("org.eclipse.ui.ide.file_selection_dialog_context");
	}
	
	public void setHelpId(String helpId) {
		this.mHelpId = helpId;
	}
	
	protected void setContentProvider(WorkbenchContentProvider contentProvider) {
		mContentProvider = contentProvider;
	}
	
	public void setValidtor(ISelectionStatusValidator validator) {
		mValidator = validator;
	}
	
	public void setText(String text) {
		mButton.setText(text);
	}
	
	public void setToolTipText(String tooltip) {
		mButton.setToolTipText(tooltip);
	}
	
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}
	
	public Button getConrol() {
		return mButton;
	}
	
	/**
	 * Only the inner button is enabled or disabled; the composite's own state is left unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mButton.setEnabled(enabled);
	}
	
	/**
	 * When both a Text and a Combo are linked, the Text wins for both reading and writing.
	 */
	public void setTextControl(Text textWidget) {
		mTextWidget = textWidget;
	}
	
	public Text getTextControl() {
		return mTextWidget;
	}
	
	public void setComboWidget(Combo comboWidget) {
		mComboWidget = comboWidget;
	}
	
	public Combo getComboWidget() {
		return mComboWidget;
	}
	
	protected static void setLastSelection(String selection) {
		sLastSelection = selection;
	}
	
	protected static String getLastSelection() {
		return sLastSelection;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// A new dialog is built on each click, so the current settings and content provider are
		// used every time.
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getShell(), new WorkbenchLabelProvider(),
				mContentProvider) {
			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				if (mHelpId != null)
				PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, mHelpId);
			}
		};
		if (mTitle != null)
		dialog.setTitle(mTitle);
		if (mMessage != null)
		dialog.setMessage(mMessage);
		dialog.setAllowMultiple(false);
		if (mHelpId != null) {
			dialog.setHelpAvailable(true);
		} else {
			dialog.setHelpAvailable(false);
		}
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		dialog.setInput(root);
		
		if (mValidator != null)
		dialog.setValidator(mValidator);

		// Initial text comes from the Text first, then from the Combo; with neither linked it
		// stays null.
		String initialText = null;
		if (mTextWidget != null) {
			initialText = mTextWidget.getText();
		} else if (mComboWidget != null) {
			initialText = mComboWidget.getText();
		}
		
		// The fallback may itself be null, in which case no initial selection is made.
		if (initialText == null || initialText.isEmpty()) {
			initialText = getLastSelection();
		}
		
		String substituteText = initialText;
		if (initialText != null) {
			// Expands variables so that stored text such as "${workspace_loc:/p/a.txt}" becomes a
			// file system location that getResource can map; if expansion fails, the raw text is
			// used.
			try {
				IStringVariableManager vMan = VariablesPlugin.getDefault().getStringVariableManager();
				substituteText = vMan.performStringSubstitution(initialText);
			} catch (CoreException ex) {
				/* Swallow The Exception */
			}
		
			// Subclasses override getResource to change what kind of resource is looked up; a null
			// result simply means nothing is preselected.
			IResource resource = getResource(root, substituteText);
			if (resource != null) {
				dialog.setInitialSelection(resource);
			}
		}
		
		dialog.create();
		
		handleDialog(event, dialog);
	}
	
	protected IResource getResource(IWorkspaceRoot root, String initialPath) {
		// The workspace root's getFileForLocation returns null when the location is not inside the
		// workspace.
		IFile file = root.getFileForLocation(Path.fromOSString(new File(initialPath).getPath()));
		return file;
	}
	
	protected void handleDialog(SelectionEvent event, SelectionDialog dialog) {
		// Any return code other than CANCEL counts as a confirmed choice.
		if (dialog.open() != SelectionDialog.CANCEL) {
			if (mTextWidget != null) {
				okPressed(dialog, mTextWidget);
			} else if (mComboWidget != null) {
				okPressed(dialog, mComboWidget);
			} 
		}
		
		// Locks the same list that addSelectionListener and removeSelectionListener lock.
		synchronized (mSelectionListeners) {
			for (SelectionListener listener : mSelectionListeners) {
				listener.widgetSelected(event);
			}
		}
	}
	
	protected void okPressed(SelectionDialog dialog, Combo comboControl) {
		// Only the first IFile in the result is used and other kinds are skipped; if there is no
		// file, the widget and the last selection stay as they were.
		for (Object result : dialog.getResult()) {
			if (result instanceof IFile) {
				String text = null;
				if (mUseEclipseWorkspaceVar) {
					// For a file at workspace path /proj/a.txt this writes
					// "${workspace_loc:/proj/a.txt}", which the substitution step turns back into
					// a location on the next open.
					text = "${workspace_loc:" + ((IFile) result).getFullPath() + '}';
				} else {
					text = ((IFile) result).getLocation().toOSString();
				}
				setLastSelection(text);
				comboControl.setText(text);
				break;
			}
		}
	}
	
	/**
	 * Same rule as the Combo variant, but the result goes into a Text.
	 */
	protected void okPressed(SelectionDialog dialog, Text textControl) {
		for (Object result : dialog.getResult()) {
			if (result instanceof IFile) {
				String text = null;
				if (this.mUseEclipseWorkspaceVar) {
					text = "${workspace_loc:" + ((IFile) result).getFullPath() + '}';
				} else {
					text = ((IFile) result).getLocation().toOSString();
				}
				setLastSelection(text);
				textControl.setText(text);
				break;
			}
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
	
	/**
	 * Chooses between the variable form and the absolute OS path for the text that is written
	 * back.
	 */
	public void setUseEclipseWorkspaceVar(boolean useEclipseWorkspaceVar) {
		this.mUseEclipseWorkspaceVar = useEclipseWorkspaceVar;
	}
	
	protected boolean getUseEclipseWorkspaceVar() {
		return mUseEclipseWorkspaceVar;
	}
}
