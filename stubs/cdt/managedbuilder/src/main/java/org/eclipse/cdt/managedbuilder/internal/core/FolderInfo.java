/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class FolderInfo extends BuildObject implements IFolderInfo {
	private final IConfiguration parent;
	private IToolChain toolChain;

	public FolderInfo(IConfiguration parent) {
		super(parent.getId(), "/");
		this.parent = parent;
	}

	public IConfiguration getParent() { return parent; }

	public IToolChain getToolChain() { return toolChain; }

	public void setToolChain(IToolChain toolChain) { this.toolChain = toolChain; }
}
