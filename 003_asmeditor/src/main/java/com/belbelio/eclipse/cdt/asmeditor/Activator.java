package com.belbelio.eclipse.cdt.asmeditor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The ARM assembler editor bundle. Its preference store holds the formatter settings.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.belbelio.eclipse.cdt.asmeditor"; //$NON-NLS-1$

	/** Context help of the preference page's presentation tab. */
	public static final String presentationHelpId = PLUGIN_ID + ".presentation"; //$NON-NLS-1$

	/** Context help of the preference page's formatter tab. */
	public static final String formatterHelpId = PLUGIN_ID + ".formatter"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/** An image of this bundle's icons folder, e.g. "label.png". */
	public static ImageDescriptor getImageDescriptor(String name) {
		return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name); //$NON-NLS-1$
	}

	public static void log(Throwable e) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	public static void addHelpContext(Control control, String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}
}
