/*
 * Turns a registry toolchain into a VariantToolchain by building a lowercase ID from family,
 * version and target, choosing a managed-build base toolchain ID from the family, and mapping each
 * registry tool to one or more base tool IDs. adapt drives the work: createId and getBaseId run
 * first, and adaptTools then uses the chosen base ID as its key into the static TOOL_MAP. TOOL_MAP
 * is filled once in the static initialiser and only read afterwards.
 */
package com.belbelio.eclipse.build.toolchains;

import com.belbelio.ds.toolchains.Tool;
import com.belbelio.ds.toolchains.Tool.Type;
import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.eclipse.build.toolchains.VariantToolchain.VariantTool;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class responsible for converting {@link Toolchain}s from the toolchain registry to {@link VariantToolchain}s.
 */
public class ToolchainAdapter {
    /**
     * The {0} is not a format specifier, so String.format leaves it in the name unchanged; only %s
     * is filled with the version.
     */
    private static final String TOOL_NAME = "{0} %s"; //$NON-NLS-1$
    /**
     * With a version printing as 6.10 and target arm-linux, the result is "{0} 6.10 [arm-linux]".
     */
    private static final String TOOL_NAME_WITH_TARGET = TOOL_NAME + " [%s]"; //$NON-NLS-1$
    
    /**
     * Matched as a substring of a GCC target, so any target containing it picks the Linux base
     * toolchain.
     */
    private static final String LINUX_TARGET = "linux"; //$NON-NLS-1$

    // Known base toolchain identifiers
    private static final String GCC_LINUX_TOOLCHAIN     = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.toolchain.base"; //$NON-NLS-1$
    /**
     * The Linux and bare-metal GCC bases each have separate C and C++ compiler and linker IDs, so
     * their tool types map one to one.
     */
    private static final String GCC_LINUX_C_COMPILER    = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.c.compiler.base"; //$NON-NLS-1$
    private static final String GCC_LINUX_C_LINKER      = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.c.linker.base"; //$NON-NLS-1$
    private static final String GCC_LINUX_CPP_COMPILER  = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.cpp.compiler.base"; //$NON-NLS-1$
    private static final String GCC_LINUX_CPP_LINKER    = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.cpp.linker.base"; //$NON-NLS-1$
    private static final String GCC_LINUX_ASSEMBLER     = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.assembler.base"; //$NON-NLS-1$
    private static final String GCC_LINUX_ARCHIVER      = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.tool.archiver.base"; //$NON-NLS-1$

    private static final String GCC_BARE_TOOLCHAIN      = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal.toolchain"; //$NON-NLS-1$
    private static final String GCC_BARE_C_COMPILER     = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal.tool.c.compiler"; //$NON-NLS-1$
    private static final String GCC_BARE_C_LINKER       = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal.tool.c.linker"; //$NON-NLS-1$
    private static final String GCC_BARE_CPP_COMPILER   = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal.tool.cpp.compiler"; //$NON-NLS-1$
    private static final String GCC_BARE_CPP_LINKER     = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal.tool.cpp.linker"; //$NON-NLS-1$
    private static final String GCC_BARE_ASSEMBLER      = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal.tool.assembler"; //$NON-NLS-1$
    private static final String GCC_BARE_ARCHIVER       = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc.baremetal.tool.archiver"; //$NON-NLS-1$
    
    private static final String ARM_5_TOOLCHAIN         = "com.belbelio.toolchain.baremetal.base"; //$NON-NLS-1$
    private static final String ARM_5_C_COMPILER        = "com.belbelio.tool.c.compiler.base"; //$NON-NLS-1$
    private static final String ARM_5_CPP_COMPILER      = "com.belbelio.tool.cpp.compiler.base"; //$NON-NLS-1$
    private static final String ARM_5_LINKER            = "com.belbelio.tool.c.linker.base"; //$NON-NLS-1$
    private static final String ARM_5_ASSEMBLER         = "com.belbelio.tool.assembler.base"; //$NON-NLS-1$
    private static final String ARM_5_LIBRARIAN         = "com.belbelio.tool.librarian.base"; //$NON-NLS-1$
    
