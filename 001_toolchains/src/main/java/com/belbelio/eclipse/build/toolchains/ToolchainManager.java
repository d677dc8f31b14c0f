/*
 * Collects variant toolchains from two sources into one list: toolchains declared on an extension
 * point, then toolchains from the toolchain registry converted through ToolchainAdapter.
 * initialise must run before getVariantToolchains returns anything. A separate map records which
 * variant belongs to an associated toolchain ID; only variantToolchainCreated fills it, and
 * getVariantToolchainById reads it.
 */
package com.belbelio.eclipse.build.toolchains;

import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.ToolchainRegistry;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Class responsible for managing toolchains within the space. It is used from other plugins and handles
 * registering toolchain providers.
 */
public class ToolchainManager {
    private static final String EXTENSION_POINT_ID = "com.belbelio.eclipse.build.toolchains.variant";
    
    /**
     * Holds extension-declared variants first and registry-derived ones after them, in load order;
     * nothing here clears it.
     */
    private final List<VariantToolchain> toolchains;
    /**
     * Keyed by associated toolchain ID; independent of the toolchains list, so a variant can be
     * listed without being associated.
     */
    private final Map<String, VariantToolchain> associations;

    public ToolchainManager() {
        this.toolchains = new ArrayList<VariantToolchain>();
        this.associations = new HashMap<String, VariantToolchain>();
    }
    
    /**
     * Each call appends to the list again, so the same toolchains would be added twice if it ran
     * twice.
     */
    public void initialise() {
        loadExtensionPoints();
        loadToolchainRegistry();
    }
    
    /**
     * @return all installed variant toolchains.
     */
    public List<VariantToolchain> getVariantToolchains() {
        return Collections.unmodifiableList(toolchains);
    }
    
    /**
     * Gets the variant toolchain with the specified associated ID
     * @param id the associated toolchain ID
     * @return the variant toolchain or null if one could not be found
     */
    public VariantToolchain getVariantToolchainById(String id) {
        return associations.get(id);
    }
    
    /**
     * A later call with the same ID replaces the earlier association.
     */
    void variantToolchainCreated(String id, VariantToolchain variant) {
        associations.put(id, variant);
    }
    
    private void loadExtensionPoints() {
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID);
        
        for (IExtension extension : point.getExtensions()) {
            Bundle bundle = Platform.getBundle(extension.getContributor().getName());
            URI refUri = convertToURI(bundle);
            // Wrapping the bundle location as a scheme-specific part and parsing its raw form
            // again strips the location's first scheme prefix; the scheme-specific part of the
            // result becomes the path.
            URI fileUri = URI.create(refUri.getRawSchemeSpecificPart());
            Path root = Paths.get(fileUri.getSchemeSpecificPart());
            try {
                // A relative bundle path is taken as relative to the platform install location.
                if (!root.isAbsolute()) {
                    root = new File(Platform.getInstallLocation().getURL().getFile()).toPath().resolve(root);
                }
                
                // If canonicalising fails, a warning is logged and the uncanonicalised path is
                // used instead.
                root = root.toRealPath();
            } catch (IOException e) {
                ToolchainManagerPlugin.getInstance().warn(Messages.bind(Messages.UNABLE_TO_CANONICALISE_PATH, root.toString()));
            }
            // The directory that contains the contributing bundle becomes the root against which
            // relative toolchain paths are resolved.
            root = root.getParent();

            for (IConfigurationElement element : extension.getConfigurationElements()) {
                // Each configuration element of the extension becomes one variant toolchain
                // sharing this root.
                toolchains.add(new VariantToolchain(element, root));
            }
        }
    }
    
    private URI convertToURI(Bundle bundle) {
        try {
            // A malformed location surfaces as an IllegalArgumentException, which ends loading of
            // the remaining extensions.
            return new URI(null, bundle.getLocation(), null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    private void loadToolchainRegistry() {
        final List<Toolchain> registered = ToolchainRegistry.getInstance().list();
        final ToolchainAdapter adapter = new ToolchainAdapter();
        // Registry toolchains are appended after the extension-declared ones.
        for (Toolchain tc : registered) {
            toolchains.add(adapter.adapt(tc));
        }
    }
}
