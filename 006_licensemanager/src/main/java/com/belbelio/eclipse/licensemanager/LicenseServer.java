package com.belbelio.eclipse.licensemanager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * LicenseServer represents a server-based license.
 *
 */
public class LicenseServer extends AbstractLicenseEntity implements ILicense {

	public static final int NO_PORT = -1;

	private static final int MIN_DEFAULT_PORT = 27000;
	private static final int MAX_DEFAULT_PORT = 27009;
	private static final int RESOLVE_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT_MS = 5000;

	/**
	 * Server string in the format port@hostname.
	 */
	private final String server;

	/**
	 * The suggested location to use for this entry if it is written out.
	 */
	private final String location;

	public LicenseServer(ILicenseProvider provider, String server) {
		// With one argument the server string also serves as the written-out location.
		this(provider, server, server);
	}

	public LicenseServer(ILicenseProvider provider, String server, String location) {
		super(provider);
		this.server = server;
		this.location = location;
	}

	/**
	 * Split the location (server) string into port and hostname.
	 *
	 * @return Array of two strings in format { "port", "hostname" }
	 * @throws InvalidLicenseException
	 *             If the server string cannot be split into 2 components
	 */
	private String[] splitLocationIntoPortAndHostname() throws InvalidLicenseException {
		// String.split drops trailing empty pieces, so "27000@" gives one part and is rejected,
		// while "@host" gives { "", "host" }. "a@b@c" gives three parts and is rejected too.
		String[] parts = getDescription().split("@");
		if (parts.length != 2) {
			throw new InvalidLicenseException(Messages.format(Messages.LicenseServer_InvalidServer, getDescription()));
		}
		return parts;
	}

	/**
	 * Return a FLEXlm-style license represented by this entry. Note there is
	 * no trailing spaces.
	 */
	@Override
	public String getLicenseAsString() {
		return location;
	}

	/**
	 * @return The hostname or IP address of this license
	 * @throws InvalidLicenseException
	 *             If the license cannot be split at a single "@"
	 */
	public String getHostname() throws InvalidLicenseException {
		String[] parts = splitLocationIntoPortAndHostname();
		return parts[1];
	}

	/**
	 * @return The port this server is listening on, or <code>NO_PORT</code>
	 *         (equal to -1) if no port if specified.
	 * @throws InvalidLicenseException
	 *             If the port cannot be parsed as an integer, or if it's not an
	 *             unsigned 16-bit value.
	 */
	public int getPort() throws InvalidLicenseException {
		String[] parts = splitLocationIntoPortAndHostname();
		int port = NO_PORT;
		if (parts[0].length() == 0) { // No port given
			return port;
		}

		try {
			// A leading minus parses here, e.g. "-5", and is then caught by the range check below.
			port = Integer.parseInt(parts[0]);
		} catch (NumberFormatException nfe) {
			throw new InvalidLicenseException(
					Messages.format(Messages.LicenseServer_InvalidPort, parts[0]), nfe);
		}

		// Port must fit in a 16 bit unsigned integer:
		if ((port < 0) || (port > 65535)) {
			throw new InvalidLicenseException(Messages.format(Messages.LicenseServer_InvalidPort, Integer.toString(port)));
		}

		return port;
	}

	@Override
	public void validateSyntax() throws InvalidLicenseException {
		getPort(); // ensure port is valid number

		String hostname = getHostname();
		// Dots, hyphens and underscores are allowed, so dotted IPv4 addresses pass as well.
		if (!hostname.matches("[0-9a-zA-Z-\\._]+")) { //$NON-NLS-1$
			throw new InvalidLicenseException(Messages.format(Messages.LicenseServer_InvalidHost, hostname));
		}
	}

