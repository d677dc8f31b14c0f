/*
 * Describes a variant toolchain and its tools, built either from an extension configuration
 * element, with attributes id, name, base and path and one VariantTool per child element, or from
 * values supplied directly. Element-built toolchains are never builtin, and their path is resolved
 * against the given root and canonicalised where possible.
 */
package com.belbelio.eclipse.build.toolchains;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class representing a variant toolchain.
 */
public class VariantToolchain {
    private final String id;
    private final String name;
    private final Path location;
    private final String base;
    /**
     * getTools returns this list itself, so changes made through it are visible to every holder of
     * this toolchain.
     */
    private final List<VariantTool> tools;
    private final boolean isBuiltin;
    
    public VariantToolchain(IConfigurationElement element, Path location) {
        this.id = element.getAttribute("id"); //$NON-NLS-1$
        this.name = element.getAttribute("name"); //$NON-NLS-1$
        this.base = element.getAttribute("base"); //$NON-NLS-1$
        // A missing path attribute leaves the location null, which the environment supplier treats
        // as nothing to add to PATH.
        this.location = getLocation(location, element.getAttribute("path")); //$NON-NLS-1$
        this.tools = new ArrayList<VariantTool>();
        // Toolchains declared through extensions are always non-builtin.
        this.isBuiltin = false;
        
        for (IConfigurationElement child : element.getChildren()) {
            this.tools.add(new VariantTool(child));
        }
    }

    /**
     * Shorthand for a non-builtin toolchain.
     */
    public VariantToolchain(String id, String name, String base, Path location, List<VariantTool> tools) {
        this(id, name, base, location, tools, false);
    }

    public VariantToolchain(String id, String name, String base, Path location, List<VariantTool> tools, boolean isBuiltin) {
        this.id = id;
        this.name = name;
        this.base = base;
        this.location = location;
        this.tools = tools;
        this.isBuiltin = isBuiltin;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public Path getLocation() {
        return location;
    }
    
    public String getBaseToolchainId() {
        return base;
    }
    
    public List<VariantTool> getTools() {
        return tools;
    }
    
    /**
     * An absolute path is used as given and a relative one is resolved against root; if
     * canonicalising fails, a warning is logged and the uncanonicalised path is returned, so the
     * location is null only when no path was given.
     */
    private Path getLocation(Path root, String path) {
        if (path == null) {
            return null;
        }
        
        Path f = Paths.get(path);
        if (!f.isAbsolute()) {
            f = root.resolve(path);
        }
        
        try {
            return f.toRealPath();
        } catch (IOException e) {
            ToolchainManagerPlugin.getInstance().warn(Messages.bind(Messages.UNABLE_TO_CANONICALISE_PATH, f.toString()));
            return f;
        }
    }

    /**
     * One tool of a variant: a display name, the command to run, and the ID of the base tool it
     * stands in for.
     */
    public static class VariantTool {
        private final String name;
        private final String command;
        private final String base;
        
        public VariantTool(IConfigurationElement element) {
            this.name = element.getAttribute("name"); //$NON-NLS-1$
            this.command = element.getAttribute("command"); //$NON-NLS-1$
            this.base = element.getAttribute("base"); //$NON-NLS-1$
        }
        
        public VariantTool(String name, String command, String base) {
            this.name = name;
            this.command = command;
            this.base = base;
        }

        public String getName() {
            return name;
        }

        public String getCommand() {
            return command;
        }

        public String getBaseToolId() {
            return base;
        }
    }

    public boolean isBuiltin() {
        return isBuiltin;
    }
}
