/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.language.ProjectLanguageConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentType;

/** Keeps each project's language mappings in memory. */
public class LanguageManager {
	private static final LanguageManager INSTANCE = new LanguageManager();

	private final Map<IProject, ProjectLanguageConfiguration> configurations = new HashMap<IProject, ProjectLanguageConfiguration>();
	private final Map<IProject, Map<String, Map<String, String>>> stored = new HashMap<IProject, Map<String, Map<String, String>>>();

	public static LanguageManager getInstance() {
		return INSTANCE;
	}

	public ProjectLanguageConfiguration getLanguageConfiguration(IProject project) throws CoreException {
		ProjectLanguageConfiguration configuration = configurations.get(project);
		if (configuration == null) {
			configuration = new ProjectLanguageConfiguration();
			configurations.put(project, configuration);
		}
		return configuration;
	}

	public void storeLanguageMappingConfiguration(IProject project, IContentType[] affectedContentTypes) throws CoreException {
		stored.put(project, getLanguageConfiguration(project).getContentTypeMappings());
	}

	/** The mappings last stored for the project: configuration id to content type id to language id. */
	public Map<String, Map<String, String>> getStoredMappings(IProject project) {
		return stored.get(project);
	}
}
