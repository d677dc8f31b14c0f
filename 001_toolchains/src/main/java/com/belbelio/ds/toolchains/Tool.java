package com.belbelio.ds.toolchains;

/**
 * One tool of a toolchain: what it does and the binary that runs it.
 */
public class Tool {
    /**
     * What a tool does. ARM compilers drive C and C++ with one COMPILER and one LINKER; GCC has a
     * separate driver type for each language.
     */
    public enum Type {
        COMPILER("Compiler"), //$NON-NLS-1$
        C_COMPILER("C Compiler"), //$NON-NLS-1$
        CPP_COMPILER("C++ Compiler"), //$NON-NLS-1$
        LINKER("Linker"), //$NON-NLS-1$
        C_LINKER("C Linker"), //$NON-NLS-1$
        CPP_LINKER("C++ Linker"), //$NON-NLS-1$
        ASSEMBLER("Assembler"), //$NON-NLS-1$
        ARCHIVER("Archiver"); //$NON-NLS-1$

        private final String displayName;

        private Type(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final Type type;
    private final String binary;

    public Tool(Type type, String binary) {
        this.type = type;
        this.binary = binary;
    }

    public Type getType() {
        return type;
    }

    public String getBinary() {
        return binary;
    }
}
