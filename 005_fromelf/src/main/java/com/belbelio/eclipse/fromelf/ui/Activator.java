package com.belbelio.eclipse.fromelf.ui;

import com.belbelio.util.URLResolver;
import com.belbelio.util.UnsupportedProtocolException;
import com.belbelio.util.libs.AbstractURLResolver;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.belbelio.eclipse.fromelf.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * URLResolver for bundleresource URLs; resolves the real location then
	 * delegates
	 */
	private static final class BundleURLResolver extends AbstractURLResolver {
		public String getSupportedProtocol() {
			return "bundleresource";
		}

		@Override
		public File resolve(URL url) throws IOException {
			checkSupportedProtocol(url);
			// The bundleresource URL is first turned into a platform URL, then handed to whichever
			// resolver is registered for that URL's protocol.
			URL realURL = FileLocator.resolve(url);
			try {
				return URLResolver.getURLResolver(realURL).resolve(realURL);
			} catch (UnsupportedProtocolException upe) {
				throw new IOException(upe); // to match interface def but have a
											// chained exception
			}
		}

		@Override
		public File resolve(URL url, File file) throws IOException {
			checkSupportedProtocol(url);
			URL realURL = FileLocator.resolve(url);
			try {
				return URLResolver.getURLResolver(realURL).resolve(realURL, file);
			} catch (UnsupportedProtocolException upe) {
				throw new IOException(upe); // to match interface def but have a
											// chained exception
			}
		}

		public String getPhysicalPath(URL url) throws IOException {
			checkSupportedProtocol(url);
			URL realURL = FileLocator.resolve(url);
			try {
				return URLResolver.getURLResolver(realURL).resolve(realURL).getAbsolutePath();
			} catch (UnsupportedProtocolException upe) {
				throw new IOException(upe); // to match interface def but have a
											// chained exception
			}
		}
	}

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		/*
		 * Load the temp file manager class on a separate thread so that its
		 * initialisation does not hold up plug-in start-up.
		 */
		Thread startTempFileManagerThread = new Thread() {
			@Override
			public void run() {
				try {
					// Class.forName runs the class's static initialiser on this thread; a missing
					// class is only printed and start-up carries on.
					Class.forName("com.belbelio.eclipse.fromelf.ui.tempfile.TempFileManager");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		};
		startTempFileManagerThread.start();

		// From here on, URLResolver can handle bundleresource URLs through this resolver.
		URLResolver.addURLResolver(new BundleURLResolver());

		// Set last, so getDefault returns null until start has finished.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while the bundle shuts down and
		// afterwards.
		plugin = null;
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
	 * Returns the image descriptor for the specified image. Paths are relative to
	 * this plug-in's icons directory.
	 * 
	 * @param relativePath
	 *            the path to the image within the icons directory
	 * @return the image descriptor for the specified image
	 */
	public static ImageDescriptor getImageDescriptor(String relativePath) {
		String iconPath = "icons/";
		IPath path = new Path(iconPath + relativePath);
		// Depends on plugin being set; called before start has finished or after stop, this throws
		// NullPointerException.
		URL url = FileLocator.find(plugin.getBundle(), path, null);
		return ImageDescriptor.createFromURL(url);
	}

}
