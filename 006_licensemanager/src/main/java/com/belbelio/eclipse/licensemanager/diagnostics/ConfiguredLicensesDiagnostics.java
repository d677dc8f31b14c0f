package com.belbelio.eclipse.licensemanager.diagnostics;

import com.belbelio.eclipse.licensemanager.ILicenseProvider;
import com.belbelio.eclipse.licensemanager.LicenseReader;

import java.util.List;

/**
 * Configured licenses diagnostics implementation
 */
public class ConfiguredLicensesDiagnostics implements ILicenseDiagnostics {

    /** The license reader */
    private final LicenseReader licReader;

    /**
     * Standard constructor including any dependencies
     *
     * @param licReader the license reader
     */
    public ConfiguredLicensesDiagnostics(LicenseReader licReader) {
        this.licReader = licReader;
    }

    /**
     * Builds a heading line followed by one indented line per configured provider description.
     */
    @Override
    public String getDiagnostics() {
        StringBuilder diagnostics = new StringBuilder();

        // Branch: provide description for all configured license providers
        diagnostics.append(Messages.Diagnostics_LicenseLocations);
        diagnostics.append('\n');
        // Providers are listed in the order the reader returns them; with no providers the output
        // is just the heading line.
        List<ILicenseProvider> providers = licReader.getProviders();
        for (ILicenseProvider provider : providers) {
            diagnostics.append("  ");
            diagnostics.append(provider.getDescription());
            diagnostics.append('\n');
        }

        return diagnostics.toString();
    }
}
