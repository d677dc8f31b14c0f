package com.belbelio.ds.toolchains;

import com.belbelio.ds.toolchains.Tool.Type;

/**
 * Toolchain families. Each family lists its tools in a fixed order with their usual binary names;
 * toolchains of the family give their binaries in the same order.
 */
public enum Family {
    ARM_COMPILER_4("ARM Compiler 4", //$NON-NLS-1$
            new Tool(Type.COMPILER, "armcc"), new Tool(Type.ASSEMBLER, "armasm"), //$NON-NLS-1$ //$NON-NLS-2$
            new Tool(Type.LINKER, "armlink"), new Tool(Type.ARCHIVER, "armar")), //$NON-NLS-1$ //$NON-NLS-2$
    ARM_COMPILER_5("ARM Compiler 5", //$NON-NLS-1$
            new Tool(Type.COMPILER, "armcc"), new Tool(Type.ASSEMBLER, "armasm"), //$NON-NLS-1$ //$NON-NLS-2$
            new Tool(Type.LINKER, "armlink"), new Tool(Type.ARCHIVER, "armar")), //$NON-NLS-1$ //$NON-NLS-2$
    ARM_COMPILER_6("ARM Compiler 6", //$NON-NLS-1$
            new Tool(Type.COMPILER, "armclang"), new Tool(Type.ASSEMBLER, "armasm"), //$NON-NLS-1$ //$NON-NLS-2$
            new Tool(Type.LINKER, "armlink"), new Tool(Type.ARCHIVER, "armar")), //$NON-NLS-1$ //$NON-NLS-2$
    GCC("GCC", //$NON-NLS-1$
            new Tool(Type.C_COMPILER, "gcc"), new Tool(Type.CPP_COMPILER, "g++"), //$NON-NLS-1$ //$NON-NLS-2$
            new Tool(Type.C_LINKER, "gcc"), new Tool(Type.CPP_LINKER, "g++"), //$NON-NLS-1$ //$NON-NLS-2$
            new Tool(Type.ASSEMBLER, "as"), new Tool(Type.ARCHIVER, "ar")); //$NON-NLS-1$ //$NON-NLS-2$

    private final String name;
    private final Tool[] tools;

    private Family(String name, Tool... tools) {
        this.name = name;
        this.tools = tools;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the family's tools in binary order, with their usual binary names
     */
    public Tool[] getTools() {
        return tools.clone();
    }
}
