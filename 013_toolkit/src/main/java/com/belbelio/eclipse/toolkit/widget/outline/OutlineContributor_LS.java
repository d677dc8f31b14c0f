/*
 * Resolves the localized CLOSE and OPEN menu texts from properties resources named after this
 * class, picked by the default locale. Candidate files run from the base name to the full locale
 * name. Each file found is loaded on top of the earlier ones, and both constants are read once
 * when the class initializes.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class OutlineContributor_LS {
    static final String CLOSE;
    static final String OPEN;
    
    /**
     * A key absent from every loaded file returns a warning string naming the key and this class
     * instead of null.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, new StringBuilder().
            append("Warning: Missing message for ").
            append(key).
            append(" in: ").
            append(OutlineContributor_LS.class.getName()).
            toString());
    }
    
    static {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<>(4);
        // Builds suffixes from the locale string by cutting one underscore part per pass, e.g.
        // de_CH gives _de.properties before _de_CH.properties, so general files load first.
        while(true)
        {
            variants.add(0, new StringBuilder().
                append("_").
                append(nl).
                append(".properties").
                toString());
            int lastSeparator = nl.lastIndexOf('_');
            if(lastSeparator == -1) {
                break;
            }
            nl = nl.substring(0, lastSeparator);
        }
        variants.add(0, ".properties");
        String root = OutlineContributor_LS.class.getName().replace('.', '/');
        ClassLoader loader = OutlineContributor_LS.class.getClassLoader();
        Properties props = null;
        for(String extension : variants) {
            String variant = new StringBuilder().
                append(root).
                append(extension).
                toString();
            InputStream input = (loader != null) ?
                loader.getResourceAsStream(variant) :
                ClassLoader.getSystemResourceAsStream(variant);
            if(input != null) {
                try {
                    try {
                        // Each newly loaded set keeps the earlier one as defaults, so the most
                        // specific file wins per key and a failed load still falls back.
                        props = new Properties(props);
                        props.load(input);
                    } catch(IOException e) {
                        System.err.println(new StringBuilder().
                            append("Error: Unable to load resource bundle: ").
                            append(variant).
                            toString());
                    }
                } finally {
                    try {
                        input.close();
                    } catch(IOException e) { /* ignore */ }
                }
            }
        }
        if(props == null) {
            props = new Properties();
        }
        CLOSE = getLocalizedMessage("CLOSE", props);
        OPEN = getLocalizedMessage("OPEN", props);
    }
}
