package com.belbelio.eclipse.licensemanager.ui;

/**
 * The dialog used to add a new license
 *
 */
public interface IAddLicenseDialog {
	
	/**
	 * The supported license types
	 */
	public static enum LicenseType {
		/**
		 * Declaration order fixes ordinal() and the order of values(). Constant names are the
		 * strings accepted by valueOf().
		 */
		Community,
		File,
		Server,
		TripleServer
	}

	/**
	 * The callback to implement for model data modification
	 */
	public static interface ModifyListener {
		/**
		 * The handler for all field model data modifications for server inputs (e.g. port, hostname). Used to populate the error field. Called whenever any field data modification is deemed to have occurred, not only those which change the model data.
		 */
		public void handleEvent();
	}
	
	/**
	 * Create the dialog
	 */
	public void create();
	
	/**
	 * Open the dialog
	 * 
	 * @return see Dialog.open
	 */
	public int open();
	
	/**
	 * Set the listener for model data changes
	 * 
	 * @param listener the listener
	 */
	public void setModifyListener(ModifyListener listener);
	
	/**
	 * Set the overall error. Fields that contain errors are also marked with a red marker.
	 * 
	 * @param error the error string, use null to reset
	 */
	public void setOverallError(String error);
	
	/**
	 * @return the currently selected license type
	 */
	public LicenseType getLicenseType();
	
	/**
	 * Set the selected license type
	 * 
	 * @param type the license type
	 */
	public void setLicenseType(LicenseType type);
	
	/**
	 * @return the contents of the file page's license field 
	 */
	public String getLicenseFile();
	
	/**
	 * Set the contents of the file page's license field
	 * 
	 * @param file the license
	 */
	public void setLicenseFile(String file);
	
	/**
	 * Set the file page's overall license error
	 * 
	 * @param error the error
	 */
	public void setLicenseFileError(String error);
	
	/**
	 * @return the contents of the server pages' port field
	 */
	public String getPort();
	
	/**
	 * Set the server page's port variable
	 * 
	 * @param port the port
	 */
	public void setPort(String port);
	
	/**
	 * Set the server pages port error
	 * 
	 * @param error the error
	 */
	public void setPortError(String error);
	
	/**
	 * @return the contents of the server pages' hostname field
	 */
	public String getHostname();
	
	/**
	 * Set the server pages' hostname field
	 * 
	 * @param hostname the hostname
	 */
	public void setHostname(String hostname);
	
	/**
	 * Set the server pages hostname error
	 * 
	 * @param error the error
	 */
	public void setHostnameError(String error);
	
	/**
	 * Set whether the content is valid or not
	 * 
	 * @param state the state
	 */
	public void setContentIsValid(boolean state);
}
