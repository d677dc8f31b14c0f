package com.belbelio.ds.toolchains;

/**
 * Names ARM compilers as their products do: "ARM Compiler 5.06 update 6 (build 750)". The minor
 * number takes two digits; the build is named only when asked for.
 */
public class ArmCompilerNameProvider implements IToolchainNameProvider {
    private final boolean includeBuild;

    public ArmCompilerNameProvider(boolean includeBuild) {
        this.includeBuild = includeBuild;
    }

    @Override
    public String getName(int major, Integer minor, Integer patch, String build, String target) {
        StringBuilder buffer = new StringBuilder("ARM Compiler ").append(major); //$NON-NLS-1$
        if (minor != null) {
            buffer.append('.').append(String.format("%02d", minor)); //$NON-NLS-1$
        }
        if (patch != null && patch != 0) {
            buffer.append(" update ").append(patch); //$NON-NLS-1$
        }
        if (includeBuild && build != null) {
            buffer.append(" (build ").append(build).append(')'); //$NON-NLS-1$
        }
        return buffer.toString();
    }
}
