/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IProjectType;

public class ProjectType extends BuildObject implements IProjectType {
	private final String buildArtefactType;

	public ProjectType(String id, String name, String buildArtefactType) {
		super(id, name);
		this.buildArtefactType = buildArtefactType;
	}

	public IBuildPropertyValue getBuildArtefactType() {
		return buildArtefactType == null ? null : BuildProperties.value(buildArtefactType);
	}
}
