package com.belbelio.ds.toolchains;

/**
 * Gives a toolchain its display name from its version and target.
 */
public interface IToolchainNameProvider {
    String getName(int major, Integer minor, Integer patch, String build, String target);
}
