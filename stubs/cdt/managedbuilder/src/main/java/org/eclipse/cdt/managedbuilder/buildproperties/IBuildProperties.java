/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.buildproperties;

import org.eclipse.core.runtime.CoreException;

public interface IBuildProperties {
	IBuildProperty getProperty(String id);

	IBuildProperty setProperty(String propertyId, String propertyValue) throws CoreException;
}