	/**
	 * Converts a hostname string into an InetAddress in as timely a manner as
	 * possible.
	 */
	private InetAddress resolveHostname(final String hostname, int timeout) throws UnknownHostException {
		// Holds either the resolved InetAddress or an UnknownHostException; it starts as the
		// exception so a timeout with no answer throws.
		final Object[] result = new Object[1];
		result[0] = new UnknownHostException(Messages.format(Messages.LicenseServer_FailedToResolve, hostname));

		/*
		 * Thread which attempts to resolve the hostname to an IP address. This
		 * thread is abandoned if it doesn't complete before the timeout.
		 */
		Thread resolveThread = new Thread("Resolving hostname " + hostname) { //$NON-NLS-1$
			@Override
			public void run() {
				Object tempResult;
				try {
					tempResult = InetAddress.getByName(hostname);
				} catch (UnknownHostException e) {
					tempResult = e;
				}

				// Wake up the waiting thread and store the result:
				synchronized (result) {
					result[0] = tempResult;
					result.notify();
				}
			}
		};

		// Daemon so an abandoned lookup still blocked in getByName does not keep the JVM alive.
		resolveThread.setDaemon(true);

		synchronized (result) {
			// Starting the thread while holding the lock means it cannot store and notify until
			// wait releases the lock, so the notification is never lost.
			resolveThread.start();
			try {
				// Returns on notify, on timeout or on interrupt; in every case the current
				// contents of result decide the outcome.
				result.wait(timeout);
			} catch (InterruptedException e) {
				// Ignore
			}
			if (result[0] instanceof InetAddress) {
				return ((InetAddress) result[0]);
			}

			throw (UnknownHostException) result[0];
		}
	}

	/**
	 * Check that a TCP connection can be made to the given hostname and port.
	 */
	private void validateHostAndPort(String hostname, int port) throws InvalidLicenseException {
		Socket s = null;
		try {
			InetAddress address = resolveHostname(hostname, RESOLVE_TIMEOUT);
			InetSocketAddress socketAddress = new InetSocketAddress(address, port);
			s = new Socket();
			s.connect(socketAddress, SOCKET_TIMEOUT_MS);
		} catch (UnknownHostException e) {
			throw new InvalidLicenseException(Messages.format(Messages.LicenseServer_UnableToResolveHost, hostname), e);
		} catch (ConnectException e) {
			// Port is invalid or nothing is listening at this address/port
			throw new InvalidLicenseException(
					Messages.format(Messages.LicenseServer_UnableToConnectToPort, Integer.toString(port), hostname), e);
		} catch (IOException e) {
			throw new InvalidLicenseException(
					Messages.format(Messages.LicenseServer_FailedToConnectToPort, Integer.toString(port), hostname), e);
		} finally {
			if (s != null) {
				// Try to close anyway:
				try {
					s.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Verify that this server is valid/can be reached
	 */
	@Override
	public void validateAll() throws InvalidLicenseException {
		String hostname = getHostname();
		int port = getPort();

		if (port != NO_PORT) {
			// Check if we can contact the original specified host/port
			validateHostAndPort(hostname, port);
			return;
		}

		for (port = MIN_DEFAULT_PORT; port <= MAX_DEFAULT_PORT; port++) {
			try {
				validateHostAndPort(hostname, port);
				return;
			} catch (InvalidLicenseException e) {
				/*
				 * If this failed because the port wasn't being listened on,
				 * then keep going...but bomb out if it failed for another
				 * reason.
				 */
				Throwable cause = e.getCause();
				// A refused connection or a connect timeout moves on to the next port; a resolve
				// failure or any other I/O error ends the search, since other ports on the same
				// host cannot help with those.
				if ((cause instanceof ConnectException) || (cause instanceof SocketTimeoutException)) {
					// No service is listening on that port
					continue;
				}
				throw e;
			}
		}

		throw new InvalidLicenseException(Messages.format(Messages.LicenseServer_FailedToConnectToPortRange, hostname,
				Integer.toString(MIN_DEFAULT_PORT), Integer.toString(MAX_DEFAULT_PORT)));
	}

	@Override
	public String getDescription() {
		return server;
	}
}
