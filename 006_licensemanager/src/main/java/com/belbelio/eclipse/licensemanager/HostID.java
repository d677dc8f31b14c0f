package com.belbelio.eclipse.licensemanager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * An Ethernet host ID a node-locked licence can be bound to: the 6-byte MAC address of a network
 * interface, as 12 lower-case hex digits, with a description of the interface.
 */
public class HostID implements Comparable<HostID> {
	private final String value;
	private final String description;

	public HostID(String value, String description) {
		this.value = value;
		this.description = description;
	}

	/**
	 * @return the host IDs of this machine's non-loopback interfaces that have a 6-byte MAC
	 *         address, in a new list the caller may sort or change
	 */
	public static List<HostID> getHostIDs() {
		List<HostID> hostIds = new ArrayList<HostID>();
		LinuxEthNameResolver resolver = System.getProperty("os.name", "").startsWith("Linux") ? new LinuxEthNameResolver() : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.isLoopback()) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length != 6) {
					continue;
				}
				String description = resolver != null ? resolver.getDescriptionForDevice(ni.getName()) : null;
				if (description == null) {
					description = ni.getDisplayName();
				}
				hostIds.add(new HostID(toHex(mac), description));
			}
		} catch (SocketException e) {
			Activator.log(e);
		}
		return hostIds;
	}

	static String toHex(byte[] mac) {
		StringBuilder hex = new StringBuilder();
		for (byte b : mac) {
			hex.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
		}
		return hex.toString();
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int compareTo(HostID other) {
		return value.compareTo(other.value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HostID && value.equals(((HostID) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
