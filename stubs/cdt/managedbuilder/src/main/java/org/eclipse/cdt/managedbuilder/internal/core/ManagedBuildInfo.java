/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;

public class ManagedBuildInfo implements IManagedBuildInfo {
	private IManagedProject managedProject;

	public IManagedProject getManagedProject() { return managedProject; }

	public void setManagedProject(IManagedProject managedProject) { this.managedProject = managedProject; }
}
