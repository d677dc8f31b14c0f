/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;

public class BuildObject implements IBuildObject {
	private final String id;
	private final String name;

	public BuildObject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }

	public String getName() { return name; }

	public String getBaseId() { return id; }

	@Override
	public String toString() { return id; }
}
