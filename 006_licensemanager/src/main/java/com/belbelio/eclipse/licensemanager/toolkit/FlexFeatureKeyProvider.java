/*
 * Supplies feature keys from a FlexController created once per instance; a LicenseException yields
 * an empty array, so the feature filter then accepts no toolkit.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import com.belbelio.productconfig.LicenseException;
import com.belbelio.productconfig.flex.FlexController;

public class FlexFeatureKeyProvider implements FeatureBasedToolkitFilter.IFeatureKeyProvider {

	private final FlexController controller;

	public FlexFeatureKeyProvider() {
		this.controller = new FlexController();
	}

	@Override
	public String[] getFeatureKeys() {
		try {
			return controller.listFeatures();
		} catch (final LicenseException e) {
			return new String[0];
		}
	}

}
