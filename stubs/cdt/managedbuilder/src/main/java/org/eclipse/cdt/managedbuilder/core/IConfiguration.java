/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;

public interface IConfiguration extends IBuildObject {
	IToolChain getToolChain();

	IConfiguration getParent();

	IBuildPropertyValue getBuildArtefactType();

	void setBuildArtefactType(String id) throws BuildException;

	IBuildProperties getBuildProperties();

	String getArtifactExtension();

	void setArtifactExtension(String extension);

	String getCleanCommand();

	void setCleanCommand(String command);

	boolean isDirty();

	void setDirty(boolean isDirty);
}
