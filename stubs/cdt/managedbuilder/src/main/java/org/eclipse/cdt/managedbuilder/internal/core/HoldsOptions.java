/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/** Options set on this holder, plus those it inherits from its superclass that it does not override. */
public abstract class HoldsOptions extends BuildObject implements IHoldsOptions {
	private final List<IOption> options = new ArrayList<IOption>();

	protected HoldsOptions(String id, String name) {
		super(id, name);
	}

	protected abstract IHoldsOptions getSuperHolder();

	public IOption[] getOptions() {
		List<IOption> all = new ArrayList<IOption>(options);
		if (getSuperHolder() != null) {
			for (IOption inherited : getSuperHolder().getOptions()) {
				if (findBySuperClassId(options, inherited.getId()) == null) {
					all.add(inherited);
				}
			}
		}
		return all.toArray(new IOption[all.size()]);
	}

	public IOption createOption(IOption superClass, String id, String name, boolean isExtensionElement) {
		// isExtensionElement is ignored, so extension and project options are built alike; CDT
		// records it on the option.
		Option option = new Option(this, superClass, id, name);
		options.add(option);
		return option;
	}

	public IOption getOptionBySuperClassId(String optionId) {
		List<IOption> all = new ArrayList<IOption>();
		for (IOption option : getOptions()) {
			all.add(option);
		}
		return findBySuperClassId(all, optionId);
	}

	private static IOption findBySuperClassId(List<IOption> options, String optionId) {
		for (IOption option : options) {
			for (IOption o = option; o != null; o = o.getSuperClass()) {
				if (o.getId().equals(optionId)) {
					return option;
				}
			}
		}
		return null;
	}
}
