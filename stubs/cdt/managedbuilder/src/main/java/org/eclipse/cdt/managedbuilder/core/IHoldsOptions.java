/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
	IOption[] getOptions();

	IOption createOption(IOption superClass, String Id, String name, boolean isExtensionElement);

	IOption getOptionBySuperClassId(String optionId);
}
