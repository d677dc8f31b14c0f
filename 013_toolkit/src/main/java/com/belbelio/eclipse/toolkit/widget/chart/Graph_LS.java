package com.belbelio.eclipse.toolkit.widget.chart;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class Graph_LS {
    static {
        // initialize resource bundle
        String bundleName = Graph_LS.class.getName();
        ArrayList<String> variants = new ArrayList<String>(4);
        String locale = Locale.getDefault().toString();

        // Each shorter locale is inserted at the front, so en_GB ends as .properties,
        // _en.properties, _en_GB.properties: least specific loads first.
        while (true){
            variants.add(0, new StringBuilder("_").append(locale).append(".properties").toString()); //$NON-NLS-1$ //$NON-NLS-2$

            int size = locale.lastIndexOf('_');

            if (size == -1)
                break;

            locale = locale.substring(0, size); 
        }

        variants.add(0, ".properties"); //$NON-NLS-1$

        bundleName = bundleName.replace('.', '/');

        ClassLoader loader = Graph_LS.class.getClassLoader();
        Properties props = null;

        for(String variant : variants){
            String name = new StringBuilder(bundleName).append(variant).toString();
            // A null loader means the bootstrap loader, so the system loader is asked instead.
            final InputStream is = loader != null ? loader.getResourceAsStream(name) :
                ClassLoader.getSystemResourceAsStream(name);

            if (is != null) {
                // Each file takes the earlier ones as defaults, so more specific files override
                // keys from general ones.
                try
                    { props = new Properties(props); props.load(is); }
                catch (IOException e)
                    { System.err.println(new StringBuilder("Error: Unable to load resource bundle: ").append(name).toString()); 
                }
                finally
                    { try {is.close();} catch (IOException e1) {} }
            }
        }

        // With no file found, every lookup returns the warning text below.
        if (props == null)
            props = new Properties();

        VIEW_RANGE = getLocalizedMessage("VIEW_RANGE", props); //$NON-NLS-1$
    }

    static final String VIEW_RANGE;

    /**
     * Looks up a message in the loaded properties, falling back to a warning text when it is missing.
     *
     * @param key the message identifier
     * @param properties the guaranteed not <code>null</code> instance
     * @return the localized message (never <code>null</code>)
     */
    private static final String getLocalizedMessage(String key, Properties properties){
        return properties.getProperty(key, new StringBuilder("Warning: Missing message for ").append(key).append(" in: ").append(Graph_LS.class.getName()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
