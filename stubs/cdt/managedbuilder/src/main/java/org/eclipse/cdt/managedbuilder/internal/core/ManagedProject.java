/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;

public class ManagedProject extends BuildObject implements IManagedProject {
	private final IProjectType projectType;
	private final List<IConfiguration> configurations = new ArrayList<IConfiguration>();

	public ManagedProject(String id, String name, IProjectType projectType) {
		super(id, name);
		this.projectType = projectType;
	}

	/**
	 * Duplicates stay here; CDT keys configurations by id, so a repeat id replaces the first.
	 */
	public void addConfiguration(IConfiguration configuration) { configurations.add(configuration); }

	public IConfiguration[] getConfigurations() { return configurations.toArray(new IConfiguration[configurations.size()]); }

	public IProjectType getProjectType() { return projectType; }
}
