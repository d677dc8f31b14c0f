/*
 * Checks the variant toolchains and the PATH entry built from registered toolchains, against an
 * in-memory Eclipse extension registry. Each test writes toolchains into temporary stores. start()
 * then fills a new registry with build definitions and the plug-in's plugin.xml and starts
 * ToolchainManagerPlugin. The static initializer installs a default provider that reads the
 * registry field at each lookup, so every start() changes what RegistryFactory returns.
 */
package com.belbelio.eclipse.build.toolchains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belbelio.ds.toolchains.Family;
import com.belbelio.ds.toolchains.ToolchainBuilder;
import com.belbelio.ds.toolchains.ToolchainRegistry;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

class VariantToolchainProviderTest {
    private static final String BASE = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal";
    /**
     * Declares the buildDefinitions extension point itself, because the new registry holds only
     * what start() adds. It contributes one toolchain with six tools. The C compiler has a name
     * and a command; replaceAll turns the word list into the other five, each holding only an id
     * such as BASE.tool.archiver.
     */
    private static final String DEFINITIONS = "<plugin><extension-point id='buildDefinitions' name='b'/>"
            + "<extension point='org.eclipse.cdt.managedbuilder.core.buildDefinitions'><toolChain id='" + BASE + ".toolchain' name='GCC'>"
            + "<tool id='" + BASE + ".tool.c.compiler' name='C Compiler' command='gcc'/>"
            + String.join("", "c.linker cpp.compiler cpp.linker assembler archiver".replaceAll("(\\S+)", "<tool id='" + BASE + ".tool.$1'/>"))
            + "</toolChain></extension></plugin>";

    private static IExtensionRegistry registry;

    static {
        try {
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
        } catch (CoreException e) {
            // setDefaultRegistryProvider declares CoreException, which a static initializer cannot
            // throw, so it is wrapped.
            throw new ExceptionInInitializerError(e);
        }
    }

    @TempDir
    Path dir;

