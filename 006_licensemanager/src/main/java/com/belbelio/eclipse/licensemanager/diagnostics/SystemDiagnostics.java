/*
 * Reports the operating system name, the Java VM name and version, and the PATH environment
 * variable as three indented lines under the Diagnostics_SystemInformation heading, formatting
 * each line with Messages.format.
 */
package com.belbelio.eclipse.licensemanager.diagnostics;

/**
  * System diagnostics implementation
  */
public class SystemDiagnostics implements ILicenseDiagnostics {

    @SuppressWarnings("nls")
    @Override
    public String getDiagnostics() {
        StringBuilder diagnostics = new StringBuilder();

        // Discover and report some basic system details
        diagnostics.append(Messages.Diagnostics_SystemInformation);
        diagnostics.append("\n  ");
        // The two-argument System.getProperty returns "unknown" when the property is absent.
        String osName = System.getProperty("os.name", "unknown");
        diagnostics.append(Messages.format(Messages.Diagnostics_OSName, osName));
        diagnostics.append("\n  ");
        String javaName = System.getProperty("java.vm.name", "unknown");
        String javaVersion = System.getProperty("java.vm.version", "unknown");
        diagnostics.append(Messages.format(Messages.Diagnostics_JavaVersion, javaName, javaVersion));
        diagnostics.append("\n  ");
        // PATH has no "unknown" default, so if it is unset, null is passed on, and MessageFormat
        // prints it as the text "null".
        String path = System.getenv("PATH");
        diagnostics.append(Messages.format(Messages.Diagnostics_PATH, path));
        diagnostics.append('\n');

        return diagnostics.toString();
    }
}
