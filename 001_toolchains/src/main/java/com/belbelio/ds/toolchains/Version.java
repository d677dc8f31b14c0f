/*
 * A four-part version that Toolchain uses for identity and sort order. equals and hashCode cover
 * all four parts, and compareTo orders them part by part. The static compare helper puts null
 * before any value; Toolchain.compareTo also uses it for targets.
 */
package com.belbelio.ds.toolchains;

import java.util.Objects;

/**
 * A toolchain version: a major number, optional minor and patch numbers and an optional build text.
 */
public class Version implements Comparable<Version> {
    private final int major;
    private final Integer minor;
    private final Integer patch;
    private final String build;

    public Version(int major, Integer minor, Integer patch, String build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    public int getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public Integer getPatch() {
        return patch;
    }

    public String getBuild() {
        return build;
    }

    /**
     * The parts present, joined with dots: 4.9, 12.2.0, 5.6.6.750.
     */
    @Override
    public String toString() {
        // Missing parts leave no gap: Version(12, 2, 0, null) gives 12.2.0, and Version(4, 9,
        // null, null) gives 4.9.
        StringBuilder buffer = new StringBuilder().append(major);
        if (minor != null) {
            buffer.append('.').append(minor);
        }
        if (patch != null) {
            buffer.append('.').append(patch);
        }
        if (build != null) {
            buffer.append('.').append(build);
        }
        return buffer.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Version)) {
            return false;
        }
        Version other = (Version) obj;
        return major == other.major && Objects.equals(minor, other.minor) && Objects.equals(patch, other.patch)
                && Objects.equals(build, other.build);
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch, build);
    }

    /**
     * Numeric order; a missing part sorts before any number.
     */
    @Override
    public int compareTo(Version other) {
        int result = Integer.compare(major, other.major);
        if (result == 0) {
            // A missing minor sorts first, so 4 comes before 4.9.
            result = compare(minor, other.minor);
        }
        if (result == 0) {
            result = compare(patch, other.patch);
        }
        if (result == 0) {
            // The build is compared as text with String.compareTo, character by character.
            result = compare(build, other.build);
        }
        return result;
    }

    static <T extends Comparable<T>> int compare(T a, T b) {
        if (a == null || b == null) {
            // Two nulls compare equal; otherwise the null side is smaller, so compare(null, 9)
            // returns -1.
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }
}