    /** Starts the toolchain manager on a new registry holding the given build definitions and the plug-in's own. */
    private static void start(String definitions) throws Exception {
        Object token = new Object();
        registry = RegistryFactory.createRegistry(null, token, null);
        // Contributed under the managedbuilder core name, so the declared extension point gets the
        // full id org.eclipse.cdt.managedbuilder.core.buildDefinitions that the extension names.
        registry.addContribution(new ByteArrayInputStream(definitions.getBytes(StandardCharsets.UTF_8)),
                new RegistryContributor("org.eclipse.cdt.managedbuilder.core", "org.eclipse.cdt.managedbuilder.core", null, null), false, null, null, token);
        // The plug-in's own plugin.xml comes from the test class path and is contributed under the
        // plug-in id.
        registry.addContribution(VariantToolchainProviderTest.class.getResourceAsStream("/plugin.xml"),
                new RegistryContributor(ToolchainManagerPlugin.PLUGIN_ID, ToolchainManagerPlugin.PLUGIN_ID, null, null), false, null, null, token);
        // The BundleContext is a proxy whose every method returns null.
        new ToolchainManagerPlugin().start((BundleContext) Proxy.newProxyInstance(VariantToolchainProviderTest.class.getClassLoader(),
                new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
    }

    /** Fails when the copy or one of its descendants takes the id of an element of the definitions. */
    private static void assertOwnIds(IManagedConfigElement copy, String definitions) {
        // Searches only for the double-quoted form id="...", so single-quoted ids such as those in
        // DEFINITIONS are never found.
        assertFalse(definitions.contains("id=\"" + copy.getAttribute("id") + "\""), copy.getAttribute("id"));
        for (IManagedConfigElement child : copy.getChildren()) {
            assertOwnIds(child, definitions);
        }
    }

    @Test
    void clonesBaseToolchainAndPutsItsFolderFirstOnPath() throws Exception {
        System.setProperty(ToolchainRegistry.USER_STORE_PROPERTY, dir.resolve("toolchains.properties").toString());
        ToolchainRegistry.getInstance().register(new ToolchainBuilder().family(Family.GCC).name("GCC 12.2.1 [arm-none-eabi]")
                .major(12).minor(2).patch(1).target("arm-none-eabi").path(dir.toString())
                .binaries(new String[] { "arm-none-eabi-gcc", "arm-none-eabi-g++", "arm-none-eabi-gcc", "arm-none-eabi-g++", "arm-none-eabi-as", "arm-none-eabi-ar" })
                .create(), ToolchainRegistry.Scope.SINGLE_USER);
        start(DEFINITIONS);

        IManagedConfigElement[] elements = new VariantToolchainProvider().getConfigElements();

        assertEquals(1, elements.length);
        // The base toolchain id, then ".var.", then a suffix built from gcc, 12.2.1 and
        // arm-none-eabi.
        String id = BASE + ".toolchain.var.gcc-12.2.1-arm-none-eabi";
        assertEquals(id, elements[0].getAttribute("id"));
        assertEquals(BASE + ".toolchain", elements[0].getAttribute("superClass"));
        Map<String, String> tools = new HashMap<String, String>();
        for (IManagedConfigElement tool : elements[0].getChildren("tool")) {
            // Keys each tool by id as command|name, so the six tools are checked regardless of
            // their order.
            tools.put(tool.getAttribute("id"), tool.getAttribute("command") + "|" + tool.getAttribute("name"));
        }
        assertEquals(6, tools.size());
        // The command is the registered binary, and the name is the base tool's name followed by "
        // 12.2.1 [arm-none-eabi]".
        assertEquals("arm-none-eabi-gcc|C Compiler 12.2.1 [arm-none-eabi]", tools.get(BASE + ".tool.c.compiler.var.gcc-12.2.1-arm-none-eabi"));
        // The base archiver has no name attribute, so the expected name starts with the text null.
        assertEquals("arm-none-eabi-ar|null 12.2.1 [arm-none-eabi]", tools.get(BASE + ".tool.archiver.var.gcc-12.2.1-arm-none-eabi"));

        Configuration cfg = new Configuration(null, "cfg", "Debug");
        // The configuration's toolchain has the id id + ".1" and, as superclass, a toolchain
        // carrying the variant id.
        cfg.getRootFolderInfo().setToolChain(new ToolChain(cfg.getRootFolderInfo(), new ToolChain(null, null, id, "GCC", true), id + ".1", "GCC", false));
        IBuildEnvironmentVariable path = new VariantToolchainEnvironmentSupplier().getVariable("PATH", cfg, null);
        // The expected value is the registered folder with links resolved, prepended to the
        // existing PATH.
        assertEquals(dir.toRealPath().toString(), path.getValue());
        assertEquals(IBuildEnvironmentVariable.ENVVAR_PREPEND, path.getOperation());
    }

    @Test
    void builtinVariantsCopyProjectTypesAndToolchainsOntoIdsWithoutBase() throws Exception {
        System.setProperty(ToolchainRegistry.USER_STORE_PROPERTY, dir.resolve("toolchains.properties").toString());
        // Both toolchains go to the all-users store, so they load as built in.
        System.setProperty(ToolchainRegistry.ALL_USERS_STORE_PROPERTY, dir.resolve("allusers.properties").toString());
        ToolchainRegistry.getInstance().register(new ToolchainBuilder().family(Family.ARM_COMPILER_5).name("ARM Compiler 5.06")
                .major(5).minor(6).path(dir.toString()).binaries(new String[] { "armcc", "armasm", "armlink", "armar" })
                .create(), ToolchainRegistry.Scope.ALL_USERS);
        ToolchainRegistry.getInstance().register(new ToolchainBuilder().family(Family.GCC).name("GCC 9.3.1 [arm-none-eabi]")
                .major(9).minor(3).patch(1).target("arm-none-eabi").path(dir.toString())
                .binaries(new String[] { "arm-none-eabi-gcc", "arm-none-eabi-g++", "arm-none-eabi-gcc", "arm-none-eabi-g++", "arm-none-eabi-as", "arm-none-eabi-ar" })
                .create(), ToolchainRegistry.Scope.ALL_USERS);
        // The path is relative, so the test must run from a folder with 002_armcc beside it.
        String armcc = Files.readString(Path.of("../002_armcc/plugin.xml"));
        start(armcc.replace("<plugin>", "<plugin><extension-point id='buildDefinitions' name='b'/>"));

        IManagedConfigElement[] elements = new VariantToolchainProvider().getConfigElements();

        // Built-in toolchains yield copies at unsuffixed ids: a toolchain, a project type whose
        // superClass is its own id plus .base, and the GCC toolchain whose superClass and first
        // tool's superClass end in .base.
        assertEquals(3, elements.length);
        assertEquals("com.belbelio.toolchain.baremetal", elements[0].getAttribute("id"));
        assertEquals("com.belbelio.projecttype.baremetal.exe", elements[1].getAttribute("id"));
        assertEquals("com.belbelio.projecttype.baremetal.exe.base", elements[1].getAttribute("superClass"));
        // The copied configuration points its toolchain at the copied toolchain's id.
        IManagedConfigElement toolChain = elements[1].getChildren("configuration")[0].getChildren("toolChain")[0];
        assertEquals("com.belbelio.toolchain.baremetal", toolChain.getAttribute("superClass"));
        assertEquals(BASE + ".toolchain", elements[2].getAttribute("id"));
        assertEquals(BASE + ".toolchain.base", elements[2].getAttribute("superClass"));
        assertEquals(BASE + ".tool.c.compiler.base", elements[2].getChildren("tool")[0].getAttribute("superClass"));
        // Each copy and all its descendants must use ids absent from the armcc plugin.xml text.
        for (IManagedConfigElement element : elements) {
            assertOwnIds(element, armcc);
        }
    }
}
