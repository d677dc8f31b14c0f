package com.belbelio.eclipse.licensemanager.ui.obtain;

import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.InstallationType;
import com.belbelio.eclipse.licensemanager.CommunityLicense;
import com.belbelio.eclipse.licensemanager.ILicense;
import com.belbelio.eclipse.licensemanager.remote.LicenseResponse;
import com.belbelio.eclipse.licensemanager.remote.LicenseService;
import com.belbelio.eclipse.licensemanager.remote.WebLicense;
import com.belbelio.eclipse.licensemanager.ui.obtain.ObtainLicensePage.LicenseGenType;
import com.belbelio.eclipse.users.User;
import com.belbelio.webapis.client.RemoteAPIException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * The Wizard that controls the Obtain License functionality
 */
public class ObtainLicenseWizard extends Wizard {

    /**
     * The chosen license gen method
     */
    private LicenseGenType method;
    /**
     * The produced license
     */
    private ILicense license;
    /**
     * Is this an update site based installation
     */
    private boolean isUpdateSite;

    /**
     * Creates a new wizard
     */
    public ObtainLicenseWizard() {
        // The title is fixed here; the installation type is read once, and only the first page's
        // constructor uses it.
        setWindowTitle(Messages.ObtainLicenseWizard_AddLic);
        isUpdateSite = DSPlugin.getInstance().getDistributionInformation()
                .getInstallationType() == InstallationType.UPDATE_SITE;
    }

    /**
     * Adds all the pages to the Wizard
     */
    @Override
    public void addPages() {
        // Pages are addressed elsewhere by fixed index: 0 choice, 1 host ID, 2 website, 3 user
        // details, 4 existing license. Reordering these calls breaks every getPages()[n] cast.
        addPage(new ObtainLicensePage(isUpdateSite));
        addPage(new SelectHostIdPage());
        addPage(new WebsiteLicensePage());
        addPage(new EnterUserDetailsPage());
        addPage(new AlreadyHaveLicensePage());
    }

    /**
     * Creating the chosen license and returning to the caller
     */
    @Override
    public boolean performFinish() {
        // The website route creates no license here, so finishing succeeds while getLicense()
        // stays null.
        if (method == LicenseGenType.WEBSITE)
            return true;
        IRunnableWithProgress r = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {
                // The total of 120 units is split as 20 before the work and 100 after it.
                monitor.beginTask(Messages.CREATE_LIC_MSG0, 120);
                monitor.worked(20);
                if (method == LicenseGenType.ALREADY_HAVE_LIC) {
                    // Index 4 is the AlreadyHaveLicensePage added last in addPages.
                    license = ((AlreadyHaveLicensePage) getPages()[4])
                            .getLicense();
                } else if (method == LicenseGenType.EVAL_LIC) {
                    // Part number of the evaluation license
                    createLiceseByPart("DS500-EV-30030", //$NON-NLS-1$
                            Messages.ObtainLicenseWizard_EVAL_LIC_NAME);
                } else if (method == LicenseGenType.FROM_SERIAL) {
                    createLicenseByCode();
                } else if (method == LicenseGenType.COMMUNITY_EDITION) {
                    try {
                        // If this throws, license stays null and performFinish returns false,
                        // keeping the wizard open with the message.
                        license = new CommunityLicense();
                    } catch (IOException e) {
                        setErrorMessage(e.getLocalizedMessage());
                    }
                }

                monitor.worked(100);
                monitor.done();
            }

        };

        try {
            // fork=false runs the runnable on the UI thread, so it can read pages and set page
            // messages directly; cancelable=false means the user cannot stop it.
            getContainer().run(false, false, r);
        } catch (InvocationTargetException e) {
            setErrorMessage(e.getLocalizedMessage());
        } catch (InterruptedException e) {
            setErrorMessage(e.getLocalizedMessage());
        }

        // Finish succeeds only if one of the branches above stored a license. Otherwise the dialog
        // stays open showing whatever error was set.
        if (license != null) {
            return true;
        }

