/*
 * Supplies the build environment for managed-build configurations by prepending a variant
 * toolchain's directory to PATH. getVariable finds the variant associated with the configuration's
 * toolchain base ID, falling back to the base ID of that toolchain's superclass. getVariables
 * returns the same PATH entry as a one-element array, or an empty array when there is none. Every
 * variable name other than PATH yields null.
 */
package com.belbelio.eclipse.build.toolchains;

import java.nio.file.Path;

import org.eclipse.cdt.core.envvar.EnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;

public class VariantToolchainEnvironmentSupplier implements IConfigurationEnvironmentVariableSupplier {
    private static final String PATH_ENV_VAR = "PATH"; //$NON-NLS-1$
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier#getVariable(java.lang.String, org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
     */
    @Override
    public IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration, IEnvironmentVariableProvider provider) {
        if (variableName.equals(PATH_ENV_VAR)) {
            ToolchainManager manager = ToolchainManagerPlugin.getInstance().getToolchainManager();
            // The lookup goes through associations recorded by variantToolchainCreated, not
            // through the list of installed toolchains.
            VariantToolchain variant = manager.getVariantToolchainById(configuration.getToolChain().getBaseId());
            if (variant == null) {
                // Used when no variant is associated with the configuration's own toolchain base
                // ID.
                variant = manager.getVariantToolchainById(configuration.getToolChain().getSuperClass().getBaseId());
            }
            
            Path loc = variant.getLocation();
            // A variant without a location contributes no PATH entry.
            if (loc == null) {
                return null;
            }
            
            // The portable string uses forward slashes, and the prepend type puts this directory
            // ahead of the existing PATH entries.
            return new EnvVar(PATH_ENV_VAR, new org.eclipse.core.runtime.Path(loc.toString()).toPortableString(), IBuildEnvironmentVariable.ENVVAR_PREPEND);
        }
        
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier#getVariables(org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
     */
    @Override
    public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider) {
        IBuildEnvironmentVariable path = getVariable(PATH_ENV_VAR, configuration, provider);
        // Turns a null PATH result into an empty array.
        return path == null ? new IBuildEnvironmentVariable[0] : new IBuildEnvironmentVariable[] { path };
    }
    
    /**
     * Adapts the core environment variable class to the managed-build variable interface; the
     * delimiter is passed as null.
     */
    private static class EnvVar extends EnvironmentVariable implements IBuildEnvironmentVariable {
        public EnvVar(String name, String value, int type) {
            super(name, value, type, null);
        }
    }
}
