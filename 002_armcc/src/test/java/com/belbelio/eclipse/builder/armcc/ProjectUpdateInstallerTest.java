/*
 * Builds an in-memory managed project with two configurations. One uses the armcc toolchain and
 * carries an older artefact type and its own clean command. The other uses a GCC debug toolchain
 * with a compiler tool derived from an older tool ID. The test then runs the installer's load
 * hooks and checks what was rewritten. The static helpers build tools, toolchains, options and
 * configurations directly from CDT's internal classes, and ToolchainOptionsConverterTest reuses
 * them.
 */
package com.belbelio.eclipse.builder.armcc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.builder.armcc.lang.ArmccCLanguage;

import java.lang.reflect.Proxy;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

class ProjectUpdateInstallerTest {
	private static final String GCC = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc";
	private static final String OLD_EXE = "com.belbelio.eclipse.build.artefact.baremetal.exe";

	/** An extension tool with one string option, and a toolchain holding tools derived from given tools. */
	static Tool tool(String id, ITool superClass, String optionId) {
		// The null parent and true flag make this an extension tool. optionId may be null for a
		// tool with no option of its own.
		Tool tool = new Tool(null, superClass, id, id, true);
		if (optionId != null) {
			((Option) tool.createOption(null, optionId, "Flags", true)).setValueType(IOption.STRING);
		}
		return tool;
	}

	static ToolChain toolChain(String id, ToolChain superClass, ITool... tools) {
		ToolChain tc = new ToolChain(null, superClass, id, id, true);
		for (ITool t : tools) {
			// Each tool in the toolchain derives from the given tool, and its ID is the toolchain
			// ID followed by the given tool's ID, for example "a.c.compiler.base".
			tc.addTool(new Tool(tc, t, id + "." + t.getId(), t.getName(), true));
		}
		return tc;
	}

	static void setOption(ITool tool, String baseOptionId, String value) {
		// The tool must have an option derived from baseOptionId, because base is dereferenced
		// next. The value goes on a new non-extension option whose ID ends in ".1".
		IOption base = tool.getOptionBySuperClassId(baseOptionId);
		((Option) tool.createOption(base, base.getId() + ".1", null, false)).setValue(value);
	}

	static Configuration configuration(ManagedProject mp, Configuration parent, ToolChain extension) {
		Configuration cfg = new Configuration(parent, parent.getId() + ".1", parent.getName());
		// The root folder gets a non-extension toolchain derived from the extension toolchain, the
		// same shape a loaded project has.
		cfg.getRootFolderInfo().setToolChain(new ToolChain(cfg.getRootFolderInfo(), extension, extension.getId() + ".1", extension.getName(), false));
		mp.addConfiguration(cfg);
		return cfg;
	}

	@Test
	void loadedProjectGetsNewArtefactTypeBaseCleanCommandArmccLanguagesAndCopiedOptions() throws Exception {
		Tool compiler = tool(GCC + ".tool.c.compiler.base", null, GCC + ".option.flags");
		Tool newDebug = tool(GCC + ".tool.c.compiler.base.exe.debug", compiler, null);
		ToolChain gccDebug = new ToolChain(null, null, GCC + ".toolchain.base.exe.debug.base", "GCC", true);
		gccDebug.addTool(newDebug);
		ToolChain arm = toolChain("com.belbelio.toolchain.baremetal.base", null);

		// A proxy IProject that compares by identity, hashes to 1 and returns null from every
		// other method. That is just enough to act as a map key for the build info and stored
		// mappings.
		IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
				(p, m, a) -> m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : null);
		ManagedProject mp = new ManagedProject("p", "p", new ProjectType("exe", "exe", OLD_EXE));
		ManagedBuildManager.createBuildInfo(project).setManagedProject(mp);
		Configuration base = new Configuration(null, "debug", "Debug");
		// The parent's clean command is "rm -rf". debug overrides it locally with "del /Q", and
		// the assertion on clean command expects the parent's value to show again.
		base.setCleanCommand("rm -rf");
		Configuration debug = configuration(mp, base, arm);
		debug.getBuildProperties().setProperty(Configuration.ARTEFACT_TYPE, OLD_EXE);
		debug.setArtifactExtension("axf");
		debug.setCleanCommand("del /Q");
		Configuration gcc = configuration(mp, base, gccDebug);
		ToolChain tc = (ToolChain) gcc.getToolChain();
		// Adds an old compiler tool instance with its own flags value. The later assertions expect
		// a tool derived from the new base.exe.debug ID to replace it and carry those flags.
		Tool oldTool = new Tool(tc, tool(GCC + ".tool.c.compiler.exe.debug", compiler, null), GCC + ".tool.c.compiler.exe.debug.7", "old", false);
		tc.addTool(oldTool);
		setOption(oldTool, GCC + ".option.flags", "-O0 -g3");

		// buildDefsLoaded runs before the LOADED event is fired, so the installer is set up when
		// the project loads.
		new ProjectUpdateInstaller().buildDefsLoaded();
		CoreModel.getDefault().fireCProjectDescriptionEvent(new CProjectDescriptionEvent(CProjectDescriptionEvent.LOADED, project));

		// The artefact type is moved to CDT's standard executable type, while the local "axf"
		// extension is kept.
		assertEquals("org.eclipse.cdt.build.core.buildArtefactType.exe", debug.getBuildArtefactType().getId());
		assertEquals("axf", debug.getArtifactExtension());
		assertEquals("rm -rf", debug.getCleanCommand());
		// The armcc configuration's stored mapping sends C sources to the armcc C language, which
		// is LanguageMappingUpdater's work.
		assertEquals(ArmccCLanguage.ID, LanguageManager.getInstance().getStoredMappings(project).get(debug.getId()).get("org.eclipse.cdt.core.cSource"));
		ITool updated = tc.getToolsBySuperClassId(GCC + ".tool.c.compiler.base.exe.debug")[0];
		IOption copied = updated.getOptionBySuperClassId(GCC + ".option.flags");
		// The copied option must belong to the new tool, not to the old one it came from.
		assertEquals(updated, copied.getParent());
		assertEquals("-O0 -g3", copied.getValue());
	}
}
