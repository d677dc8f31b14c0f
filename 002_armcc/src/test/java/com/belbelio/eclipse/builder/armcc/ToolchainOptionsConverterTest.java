/*
 * Converts a project toolchain derived from toolchain "a" into one derived from extension
 * toolchain "b". It checks that a compiler option set locally moves to the matching new tool and
 * that an option left unset stays unset. Converting to an unregistered toolchain ID gives null.
 */
package com.belbelio.eclipse.builder.armcc;

import static com.belbelio.eclipse.builder.armcc.ProjectUpdateInstallerTest.setOption;
import static com.belbelio.eclipse.builder.armcc.ProjectUpdateInstallerTest.tool;
import static com.belbelio.eclipse.builder.armcc.ProjectUpdateInstallerTest.toolChain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.junit.jupiter.api.Test;

class ToolchainOptionsConverterTest {
	@Test
	void convertsToAnotherToolchainCarryingLocallySetOptions() {
		Tool compiler = tool("c.compiler.base", null, "flags");
		Tool linker = tool("c.linker.base", null, "linker.flags");
		ToolChain a = toolChain("a", null, compiler, linker);
		ToolChain b = toolChain("b", null, compiler, linker);
		// Only "b" is registered as an extension toolchain, so it can be found by ID as the
		// target. "missing" is never registered.
		ManagedBuildManager.addExtensionToolChain(b);
		// A non-extension toolchain derived from "a", like one held by a project configuration.
		ToolChain from = new ToolChain(null, a, "a.1", "a", false);
		setOption(from.getTools()[0], "flags", "--cpu=Cortex-M3");

		IToolChain converted = (IToolChain) new ToolchainOptionsConverter().convert(from, "a", "b", true);

		assertEquals(b, converted.getSuperClass());
		ITool convertedCompiler = converted.getToolsBySuperClassId("c.compiler.base")[0];
		IOption flags = convertedCompiler.getOptionBySuperClassId("flags");
		assertEquals(convertedCompiler, flags.getParent());
		assertEquals("--cpu=Cortex-M3", flags.getValue());
		ITool convertedLinker = converted.getToolsBySuperClassId("c.linker.base")[0];
		// The linker flags were never set on the source toolchain, so no value is carried over.
		assertEquals(null, convertedLinker.getOptionBySuperClassId("linker.flags").getValue());
		assertNull(new ToolchainOptionsConverter().convert(from, "a", "missing", true));
	}
}
