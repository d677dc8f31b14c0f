package com.belbelio.ds.toolchains;

/**
 * The toolchain is already registered (same family, version and target).
 */
public class DuplicateToolchainException extends Exception {
    private static final long serialVersionUID = 1L;

    public DuplicateToolchainException(Toolchain toolchain) {
        super(toolchain.getName() + " is already registered"); //$NON-NLS-1$
    }
}
