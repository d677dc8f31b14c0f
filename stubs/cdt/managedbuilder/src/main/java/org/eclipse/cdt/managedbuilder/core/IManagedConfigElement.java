/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedConfigElement {
	String getName();

	String getAttribute(String name);

	IManagedConfigElement[] getChildren();

	IManagedConfigElement[] getChildren(String elementName);
}
