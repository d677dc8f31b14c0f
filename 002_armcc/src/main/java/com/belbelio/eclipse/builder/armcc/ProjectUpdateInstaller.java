/*
 * Hooks the updaters into CDT: once managed build definitions are loaded, it registers a
 * project-description listener that, for each description event on a project with managed build
 * info, runs every ProjectUpdater in a fixed order. The updaters are created once in the
 * constructor and shared by all events, so they keep no per-project state between calls.
 * buildDefsResolved does nothing.
 */
package com.belbelio.eclipse.builder.armcc;

import com.belbelio.eclipse.builder.armcc.lang.LanguageMappingUpdater;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildDefinitionsStartup;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class ProjectUpdateInstaller implements IManagedBuildDefinitionsStartup {

	public interface ProjectUpdater {
		public void update(IProject project, IManagedBuildInfo info);
	};
	
	/**
	 * The array order is the run order: clean command, artefact type, language mapping, then tool
	 * superclass.
	 */
	private ProjectUpdater[] updaters = null;
	
	public ProjectUpdateInstaller() {
		updaters = new ProjectUpdater[] {
				new CleanCommandUpdater(),
				new BuildArtifactUpdater(),
				new LanguageMappingUpdater(),
				new ToolSuperClassUpdater(),
		};
	}

	@Override
	public void buildDefsLoaded() {
		CoreModel.getDefault().addCProjectDescriptionListener(new ICProjectDescriptionListener() {

			@Override
			public void handleEvent(CProjectDescriptionEvent event) {
				IProject project = event.getProject();
				IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
				// When ManagedBuildManager has no build info for the event's project, no updater
				// runs.
				if (info == null) {
					return;
				}
				
				for (ProjectUpdater updater : updaters) {
					updater.update(project, info);
				}
			}
		}, 5);
	}

	@Override
	public void buildDefsResolved() {}
}
