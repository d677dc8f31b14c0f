/*
 * Recognises a toolchain by running the compiler found in a directory and parsing what it prints,
 * then builds an unregistered Toolchain through ToolchainBuilder. identify() picks the compiler
 * and hands off to identifyArm or identifyGcc. Those turn the output into version parts, name the
 * toolchain with the family's name provider, and pass everything to create(). create() prefixes
 * each family binary. Every command goes through run(), which bounds it by a timeout and treats
 * any failure as no answer.
 */
package com.belbelio.ds.toolchains.discovery;

import com.belbelio.ds.toolchains.ArmCompilerNameProvider;
import com.belbelio.ds.toolchains.Family;
import com.belbelio.ds.toolchains.GccNameProvider;
import com.belbelio.ds.toolchains.Tool;
import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.ToolchainBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Works out which toolchain a directory of binaries holds by asking its compiler: armclang (ARM
 * Compiler 6) or armcc (ARM Compiler 4 or 5) by --vsn, else [prefix-]gcc by -dumpfullversion
 * -dumpversion and -dumpmachine.
 */
public class ToolchainDetector {
    /**
     * Applies to each command on its own, so identifying GCC can wait up to twice this: once for
     * the version and once for the target.
     */
    private static final long TIMEOUT_SECONDS = 10;

    /** "Compiler 5.06 update 6 (build 750)", "Compiler, 4.1 [Build 894]", "Compiler 6.10" */
    private static final Pattern ARM_VERSION = Pattern.compile(
            "Compiler\\D*?(\\d+)\\.(\\d+)(?:\\s+update\\s+(\\d+))?(?:\\s*[\\[(][Bb]uild\\s+(\\d+)[\\])])?"); //$NON-NLS-1$
    /**
     * identifyGcc anchors it at the start with lookingAt(). Minor and patch are optional, so "12"
     * gives major 12 with null minor and patch.
     */
    private static final Pattern GCC_VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?"); //$NON-NLS-1$
    /** A cross prefix is a target triple and a dash: arm-none-eabi-, x86_64-linux-gnu- */
    private static final Pattern GCC_BINARY = Pattern.compile("((?:[\\w.]+-){2,})gcc"); //$NON-NLS-1$

