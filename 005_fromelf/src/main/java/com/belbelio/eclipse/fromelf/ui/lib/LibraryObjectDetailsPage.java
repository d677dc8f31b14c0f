/*
 * Builds a form details page with two titled sections, one for the selected object's contents and
 * one for size totals, each holding an empty two-column client. It also adds two image buttons
 * that switch a chart type between bar and pie. The form must be supplied through initialize
 * before createContents runs, since createContents reads the toolkit from it. The remaining
 * lifecycle methods report a clean, non-stale page and decline form input.
 */
package com.belbelio.eclipse.fromelf.ui.lib;

import com.belbelio.eclipse.fromelf.ui.SWTUtil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class LibraryObjectDetailsPage implements IDetailsPage {

	/**
	 * Set by initialize; createContents dereferences it, so initialize must run first.
	 */
	private IManagedForm	form;

	/**
	 * Chart choice made by the two buttons; BAR matches the button that starts selected.
	 */
	private enum ChartType {
		BAR,
		PIE
	};

	/**
	 * Looked up once at class load; a missing key yields the key wrapped in exclamation marks, not
	 * an exception.
	 */
	private static final String			TOTALS_CHART_TITLE		= Messages.getString("LibraryObjectDetailsPage.Content"); //$NON-NLS-1$
	private static final String			OBJECT_CONTENT_TITLE	= Messages.getString("LibraryObjectDetailsPage.Selected"); //$NON-NLS-1$
	private static final String			CONTENTS_DESCRIPTION	= Messages.getString("LibraryObjectDetailsPage.TypesDesc"); //$NON-NLS-1$
	private static final String			TOTAL_DESCRIPTION		= Messages.getString("LibraryObjectDetailsPage.SizesDesc"); //$NON-NLS-1$
	/**
	 * Null until createContents ends, then BAR, then whichever button was last selected.
	 */
	public ChartType					chartType;

	/**
	 * Each section spans both columns of the parent's two-column grid, so the sections stack; the
	 * two buttons added afterwards share the next row.
	 */
	public void createContents(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		FormToolkit toolkit = form.getToolkit();

		Section contentsSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		contentsSection.setDescription(CONTENTS_DESCRIPTION);
		contentsSection.setText(OBJECT_CONTENT_TITLE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		contentsSection.setLayoutData(data);

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Installed below with setClient, so its content is shown inside the section body.
		Composite contentsClient = toolkit.createComposite(contentsSection, SWT.DOUBLE_BUFFERED);
		contentsClient.setLayoutData(data);
		layout = new GridLayout();
		layout.numColumns = 2;
		contentsClient.setLayout(layout);

		toolkit.paintBordersFor(parent);

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;

		contentsSection.setClient(contentsClient);

		Section totalsSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		totalsSection.setDescription(TOTAL_DESCRIPTION);
		totalsSection.setText(TOTALS_CHART_TITLE);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		totalsSection.setLayoutData(data);

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		Composite totalsClient = toolkit.createComposite(totalsSection, SWT.DOUBLE_BUFFERED);
		totalsClient.setLayoutData(data);
		layout = new GridLayout();
		layout.numColumns = 2;
		totalsClient.setLayout(layout);

		toolkit.paintBordersFor(parent);

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;

		totalsSection.setClient(totalsClient);

		// Added to parent rather than a section client, so the buttons sit in the parent grid
		// below the totals section.
		addChartTypeButtons(parent);

		chartType = ChartType.BAR;
	}

	private void addChartTypeButtons(Composite client) {
		Button barChartButton = SWTUtil.createImageButton(client, "barcharticon.gif", 16); //$NON-NLS-1$
		barChartButton.setSelection(true);
		barChartButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Only a plain selection changes the type; default selection is ignored.
			public void widgetSelected(SelectionEvent e) {
				chartType = ChartType.BAR;
			}
		});

		Button pieChartButton = SWTUtil.createImageButton(client, "piecharticon.gif", 16); //$NON-NLS-1$
		pieChartButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				chartType = ChartType.PIE;
			}
		});
	}

	public void commit(boolean onSave) {
	}

	public void dispose() {
		// nothing to do
	}

	public void initialize(IManagedForm form) {
		this.form = form;

	}

	public boolean isDirty() {
		return false;
	}

	public boolean isStale() {
		return false;
	}

	public void refresh() {
		// Nothing to do
	}

	public void selectionChanged(IFormPart part, ISelection selection) {

	}

	public void setFocus() {
	}

	/**
	 * Returning false tells the form this page did not take the input.
	 */
	public boolean setFormInput(Object newInput) {
		return false;
	}
}
