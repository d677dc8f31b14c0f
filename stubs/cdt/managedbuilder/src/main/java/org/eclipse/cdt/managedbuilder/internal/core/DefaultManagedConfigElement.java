/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/** Wraps an extension registry element as a managed build element. */
public class DefaultManagedConfigElement implements IManagedConfigElement {
	private final IConfigurationElement element;
	private final IExtension extension;

	public DefaultManagedConfigElement(IConfigurationElement element, IExtension extension) {
		this.element = element;
		this.extension = extension;
	}

	public static IManagedConfigElement[] convertArray(IConfigurationElement[] elements, IExtension extension) {
		IManagedConfigElement[] result = new IManagedConfigElement[elements.length];
		for (int i = 0; i < elements.length; i++) {
			result[i] = new DefaultManagedConfigElement(elements[i], extension);
		}
		return result;
	}

	public String getName() {
		return element.getName();
	}

	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	public IManagedConfigElement[] getChildren() {
		return convertArray(element.getChildren(), extension);
	}

	public IManagedConfigElement[] getChildren(String elementName) {
		return convertArray(element.getChildren(elementName), extension);
	}

	public IExtension getExtension() {
		return extension;
	}
}
