/*
 * Resets each configuration's clean command to that of its topmost ancestor configuration, but
 * only in projects whose project type uses one of the two custom artefact types. It is a
 * ProjectUpdater run by ProjectUpdateInstaller: the project-type check happens once, then
 * getBaseConfiguration walks each configuration's parent chain to find the base.
 */
package com.belbelio.eclipse.builder.armcc;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;

public class CleanCommandUpdater implements ProjectUpdateInstaller.ProjectUpdater{
	
	private final static String EXE_ARTEFACT = "com.belbelio.eclipse.build.artefact.baremetal.exe";
	private final static String LIB_ARTEFACT = "com.belbelio.eclipse.build.artefact.baremetal.lib";
	
	/**
	 * Holds the two artefact ids that make a project eligible; for any other project type update
	 * returns before touching a configuration.
	 */
	private final Set<String> artefacts = new HashSet<String>();

	public CleanCommandUpdater() {
		artefacts.add(EXE_ARTEFACT);
		artefacts.add(LIB_ARTEFACT);
	}
	
	@Override
	public void update(IProject project, IManagedBuildInfo info) {
		IProjectType projectType = info.getManagedProject().getProjectType();
		if (projectType == null) {
			return;
		}
		
		IBuildPropertyValue artefactType = projectType.getBuildArtefactType();
		if (artefactType == null || !artefacts.contains(artefactType.getId())) {
			return;
		}
		
		for (IConfiguration config : info.getManagedProject().getConfigurations()) {
			IConfiguration base = getBaseConfiguration(config);
			if (base == null) {
				// A configuration without a parent has no base to sync from, so it is skipped
				// and the remaining configurations are still checked.
				continue;
			}
			
			String baseCommand = base.getCleanCommand();
			// The command is written, and the configuration marked dirty, only when it actually
			// differs from the base.
			if (!config.getCleanCommand().equals(baseCommand)) {
				config.setCleanCommand(baseCommand);
				config.setDirty(true);
			}
		}
	}
	
	/**
	 * Follows getParent until it reaches a configuration without a parent, e.g. config -> A -> B
	 * with B parentless returns B; returns null when config itself has no parent.
	 */
	private IConfiguration getBaseConfiguration(IConfiguration config) {
		IConfiguration base = config.getParent();
		while (base != null && base.getParent() != null) {
			base = base.getParent();
		}
		return base;
	}
	
}
