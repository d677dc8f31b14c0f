package com.belbelio.ds.toolchains;

/**
 * The toolchain store could not be read or written.
 */
public class ToolchainStorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public ToolchainStorageException(String message) {
        super(message);
    }

    public ToolchainStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
