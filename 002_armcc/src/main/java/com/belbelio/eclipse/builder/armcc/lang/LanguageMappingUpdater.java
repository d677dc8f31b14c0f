/*
 * Points the four C and C++ content types of each configuration whose toolchain descends from the
 * armcc base toolchain at the armcc C or C++ language. update reads the project's language
 * configuration, skips configurations with other toolchains, and adds a mapping only where the
 * current one differs. It writes the configuration back once at the end, and only if something was
 * added.
 */
package com.belbelio.eclipse.builder.armcc.lang;

import com.belbelio.eclipse.builder.armcc.ProjectUpdateInstaller;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.cdt.core.language.ProjectLanguageConfiguration;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Maps the C and C++ content types of configurations built with armcc to the armcc languages, so
 * their sources are parsed with armcc's keywords and intrinsics.
 */
public class LanguageMappingUpdater implements ProjectUpdateInstaller.ProjectUpdater {

	private static final String ARMCC_TOOLCHAIN = "com.belbelio.toolchain.baremetal.base";

	/**
	 * Maps a content-type ID to a language ID. The LinkedHashMap keeps the order in which the
	 * constructor puts them, so mappings are always added in that order.
	 */
	private final Map<String, String> mappings = new LinkedHashMap<String, String>();

	public LanguageMappingUpdater() {
		mappings.put("org.eclipse.cdt.core.cSource", ArmccCLanguage.ID);
		mappings.put("org.eclipse.cdt.core.cHeader", ArmccCLanguage.ID);
		mappings.put("org.eclipse.cdt.core.cxxSource", ArmccCPPLanguage.ID);
		mappings.put("org.eclipse.cdt.core.cxxHeader", ArmccCPPLanguage.ID);
	}

	@Override
	public void update(IProject project, IManagedBuildInfo info) {
		// A CoreException leaves the mappings as they were stored.
		try {
			ProjectLanguageConfiguration languages = LanguageManager.getInstance().getLanguageConfiguration(project);
			boolean modified = false;
			for (IConfiguration config : info.getManagedProject().getConfigurations()) {
				if (!isArmcc(config.getToolChain())) {
					continue;
				}
				ICConfigurationDescription description = ManagedBuildManager.getDescriptionForConfiguration(config);
				for (Entry<String, String> mapping : mappings.entrySet()) {
					// A missing mapping returns something other than the armcc ID and so gets
					// added. Mappings that are already correct are left alone, so running update
					// again on an updated project changes nothing.
					if (!mapping.getValue().equals(languages.getLanguageForContentType(description, mapping.getKey()))) {
						languages.addContentTypeMapping(description, mapping.getKey(), mapping.getValue());
						modified = true;
					}
				}
			}
			// Writing only when something changed avoids rewriting the project settings on every
			// call.
			if (modified) {
				LanguageManager.getInstance().storeLanguageMappingConfiguration(project, new IContentType[0]);
			}
		} catch (CoreException e) {
		}
	}

	/**
	 * True when the toolchain is, or derives from, the armcc base toolchain.
	 */
	private boolean isArmcc(IToolChain toolchain) {
		// Walks the superclass chain to its root. A project toolchain derived from an extension
		// that derives from the base toolchain therefore still matches. A null toolchain gives
		// false.
		for (IToolChain tc = toolchain; tc != null; tc = tc.getSuperClass()) {
			if (ARMCC_TOOLCHAIN.equals(tc.getId())) {
				return true;
			}
		}
		return false;
	}
}
