package com.belbelio.util;

import com.belbelio.util.libs.AbstractURLResolver;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns URLs into files on disk. One resolver serves one protocol; a resolver for "file" is
 * always there, others are added with addURLResolver (a later one for the same protocol wins).
 */
public abstract class URLResolver {

	private static final List<URLResolver> resolvers = new ArrayList<URLResolver>();

	static {
		resolvers.add(new AbstractURLResolver() {
			public String getSupportedProtocol() {
				return "file"; //$NON-NLS-1$
			}

			public String getPhysicalPath(URL url) throws IOException {
				return resolve(url).getAbsolutePath();
			}

			public File resolve(URL url) throws IOException {
				checkSupportedProtocol(url);
				try {
					return new File(url.toURI());
				} catch (URISyntaxException | IllegalArgumentException e) {
					return new File(url.getPath());
				}
			}

			public File resolve(URL url, File file) throws IOException {
				checkSupportedProtocol(url);
				File source = resolve(url);
				java.nio.file.Files.copy(source.toPath(), file.toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				return file;
			}
		});
	}

	public static synchronized void addURLResolver(URLResolver resolver) {
		resolvers.add(0, resolver);
	}

	public static synchronized URLResolver getURLResolver(URL url) throws UnsupportedProtocolException {
		for (URLResolver resolver : resolvers) {
			if (resolver.getSupportedProtocol().equalsIgnoreCase(url.getProtocol())) {
				return resolver;
			}
		}
		throw new UnsupportedProtocolException(url);
	}

	/** The URL protocol this resolver serves, e.g. "file". */
	public abstract String getSupportedProtocol();

	/** Absolute path of the file the URL stands for. */
	public abstract String getPhysicalPath(URL url) throws IOException;

	/** The file the URL stands for. */
	public abstract File resolve(URL url) throws IOException;

	/** Copies what the URL stands for into the given file and returns that file. */
	public abstract File resolve(URL url, File file) throws IOException;
}
