/*
 * Keeps only the toolkits whose licensed features are all present in the key list from the
 * provider. A toolkit without features passes when any known key starts with its key; otherwise
 * each of its features must be known, after prefixing it with "key_" unless it already starts with
 * the key. Once a toolkit name has been accepted, later toolkits with that name are skipped, so
 * which one wins depends on the input set's iteration order.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FeatureBasedToolkitFilter implements IToolkitFilter {

	public interface IFeatureKeyProvider {
		String[] getFeatureKeys();
	}

	private final IFeatureKeyProvider featureProvider;

	FeatureBasedToolkitFilter(final IFeatureKeyProvider featureProvider) {
		this.featureProvider = featureProvider;
	}

	@Override
	public Set<Toolkit> filter(final Set<Toolkit> toolkits) {
		final Set<String> filteredToolkits = new HashSet<String>();
		final Set<Toolkit> result = new HashSet<Toolkit>();
		final Set<String> knownFeatures = new HashSet<String>();
		// The provider is queried once per filter call.
		Collections.addAll(knownFeatures, featureProvider.getFeatureKeys());
		for (final Toolkit toolkit : toolkits) {
			if (filteredToolkits.contains(toolkit.getName())) {
				continue;
			}
			final Set<String> features = toolkit.getFeatures();
			final String key = toolkit.getKey();
			if (features.isEmpty()) {
				if (existsKnownFeatureMatchingKey(key, knownFeatures)) {
					result.add(toolkit);
					filteredToolkits.add(toolkit.getName());
				}
			} else {
				if (featureKeysAreKnown(key, features, knownFeatures)) {
					result.add(toolkit);
					filteredToolkits.add(toolkit.getName());
				}
			}
		}
		return result;
	}

	private boolean existsKnownFeatureMatchingKey(final String key, final Set<String> knownFeatures) {
		for (final String feature : knownFeatures) {
			// Toolkit's constructor requires a non-empty key whenever the feature set is empty, so
			// this is only reached with a real prefix.
			if (feature.startsWith(key)) {
				return true;
			}
		}
		return false;
	}

	private boolean featureKeysAreKnown(final String key, final Set<String> features, final Set<String> lookup) {
		for (final String feature : features) {
			// With key "K", feature "X" becomes "K_X" while "K_X" is used unchanged; an empty key
			// leaves every feature unchanged, since any string starts with "".
			final String qualifiedFeature = feature.startsWith(key) ? feature : new StringBuilder().append(key).append('_').append(feature).toString();
			if (!lookup.contains(qualifiedFeature)) {
				return false;
			}
		}
		return true;
	}

}
