/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/** A configuration: clean command and artefact extension are its own, or else its parent's. */
public class Configuration extends BuildObject implements IConfiguration {
	public static final String ARTEFACT_TYPE = "org.eclipse.cdt.build.core.buildArtefactType";

	private final IConfiguration parent;
	private final FolderInfo rootFolderInfo;
	private final BuildProperties properties = new BuildProperties();
	private String cleanCommand;
	private String artifactExtension;
	private boolean dirty;

	public Configuration(IConfiguration parent, String id, String name) {
		super(id, name);
		this.parent = parent;
		this.rootFolderInfo = new FolderInfo(this);
	}

	public FolderInfo getRootFolderInfo() { return rootFolderInfo; }

	public IToolChain getToolChain() { return rootFolderInfo.getToolChain(); }

	public IConfiguration getParent() { return parent; }

	public IBuildPropertyValue getBuildArtefactType() {
		IBuildProperty property = properties.getProperty(ARTEFACT_TYPE);
		if (property == null) {
			return parent == null ? null : parent.getBuildArtefactType();
		}
		return property.getValue();
	}

	/** Like CDT, a new artefact type brings that type's default extension with it. */
	public void setBuildArtefactType(String id) throws BuildException {
		properties.setProperty(ARTEFACT_TYPE, id);
		artifactExtension = id.endsWith(".staticLib") ? "a" : id.endsWith(".sharedLib") ? "so" : "";
	}

	public IBuildProperties getBuildProperties() { return properties; }

	public String getArtifactExtension() {
		return artifactExtension == null && parent != null ? parent.getArtifactExtension() : artifactExtension;
	}

	public void setArtifactExtension(String extension) { this.artifactExtension = extension; }

	public String getCleanCommand() {
		if (cleanCommand == null) {
			// With no parent and no command set, this stub gives "rm -rf" on every platform; CDT
			// guesses from the OS instead, "del" on Windows and "rm" elsewhere.
			return parent == null ? "rm -rf" : parent.getCleanCommand();
		}
		return cleanCommand;
	}

	public void setCleanCommand(String command) { this.cleanCommand = command; }

	public boolean isDirty() { return dirty; }

	public void setDirty(boolean isDirty) { this.dirty = isDirty; }
}
