package com.belbelio.eclipse.licensemanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LinuxEthNameResolver is a wrapper around various Linux tools to convert an Ethernet device name
 * like eth0 to a human-readable device name.
 *
 */
public class LinuxEthNameResolver {

	private static final String[] exePaths = { "/sbin", "/usr/sbin", "/bin", "/usr/bin" }; //$NON-NLS-1$

	private static String locateExecutable(String exe) {
		// The first existing file in these directories wins; otherwise the bare name is returned
		// for exec to look up on the PATH.
		for (String path : exePaths) {
			File f = new File(path, exe);
			if (f.isFile()) {
				return f.getAbsolutePath();
			}
		}
		// Fallback to the original name:
		return exe;
	}

	/**
	 * Command to print PCI device info.
	 */
	private static final String LSPCI_CMD = locateExecutable("lspci") + " -m"; //$NON-NLS-1$ $NON-NLS-2$

	/**
	 * Regex to parse the output of LSPCI_CMD.
	 */
	private static final Pattern LSPCI_MATCHER = Pattern.compile("(\\S+)\\s+\".*?\"\\s+\"(.*?)\"\\s+\"(.*?)\"\\s+.*"); //$NON-NLS-1$

	/**
	 * Command to print network device info.
	 */
	private static final String LS_NET_CMD = locateExecutable("ls") + //$NON-NLS-1$
			" -g --no-group -Q /sys/class/net/"; //$NON-NLS-1$

	/**
	 * Regex to match PCI ID from output of LS_NET_CMD
	 */
	private static final Pattern LS_NET_PCI_MATCHER = Pattern.compile(".*?\\s->\\s\"(.*?)\""); //$NON-NLS-1$

	/**
	 * PCIDevice represents a device on the PCI bus.
	 */
	static class PCIDevice {
		/**
		 * Slot ID of the device.
		 */
		public final String slot;
		/**
		 * Human-readable vendor description.
		 */
		public final String vendor;
		/**
		 * Human-readable device description.
		 */
		public final String description;

		public PCIDevice(String slot, String vendor, String description) {
			this.slot = slot;
			this.vendor = vendor;
			this.description = description;
		}
	}

	/**
	 * List of all PCI devices.
	 */
	private final List<PCIDevice> pciDevices;

	/**
	 * Construct a new LinuxEthNameResolver.
	 */
	public LinuxEthNameResolver() {
		// Read once; later lookups use this list. getPCIDevices is overridable and runs here
		// before a subclass's own fields are set.
		pciDevices = getPCIDevices();
	}

	/**
	 * Run the given command string and return stdout.
	 *
	 * @param command
	 *            Command to run
	 * @return String containing the command stdout
	 */
	private String runCmdAndGetStdout(String command) {
		StringBuilder output = new StringBuilder();

		Process p = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// A missing tool makes exec throw, which yields an empty string and so no devices or
			// descriptions.
			p = Runtime.getRuntime().exec(command);
			isr = new InputStreamReader(p.getInputStream());
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				output.append(line);
				output.append('\n');
			}
		} catch (IOException e) {
			// If information cannot be retrieved, return whatever was read so far
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				// Nothing we can do
			}
			try {
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				// Nothing we can do
			}
			if (p != null) {
				p.destroy();
			}
		}

		return output.toString();
	}

	/**
	 * @return output of running LSPCI_CMD
	 */
	protected String getLSPCIOutput() {
		return runCmdAndGetStdout(LSPCI_CMD);
	}

	/**
	 * @return List of PCI devices
	 */
	protected List<PCIDevice> getPCIDevices() {
		List<PCIDevice> devices = new LinkedList<PCIDevice>();
		String lspciOutput = getLSPCIOutput();
		for (String line : lspciOutput.split("\n")) { //$NON-NLS-1$
			// Matches lines such as: 00:19.0 "Class" "Vendor" "Device" -r04, giving slot 00:19.0,
			// vendor and device; the class is skipped. A line ending right after the device quote
			// lacks the trailing whitespace and is skipped.
			Matcher m = LSPCI_MATCHER.matcher(line);
			if (!m.matches()) {
				continue;
			}
			String slot = m.group(1);
			String vendor = m.group(2);
			String description = m.group(3);
			devices.add(new PCIDevice(slot, vendor, description));
		}
		return devices;
	}

	/**
	 * NetDevice represents an Ethernet device.
	 */
	static class NetDevice {
		/**
		 * Name of the device.
		 */
		public final String name;
		/**
		 * ID of the PCI slot this device lives in.
		 */
		public final String pcislot;

		public NetDevice(String name, String pcislot) {
			this.name = name;
			this.pcislot = pcislot;
		}
	}

	/**
	 * @param device
	 *            Device name (e.g. eth0)
	 * @return Output of running LS_NET_CMD on the given device
	 */
	protected String getLsNetOutput(String device) {
		return runCmdAndGetStdout(LS_NET_CMD + device);
	}

	/**
	 * @param device
	 *            Device name (e.g. eth0)
	 * @return NetDevice if found, otherwise null
	 */
	public NetDevice getLsNetDevices(String device) {
		// Only the first line with a symlink target that yields a slot is used; null when none
		// does.
		String lsNetOutput = getLsNetOutput(device);
		for (String line : lsNetOutput.split("\n")) { //$NON-NLS-1$
			Matcher m = LS_NET_PCI_MATCHER.matcher(line);
			if (!m.matches()) {
				continue;
			}
			String path = m.group(1);
			// A link target like "../../devices/pci0000:00/0000:00:19.0/net/eth0" gives "00:19.0":
			// the text after the second-to-last colon up to the next slash, the slot form lspci
			// prints.
			int pos1 = path.lastIndexOf(':');
			if (pos1 == -1) {
				continue;
			}
			pos1 = path.lastIndexOf(':', pos1 - 1);
			if (pos1 == -1) {
				continue;
			}
			// Step past the colon itself.
			pos1++;
			int pos2 = path.indexOf('/', pos1);
			if (pos2 == -1) {
				// No slash after the slot: take the rest of the path.
				pos2 = path.length();
			}
			String pcislot = path.substring(pos1, pos2);
			return new NetDevice(device, pcislot);
		}
		return null;
	}

	/**
	 * @param device
	 *            Device name (e.g. eth0)
	 * @return Human-readable description of the device
	 */
	public String getDescriptionForDevice(String device) {
		NetDevice netDevice = getLsNetDevices(device);
		if (netDevice != null) {
			for (PCIDevice pciDevice : pciDevices) {
				if (netDevice.pcislot.equals(pciDevice.slot)) {
					return pciDevice.vendor + " " + pciDevice.description; //$NON-NLS-1$
				}
			}
		}
		// Null when the device has no link, no parsable slot, or no PCI entry with that slot.
		return null;
	}

}
