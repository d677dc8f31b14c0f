/*
 * File browser preset with filters: by default a single all-files entry matching "*", or else
 * caller-supplied names, patterns and default index, optionally with an SWT dialog style.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

public class FileBrowser extends AbstractBrowser {

	public FileBrowser() {
		super();
		this.setFilters(new String[] {FileBrowser_LS.ALL_FILES}, new String[] {"*"}, 0);
	}
	
	public FileBrowser(String[] filterNames, String[] filterExtensions, int index) {
		super();
		this.setFilters(filterNames, filterExtensions, index);
	}
	
	public FileBrowser(String[] filterNames, String[] filterExtensions, int index, int style) {
		super(style);
		this.setFilters(filterNames, filterExtensions, index);
	}
}
