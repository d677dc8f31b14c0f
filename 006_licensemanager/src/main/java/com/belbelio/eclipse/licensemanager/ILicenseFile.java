/*
 * Marker type that sets file-based licenses apart from other licenses.
 */
package com.belbelio.eclipse.licensemanager;

public interface ILicenseFile extends ILicense {

}
