/*
 * Checks ToolchainDetector against the host's gcc and against a fake armcc script. It needs gcc in
 * /usr/bin and on the PATH, and a POSIX file system for setting permissions.
 */
package com.belbelio.ds.toolchains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belbelio.ds.toolchains.discovery.ToolchainDetector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolchainDetectorTest {
    @TempDir
    Path dir;

    private static String ask(String... command) throws Exception {
        Process p = new ProcessBuilder(command).start();
        // Reads standard output only, trimmed to match the trimmed values the detector keeps.
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    @Test
    void detectsDebianGcc() throws Exception {
        Toolchain gcc = new ToolchainDetector().identify(Paths.get("/usr/bin"));
        assertEquals(Family.GCC, gcc.getFamily());
        // The expected version and target come from gcc itself, so the test holds for whichever
        // gcc is installed.
        assertEquals(ask("gcc", "-dumpfullversion", "-dumpversion"), gcc.getVersion().toString());
        assertEquals(ask("gcc", "-dumpmachine"), gcc.getTarget());
        // Index 1 of the GCC family is the C++ compiler, and plain gcc has an empty prefix.
        assertEquals("g++", gcc.getTools()[1].getBinary());
        assertEquals(Paths.get("/usr/bin"), gcc.getPath());
    }

    @Test
    void detectsArmccByVsnAndNothingInAnEmptyFolder() throws Exception {
        assertNull(new ToolchainDetector().identify(dir));
        // The script prints the version after a "Product: " lead, which find() in identifyArm
        // skips.
        Path armcc = Files.writeString(dir.resolve("armcc"), "#!/bin/sh\necho 'Product: ARM Compiler 5.06 update 6 (build 750)'\n");
        Files.setPosixFilePermissions(armcc, PosixFilePermissions.fromString("rwxr-xr-x"));
        Toolchain arm = new ToolchainDetector().identify(dir);
        assertEquals(Family.ARM_COMPILER_5, arm.getFamily());
        assertEquals("ARM Compiler 5.06 update 6 (build 750)", arm.getName());
        assertNull(arm.getTarget());
        assertEquals("armlink", arm.getTools()[2].getBinary());
    }
}
