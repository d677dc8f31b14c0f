/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildDefinitionsStartup {
	String BUILD_DEFINITION_STARTUP = "buildDefinitionStartup";
	String CLASS_ATTRIBUTE = "class";

	void buildDefsLoaded();

	void buildDefsResolved();
}
