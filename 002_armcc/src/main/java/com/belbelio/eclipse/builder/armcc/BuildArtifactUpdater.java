/*
 * Rewrites the build-artefact type of every configuration in a managed project, mapping two custom
 * artefact ids to the standard CDT executable and static-library types, as one of the
 * ProjectUpdater steps that ProjectUpdateInstaller runs. For each configuration it patches the
 * artefact type itself, then the artefact-type build property, and finally puts back the artifact
 * extension read before either change. Configurations whose artefact id is not a key of the map
 * are left as they are.
 */
package com.belbelio.eclipse.builder.armcc;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class BuildArtifactUpdater implements ProjectUpdateInstaller.ProjectUpdater {

	
	/**
	 * Keys are custom artefact-type ids and values the CDT ids that replace them; it is filled
	 * once in the constructor and only read afterwards.
	 */
	private final Map<String,String> artifactMap = new HashMap<String, String>();
	
	public BuildArtifactUpdater() {
		artifactMap.put("com.belbelio.eclipse.build.artefact.baremetal.exe","org.eclipse.cdt.build.core.buildArtefactType.exe");
		artifactMap.put("com.belbelio.eclipse.build.artefact.baremetal.lib","org.eclipse.cdt.build.core.buildArtefactType.staticLib");
	}
	
	@Override
	public void update(IProject project, IManagedBuildInfo info) {
		
		try {
			for (IConfiguration config : info.getManagedProject().getConfigurations()) {
				// first patch the configuration's artifact type
				IBuildPropertyValue artifact = config.getBuildArtefactType();
				if (artifact != null) {
					// Read before setBuildArtefactType runs, so whatever extension the
					// configuration had before either patch is the one it keeps once something was
					// modified.
					String oldArtifactExtension = config.getArtifactExtension();
					boolean modified = false;
					// The id is read once from the original artefact type, so the property patch
					// below still matches against the old id after setBuildArtefactType has
					// already run.
					String id = artifact.getId();
					if (artifactMap.containsKey(id)) {
						config.setBuildArtefactType(artifactMap.get(id));
						config.setDirty(true);
						modified = true;						
					}			
					
					// then patch the artifact type build property
					IBuildProperties properties = config.getBuildProperties();
					IBuildProperty property = properties.getProperty("org.eclipse.cdt.build.core.buildArtefactType");
					// When the configuration has no artefact-type build property, only the
					// artefact type itself is changed.
					if (property != null) {
						if (artifactMap.containsKey(id)) {
							properties.setProperty("org.eclipse.cdt.build.core.buildArtefactType", artifactMap.get(id));
							config.setDirty(true);						
							modified = true;
						}
					}

					// keep the artifact extension the configuration had before
					if (modified) {
						config.setArtifactExtension(oldArtifactExtension);
						config.setDirty(true);
					}
				}
			}
		} catch (BuildException e) {
		} catch (CoreException e) {
		}
	}
}
