/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IHoldsOptions {
	ITool[] getTools();

	ITool[] getToolsBySuperClassId(String id);

	IToolChain getSuperClass();

	IFolderInfo getParentFolderInfo();
}
