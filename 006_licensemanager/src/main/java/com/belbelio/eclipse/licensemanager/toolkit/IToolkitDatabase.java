/*
 * Supplies every toolkit definition, or throws DatabaseException when they cannot be loaded.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import java.util.Set;

public interface IToolkitDatabase {

	Set<Toolkit> getToolkits() throws DatabaseException;

}
