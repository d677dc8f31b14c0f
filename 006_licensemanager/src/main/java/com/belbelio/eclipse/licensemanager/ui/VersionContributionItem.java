/*
 * Adds an About menu entry that, when chosen, shows an information box. The box lists the product
 * or toolkit name, the release and build number outside development installations, the
 * installation type with operating system and architecture, and the Java VM name and version. fill
 * creates the menu item and registers this object as its listener, so widgetSelected builds the
 * text each time the item is picked. The product name and title are computed once per instance.
 */
package com.belbelio.eclipse.licensemanager.ui;

import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.IDistribution;
import com.belbelio.ds.InstallationType;
import com.belbelio.ds.ProductProperties;
import com.belbelio.eclipse.licensemanager.Activator;
import com.belbelio.eclipse.licensemanager.toolkit.Toolkit;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelectorException;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelectorFactory;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class VersionContributionItem extends ContributionItem implements SelectionListener {

	private final String productName = ProductProperties.getName(Messages.VersionContributionItem_DEFAULT_PRODUCT_NAME);
	private final String title       = Messages.format(Messages.VersionContributionItem_ABOUT_DS_5, productName);

	@Override
	public void fill(Menu menu, int index) {
		// The item is inserted at the position passed in, and this same instance is the listener
		// for every menu it fills.
		MenuItem item = new MenuItem(menu, SWT.PUSH, index);
		item.setText(title);
		item.addSelectionListener(this);
	}

	private String getInstallationInfo(InstallationType type) {
		// System.getProperty returns the placeholder message when the property is unset.
		String os   = System.getProperty("osgi.os",   Messages.VersionContributionItem_UNKNOWN_OS);    //$NON-NLS-1$
		String arch = System.getProperty("osgi.arch", Messages.VersionContributionItem_UNKNOWN_ARCH);  //$NON-NLS-1$
		return Messages.format(Messages.VersionContributionItem_INSTALLATION_TYPE, type, os, arch);
	}

	private String getVMInfo()
	{
		String vmName    = System.getProperty("java.vm.name",    Messages.VersionContributionItem_UNKNOWN_JVM);          //$NON-NLS-1$
		String vmVersion = System.getProperty("java.version",    Messages.VersionContributionItem_UNKNOWN_JVM_VERSION);  //$NON-NLS-1$
		return Messages.format(Messages.VersionContributionItem_JVM_INFO, vmName, vmVersion);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		IDistribution info = DSPlugin.getInstance().getDistributionInformation();
		try {
			// if there is a selected toolkit, give its name;
			// but avoid repeating the product name when the selected toolkit has the same name
			Toolkit toolkit = ToolkitSelectorFactory.getDefaultToolkitSelector().getToolkitSelection().getSelectedToolkit();
			StringBuilder builder = new StringBuilder();
			// A toolkit whose name equals the product name is shown once, as the plain product
			// name, instead of formatting both names.
			if ((toolkit != null) && !productName.equals(toolkit.getName())) {
				builder.append(Messages.format(Messages.VersionContributionItem_TOOLKIT, productName, toolkit.getName()));
			} else {
				builder.append(productName);
			}

			// add product version and build number
			if (InstallationType.DEVELOPMENT != info.getInstallationType()) {
				builder.append('\n');
				builder.append(Messages.format(Messages.VersionContributionItem_VERSION,     info.getVersion().getRelease()));
				builder.append('\n');
				builder.append(Messages.format(Messages.VersionContributionItem_BUILD_NUMBER,info.getVersion().getBuildID()));
				builder.append('\n');
			}

			// For non-development installations the earlier newline plus this one leave a blank
			// line, giving name, version, build, blank, installation, VM. A development
			// installation gets name, blank, installation, VM.
			builder.append('\n');
			builder.append(getInstallationInfo(info.getInstallationType()));

			builder.append('\n');
			builder.append(getVMInfo());

			// display the information dialog
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, builder.toString());
		} catch (ToolkitSelectorException tse) {
			Activator.log(tse);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
}
