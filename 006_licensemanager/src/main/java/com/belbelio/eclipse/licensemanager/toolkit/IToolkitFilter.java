/*
 * Reduces a set of toolkits to the ones that pass its test.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import java.util.Set;

public interface IToolkitFilter {

	Set<Toolkit> filter(Set<Toolkit> toolkits);

}
