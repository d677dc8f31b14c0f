/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core;

public interface IMarkerGenerator {
	int SEVERITY_INFO = 0;
	int SEVERITY_WARNING = 1;
	int SEVERITY_ERROR_RESOURCE = 2;
	int SEVERITY_ERROR_BUILD = 3;
}
