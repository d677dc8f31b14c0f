/*
 * Lets the user pick one host ID from a HostIDComposite and reports the page complete only when a
 * non-empty ID is selected. Each selection calls update, which clears the error and has the wizard
 * container refresh its message and buttons. The container then asks isPageComplete again.
 * getHostId gives the current choice to the wizard and to WebsiteLicensePage.
 */
package com.belbelio.eclipse.licensemanager.ui.obtain;

import com.belbelio.eclipse.licensemanager.ui.components.HostIDComposite;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The second page in the wizard
 */
public class SelectHostIdPage extends WizardPage {

    /**
     * The host id selector
     */
    private HostIDComposite hostId;

    /**
     * Create the page.
     */
    public SelectHostIdPage() {
        super("SelectHostIdPage"); //$NON-NLS-1$
        setMessage(Messages.SelectHostIdPage_PageMessage);
        setTitle(Messages.SelectHostIdPage_PageTitle);
    }

    /**
     * Create contents of the page.
     *
     * @param parent
     *            The parent composite
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(1, false));

        Label label = new Label(container, SWT.WRAP);
        GridData gd_label = new GridData(SWT.FILL, SWT.FILL, true, false, 1,
                1);
        // The width hint gives the wrapping label a fixed preferred width, so long text wraps
        // instead of widening the dialog.
        gd_label.widthHint = 600;
        label.setLayoutData(gd_label);
        label.setText(Messages.SelectHostIdPage_ChooseMessage);

        hostId = new HostIDComposite(container, SWT.NONE);
        hostId.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Without this listener, Next and Finish would keep their old enabled state after the user
        // picks a host ID.
        hostId.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                update();
            }

        });
    }

    /**
     * updateButtons makes the container query completeness again, so isPageComplete runs right
     * after the error is cleared.
     */
    public void update() {
        setErrorMessage(null);
        getContainer().updateMessage();
        getContainer().updateButtons();
    }

    /**
     * This check also sets the page's error message, so each call can change what the dialog
     * shows. hostId is built in createControl, so this must not run before that. With zero IDs
     * available it reports NoHostIDsFound; with IDs present but none chosen it reports
     * NoHostIdSelected.
     */
    @Override
    public boolean isPageComplete() {
        setErrorMessage(null);
        if (hostId.getHostId() != null && hostId.getHostId().length() > 0) {
            return true;
        }

        else {
            if (hostId.getNumberOfHostIds() == 0) {
                setErrorMessage(Messages.SelectHostIdPage_NoHostIDsFound);
            } else {
                setErrorMessage(Messages.SelectHostIdPage_NoHostIdSelected);
            }
        }
        return false;

    }

    public String getHostId() {
        return hostId.getHostId();
    }

    @Override
    public void setVisible(boolean visible) {
        // Clears any message left by earlier completeness checks, so the page is shown without an
        // error before the user acts.
        if (visible == true) {
            setErrorMessage(null);
        }
        super.setVisible(visible);
    }

}
