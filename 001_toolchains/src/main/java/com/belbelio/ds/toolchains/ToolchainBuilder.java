/*
 * Collects a toolchain's fields through chained setters, then create() pairs each binary with the
 * tool type at the same index of the family's tool list. ToolchainRegistry.read and
 * ToolchainDetector.create both build through it. create always gives builtin false; the registry
 * sets that flag afterwards with withBuiltin.
 */
package com.belbelio.ds.toolchains;

import java.nio.file.Paths;

/**
 * Builds a {@link Toolchain}. Binaries are given in the order of the family's tools.
 */
public class ToolchainBuilder {
    /**
     * Indexed like family.getTools(): for GCC, index 1 is the C++ compiler and index 3 the C++
     * linker.
     */
    private String[] binaries;
    private Family family;
    private String name;
    /**
     * Stays 0 if major(int) is never called.
     */
    private int major;
    private Integer minor;
    private Integer patch;
    private String build;
    private String target;
    private String path;

    public ToolchainBuilder binaries(String[] binaries) {
        this.binaries = binaries;
        return this;
    }

    public ToolchainBuilder family(Family family) {
        this.family = family;
        return this;
    }

    public ToolchainBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ToolchainBuilder major(int major) {
        this.major = major;
        return this;
    }

    public ToolchainBuilder minor(Integer minor) {
        this.minor = minor;
        return this;
    }

    public ToolchainBuilder patch(Integer patch) {
        this.patch = patch;
        return this;
    }

    public ToolchainBuilder build(String build) {
        this.build = build;
        return this;
    }

    public ToolchainBuilder target(String target) {
        this.target = target;
        return this;
    }

    public ToolchainBuilder path(String path) {
        this.path = path;
        return this;
    }

    /**
     * @throws IllegalStateException when the family is missing or the binaries do not match its tools
     */
    public Toolchain create() {
        if (family == null) {
            throw new IllegalStateException("No family"); //$NON-NLS-1$
        }
        Tool[] template = family.getTools();
        // Only the count is checked, not the entries, so a null binary, such as one from a missing
        // store key, is kept. Example: ARM_COMPILER_5 with one binary fails with "Expected 4
        // binaries for ARM Compiler 5".
        if (binaries == null || binaries.length != template.length) {
            throw new IllegalStateException("Expected " + template.length + " binaries for " + family.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Tool[] tools = new Tool[template.length];
        for (int i = 0; i < template.length; ++i) {
            tools[i] = new Tool(template[i].getType(), binaries[i]);
        }
        // A null path stays null instead of going through Paths.get.
        return new Toolchain(name, path == null ? null : Paths.get(path), family, new Version(major, minor, patch, build),
                target, tools, false);
    }
}
