package com.belbelio.eclipse.licensemanager.ui;

import com.belbelio.eclipse.licensemanager.IInstallableLicense;
import com.belbelio.eclipse.licensemanager.ILicense;
import com.belbelio.eclipse.licensemanager.ILicenseProvider;
import com.belbelio.eclipse.licensemanager.ILicenseWriter;
import com.belbelio.eclipse.licensemanager.InvalidLicenseException;
import com.belbelio.eclipse.licensemanager.LicenseProviderException;
import com.belbelio.eclipse.licensemanager.LicenseReader;
import com.belbelio.eclipse.licensemanager.LicenseVerifier;
import com.belbelio.eclipse.licensemanager.diagnostics.ConfiguredLicensesDiagnostics;
import com.belbelio.eclipse.licensemanager.diagnostics.HostIDDiagnostics;
import com.belbelio.eclipse.licensemanager.diagnostics.ProductConfigurationDiagnostics;
import com.belbelio.eclipse.licensemanager.diagnostics.SystemDiagnostics;
import com.belbelio.eclipse.licensemanager.toolkit.IToolkitSelector;
import com.belbelio.eclipse.licensemanager.toolkit.Toolkit;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelection;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelectorException;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class is intended to provide to underlying UI logic for controlling the
 * License Manager
 * 
 */
public class LicenseManagerController {

	private final ILicenseManagerDialog licManDialog;
	private final LicenseReader licReader;
	private final IToolkitSelector toolkitManager;
	private List<ILicense> licenses = new LinkedList<ILicense>();
	private final LicenseVerifier verifier;
	/**
	 * Volatile because toolkit worker threads set it while open() reads it on the calling thread.
	 */
	private volatile boolean needsRestart = false;

	/**
	 * Create a new controller
	 * 
	 * @param licManDialog
	 *            the UI dialog to control
	 * @param licReader
	 *            models the currently configured licenses
	 * @param toolkitManager
	 *            controls the Tool-Kit selection
	 */
	public LicenseManagerController(ILicenseManagerDialog licManDialog,
			LicenseReader licReader, IToolkitSelector toolkitManager) {
		this.licManDialog = licManDialog;
		this.licReader = licReader;
		this.toolkitManager = toolkitManager;

		// Configure the LicenseVerifier
		verifier = new LicenseVerifier(
				new LicenseVerifier.LicenseVerifierCallback() {
					@Override
					public void handle(ILicense license) {
						// Called by the verifier whenever a license's result is available. It
						// pushes the current status and any failure message to the dialog.
						refreshStatus(license);
					}
				});

		// Setup all of the handlers for the various components
		setAddLicenseHandler();
		setDeleteLicenseHandler();
		setSelectToolkitSelectionHandler();
		licManDialog
				.setSelectLicenseHandler(new ILicenseManagerDialog.ISelectLicenseHandler() {
					@Override
					public void selectLicense(int index) {
						selectLicenseHandler(index);
					}
				});
	}

	/**
	 * Opens and controls the License Manager Dialog
	 * 
	 * @return see Dialog's open()
	 */
	public int open() {

		// Create the dialog and model data
		licManDialog.create();
		// The dialog must exist first, because refreshData immediately pushes licenses, selection
		// and diagnostics into it.
		refreshData();

		// Open the dialog. This call blocks until the dialog is closed.
		final int result = licManDialog.open();

		// If the user has added or deleted any licenses, or selected a new toolkit, they must restart Eclipse to apply these changes.
		if (needsRestart) {
			licManDialog.confirmRestartEclipse();
		}

		return result;
	}