    private static final String ARM_6_TOOLCHAIN         = "com.belbelio.toolchain.v6.base"; //$NON-NLS-1$
    private static final String ARM_6_C_COMPILER        = "com.belbelio.tool.c.compiler.v6.base"; //$NON-NLS-1$
    private static final String ARM_6_CPP_COMPILER      = "com.belbelio.tool.cpp.compiler.v6.base"; //$NON-NLS-1$
    private static final String ARM_6_LINKER            = "com.belbelio.tool.c.linker.v6.base"; //$NON-NLS-1$
    private static final String ARM_6_ASSEMBLER         = "com.belbelio.tool.assembler.v6.base"; //$NON-NLS-1$
    private static final String ARM_6_LIBRARIAN         = "com.belbelio.tool.librarian.v6.base"; //$NON-NLS-1$
    
    /**
     * Maps a base toolchain ID to a table from registry tool type to the base tool IDs that tool
     * should become; a type that is absent produces no variant tool.
     */
    private static final Map<String, Map<Type, List<String>>> TOOL_MAP = new HashMap<String, Map<Type, List<String>>>();
    
    static {
        // GCC Linux toolchain
        {
            Map<Type, List<String>> m = new HashMap<Type, List<String>>();
            m.put(Type.C_COMPILER, Collections.singletonList(GCC_LINUX_C_COMPILER));
            m.put(Type.C_LINKER, Collections.singletonList(GCC_LINUX_C_LINKER));
            m.put(Type.CPP_COMPILER, Collections.singletonList(GCC_LINUX_CPP_COMPILER));
            m.put(Type.CPP_LINKER, Collections.singletonList(GCC_LINUX_CPP_LINKER));
            m.put(Type.ASSEMBLER, Collections.singletonList(GCC_LINUX_ASSEMBLER));
            m.put(Type.ARCHIVER, Collections.singletonList(GCC_LINUX_ARCHIVER));
            TOOL_MAP.put(GCC_LINUX_TOOLCHAIN, m);
        }
        
        // GCC Bare-metal toolchain
        {
            Map<Type, List<String>> m = new HashMap<Type, List<String>>();
            m.put(Type.C_COMPILER, Collections.singletonList(GCC_BARE_C_COMPILER));
            m.put(Type.C_LINKER, Collections.singletonList(GCC_BARE_C_LINKER));
            m.put(Type.CPP_COMPILER, Collections.singletonList(GCC_BARE_CPP_COMPILER));
            m.put(Type.CPP_LINKER, Collections.singletonList(GCC_BARE_CPP_LINKER));
            m.put(Type.ASSEMBLER, Collections.singletonList(GCC_BARE_ASSEMBLER));
            m.put(Type.ARCHIVER, Collections.singletonList(GCC_BARE_ARCHIVER));
            TOOL_MAP.put(GCC_BARE_TOOLCHAIN, m);
        }
        
        // ARM 5 toolchain
        {
            Map<Type, List<String>> m = new HashMap<Type, List<String>>();
            // The ARM bases have a single COMPILER type, so one registry compiler becomes two
            // variant tools: one for the C and one for the C++ base compiler.
            m.put(Type.COMPILER, Arrays.asList(ARM_5_C_COMPILER, ARM_5_CPP_COMPILER));
            m.put(Type.LINKER, Collections.singletonList(ARM_5_LINKER));
            m.put(Type.ASSEMBLER, Collections.singletonList(ARM_5_ASSEMBLER));
            m.put(Type.ARCHIVER, Collections.singletonList(ARM_5_LIBRARIAN));
            TOOL_MAP.put(ARM_5_TOOLCHAIN, m);
        }
        
        // ARM 6 toolchain
        {
            Map<Type, List<String>> m = new HashMap<Type, List<String>>();
            m.put(Type.COMPILER, Arrays.asList(ARM_6_C_COMPILER, ARM_6_CPP_COMPILER));
            m.put(Type.LINKER, Collections.singletonList(ARM_6_LINKER));
            m.put(Type.ASSEMBLER, Collections.singletonList(ARM_6_ASSEMBLER));
            m.put(Type.ARCHIVER, Collections.singletonList(ARM_6_LIBRARIAN));
            TOOL_MAP.put(ARM_6_TOOLCHAIN, m);
        }
    }
    