        return false;
    }

    /**
     * Creates the user requested license file from a serial code
     *
     * @return true if the license creation was successful
     */
    private boolean createLicenseByCode() {

        // Index 0 is the choice page that holds the serial, and index 1 is the host ID page.
        String serial = ((ObtainLicensePage) getPages()[0]).getSerial();
        LicenseService service = new LicenseService();
        String hostId = ((SelectHostIdPage) getPages()[1]).getHostId();

        if (hostId == null || hostId.length() == 0) {
            setErrorMessage(Messages.ObtainLicenseWizard_NoHostIDSelected);
        }

        try {
            User user = ((EnterUserDetailsPage) getPages()[3]).getUser();
            // A null user ends the attempt with license left null, so finishing fails.
            if (user == null) {
                return false;
            }

            LicenseResponse response = service.createLicenseByCode(user, serial,
                    hostId);
            if (response.isSuccess() == false) {
                setErrorMessage(response.getInfoMessage());
                return false;
            }

            // All good
            String fileName = serial;
            // The server-supplied name wins over the serial for the file name, e.g. serial "ABC"
            // and no name gives "ABC.lic".
            if (response.getName() != null) {
                fileName = response.getName();
            }
            // The display name always uses the serial, even when the file name comes from the
            // response.
            String licName = "Serial License: " + serial; //$NON-NLS-1$
            license = new WebLicense(response, licName,
                    fileName + ".lic"); //$NON-NLS-1$
            return true;

        } catch (RemoteAPIException e) {
            setErrorMessage(e.getLocalizedMessage());
        } catch (FileNotFoundException e) {
            setErrorMessage(e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * Creates the user requested license file from a part
     *
     * @param partId
     *            The part number to license
     * @param name
     *            The display name of the license
     * @return true if the license creation was successful
     */
    private boolean createLiceseByPart(String partId, String name) {
        LicenseService service = new LicenseService();
        String hostId = ((SelectHostIdPage) getPages()[1]).getHostId();

        if (hostId == null || hostId.length() == 0) {
            setErrorMessage(Messages.ObtainLicenseWizard_NoHostIDSelected);
        }

        try {
            // Index 3 is the EnterUserDetailsPage.
            User user = ((EnterUserDetailsPage) getPages()[3]).getUser();
            if (user == null) {
                return false;
            }

            LicenseResponse response = service.createLicenseByPart(user, partId,
                    hostId);
            if (response.isSuccess() == false) {
                setErrorMessage(response.getInfoMessage());
                return false;
            }

            // All good
            String fileName = partId;

            // For the evaluation part with no name in the response, the file is
            // "DS500-EV-30030.lic".
            if (response.getName() != null) {
                fileName = response.getName();
            }
            license = new WebLicense(response, name,
                    fileName + ".lic"); //$NON-NLS-1$
            return true;

        } catch (RemoteAPIException e) {
            setErrorMessage(e.getLocalizedMessage());
        } catch (FileNotFoundException e) {
            setErrorMessage(e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * Helper to set the in page messages
     *
     * @param error
     *            A message
     */
    private void setErrorMessage(String error) {
        WizardPage curPage;
        // The message goes to whichever page is showing, and every page added in addPages is a
        // WizardPage.
        curPage = (WizardPage) getContainer().getCurrentPage();
        curPage.setErrorMessage(error);
        getContainer().updateMessage();
    }

    /**
     * Finds the next page based on the current page
     *
     * @param page
     *            The current page
     * @return The page to be next
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {

        if (page instanceof ObtainLicensePage) {
            // The method field is refreshed each time the choice page asks for its successor,
            // including when the container refreshes buttons. performFinish depends on this value.
            method = ((ObtainLicensePage) page).getLicenseGenerateMethod();
            if (method == LicenseGenType.WEBSITE) {
                // Website, evaluation and serial methods all need a host ID first.
                return getPages()[1];
            }
            if (method == LicenseGenType.EVAL_LIC
                    || method == LicenseGenType.FROM_SERIAL) {
                return getPages()[1];
            }
            if (method == LicenseGenType.ALREADY_HAVE_LIC) {
                return getPages()[4];
            }
            // Falling through to null means no Next button, so finishing happens from the first
            // page.
            if (method == LicenseGenType.COMMUNITY_EDITION) {
                // No further pages for the community edition
            }

        } else if (page instanceof SelectHostIdPage) {
            // After the host ID, website goes to page 2 and all other methods go to user details.
            if (method != LicenseGenType.WEBSITE) {
                return getPages()[3];
            }
            return getPages()[2];
        }

        return null;
    }

    /**
     * Finds the previous page based on the current page
     *
     * @param page
     *            The current page
     * @return The page that was previous
     */
    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        // These links mirror the forward paths chosen in getNextPage.
        if (page instanceof WebsiteLicensePage)
            return getPages()[1];
        else if (page instanceof SelectHostIdPage)
            return getPages()[0];
        else if (page instanceof WebsiteLicensePage)
            return getPages()[0];
        else if (page instanceof EnterUserDetailsPage)
            return getPages()[1];
        else if (page instanceof AlreadyHaveLicensePage) {
            return getPages()[0];
        }
        return null;
    }

    /**
     * Gets the license file that has been created
     *
     * @return A license
     */
    public ILicense getLicense() {
        return license;
    }

    /**
     * This wizard shows a progress monitor while the license is created
     *
     * @return always true
     */
    @Override
    public boolean needsProgressMonitor() {
        return true;
    }

    /**
     * Helper method to decide if we can exit the wizard
     *
     * @return true if the pages needed by the chosen method are complete
     */
    @Override
    public boolean canFinish() {
        ObtainLicensePage obtainLicPage = (ObtainLicensePage) getPages()[0];
        // This reads the page's current choice directly, not the field set during navigation.
        LicenseGenType method = obtainLicPage.getLicenseGenerateMethod();

        // Only the serial route also needs the first page complete. Evaluation needs just the host
        // ID and user details.
        if (method == LicenseGenType.FROM_SERIAL) {
            if (obtainLicPage.isPageComplete() == false) {
                return false;
            }
            if (((SelectHostIdPage) getPages()[1]).isPageComplete() == false) {
                return false;
            }
            if (((EnterUserDetailsPage) getPages()[3]).isUserEntered() == false) {
                return false;
            }
        } else if (method == LicenseGenType.EVAL_LIC) {
            if (((SelectHostIdPage) getPages()[1]).isPageComplete() == false) {
                return false;
            }
            if (((EnterUserDetailsPage) getPages()[3]).isUserEntered() == false) {
                return false;
            }
        } else if (method == LicenseGenType.ALREADY_HAVE_LIC) {
            if (getPages()[4].isPageComplete() == false) {
                return false;
            }
        } else if (method == LicenseGenType.WEBSITE) {
            if (((SelectHostIdPage) getPages()[1]).isPageComplete() == false) {
                return false;
            }
            if (getPages()[2].isPageComplete() == false) {
                return false;
            }
        }

        // Community edition, and any method not listed, can finish at once.
        return true;
    }

}
