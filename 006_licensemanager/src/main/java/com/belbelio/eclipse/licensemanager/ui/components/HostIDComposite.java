/*
 * Builds a one-row panel with a label and a read-only drop-down of host IDs, laid out in a
 * margin-free three-column grid. The constructor runs createContents, which feeds the list from
 * HostID.getHostIDs, sorted, into a JFace viewer. A content provider turns that list into an
 * array, and a label provider shows each entry as value and description. Callers read the chosen
 * value through getHostId and react to picks through addSelectionListener.
 */
package com.belbelio.eclipse.licensemanager.ui.components;

import com.belbelio.eclipse.licensemanager.HelpContextIDs;
import com.belbelio.eclipse.licensemanager.HostID;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HostIDComposite extends Composite {
	/**
	 * Viewer over the read-only combo; its input is the sorted host-ID list, and every element is
	 * a HostID, which the providers and getters cast to.
	 */
	private ComboViewer cboHostIdViewer;

	/**
	 * Create the composite.
	 */
	public HostIDComposite(Composite parent, int style) {
		super(parent, style);
		// Widgets are built during construction, so the viewer field is set before any getter can
		// be called.
		createContents();
	}

	/**
	 * Create contents of the composite.
	 */
	public void createContents() {
		// Zero margins let this row line up flush with sibling controls in the parent's layout.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		Label lblHostId = new Label(this, SWT.NONE);
		{
			GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
			lblHostId.setLayoutData(gd);
		}
		lblHostId.setText(Messages.HostIDComposite_hostID);
		
		Combo cboHostId = new Combo(this, SWT.READ_ONLY);
		{
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			cboHostId.setLayoutData(gd);
		}
		
		HelpContextIDs.register(cboHostId, "com.belbelio.eclipse.licensemanager.HELPID_HOST_ID_COMBO"); //$NON-NLS-1$
		
		cboHostIdViewer = new ComboViewer(cboHostId);
		cboHostIdViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// Nothing
			}
			
			@Override
			public void dispose() {
				// Nothing
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// A null input gives an empty array, so the combo shows no items instead of
				// failing.
				if (inputElement != null) {
					List<HostID> list = (List<HostID>)inputElement;
					return list.toArray(new HostID[list.size()]);
				}
				return new Object[0];
			}
		});
		cboHostIdViewer.setLabelProvider(new ILabelProvider() {
			@Override
			public void removeListener(ILabelProviderListener listener) {
				// Nothing
			}
			
			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			
			@Override
			public void dispose() {
				// Nothing
			}
			
			@Override
			public void addListener(ILabelProviderListener listener) {
				// Nothing
			}
			
			@Override
			public String getText(Object element) {
				HostID hostId = (HostID)element;
				// For example, a HostID with value "X" and description "Y" is shown as "X - Y".
				return hostId.getValue() + " - " + hostId.getDescription(); //$NON-NLS-1$
			}
			
			@Override
			public Image getImage(Object element) {
				return null;
			}
		});
		
		List<HostID> hostIds = HostID.getHostIDs();
		// Sorts the returned list in place by HostID's natural ordering, so the combo shows
		// entries in compareTo order.
		Collections.sort(hostIds);
		cboHostIdViewer.setInput(hostIds);
		
		// Only one HostID is present, so select it as it may be the only option
		if (hostIds.size() == 1) {
			// With zero or several IDs nothing is preselected, and getHostId returns an empty
			// string until the user picks one.
			cboHostIdViewer.setSelection(new StructuredSelection(cboHostIdViewer.getElementAt(0)));
		}
	}
	
	/**
	 * Takes the first element of the viewer selection; if nothing is selected it returns an empty
	 * string rather than null.
	 */
	public String getHostId() {
		StructuredSelection selection = (StructuredSelection)cboHostIdViewer.getSelection();
		HostID hostID = (HostID) selection.getFirstElement();
		if (hostID != null) {
			return hostID.getValue();
		}
		return ""; //$NON-NLS-1$
	}
	
	public int getNumberOfHostIds() {
		// Counts the items in the underlying combo, which matches the size of the host-ID list
		// given as input.
		return cboHostIdViewer.getCombo().getItems().length;
	}
	
	public void addSelectionListener(SelectionListener listener) {
		// The listener is attached to the raw SWT combo, so its events carry the widget, not a
		// HostID; callers call getHostId to get the value.
		cboHostIdViewer.getCombo().addSelectionListener(listener);
	}
}
