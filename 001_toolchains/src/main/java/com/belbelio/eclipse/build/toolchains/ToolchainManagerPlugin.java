/*
 * Plugin activator that owns the one ToolchainManager and exposes the running plugin through a
 * static instance. start publishes the instance before initialising the manager, because the
 * manager's path-canonicalising code logs warnings through getInstance(). warn writes WARNING
 * statuses to the plugin log under PLUGIN_ID.
 */
package com.belbelio.eclipse.build.toolchains;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class ToolchainManagerPlugin extends Plugin {
    public static final String PLUGIN_ID = "com.belbelio.eclipse.build.toolchains";

    /**
     * Set in start and cleared in stop, so getInstance returns null outside that window.
     */
    private static ToolchainManagerPlugin INSTANCE;
    
    /**
     * Created with the plugin object, so it exists before start and stays the same object across
     * start and stop.
     */
    private final ToolchainManager manager;
    
    public ToolchainManagerPlugin() {
        this.manager = new ToolchainManager();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Must precede initialise, since warnings raised while loading call getInstance().warn.
        setInstance(this);
        manager.initialise();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        setInstance(null);
    }
    
    public ToolchainManager getToolchainManager() {
        return manager;
    }
    
    public void warn(String message) {
        getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
    }
    
    public static ToolchainManagerPlugin getInstance() {
        return INSTANCE;
    }
    
    private static void setInstance(ToolchainManagerPlugin instance) {
        INSTANCE = instance;
    }
}
