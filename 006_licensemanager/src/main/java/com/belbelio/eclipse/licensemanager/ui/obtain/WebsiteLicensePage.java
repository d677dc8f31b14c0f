/*
 * Shows instructions for getting a license through a web portal. A read-only field shows the host
 * ID chosen on the wizard's second page. Two links carry the portal address and the support
 * contact, and clicking either opens its target with the desktop's default handler. The page
 * starts incomplete and becomes complete the first time it is shown. From then on, the wizard's
 * finish check can pass for the website method.
 */
package com.belbelio.eclipse.licensemanager.ui.obtain;

import com.belbelio.eclipse.licensemanager.HelpContextIDs;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard page that asks for web site and email sign up
 */
public class WebsiteLicensePage extends WizardPage {

    /**
     * Put into Instruction2 as argument {0} when the controls are built.
     */
    private static final String LICENSE_PORTAL_ADDRESS = "https://portal.example/licensing/"; //$NON-NLS-1$
    private static final String SUPPORT_EMAIL = "support@portal.example"; //$NON-NLS-1$
    /**
     * Filled on every show from the host ID page; the user cannot edit it.
     */
    private Text txtHostId;

    /**
     * Creates the page
     */
    public WebsiteLicensePage() {
        super("WebsiteLicensePage"); //$NON-NLS-1$
        setMessage(Messages.WebsiteLicensePage_DialogMessage);
        setTitle(Messages.WebsiteLicensePage_DialogTitle);
        // Keeps Finish disabled for the website method until this page has actually been
        // displayed.
        setPageComplete(false);

    }

    /**
     * Creates the controls atop of the composite
     */
    @Override
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        HelpContextIDs.register(container,
                "com.belbelio.eclipse.licensemanager.HELPID_WEBSITE_LIC_PAGE"); //$NON-NLS-1$

        setControl(container);
        // Two columns: the host ID label and text share a row, while each instruction spans both
        // columns to fill a whole row.
        container.setLayout(new GridLayout(2, false));

        Label lblInstr1 = new Label(container, SWT.WRAP);
        GridData gd_lblInstr1 = new GridData(SWT.LEFT, SWT.CENTER, true, false,
                2, 1);
        gd_lblInstr1.widthHint = 600;
        lblInstr1.setLayoutData(gd_lblInstr1);
        lblInstr1.setText(Messages.WebsiteLicensePage_Instruction1);

        Label lblHostId = new Label(container, SWT.NONE);
        lblHostId.setLayoutData(
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblHostId.setText(Messages.WebsiteLicensePage_HostID);

        txtHostId = new Text(container, SWT.READ_ONLY | SWT.BORDER);
        txtHostId.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        HelpContextIDs.register(txtHostId,
                "com.belbelio.eclipse.licensemanager.HELPID_WEBSITE_LIC_PAGE_HOSTID_TEXTFIELD"); //$NON-NLS-1$

        Link lblInstr2 = new Link(container, SWT.WRAP);
        GridData gd_lblInstr2 = new GridData(SWT.LEFT, SWT.CENTER, true, false,
                2, 1);
        gd_lblInstr2.widthHint = 600;
        lblInstr2.setLayoutData(gd_lblInstr2);
        // MessageFormat replaces {0} in the localized text, so a literal single quote in that
        // message must be written twice to appear.
        lblInstr2.setText(MessageFormat
                .format(Messages.WebsiteLicensePage_Instruction2,
                        LICENSE_PORTAL_ADDRESS));
        lblInstr2.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // event.text is the href of the clicked anchor, or its visible text if it has no
                // href. Program.launch passes it to the operating system, for example to open a
                // browser.
                Program.launch(event.text);
            }

        });

        Label lblInstr3 = new Label(container, SWT.WRAP);
        GridData gd_lblInstr3 = new GridData(SWT.LEFT, SWT.CENTER, true, false,
                2, 1);
        gd_lblInstr3.widthHint = 600;
        lblInstr3.setLayoutData(gd_lblInstr3);
        lblInstr3.setText(Messages.WebsiteLicensePage_Instruction3);

        Link lblMsg = new Link(container, SWT.WRAP);
        GridData gd_lblMsg = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2,
                1);
        gd_lblMsg.widthHint = 600;
        lblMsg.setLayoutData(gd_lblMsg);
        lblMsg.setText(MessageFormat
                .format(Messages.WebsiteLicensePage_SupportMsg, SUPPORT_EMAIL));
        lblMsg.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Same handling as the portal link, so the support contact in SupportMsg opens in
                // the system's default application.
                Program.launch(event.text);
            }

        });

    }

    /**
     * When the page is shown, update the Host ID
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            setErrorMessage(null);
            // Reads index 1 of the wizard's page array, so this depends on the order in which
            // ObtainLicenseWizard adds its pages. The value is read when the page is shown, not
            // when it is built, so it picks up a host ID changed after a Back step.
            SelectHostIdPage firstPage = (SelectHostIdPage) getWizard()
                    .getPages()[1];
            txtHostId.setText(firstPage.getHostId());
            setPageComplete(true);
        }
        // The text and completeness are set before the superclass makes the page visible, so the
        // page shows current values.
        super.setVisible(visible);
    }
}
