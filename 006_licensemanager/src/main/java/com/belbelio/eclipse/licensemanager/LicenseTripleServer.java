package com.belbelio.eclipse.licensemanager;

/**
 * LicenseTripleServer represents a three-server license.  It looks like this:
 * 1234@server1,1234@server2,1234@server3.
 *
 */
public class LicenseTripleServer extends AbstractLicenseEntity implements ILicense {

	private final String location;

	public LicenseTripleServer(ILicenseProvider provider, String location) {
		super(provider);
		this.location = location;
	}

	/**
	 * Return a FLEXlm-style license represented by this entry. Note there is no trailing spaces.
	 */
	@Override
	public String getLicenseAsString() {
		return location;
	}

	/**
	 * @return an array of the separate server strings.
	 */
	private String[] getSeparateServers() {
		// Trailing empty entries are dropped by split, so "a,b,c," still counts as three servers.
		return location.split(",");
	}

	@Override
	public void validateSyntax() throws InvalidLicenseException {
		String[] servers = getSeparateServers();
		if (servers.length != 3) {
			throw new InvalidLicenseException(
					Messages.format(Messages.LicenseTripleServer_WrongNumberOfServers, servers.length));
		}

		// Ensure syntax is valid for each of the three servers:
		for (String server : servers) {
			// Each part must pass the single-server rules, e.g. "1234@server1".
			LicenseServer ls = new LicenseServer(null, server);
			ls.validateSyntax();
		}
	}

	/**
	 * Validate all servers are reachable.
	 */
	@Override
	public void validateAll() throws InvalidLicenseException {
		String[] servers = getSeparateServers();

		// Servers are checked in order and the first failure stops the check; the server count is
		// not checked here.
		for (String server : servers) {
			LicenseServer ls = new LicenseServer(null, server);
			ls.validateAll();
		}
	}

	@Override
	public String getDescription() {
		return location;
	}
}
