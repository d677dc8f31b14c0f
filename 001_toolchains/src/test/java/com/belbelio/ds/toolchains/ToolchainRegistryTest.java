/*
 * Runs the registry singleton against a temporary user store, then checks the name providers and
 * the builder's count check without any file.
 */
package com.belbelio.ds.toolchains;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolchainRegistryTest {
    @TempDir
    Path dir;

    @Test
    void storeRoundTripRefusesDuplicatesAndRemoves() throws Exception {
        // getStore reads this property on every call, so setting it first makes the singleton
        // write into the temp folder.
        System.setProperty(ToolchainRegistry.USER_STORE_PROPERTY, dir.resolve("toolchains.properties").toString());
        ToolchainRegistry registry = ToolchainRegistry.getInstance();
        Toolchain gcc = new ToolchainBuilder().family(Family.GCC).name("GCC 12.2.1 [arm-none-eabi]").major(12).minor(2)
                .patch(1).target("arm-none-eabi").path("/opt/gcc/bin")
                .binaries(new String[] { "arm-none-eabi-gcc", "arm-none-eabi-g++", "arm-none-eabi-gcc", "arm-none-eabi-g++", "arm-none-eabi-as", "arm-none-eabi-ar" })
                .create();

        registry.register(gcc, ToolchainRegistry.Scope.SINGLE_USER);
        List<Toolchain> listed = registry.list();
        // Equality covers only family, version and target, so the lines below check the other
        // fields after the round trip through the file.
        assertEquals(List.of(gcc), listed);
        Toolchain read = listed.get(0);
        assertEquals("GCC 12.2.1 [arm-none-eabi]", read.getName());
        assertEquals(Path.of("/opt/gcc/bin"), read.getPath());
        assertEquals("12.2.1", read.getVersion().toString());
        assertEquals("arm-none-eabi-g++", read.getTools()[3].getBinary());
        assertEquals(Tool.Type.CPP_LINKER, read.getTools()[3].getType());

        // Clearing the returned list leaves the store alone, since list() builds a new list each
        // time.
        listed.clear();
        assertEquals(1, registry.list().size());
        assertThrows(DuplicateToolchainException.class, () -> registry.register(gcc, ToolchainRegistry.Scope.SINGLE_USER));

        // read is a separate object rebuilt from the file; removal finds the entry by equality.
        registry.remove(read, ToolchainRegistry.Scope.SINGLE_USER);
        assertTrue(registry.list().isEmpty());
        assertThrows(ToolchainStorageException.class, () -> registry.remove(gcc, ToolchainRegistry.Scope.SINGLE_USER));
    }

    @Test
    void armNamesAndBinaryOrder() {
        // Minor 6 prints as 06. In the next line, includeBuild false drops the build and a null
        // patch adds no update part.
        assertEquals("ARM Compiler 5.06 update 6 (build 750)", new ArmCompilerNameProvider(true).getName(5, 6, 6, "750", null));
        assertEquals("ARM Compiler 6.10", new ArmCompilerNameProvider(false).getName(6, 10, null, "5ced1d00", null));
        assertEquals("GCC 4.9 [arm-none-eabi]", new GccNameProvider().getName(4, 9, null, null, "arm-none-eabi"));
        // ARM Compiler 5 has four tools, so one binary fails the count check.
        assertThrows(IllegalStateException.class, () -> new ToolchainBuilder().family(Family.ARM_COMPILER_5).binaries(new String[] { "armcc" }).create());
    }
}
