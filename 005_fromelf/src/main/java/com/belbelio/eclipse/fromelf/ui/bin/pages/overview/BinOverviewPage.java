/*
 * Shows the ELF header of the editor's file as label/value pairs on a form page. createFormContent
 * clears the form body, creates a holder observable for the parsed ELFFile, then createHeaderArea
 * builds a second observable that redraws the header and binds it to the holder. update parses the
 * file through FileFactory and writes the result into the holder, and the binding carries it on to
 * the drawing code. The holder must exist before createHeaderArea runs, because that method binds
 * to it and calls update.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.overview;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.image.elf.IElfHeader;
import com.belbelio.eclipse.fromelf.ui.FileFactory;
import com.belbelio.eclipse.fromelf.ui.SWTUtil;
import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;
import com.belbelio.eclipse.fromelf.ui.bin.contentProviders.ElfHeaderContentProvider;
import com.belbelio.eclipse.fromelf.ui.bin.pages.FromElfPage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class BinOverviewPage extends FromElfPage {

	/**
	 * Holds the parsed ELFFile; it stays null until createFormContent runs, so update relies on
	 * the form having been created first.
	 */
	private IObservableValue elfModelObserver;
	private static final String title = Messages.getString("BinOverviewPage.Title");
	private ScrolledForm form;

	public BinOverviewPage(BinEditor editor, String id) {
		super(editor, id, title, null);
	}

	/**
	 * Creates page contents.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		form = managedForm.getForm();

		GridLayout layout = new GridLayout();

		FormToolkit toolkit = managedForm.getToolkit();

		Composite contents = form.getBody();
		contents.setLayout(layout);

		// Disposes any widgets left in the body so that a repeated call starts from an empty body.
		for (Control control : contents.getChildren()) {
			if (control != null && !control.isDisposed()) {
				control.dispose();
			}
		}

		toolkit.adapt(contents, false, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
		contents.setLayoutData(data);
		contents.setMenu(this.form.getBody().getMenu());

		// Replaces the single-column layout set above with two columns.
		GridLayout contentLayout = new GridLayout();
		contentLayout.numColumns = 2;
		contents.setLayout(contentLayout);

		elfModelObserver = new WritableValue() {
			private ELFFile model;

			@Override
			public void doSetValue(Object o) {
				model = (ELFFile) o;
				super.doSetValue(o);
			}

			public Object getValueType() {
				return ELFFile.class;
			}

			public Object doGetValue() {
				return model;
			}
		};

		createHeaderArea(toolkit, contents);

		form.layout(true);

	}

	private void drawElfHeaderInfo(final ELFFile model, final Composite parent) {
		// syncExec runs the drawing on the UI thread and blocks the caller until it finishes.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// With a null model the map stays empty, so drawMapContents is given no rows.
				Map<String, String> info = new HashMap<String, String>();
				if (model != null) {
					IElfHeader header = model.getELFHeader();
					ElfHeaderContentProvider escp = new ElfHeaderContentProvider();
					info = escp.getElfHeaderInfo(header);
				}
				SWTUtil.drawMapContents(parent, info);
			}
		});

	}

	private void createHeaderArea(final FormToolkit toolkit, final Composite parent) {
		final Composite client = toolkit.createComposite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));
		IObservableValue headerObserver = new WritableValue() {
			@Override
			public void doSetValue(Object value) {
				// A parsed file is drawn and the form reflowed; an Exception or null draws an
				// empty map, and any other value is only stored.
				if (value instanceof ELFFile) {
					ELFFile file = (ELFFile) value;
					drawElfHeaderInfo(file, client);
					form.reflow(true);
				} else if (value instanceof Exception || value == null) {
					drawElfHeaderInfo(null, client);
				}
				super.doSetValue(value);
			}
		};

		DataBindingContext dbc = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));

		// The binding copies the holder's current value into headerObserver right away and again
		// on every later change, so setting elfModelObserver is what redraws the header.
		dbc.bindValue(headerObserver, elfModelObserver, null, null);

		// Runs only after the binding exists, so the first parsed file reaches headerObserver.
		update();

	}

	public void createColumns(Table table, TableViewer viewer) {
		TableColumn col1 = new TableColumn(table, SWT.LEFT);
		TableColumn col2 = new TableColumn(table, SWT.NONE);
	}

	protected boolean isTableVirtual() {
		return false;
	}

	protected void createTableWidgets(Composite tableParent, TableViewer viewer) {

	}

	@Override
	protected void update() {
		// Any exception from parsing or from setting the value goes to writeError; a successful
		// run clears the error with null.
		try {
			final ELFFile ef = FileFactory.createElfFile(getFile());
			elfModelObserver.setValue(ef);

			super.writeError(null);
		} catch (Exception e) {
			super.writeError(e);
		}
	}
}
