/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class Tool extends HoldsOptions implements ITool {
	private final IToolChain parent;
	private final ITool superClass;
	private String command;

	/**
	 * isExtensionElement is ignored; CDT keeps it to tell extension tools from project tools.
	 */
	public Tool(IToolChain parent, ITool superClass, String id, String name, boolean isExtensionElement) {
		super(id, name);
		this.parent = parent;
		this.superClass = superClass;
	}

	@Override
	protected IHoldsOptions getSuperHolder() { return superClass; }

	public ITool getSuperClass() { return superClass; }

	public IResourceInfo getParentResourceInfo() { return parent == null ? null : parent.getParentFolderInfo(); }

	public void setToolCommand(String command) { this.command = command; }

	public String getToolCommand() {
		return command == null && superClass != null ? superClass.getToolCommand() : command;
	}
}