    /**
     * @return the toolchain found in the directory, or null when none is recognised or its compiler
     *         does not answer in time
     */
    public Toolchain identify(Path directory) {
        try {
            if (directory == null || !Files.isDirectory(directory)) {
                return null;
            }
            // armclang is checked before armcc, and both before gcc. A folder holding armclang and
            // armcc is therefore ARM Compiler 6, and one holding armcc and gcc is ARM.
            if (isExecutable(directory.resolve("armclang"))) { //$NON-NLS-1$
                return identifyArm(directory, "armclang"); //$NON-NLS-1$
            }
            if (isExecutable(directory.resolve("armcc"))) { //$NON-NLS-1$
                return identifyArm(directory, "armcc"); //$NON-NLS-1$
            }
            String prefix = findGccPrefix(directory);
            if (prefix != null) {
                return identifyGcc(directory, prefix);
            }
        } catch (IOException | RuntimeException e) {
            // Not a toolchain we can recognise
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so the caller can still see
            // it, then falls through to null.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    private Toolchain identifyArm(Path directory, String compiler) throws IOException, InterruptedException {
        String output = run(directory.resolve(compiler), "--vsn"); //$NON-NLS-1$
        Matcher m = output == null ? null : ARM_VERSION.matcher(output);
        // find() searches the whole output, so leading text such as "Product: ARM " is skipped.
        if (m == null || !m.find()) {
            return null;
        }
        int major = Integer.parseInt(m.group(1));
        final Family family;
        if (compiler.equals("armclang")) { //$NON-NLS-1$
            family = Family.ARM_COMPILER_6;
        } else if (major == 4) {
            family = Family.ARM_COMPILER_4;
        } else if (major == 5) {
            family = Family.ARM_COMPILER_5;
        } else {
            return null;
        }
        // "Compiler 5.06 update 6 (build 750)" gives major 5, minor 6, patch 6 and build "750".
        // The leading zero of "06" is lost here, and ArmCompilerNameProvider pads it back in the
        // name.
        Integer minor = Integer.valueOf(m.group(2));
        Integer patch = m.group(3) == null ? null : Integer.valueOf(m.group(3));
        String build = m.group(4);
        String name = new ArmCompilerNameProvider(true).getName(major, minor, patch, build, null);
        return create(directory, family, "", name, major, minor, patch, build, null); //$NON-NLS-1$
    }

    private Toolchain identifyGcc(Path directory, String prefix) throws IOException, InterruptedException {
        Path gcc = directory.resolve(prefix + "gcc"); //$NON-NLS-1$
        String version = run(gcc, "-dumpfullversion", "-dumpversion"); //$NON-NLS-1$ //$NON-NLS-2$
        String target = run(gcc, "-dumpmachine"); //$NON-NLS-1$
        // Trimming drops the trailing newline, so "12.2.0\n" parses as 12, 2 and 0.
        Matcher m = version == null ? null : GCC_VERSION.matcher(version.trim());
        if (m == null || !m.lookingAt()) {
            return null;
        }
        int major = Integer.parseInt(m.group(1));
        Integer minor = m.group(2) == null ? null : Integer.valueOf(m.group(2));
        Integer patch = m.group(3) == null ? null : Integer.valueOf(m.group(3));
        // A failed or blank -dumpmachine leaves the target null, which keeps it out of both the
        // name and the equality.
        target = (target == null || target.trim().isEmpty()) ? null : target.trim();
        String name = new GccNameProvider().getName(major, minor, patch, null, target);
        return create(directory, Family.GCC, prefix, name, major, minor, patch, null, target);
    }

    private Toolchain create(Path directory, Family family, String prefix, String name, int major, Integer minor,
            Integer patch, String build, String target) {
        Tool[] tools = family.getTools();
        String[] binaries = new String[tools.length];
        for (int i = 0; i < tools.length; ++i) {
            // For GCC with the prefix "arm-none-eabi-", this gives arm-none-eabi-gcc,
            // arm-none-eabi-g++ and so on, in family order. ARM passes an empty prefix.
            binaries[i] = prefix + tools[i].getBinary();
        }
        return new ToolchainBuilder().binaries(binaries).family(family).name(name).major(major).minor(minor)
                .patch(patch).build(build).target(target).path(directory.toString()).create();
    }

    /**
     * Plain gcc wins; else the first cross gcc by name.
     */
    private String findGccPrefix(Path directory) throws IOException {
        if (isExecutable(directory.resolve("gcc"))) { //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
        List<String> prefixes = new ArrayList<String>();
        File[] files = directory.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                Matcher m = GCC_BINARY.matcher(file.getName());
                // A name matches only if it ends in gcc after two or more dash-ended parts.
                // arm-none-eabi-gcc yields the prefix arm-none-eabi-, but x-gcc and gcc-12 do not
                // match.
                if (m.matches() && isExecutable(file.toPath())) {
                    prefixes.add(m.group(1));
                }
            }
        }
        // Sorting makes the choice independent of listFiles() order: the prefix first in string
        // order wins.
        Collections.sort(prefixes);
        return prefixes.isEmpty() ? null : prefixes.get(0);
    }

    private static boolean isExecutable(Path file) {
        return Files.isRegularFile(file) && Files.isExecutable(file);
    }

    /**
     * @return what the command printed, or null when it failed or did not finish in time
     */
    private static String run(Path binary, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(binary.toString());
        Collections.addAll(command, args);
        File output = File.createTempFile("toolchain", ".out"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // Standard error is merged in, so version text printed there is parsed too. Writing to
            // a file instead of a pipe means the process cannot stall on unread output while
            // waitFor waits.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            if (process.exitValue() != 0) {
                return null;
            }
            return new String(Files.readAllBytes(output.toPath()), Charset.defaultCharset());
        } finally {
            // Runs on every path, including the timeout and non-zero exit returns.
            output.delete();
        }
    }
}
