package com.belbelio.eclipse.targetregistereditor;

import com.belbelio.eclipse.targetregistereditor.utils.Images;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator for the TRE plugin This class maintains references to plugin default values
 * 
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.belbelio.targetconfigurationeditor.gui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	// Shared images
	private Image errorImage;
	private Image warningImage;
	private FormToolkit toolkit;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start succeeds and cleared first in stop, so getDefault
		// returns null outside the started lifetime.
		plugin = this;
		Images.init();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is dropped before images and the toolkit are released, and
		// super.stop runs last, once this plugin's resources are gone.
		plugin = null;
		Images.dispose();
		if (errorImage != null) {
			errorImage.dispose();
			errorImage = null;
		}
		if (warningImage != null) {
			warningImage.dispose();
			warningImage = null;
		}
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @return image for error mark
	 */
	public Image getErrorImage() {
		// Created once from the workbench's shared error descriptor and reused by later calls;
		// needs a running workbench.
		if (errorImage == null) {
			errorImage = PlatformUI.getWorkbench().getSharedImages()
					.getImageDescriptor("IMG_OBJS_ERROR_TSK").createImage(); //$NON-NLS-1$
		}
		return errorImage;
	}

	/**
	 * @return image for warning mark
	 */
	public Image getWarningImage() {
		if (warningImage == null) {
			warningImage = PlatformUI.getWorkbench().getSharedImages()
					.getImageDescriptor("IMG_OBJS_WARN_TSK").createImage(); //$NON-NLS-1$
		}
		return warningImage;
	}

	/**
	 * @return a form toolkit
	 */
	public FormToolkit getToolkit() {
		if (toolkit == null) {
			// One toolkit for all callers, created on first request on the default display and
			// disposed in stop; callers must not dispose it themselves.
			toolkit = new FormToolkit(Display.getDefault());
		}
		return toolkit;
	}

	/**
	 * @return a file object point to board file (board file schema definition)
	 */
	public static File getDTDFile() {
		// Dereferences the shared instance, so this is only valid while the plugin is started.
		try {
			return new File(FileLocator.toFileURL(plugin.getBundle().getEntry("/res/board.xsd")).getPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

}
