/*
 * Loads localized message strings for FileUtils once, in a static initializer, from properties
 * resources placed beside the class on the class path. The results are exposed as constants such
 * as MKDIR_FAILED.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class FileUtils_LS {
    public static final String MKDIR_FAILED;

    private static final String getLocalizedMessage(String key, Properties properties) {
        // A key missing from every loaded layer yields a warning text naming the key and this
        // class, instead of null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + FileUtils_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static {
        Properties properties = null;
        String nl = Locale.getDefault().toString();
        // Builds suffixes from the default locale, with the most specific last: for en_US the loop
        // yields _en.properties and then _en_US.properties, and .properties is put in front of
        // both.
        ArrayList<String> variants = new ArrayList<String>(4);
        while (true) {
            variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator == -1) break;
            nl = nl.substring(0, lastSeparator);
        }
        variants.add(0, ".properties"); //$NON-NLS-1$
        String root = FileUtils_LS.class.getName().replace('.', '/');
        ClassLoader loader = FileUtils_LS.class.getClassLoader();
        for (Iterator<String> i = variants.iterator(); i.hasNext();) {
            String extension = i.next();
            String variant = root + extension;
            // Resource names are the class name with dots turned into slashes plus the suffix; a
            // null class loader means the system class loader is searched.
            InputStream input = loader != null
                ? loader.getResourceAsStream(variant)
                : ClassLoader.getSystemResourceAsStream(variant);
            if (input != null) {
                try {
                    // Each resource found becomes a new layer whose defaults are the layers loaded
                    // before it, so a more specific locale overrides general entries while still
                    // falling back to them.
                    properties = new Properties(properties);
                    properties.load(input);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + variant); //$NON-NLS-1$
                } finally {
                    try {
                        input.close();
                    } catch (IOException eatMe) {
                        // ignore
                    }
                }
            }
        }
        // When no resource was found at all, an empty set is used, so every key takes the warning
        // fallback.
        if (properties == null) {
            properties = new Properties();
        }
        MKDIR_FAILED = getLocalizedMessage("MKDIR_FAILED", properties); //$NON-NLS-1$
    }
}