    /**
     * The location comes straight from the registry path and the builtin flag is passed through;
     * the base ID may be null, in which case the tool list is empty.
     */
    public VariantToolchain adapt(Toolchain toolchain) {
        final String id = createId(toolchain);
        final String name = toolchain.getName();
        final String base = getBaseId(toolchain);
        final Path path = toolchain.getPath();
        final List<VariantTool> tools = adaptTools(toolchain, base);
        return new VariantToolchain(id, name, base, path, tools, toolchain.isBuiltin());
    }

    /**
     * Builds family-version with -target appended only when a target is set, e.g. a family
     * printing as GCC, version 9.2 and target arm-none-eabi give gcc-9.2-arm-none-eabi.
     */
    private String createId(Toolchain toolchain) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(toolchain.getFamily());
        buffer.append('-');
        buffer.append(toolchain.getVersion());
        if (toolchain.getTarget() != null) {
            buffer.append('-');
            buffer.append(toolchain.getTarget());
        }
        
        // Lowercasing makes the ID independent of the case in which the family, version or target
        // print.
        return buffer.toString().toLowerCase();
    }
    
    /**
     * Picks the base toolchain ID for the family; ARM compiler 4 and 5 share the same base.
     */
    private String getBaseId(Toolchain toolchain) {
        switch (toolchain.getFamily()) {
            case ARM_COMPILER_4:
            case ARM_COMPILER_5: {
                return ARM_5_TOOLCHAIN;
            }
            
            case ARM_COMPILER_6: {
                return ARM_6_TOOLCHAIN;
            }
            
            // A GCC target such as arm-linux-gnueabihf contains "linux" and gives the Linux base;
            // a null target or one like arm-none-eabi gives the bare-metal base.
            case GCC: {
                final String target = toolchain.getTarget();
                if ((target != null) && target.contains(LINUX_TARGET)) {
                    return GCC_LINUX_TOOLCHAIN;
                } else {
                    return GCC_BARE_TOOLCHAIN;
                }
            }
        }
        
        // Reached for any family not listed above, giving a null base ID.
        return null;
    }
    
    /**
     * Every variant tool gets the same display name, derived from the toolchain's version and
     * target rather than from the individual tool.
     */
    private List<VariantTool> adaptTools(Toolchain toolchain, String base) {
        List<VariantTool> tools = new ArrayList<VariantTool>();
        // A null or unknown base gives a null mapping, which is handled in the loop so the result
        // is an empty list, not an exception.
        Map<Tool.Type, List<String>> mapping = TOOL_MAP.get(base);
        final String name;
        if (toolchain.getTarget() == null) {
            name = String.format(TOOL_NAME, toolchain.getVersion().toString());
        } else {
            name = String.format(TOOL_NAME_WITH_TARGET, toolchain.getVersion().toString(), toolchain.getTarget());
        }
        
        // Output order follows the registry's tool order, and within one tool the order of its
        // mapped base IDs; registry tools whose type has no mapping are skipped.
        for (Tool tool : toolchain.getTools()) {
            List<String> mappings = (mapping == null) ? null : mapping.get(tool.getType());
            if (mappings != null) {
                for (String baseTool : mappings) {
                    // The registry tool's binary becomes the command of each variant tool created
                    // from it.
                    tools.add(new VariantTool(name, tool.getBinary(), baseTool));
                }
            }
        }
        
        return tools;
    }
}