	/**
	 * Determine whether a writeable license provider is configured
	 * 
	 * @return true if a writeable license provider exists
	 */
	private boolean doesAWritableLicenseProviderExist() {

		for (ILicenseProvider provider : licReader.getAllProviders()) {
			if (provider instanceof ILicenseWriter) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Updates the licensing data model
	 */
	private void refreshData() {
		// Get hold of the currently configured licences
		licenses = licReader.readLicenses();

		/*
		 * Search for and remove any duplicate licenses, because despite our
		 * rule not to addLicense duplicate licenses, the user can still try to
		 * do just that by editing their license files directly. So if this
		 * happens we do not want confuse users with multiple entries of the
		 * same license. We use a Set to do the filtering here, which means any
		 * duplicates will get correctly pruned out, even if the duplicates are
		 * not placed directly adjacent to each other in their list
		 */
		final Set<String> locations = new HashSet<String>();
		// Because we want to remove them all at once, rather than looping through twice
		final Set<ILicense> licensesToRemove = new HashSet<ILicense>();
		// The first license with a given string form is kept, and every later one with the same
		// string is marked for removal.
		for (final ILicense license : licenses) {
			// Same filename, or same server details
			final String location = license.getLicenseAsString();
			if (!(locations.add(location))) {
				licensesToRemove.add(license);
			}
		}

		// Remove the licenses without caring of their order
		licenses.removeAll(licensesToRemove);

		// Verify all of the licenses
		for (final ILicense license : licenses) {
			// Only licenses without a cached result are verified, so earlier results survive a
			// refresh.
			if (verifier.getResult(license) == null) { // Doesn't already exist
														// in the verifier's
														// cache
				verifier.verifyLicense(license);
			}
		}

		licManDialog.setLicenses(licenses);
		// Every refresh, including after an add or delete, resets the selection to the first entry
		// and recomputes the delete button for it.
		licManDialog.setLicenseSelection(0);
		selectLicenseHandler(0);

		// The add button is only enabled when a writable license provider exists
		licManDialog
				.setAddButtonEnabled(doesAWritableLicenseProviderExist());
		// Returns at once; the toolkit status is filled in later by a background thread.
		refreshToolkitStatus();
		refreshDiagnostics();
	}

	/**
	 * Set license status for specific license
	 * 
	 * @param license
	 *            the license to update
	 */
	private void refreshStatus(ILicense license) {
		LicenseVerifier.Status status = verifier.getStatus(license);
		String message = null;
		InvalidLicenseException ile = verifier.getResult(license);
		if (ile != null) {
			message = ile.getLocalizedMessage();
		}
		licManDialog.setLicenseStatus(license, status, message);
	}

	/**
	 * Gets and displays the current toolkit status
	 * 
	 * The call is executed within a thread so that the user can see the tool-kit selection is busy
	 */
	private void refreshToolkitStatus() {
		// Runs off the caller's thread so that the busy indicator stays visible while
		// getToolkitSelection runs. RuntimeException is also caught so that failures are logged.
		// The finally block always clears the indicator.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				licManDialog.showBusyIndicator(true);
				try {
					refreshToolkitSelection(toolkitManager.getToolkitSelection());
				} catch (ToolkitSelectorException ex) {
					licManDialog.logException(Messages.LicenseManagerController_FailedToGetToolkitSelection, ex);
				} catch (RuntimeException ex) {
					licManDialog.logException(Messages.LicenseManagerController_FailedToGetToolkitSelection, ex);
				}
				finally {
					licManDialog.showBusyIndicator(false);
				}
				
			}}, "Toolkit selection updater").start(); //$NON-NLS-1$
	}

	/**
	 * Refreshes the toolkit selection display
	 * 
	 * @param selection the current toolkit selection
	 */
	private void refreshToolkitSelection(ToolkitSelection selection) {
		licManDialog.setToolkitSelection(selection);

		// The warning shows only when no toolkit is selected and more than one is available.
		licManDialog.showToolkitSelectionWarning(selection
				.getSelectedToolkit() == null
				&& selection.getAvailableToolkits().size() > 1);
	}

	/**
	 * Update the diagnostic information
	 */
	private void refreshDiagnostics() {
		StringBuilder diagnostics = new StringBuilder();

		diagnostics.append(new SystemDiagnostics().getDiagnostics());
		diagnostics.append('\n');
		diagnostics.append(
				new ProductConfigurationDiagnostics(toolkitManager)
						.getDiagnostics());
		diagnostics.append('\n');
		diagnostics.append(new HostIDDiagnostics().getDiagnostics());
		diagnostics.append('\n');
		diagnostics.append(
				new ConfiguredLicensesDiagnostics(licReader).getDiagnostics());

		licManDialog.setDiagnostics(
				(diagnostics.length() != 0) ? diagnostics.toString() : ""); //$NON-NLS-1$
	}

	/**
	 * Sets up the the 'Add License' button handler
	 */
	private void setAddLicenseHandler() {
		licManDialog
				.setAddLicenseHandler(new ILicenseManagerDialog.IAddLicenseHandler() {

					@Override
					public void addLicense(ILicense license) {
						// A null license adds nothing and skips the refresh.
						if (license == null) {
							return;
						}

						try {
							// Installable licenses install themselves; other licenses go through
							// the reader.
							if (license instanceof IInstallableLicense) {
								((IInstallableLicense) license)
										.installLicense();
							} else {
								licReader.addLicense(license);
							}

							// Set only when the add succeeded. A failure is reported instead.
							needsRestart = true;
						} catch (IOException ioe) {
							licManDialog.reportException(
									Messages.LicenseManagerController_FailedToAdd, ioe);
						} catch (LicenseProviderException lpe) {
							licManDialog.reportException(
									Messages.LicenseManagerController_FailedToAdd, lpe);
						}

						// Refreshes after success and after failure, so the list always reflects
						// the providers' current state.
						refreshData();
					}
				});
	}

	/**
	 * Set up the 'Delete License' button handler
	 */
	public void setDeleteLicenseHandler() {
		licManDialog
				.setDeleteLicenseHandler(new ILicenseManagerDialog.IDeleteLicenseHandler() {

					@Override
					public void deleteLicense(int index) {
						// If the user declines, nothing is deleted and no refresh happens.
						if (!licManDialog
								.confirmDeleteLicense(licenses.get(index))) {

							return;
						}

						try {
							licReader.deleteLicense(index);

							// Set only when the delete succeeded. A failure is reported, and the
							// list is refreshed either way.
							needsRestart = true;
						} catch (LicenseProviderException lpe) {
							licManDialog.reportException(
									Messages.LicenseManagerController_FailedToDelete, lpe);
						}

						refreshData();
					}
				});
	}

	/**
	 * Set up the license selection handler, used to enable/disable the 'Delete
	 * License' button
	 * 
	 * @param selection
	 *            the selection index
	 */
	private void selectLicenseHandler(int selection) {

		// Determine if the license can be removed using the API
		ILicenseProvider provider = licReader
				.findLicenseProviderForLicense(selection);
		// Delete is enabled only when the license's provider can write. No provider for the index
		// disables it.
		final boolean enabled = provider != null
				&& provider instanceof ILicenseWriter;

		// Enable/disable the delete button
		licManDialog.setDeleteButtonEnabled(enabled);
	}

	/**
	 * Set up the tool-kit handler
	 */
	private void setSelectToolkitSelectionHandler() {
		licManDialog
				.setSelectToolkitHandler(new ILicenseManagerDialog.ISelectToolkitHandler() {
					@Override
					public void selectToolkit(final Toolkit toolkit) {
						
						// Selecting a toolkit runs on its own thread, with the same busy indicator
						// and error logging as refreshToolkitStatus.
						new Thread(new Runnable() {
							@Override
							public void run() {
								
								licManDialog.showBusyIndicator(true);
								try {
									ToolkitSelection selection = toolkitManager.selectToolkit(toolkit);
				
									// A selection that is not applied yet only takes effect after
									// Eclipse restarts, so open() will ask for a restart.
									if (!selection.isApplied()) { // Restart required
										needsRestart = true;
									}
				
									refreshToolkitSelection(selection);
								} catch (ToolkitSelectorException ex) {
									licManDialog.logException(
											Messages.LicenseManagerController_FailedToSelectToolkit, ex);
								} catch (RuntimeException ex) {
									licManDialog.logException(
											Messages.LicenseManagerController_FailedToSelectToolkit, ex);
								}
								finally {
									licManDialog.showBusyIndicator(false);
								}
							}}, "Toolkit selection handler").start(); //$NON-NLS-1$					
					}
				});
	}
}
