package com.belbelio.eclipse.licensemanager;

import com.belbelio.ds.DSPlugin;
import com.belbelio.eclipse.licensemanager.toolkit.Toolkit;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelectorException;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelectorFactory;
import com.belbelio.eclipse.licensemanager.ui.NoLicensesFoundDialog;
import com.belbelio.eclipse.licensemanager.ui.NoLicensesSelectionDialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** The activator class controls the plug-in life cycle.*/
public class Activator extends AbstractUIPlugin implements
        IStartup {
    // The plug-in ID
    /** The plug-in ID.*/
    public static final String PLUGIN_ID = "com.belbelio.eclipse.licensemanager";

    /**
     * The error code that corresponds to an internal error and so should never
     * be thrown.
     */
    private static int INTERNAL_ERROR = 150;

    /** The Windows license directory.*/
    private static final File WINDOWS_LICENSE_DIR = new File(System.getenv("APPDATA"), "ARM\\DS-5\\licenses");

    /** The Unix license directory.*/
    private static final File UNIX_LICENSE_DIR = new File(System.getProperty("user.home"), ".ds-5/licenses");

    /** The shared instance.*/
    private static Activator plugin;

    /**
     * Returns the user licence directory.
     *
     * @return The user licence directory.
     */
    public static File getLicenseDirectory() {
        // Both directories are resolved once, at class load. If APPDATA is unset, the Windows path
        // is relative to the working directory.
        return "win32".equals(Platform.getOS()) ? WINDOWS_LICENSE_DIR : UNIX_LICENSE_DIR;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings (value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start(), so getDefault() is non-null only for a started bundle.
        // Until then log() writes to the console.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings (value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void stop(final BundleContext context) throws Exception {
        // Cleared before super.stop(), so log() calls made during shutdown go to the console
        // instead of the plug-in log.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Asks the license manager whether there are any licenses installed.
     *
     * @return {@code true} if there are no licences installed,
     *         {@code false} otherwise.
     */
    private boolean areNoLicensesInstalled() {
        //first get the default license reader for plugin
        LicenseReader licReader = LicenseReaderFactory.getDefaultReader();
        //if the list of licenses is empty, then display dialog.
        return licReader.readLicenses().isEmpty();
    }

    /** Displays a dialog to the user allowing them to add/select a licence. */
    private void warnUserThatTheyHaveNoLicense() {
        final IWorkbench workbench = PlatformUI.getWorkbench();

        // Queued on the display thread because dialogs need the UI thread. This also keeps
        // earlyStartup() from blocking until the user answers.
        workbench.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();

                // Update-site installs can pick the bundled community license. Every other
                // installation type can only open the add-license dialog.
                switch (DSPlugin.getInstance().getDistributionInformation().getInstallationType()) {
                case UPDATE_SITE: {
                    final NoLicensesSelectionDialog noLicDialog = new NoLicensesSelectionDialog(shell);
                    noLicDialog.open();

                    final int result = noLicDialog.getReturnCode();

                    // Cancel or closing the dialog does nothing. The user is asked again only on
                    // the next startup.
                    if (result == Window.OK) {
                        if (!noLicDialog.useCommunityLicense()) {
                            final IHandlerService handlerService = (IHandlerService) workbench.getService(IHandlerService.class);

                            try {
                                // Failures here are only logged; the user sees no further message.
                                handlerService.executeCommand("com.belbelio.licensemanager.OpenDialog", null);
                            } catch (Exception e) {
                                getLog().log(
                                        new Status(IStatus.ERROR, PLUGIN_ID, "Failed to execute command OpenDialogHandler", e));
                            }
                        } else {
                            try {
                                new CommunityLicense().installLicense();
                                // The toolkit property is recomputed here because earlyStartup()
                                // already set it before this dialog ran.
                                updateToolkitSystemProperty();
                            } catch (Exception e) {
                                getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Failed to add license", e));
                            }
                        }
                    }
                }
                    break;

                default: {
                    NoLicensesFoundDialog noLicDialog = new NoLicensesFoundDialog(shell);
                    noLicDialog.open();

                    int result = noLicDialog.getReturnCode();

                    // Return code 1 means the user chose to add a license.
                    if (result == 1) {
                        IHandlerService handlerService = (IHandlerService) workbench.getService(IHandlerService.class);

                        try {
                            handlerService.executeCommand("com.belbelio.licensemanager.OpenDialog", null);
                        } catch (Exception e) {
                            getLog().log(
                                    new Status(IStatus.ERROR, PLUGIN_ID, "Failed to execute command OpenDialogHandler", e));
                        }
                    }
                }
                    break;
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    @Override
    public void earlyStartup() {
        try {
            // This only refreshes a community license that is already installed; it never adds
            // one. An I/O failure is logged so the license check still runs.
            CommunityLicense.updateIfNewer();
        } catch (IOException ioe) {
            getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Failed to update Community Edition license", ioe));
        }

        // The check runs on the startup thread; only the dialog is deferred.
        if (areNoLicensesInstalled()) {
            warnUserThatTheyHaveNoLicense();
        }

        // This runs at once, before the user answers any no-license dialog. That is why it is
        // called again after a community install.
        updateToolkitSystemProperty();
    }

    /** Update the toolkit-key system property. */
    private void updateToolkitSystemProperty() {
        try {
            final Toolkit toolkit = ToolkitSelectorFactory.getDefaultToolkitSelector().getToolkitSelection().getSelectedToolkit();

            // The property always mirrors the current selection: with no toolkit selected, a stale
            // key is removed.
            if (toolkit != null) {
                final String key = toolkit.getKey();
                System.setProperty("arm.ds.toolkit.key", key);
            } else {
                System.getProperties().remove("arm.ds.toolkit.key");
            }
        } catch (ToolkitSelectorException tse) {
            // On failure the property is left as it was.
            getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Failed to retrieve toolkit selection", tse));
        }
    }

    /**
     * Logs the specified status. See {@link Log#log(IStatus)}.
     *
     * @param throwable
     *            Specifies the exception to log.
     */
    public static void log(final Throwable throwable) {
        // throwable must be non-null, because its message is read here.
        log(new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, throwable.getMessage(), throwable));
    }

    /**
     * Logs the specified status. See {@link Log#log(IStatus)}.
     *
     * @param msg
     *            Specifies the exception message to log.
     * @param throwable
     *            Specifies the exception to log.
     */
    public static void log(final String msg, final Throwable throwable) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, msg, throwable));
    }

    /**
     * Logs the specified status. See {@link Log#log(IStatus)}.
     *
     * @param status
     *            Specifies the status to log.
     */
    public static void log(final IStatus status) {
        // Before start() or after stop() there is no plug-in log, so the status goes to stderr or
        // stdout instead.
        if (getDefault() != null) {
            getDefault().getLog().log(status);
        } else if (status.getSeverity() == IStatus.ERROR || status.getCode()
                                                             == INTERNAL_ERROR) {
            // Statuses built by the log overloads above carry INTERNAL_ERROR, so they reach
            // stderr.
            System.err.println(status.getMessage());
        } else {
            System.out.println(status.getMessage());
        }
    }
}
