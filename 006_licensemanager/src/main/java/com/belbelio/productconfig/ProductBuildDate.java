package com.belbelio.productconfig;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date the product was built: the time its code was packaged.
 */
public class ProductBuildDate {

    /**
     * @return the build date as yyyy-MM-dd, or <code>null</code> when it is not known
     * @throws IOException the packaged code cannot be examined
     */
    public String getBuildDate() throws IOException {
        CodeSource source = ProductBuildDate.class.getProtectionDomain().getCodeSource();
        URL location = source != null ? source.getLocation() : null;
        if (location == null || !"file".equals(location.getProtocol())) { //$NON-NLS-1$
            return null;
        }
        try {
            File file = new File(location.toURI());
            if (!file.exists()) {
                throw new IOException("Cannot find " + file); //$NON-NLS-1$
            }
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(file.lastModified())); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
