package com.belbelio.ds.toolchains;

import java.nio.file.Path;
import java.util.Objects;

/**
 * A registered toolchain: a family and version installed in a directory, optionally for one target.
 * Two toolchains are the same toolchain when family, version and target agree.
 */
public class Toolchain implements Comparable<Toolchain> {
    private final String name;
    private final Path path;
    private final Family family;
    private final Version version;
    private final String target;
    private final Tool[] tools;
    private final boolean builtin;

    Toolchain(String name, Path path, Family family, Version version, String target, Tool[] tools, boolean builtin) {
        this.name = name;
        this.path = path;
        this.family = family;
        this.version = version;
        this.target = target;
        this.tools = tools;
        this.builtin = builtin;
    }

    public String getName() {
        return name;
    }

    public Path getPath() {
        return path;
    }

    public Family getFamily() {
        return family;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * @return the target triple (GCC), or null
     */
    public String getTarget() {
        return target;
    }

    public Tool[] getTools() {
        return tools.clone();
    }

    /**
     * @return true for toolchains installed for all users, which a single user cannot remove
     */
    public boolean isBuiltin() {
        return builtin;
    }

    Toolchain withBuiltin(boolean isBuiltin) {
        return new Toolchain(name, path, family, version, target, tools, isBuiltin);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Toolchain)) {
            return false;
        }
        Toolchain other = (Toolchain) obj;
        return family == other.family && Objects.equals(version, other.version) && Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(family, version, target);
    }

    /**
     * By family, then version, then target.
     */
    @Override
    public int compareTo(Toolchain other) {
        int result = family.compareTo(other.family);
        if (result == 0) {
            result = Version.compare(version, other.version);
        }
        if (result == 0) {
            result = Version.compare(target, other.target);
        }
        return result;
    }
}
