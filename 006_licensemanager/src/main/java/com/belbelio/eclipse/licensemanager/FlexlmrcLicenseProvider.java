/*
 * Reads and rewrites one named entry in a config file, whose value is a separator-joined list of
 * license locations. getConfigEntry finds the entry by matching the upper-cased line against
 * entryName as given, so only an upper-case entryName can match. getLicensePathsInternal strips
 * the name and the '=' from the matched line. setLicensePaths writes the entry back as name=paths.
 * addLicense and deleteLicense each read the whole list, edit it, and write the whole list back.
 */
package com.belbelio.eclipse.licensemanager;

import com.belbelio.eclipse.licensemanager.ui.IAddLicenseDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FlexlmrcLicenseProvider extends AbstractLicenseEntity implements ILicenseProvider, ILicenseWriter {
	
	private final File file;
	private final String entryName;

	public FlexlmrcLicenseProvider(ILicenseProvider parent, File file, String entryName) {
		super(parent);
		this.file = file;
		this.entryName = entryName;
	}

	private String getLicensePathsInternal()  throws IOException {
		ConfigFileEntry entry = getConfigEntry();
		
		String line = entry.getLine();
		if (line != null) {
			// The matcher guarantees the line starts with entryName, so cutting its length is
			// safe; e.g. "NAME = a:b" becomes "= a:b", then "a:b".
			line = line.substring(entryName.length());
			line = line.trim();
			if (!line.isEmpty() && line.charAt(0) == '=') {
				return line.substring(1).trim();
			}
		}
		
		// Null covers both a missing entry and an entry with no '=' after its name.
		return null;
	}
	
	@Override
	public String getLicensePaths() throws LicenseProviderException {
		try {
			String paths = getLicensePathsInternal();
			// Callers see "" for an unset entry, so addLicense and deleteLicense never deal with
			// null.
			return paths==null ? "" : paths; //$NON-NLS-1$
		} catch (IOException ioe) {
			throw new LicenseProviderException(Messages.format(Messages.FlexlmrcLicenseProvider_FailedToRead, file.getAbsolutePath()), ioe); 
		}
	}

	private ConfigFileEntry getConfigEntry() {
		return new ConfigFileEntry(file, new ConfigFileEntry.EntryMatcher() {
			@Override
			public boolean matches(String line) {
				return line.toUpperCase().startsWith(entryName);
			}	
		});
	}
	
	private void setLicensePaths(String paths) throws LicenseProviderException {
		String newLine;
		// An empty list passes null to the entry instead of writing "NAME=" with nothing after it.
		if (paths.isEmpty()) {
			newLine = null;
		} else {
			newLine = entryName + "=" + paths; //$NON-NLS-1$
		}
		
		ConfigFileEntry entry = getConfigEntry();
		try {
			entry.setLine(newLine);
		} catch (IOException ioe) {
			throw new LicenseProviderException(Messages.format(Messages.FlexlmrcLicenseProvider_FailedToWrite, file.getAbsolutePath()), ioe); 
		}
	}

	@Override
	public Set<IAddLicenseDialog.LicenseType> getSupportedLicenseTypes() {
		// Claims every LicenseType, which gives this provider the top count in LicenseReader's
		// search for the most capable writer.
		return new HashSet<IAddLicenseDialog.LicenseType>(Arrays.asList(IAddLicenseDialog.LicenseType.values()));
	}

	@Override
	public void addLicense(ILicense license) throws LicenseProviderException {
		String paths = getLicensePaths();
		// The separator goes in only between items: "" plus lic gives "lic", and "a" plus lic
		// gives "a:lic" when the separator is ':'.
		if (paths.length() != 0) paths += LicenseReader.getLicenseSeparator();
		
		paths += license.getLicenseAsString();
		
		setLicensePaths(paths);
	}
	
	@Override
	public void deleteLicense(int licenseNum) throws LicenseProviderException {
		// Indexes here are positions in this provider's own list, the providerCount that
		// LicenseReader.deleteLicense passes in.
		String[] pathArray = getLicensePaths().split(LicenseReader.getLicenseSeparator());
		if (licenseNum < 0 || licenseNum >= pathArray.length) throw new IllegalArgumentException(Messages.format(Messages.FlexlmrcLicenseProvider_LicenseDoesNotExist, licenseNum));
		
		StringBuilder pathsString = new StringBuilder();
		for (int p=0; p<pathArray.length; p++) {
			if (licenseNum != p) {
				if (pathsString.length() != 0) pathsString.append(LicenseReader.getLicenseSeparator());
				pathsString.append(pathArray[p]);
			}
		}
		
		setLicensePaths(pathsString.toString());
	}

	@Override
	public String getDescription() {
		// Guards a null file so the description can still be built.
		String filePath = file != null ? file.getPath() : "null"; //$NON-NLS-1$
		
		String value;
		try {
			value = getLicensePathsInternal();
			if (value == null) {
				value = Messages.LicenseProvider_NotSet;
			} else {
				value = '"' + value + '"';
			}
		} catch (IOException ioe) {
			// A read failure is shown inside angle brackets in the description instead of being
			// thrown.
			value = '<' + ioe.getMessage() + '>';
		}
		
		return Messages.format(Messages.FlexlmrcLicenseProvider_Description, entryName, filePath, value);
	}
}
