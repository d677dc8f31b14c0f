/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/** A toolchain: a project's toolchain gets one child tool for each tool of its superclass. */
public class ToolChain extends HoldsOptions implements IToolChain {
	private final IFolderInfo parentFolderInfo;
	private final IToolChain superClass;
	private final List<ITool> tools = new ArrayList<ITool>();

	public ToolChain(IFolderInfo parentFldInfo, IToolChain superClass, String Id, String name, boolean isExtensionElement) {
		super(Id, name);
		this.parentFolderInfo = parentFldInfo;
		this.superClass = superClass;
		if (!isExtensionElement && superClass != null) {
			for (ITool superTool : superClass.getTools()) {
				tools.add(new Tool(this, superTool, ManagedBuildManager.calculateChildId(superTool.getId(), null), superTool.getName(), false));
			}
		}
	}

	@Override
	protected IHoldsOptions getSuperHolder() { return superClass; }

	public void addTool(ITool tool) { tools.add(tool); }

	public ITool[] getTools() { return tools.toArray(new ITool[tools.size()]); }

	public ITool[] getToolsBySuperClassId(String id) {
		List<ITool> found = new ArrayList<ITool>();
		for (ITool tool : tools) {
			for (ITool t = tool; t != null; t = t.getSuperClass()) {
				if (t.getId().equals(id)) {
					found.add(tool);
					break;
				}
			}
		}
		return found.toArray(new ITool[found.size()]);
	}

	public IToolChain getSuperClass() { return superClass; }

	public IFolderInfo getParentFolderInfo() { return parentFolderInfo; }
}
