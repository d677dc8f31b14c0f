/*
 * Holds a toolkit's key, display name and the feature names it needs, defaulting a null key to
 * empty and null features to an empty set. At least one of key and features must be non-empty.
 * equals and hashCode combine all three fields, so toolkits can be kept and looked up in hash
 * sets.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import java.util.Collections;
import java.util.Set;

public class Toolkit {

	private static final String EMPTY_KEY = ""; //$NON-NLS-1$

	private final String key;
	private final String name;
	private final Set<String> features;

	public Toolkit(final String key, final String name, final Set<String> features) {
		this.key = (key == null) ? EMPTY_KEY : key;
		this.name = name;
		this.features = (features == null) ? Collections.<String> emptySet() : features;
		// For example, new Toolkit(null, "n", null) throws, while new Toolkit("k", "n", null) is
		// accepted.
		if (this.key.isEmpty() && this.features.isEmpty()) {
			throw new IllegalArgumentException("Toolkit must specify key or feature set");
		}
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public Set<String> getFeatures() {
		return features;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = (this == obj);
		if (obj instanceof Toolkit) {
			final Toolkit other = (Toolkit) obj;
			result = (this.key.equals(other.key)) && (this.name.equals(other.name)) && (this.features.equals(other.features));
		}
		return result;
	}

	@Override
	public int hashCode() {
		return key.hashCode() + name.hashCode() + features.hashCode();
	}

}
