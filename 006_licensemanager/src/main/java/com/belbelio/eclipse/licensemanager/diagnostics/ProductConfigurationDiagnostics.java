/*
 * Gathers the product version, build number, build date, selected toolkit and both toolkit
 * override settings. It renders them as two-space-indented lines under the
 * Diagnostics_ProductInformation heading. When the version, the build date or the toolkit cannot
 * be found, the code puts a placeholder or a localised message in its place, so these failures do
 * not stop the report.
 */
package com.belbelio.eclipse.licensemanager.diagnostics;

import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.IDistVersion;
import com.belbelio.eclipse.licensemanager.toolkit.IToolkitSelector;
import com.belbelio.eclipse.licensemanager.toolkit.Toolkit;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelectorException;
import com.belbelio.productconfig.ProductBuildDate;

import java.io.IOException;

/**
 * Product configuration related diagnostics implementation
 */
public class ProductConfigurationDiagnostics implements ILicenseDiagnostics {

    /** The toolkit manager */
    private final IToolkitSelector toolkitManager;

    /**
      * Standard constructor initialising any dependencies
      *
      * @param toolkitManager the toolkit manager
      */
    public ProductConfigurationDiagnostics(IToolkitSelector toolkitManager) {
        this.toolkitManager = toolkitManager;
    }

    @SuppressWarnings("nls")
    @Override
    public String getDiagnostics() {

        // Retrieve version, build and date information for plugin
        DSPlugin dsplugin = DSPlugin.getInstance();
        // With no DSPlugin instance, an anonymous IDistVersion supplies release "0.0" and build
        // "0", so the version and build lines are still printed.
        IDistVersion version = (dsplugin != null) ? dsplugin.getDistributionInformation().getVersion() : new IDistVersion() {
            @Override
            public String getRelease() {
               return "0.0";
            }
            @Override
            public String getBuildID() {
               return "0";
            }
        };

        // Retrieve the product build date
        String buildDate = null;
        try {
            buildDate = new ProductBuildDate().getBuildDate();
        } catch (IOException e) {
            // Pass
        }
        // An IOException and a null date both end up as the "??????" placeholder.
        if (buildDate == null) {
          buildDate = "??????";
        }

        // Query the selected toolkit
        String toolkitName = Messages.Diagnostics_SelectedToolkitNone;
        // There are three outcomes: a null toolkit keeps the SelectedToolkitNone message, a
        // toolkit gives its name, and a ToolkitSelectorException gives SelectedToolkitUnknown.
        try {
            Toolkit toolkit = toolkitManager.getToolkitSelection().getSelectedToolkit();
            if (toolkit != null) {
                toolkitName = toolkit.getName();
            }
        } catch (ToolkitSelectorException e) {
           toolkitName = Messages.Diagnostics_SelectedToolkitUnknown;
        }

        // Query the toolkit programatic override
        String toolkitEnvVar = System.getenv("ARM_DS_TOOLKIT_KEY");
        // An unset environment variable or system property is reported with the Diagnostics_NotSet
        // message instead of null.
        if (toolkitEnvVar == null) {
          toolkitEnvVar = Messages.Diagnostics_NotSet;
        }
        String toolkitSysProp = System.getProperty("arm.ds.toolkit.key");
        if (toolkitSysProp == null) {
          toolkitSysProp = Messages.Diagnostics_NotSet;
        }

        StringBuilder diagnostics = new StringBuilder();
        diagnostics.append(Messages.Diagnostics_ProductInformation);
        // Every entry after the heading starts with a newline and two spaces, and only the last
        // entry is followed by a trailing newline.
        diagnostics.append("\n  ");
        diagnostics.append(Messages.format(Messages.Diagnostics_ProductVersion, version.getRelease()));
        diagnostics.append("\n  ");
        diagnostics.append(Messages.format(Messages.Diagnostics_ProductBuildNumber, version.getBuildID()));
        diagnostics.append("\n  ");
        diagnostics.append(Messages.format(Messages.Diagnostics_ProductBuildDate, buildDate));
        diagnostics.append("\n  ");
        diagnostics.append(Messages.format(Messages.Diagnostics_SelectedToolkit, toolkitName));
        diagnostics.append("\n  ");
        // The variable or property name is passed as the first format argument and its value as
        // the second, so these two templates take two placeholders.
        diagnostics.append(Messages.format(Messages.Diagnostics_ToolkitEnvVar, "ARM_DS_TOOLKIT_KEY", toolkitEnvVar));
        diagnostics.append("\n  ");
        diagnostics.append(Messages.format(Messages.Diagnostics_ToolkitSysProp, "arm.ds.toolkit.key", toolkitSysProp));
        diagnostics.append('\n');

        return diagnostics.toString();
    }
}
