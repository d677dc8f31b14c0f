/*
 * Builds a text block that lists every host ID returned by HostID.getHostIDs under the
 * Diagnostics_HostIDs heading, with one indented line per ID.
 */
package com.belbelio.eclipse.licensemanager.diagnostics;

import com.belbelio.eclipse.licensemanager.HostID;

import java.util.List;

/**
  * Host ID diagnostics implementation
  */
public class HostIDDiagnostics implements ILicenseDiagnostics {

    @SuppressWarnings("nls")
    @Override
    public String getDiagnostics() {
        StringBuilder diagnostics = new StringBuilder();

        // Branch: provide description for all available host IDs
        diagnostics.append(Messages.Diagnostics_HostIDs);
        diagnostics.append('\n');
        // An empty list gives only the heading line and its newline; each entry adds one line of
        // the form "  value: description".
        List<HostID> hostids = HostID.getHostIDs();
        for (HostID hostid : hostids) {
            diagnostics.append("  ");
            diagnostics.append(hostid.getValue());
            diagnostics.append(": ");
            diagnostics.append(hostid.getDescription());
            diagnostics.append('\n');
        }

        return diagnostics.toString();
    }
}
