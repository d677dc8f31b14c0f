package com.belbelio.eclipse.licensemanager.ui;

import com.belbelio.eclipse.licensemanager.ILicense;
import com.belbelio.eclipse.licensemanager.LicenseVerifier;
import com.belbelio.eclipse.licensemanager.toolkit.Toolkit;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelection;

import java.util.List;

/**
 * An interface to manage the user's configured licenses
 *
 */
public interface ILicenseManagerDialog {
	
	/**
	 * The dialogs handler for adding licensing
	 */
	public static interface IAddLicenseHandler {
		/**
		 * Add the specified license
		 */
		public void addLicense(ILicense license);
	}
	
	/**
	 * The dialogs handler for deleting a configured licensed
	 */
	public static interface IDeleteLicenseHandler {
		/**
		 * 
		 * @param index the index of the license to delete
		 */
		public void deleteLicense(int index);
	}
	
	/**
	 * The dialogs handler for selecting a license
	 */
	public static interface ISelectLicenseHandler {
		/**
		 * Select the license with the specified index
		 * 
		 * @param index the license index
		 */
		public void selectLicense(int index);
	}
	
	/**
	 * The dialogs handler for selecting a toolkit
	 */
	public static interface ISelectToolkitHandler {
		
		/**
		 * Selects the specified toolkit, or null for automatic selection. Stores the selected toolkit key and features if applicable.
		 * 
		 * @param toolkit the toolkit, may be null
		 */
		public void selectToolkit(Toolkit toolkit);
	}
	
	/**
	 * Create the dialog
	 */
	public void create();
	
	/**
	 * Opens the dialog
	 * 
	 * @return see Dialog.open()
	 */
	public int open();
	
	/**
	 * Sets the licenses to display. All the licenses' status should be marked as new after calling this method.
	 * 
	 * @param licenses the licenses
	 */
	public void setLicenses(List<ILicense> licenses);
	
	/**
	 * Update the specified license's current status. Called for each license when the status changes for each license as each license is verified.
	 */
	public void setLicenseStatus(ILicense license, LicenseVerifier.Status status, String warning);
	
	/**
	 * Sets the index of the selected license
	 * 
	 * @param index the license index
	 */
	public void setLicenseSelection(int index);
	
	/**
	 * Sets the toolkit selection
	 */
	public void setToolkitSelection(ToolkitSelection toolkit);
	
	/**
	 * Shows or hides the toolkit selection warning
	 * 
	 * @param show the show/hide state
	 */
	public void showToolkitSelectionWarning(boolean show);
	
	/**
	 * Sets whether the add button is enabled
	 * 
	 * @param enabled the enable state
	 */
	public void setAddButtonEnabled(boolean enabled);
	
	/**
	 * Sets whether the delete button is enabled
	 * 
	 * @param enabled the enable state
	 */
	public void setDeleteButtonEnabled(boolean enabled);
	
	/**
	 * Sets the add license handler
	 * 
	 * @param handler the handler
	 */
	public void setAddLicenseHandler(IAddLicenseHandler handler);
	
	/**
	 * Sets the delete license handler
	 * 
	 * @param handler the handler
	 */
	public void setDeleteLicenseHandler(IDeleteLicenseHandler handler);
	
	/**
	 * Sets the selected license handler
	 * 
	 * @param handler the handler
	 */
	public void setSelectLicenseHandler(ISelectLicenseHandler handler);
	
	/**
	 * Sets the select toolkit handler
	 * 
	 * @param handler the handler
	 */
	public void setSelectToolkitHandler(ISelectToolkitHandler handler);

	/**
	 * Displays an error message to the user
	 * 
	 * @param String the error message to present to the user 
	 * @param e the exception, may be null
	 */
	public void reportException(String String, Exception e);
	
	/**
	 * Logs an error message
	 * 
	 * @param string the error message to log
	 * @param e the exception, may be null
	 */
	public void logException(String string, Exception e);
	
	/**
	 * Ask a confirmation dialog (e.g. "Do you really want to...")
	 * 
	 * @param license the license to delete
	 * @return true if the user confirmed to deletion
	 */
	public boolean confirmDeleteLicense(ILicense license);
	
	/**
	 * Opens a dialog box to requesting that Eclipse is restarted
	 */
	public void confirmRestartEclipse();
	
	/**
	 * Displays busy indicator across the whole application
	 */
	public void showBusyIndicator(boolean state);
	
	/**
	 * Set the content for diagnostic information collection
	 * 
	 * @param diagnostics the content
	 */
	public void setDiagnostics(String diagnostics);
}
