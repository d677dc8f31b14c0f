/*
 * Migrates tool options in each configuration's toolchain from older tools to newer base tools,
 * driven by a map from old tool id prefixes to new superclass ids. For each configuration and each
 * map entry, findToolByPrefix locates an old tool, getToolsBySuperClassId finds tools derived from
 * the new superclass, and ToolchainOptionsConverter.copyOptions copies the old tool's own options
 * onto the first of them. The old tools stay in the toolchain; only option values are carried
 * over.
 */
package com.belbelio.eclipse.builder.armcc;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

public class ToolSuperClassUpdater implements ProjectUpdateInstaller.ProjectUpdater {
	
	/**
	 * Keys are matched as prefixes of tool ids, so a tool with id key + ".123" matches; values are
	 * superclass ids looked up exactly. HashMap iteration gives no fixed order among entries.
	 */
	Map<String,String> updates = new HashMap<String,String>();

	public ToolSuperClassUpdater() {
		updates.put("com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.c.compiler.exe.debug","com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.c.compiler.base.exe.debug");
		updates.put("com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.assembler.exe.debug","com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.assembler.base.exe.debug");
		updates.put("com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.c.linker.exe.debug","com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.c.linker.base.exe.debug");

		updates.put("com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.cpp.compiler.exe.debug.base","com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.cpp.compiler.base.exe.debug.base");
		updates.put("com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.cpp.linker.exe.debug.base","com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.cpp.linker.base.exe.debug.base");
		updates.put("com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.archiver.exe.debug.base","com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.archiver.base.exe.debug.base");
		
	}

	@Override
	public void update(IProject project, IManagedBuildInfo info) {
		IManagedProject managedProject = info.getManagedProject();
		for (IConfiguration config : managedProject.getConfigurations()) {
			IToolChain toolchain = config.getToolChain();
			// A fresh converter per configuration; the class has no fields, so nothing carries
			// over between configurations.
			ToolchainOptionsConverter converter = new ToolchainOptionsConverter();
			for (Entry<String, String> update : updates.entrySet()) {
				ITool oldTool = findToolByPrefix(toolchain, update.getKey());
				if (oldTool == null) {
					continue;
				}

				ITool[] newTools = toolchain.getToolsBySuperClassId(update.getValue());
				// When the toolchain holds no tool derived from the new superclass, the entry is
				// skipped and the configuration is not marked dirty for it.
				if (newTools != null && newTools.length > 0) {
					converter.copyOptions(oldTool, newTools[0]);
					config.setDirty(true);
				}
			}
		}
	}	

	/**
	 * Returns the first tool, in getTools order, whose id starts with oldId, or null when none
	 * does; if several tools share the prefix only the first is used.
	 */
	private ITool findToolByPrefix(IToolChain toolchain, String oldId) {
		for (ITool tool : toolchain.getTools()) {
			if (!tool.getId().startsWith(oldId)) {
				continue;
			}
			return tool;
		}
		return null;
	}
}
