/*
 * Find dialog for a disassembly page: the user enters a term and picks a symbol, address or string
 * search, a direction and wrapping, and Find passes a DisasSearch to the page viewer's model
 * observer. Static fields carry the last term, direction and wrap choice into the next dialog
 * instance. validateInputText keeps Find enabled only for usable input. The search result comes
 * back through a completion listener, which fills a read-only field in the button bar.
 */
package com.belbelio.eclipse.fromelf.ui.actions;

import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.DisasPage;
import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.DisasSearch;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SearchDialog extends Dialog {
	private static final String FIND = Messages.getString("SearchDialog.Find"); //$NON-NLS-1$

	private Text text;
	private Button findButton;
	private Button wrapButton;
	private Button symbol;
	private Button address;
	private Button string;
	private Button forward;
	private Button backward;

	private DisasPage disasPage;

	// Kept static so the last search settings survive between dialog instances
	private static String term = new String();
	private static boolean forwardDirection = true;
	/**
	 * validateInputText rewrites this field from the radio buttons; a new search reads the radios,
	 * not this field.
	 */
	private static DisasSearch.Type type = DisasSearch.Type.String;
	private static boolean wrap = false;

	public SearchDialog(Shell parentShell, DisasPage disasPage) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.disasPage = disasPage;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		getShell().setText(FIND);

		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) container.getLayout();
		// Two columns: the label sits beside the text field, then the direction and type groups
		// sit side by side, and the options group spans both.
		layout.numColumns = 2;

		Label label = new Label(container, SWT.NONE);
		GridData data = new GridData(SWT.NONE, SWT.NONE, false, false);
		label.setLayoutData(data);
		label.setText(FIND);

		text = new Text(container, SWT.BORDER | SWT.SINGLE);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		text.setLayoutData(data);
		// The remembered term is set before the modify listener is added, so no validation runs
		// before findButton exists.
		text.setText(term);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String inputText = text.getText();
				validateInputText(inputText);
			}
		});

		Group directionGroup = new Group(container, SWT.NONE);
		data = new GridData(SWT.NONE, SWT.NONE, false, false);
		data.horizontalSpan = 1;
		directionGroup.setLayoutData(data);
		directionGroup.setText(Messages.getString("SearchDialog.Direction")); //$NON-NLS-1$
		directionGroup.setLayout(new RowLayout(SWT.VERTICAL));

		Group typeGroup = new Group(container, SWT.NONE);
		data = new GridData(SWT.NONE, SWT.NONE, false, false);
		data.horizontalSpan = 1;
		typeGroup.setLayoutData(data);
		typeGroup.setText(Messages.getString("SearchDialog.SearchType")); //$NON-NLS-1$
		typeGroup.setLayout(new RowLayout(SWT.VERTICAL));

		SelectionAdapter typeListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validateInputText(text.getText());
			}
		};
		symbol = new Button(typeGroup, SWT.RADIO);
		symbol.setText(Messages.getString("SearchDialog.Symbol")); //$NON-NLS-1$
		symbol.addSelectionListener(typeListener);

		address = new Button(typeGroup, SWT.RADIO);
		address.setText(Messages.getString("SearchDialog.Address")); //$NON-NLS-1$
		address.addSelectionListener(typeListener);

		string = new Button(typeGroup, SWT.RADIO);
		string.setText(Messages.getString("SearchDialog.String")); //$NON-NLS-1$
		string.addSelectionListener(typeListener);

		// Symbol is the type selected each time the dialog opens; setting it from code fires no
		// selection event.
		symbol.setSelection(true);

		forward = new Button(directionGroup, SWT.RADIO);
		forward.setText(Messages.getString("SearchDialog.Forward")); //$NON-NLS-1$

		backward = new Button(directionGroup, SWT.RADIO);
		backward.setText(Messages.getString("SearchDialog.Backward")); //$NON-NLS-1$

		if (forwardDirection) {
			forward.setSelection(true);
		} else {
			backward.setSelection(true);
		}

		// These listeners write straight to the static field, so the chosen direction outlives the
		// dialog even when no search is run.
		forward.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				forwardDirection = true;
			}
		});
		backward.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				forwardDirection = false;
			}
		});

		Group optionGroup = new Group(container, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		optionGroup.setText(Messages.getString("SearchDialog.Options")); //$NON-NLS-1$
		optionGroup.setLayoutData(data);
		optionGroup.setLayout(new RowLayout(SWT.VERTICAL));

		wrapButton = new Button(optionGroup, SWT.CHECK);
		wrapButton.setText(Messages.getString("SearchDialog.Wrap")); //$NON-NLS-1$
		wrapButton.setSelection(wrap);
		wrapButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				wrap = wrapButton.getSelection();
			}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Read-only field that shows the outcome of the last search: the search's text followed by
		// the found or not-found message.
		final Text successArea = new Text(parent, SWT.READ_ONLY);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		successArea.setLayoutData(data);

		findButton = createButton(parent, IDialogConstants.CLIENT_ID, FIND,
				true);
		findButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The search captures the term, direction, type and wrap setting as they are at
				// click time; later edits do not change it.
				final DisasSearch search = new DisasSearch(text.getText(),
						getDirection(), getType(), wrapButton.getSelection());
				search.addCompletionListener(new Listener() {
					@Override
					public void handleEvent(Event event) {
						String text = null;
						try {
							// A null or non-Boolean data value throws here, and the catch then
							// leaves the message empty.
							Boolean result = (Boolean) event.data;
							text = search.toString()
									+ " "
									+ (result ? Messages
											.getString("SearchDialog.found")
											: Messages
													.getString("SearchDialog.notFound"));
						} catch (RuntimeException e) {
							text = new String();

						}
						final String finalText = text;
						// The widget update is posted to the UI thread, since the completion event
						// may be raised on another thread.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								successArea.setText(finalText);
							}
						});
					}
				});
				// The search is handed over by setting it as the observer's value; the dialog
				// learns the outcome only through the listener above.
				disasPage.getBigFileViewer().getModelObserver()
						.setValue(search);
			}
		});

		Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, false);
		// Close is called directly because the default buttonPressed handling only closes the
		// dialog for OK and Cancel.
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		// This runs here rather than in createDialogArea because it needs findButton, which exists
		// only once the button bar is built; it sets Find's initial state from the remembered
		// term.
		validateInputText(term);
	}

	/**
	 * Derives the type from the radios and stores it, then enables Find. Symbol and string
	 * searches need non-empty text, which also becomes the remembered term. Addresses must parse
	 * with Long.decode: "0x401000" or "4198400" pass, "40g" fails, and the remembered term stays
	 * unchanged.
	 */
	private void validateInputText(String inputText) {

		type = address.getSelection() ? DisasSearch.Type.Address : symbol.getSelection()
				? DisasSearch.Type.Symbol : DisasSearch.Type.String;
		switch (type) {
		case Symbol:
		case String:
			findButton.setEnabled(inputText != null && inputText.length() > 0);
			if (inputText != null) {
				term = inputText;
			}
			break;

		case Address:
			try {
				Long.decode(inputText);
				findButton.setEnabled(true);
			} catch (NumberFormatException e) {
				findButton.setEnabled(false);
			}
		}
	}

	/**
	 * Uses the same radio precedence as validateInputText: Address wins, then Symbol, otherwise
	 * String.
	 */
	private DisasSearch.Type getType() {
		return address.getSelection() ? DisasSearch.Type.Address : symbol.getSelection()
				? DisasSearch.Type.Symbol : DisasSearch.Type.String;
	}

	private DisasSearch.Direction getDirection() {
		return forward.getSelection() ? DisasSearch.Direction.forward : DisasSearch.Direction.backward;
	}

}
