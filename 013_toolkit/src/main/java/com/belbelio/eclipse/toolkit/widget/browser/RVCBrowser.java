/*
 * Sets up a browser with two filters, "*.rvc" then "*", labelled by localized strings.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

public class RVCBrowser extends AbstractBrowser {

	public RVCBrowser() {
		super();
		setFilters(new String[]{RVCBrowser_LS.RVC_FILES, RVCBrowser_LS.ALL_FILES}, new String[]{"*.rvc", "*"}, 0);
	}

}
