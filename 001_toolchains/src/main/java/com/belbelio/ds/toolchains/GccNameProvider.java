package com.belbelio.ds.toolchains;

/**
 * Names GCC toolchains "GCC 12.2.0 [x86_64-linux-gnu]"; the target part only when there is one.
 */
public class GccNameProvider implements IToolchainNameProvider {
    @Override
    public String getName(int major, Integer minor, Integer patch, String build, String target) {
        StringBuilder buffer = new StringBuilder(Family.GCC.getName()).append(' ');
        buffer.append(new Version(major, minor, patch, build));
        if (target != null && !target.isEmpty()) {
            buffer.append(" [").append(target).append(']'); //$NON-NLS-1$
        }
        return buffer.toString();
    }
}
