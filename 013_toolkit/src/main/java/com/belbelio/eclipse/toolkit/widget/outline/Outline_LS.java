/*
 * Reads the localized text for MORE once, when the class loads, from properties resources named
 * after this class. Files are read from the bare name to the most specific locale suffix, and each
 * is chained onto the one before, so a more specific file overrides the general ones.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class Outline_LS {
    static final String MORE;
    
    /**
     * When no loaded file has the key, a warning naming the key and this class is returned instead
     * of null.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, new StringBuilder().
            append("Warning: Missing message for ").
            append(key).
            append(" in: ").
            append(Outline_LS.class.getName()).
            toString());
    }
    
    static {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<>(4);
        // For locale "en_US", inserting at index 0 here and at the bare-name step gives
        // ".properties", "_en.properties", "_en_US.properties".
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
        String root = Outline_LS.class.getName().replace('.', '/');
        ClassLoader loader = Outline_LS.class.getClassLoader();
        Properties props = null;
        for(String extension : variants) {
            String variant = new StringBuilder().
                append(root).
                append(extension).
                toString();
            // A null loader means the bootstrap loader, so the system loader is asked instead.
            InputStream input = (loader != null) ?
                loader.getResourceAsStream(variant) :
                ClassLoader.getSystemResourceAsStream(variant);
            if(input != null) {
                try {
                    try {
                        // Keys missing from this file fall back to the less specific sets loaded
                        // before it.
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
        // If no resource was found, an empty set still lets MORE take the warning text.
        if(props == null) {
            props = new Properties();
        }
        MORE = getLocalizedMessage("MORE", props);
    }
}
