/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;

public class BuildProperties implements IBuildProperties {
	private final Map<String, IBuildProperty> properties = new LinkedHashMap<String, IBuildProperty>();

	public IBuildProperty getProperty(String id) {
		return properties.get(id);
	}

	/**
	 * Any id and value are stored as given; CDT checks them against the known build property types
	 * and throws CoreException.
	 */
	public IBuildProperty setProperty(String propertyId, final String propertyValue) {
		IBuildProperty property = new IBuildProperty() {
			public String getId() { return propertyId; }

			public IBuildPropertyValue getValue() { return value(propertyValue); }

			@Override
			public String toString() { return propertyId + "=" + propertyValue; }
		};
		properties.put(propertyId, property);
		return property;
	}

	static IBuildPropertyValue value(final String id) {
		return new IBuildPropertyValue() {
			public String getId() { return id; }

			@Override
			public String toString() { return id; }
		};
	}

	@Override
	public String toString() { return properties.values().toString(); }
}
