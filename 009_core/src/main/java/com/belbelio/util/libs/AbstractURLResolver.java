package com.belbelio.util.libs;

import com.belbelio.util.URLResolver;

import java.io.IOException;
import java.net.URL;

/**
 * Base of URLResolvers: checks that a URL uses the protocol the resolver serves.
 */
public abstract class AbstractURLResolver extends URLResolver {

	protected void checkSupportedProtocol(URL url) throws IOException {
		if (!getSupportedProtocol().equalsIgnoreCase(url.getProtocol())) {
			throw new IOException("Protocol " + url.getProtocol() + " is not supported by this resolver, which expects " //$NON-NLS-1$ //$NON-NLS-2$
					+ getSupportedProtocol());
		}
	}
}
