/*
 * Loads the bar chart's two localized strings once, when the class is initialized, from properties
 * resources named after this class. Candidate files run from the base file to the most specific
 * locale. Each file found is layered over the earlier ones, and both constants are then read from
 * the result, with a warning text for any missing key.
 */
package com.belbelio.eclipse.toolkit.widget.chart;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BarChart_LS
{
    static final String NO_DATA;
    static final String TOOLTIP;
    static
    {
        // initialize resource bundle

        String localeStr = Locale.getDefault().toString();
        ArrayList<String> bundleNames = new ArrayList<String>(4);
        // Each pass adds a suffix for the current locale string, then drops its last underscore
        // part; for "en_US" the list becomes "_en.properties" then "_en_US.properties".
        while(true) {
            bundleNames.add(0, "_" + localeStr + ".properties");
            int sep = localeStr.lastIndexOf('_');
            if(sep == -1)
            break;
            localeStr = localeStr.substring(0, sep);
        }
        
        // The base file goes first, so the list runs from least to most specific.
        bundleNames.add(0, ".properties");
        
        String bundleName = BarChart_LS.class.getName().replace('.', '/');
        Properties properties = null;
        ClassLoader loader = BarChart_LS.class.getClassLoader();
        
        for (String loc : bundleNames)
        {
            String propName = bundleName + loc;
            InputStream propStream;

            // A null loader means the class came from the bootstrap loader, so the system loader
            // is searched instead.
            if(loader != null)
            {
                propStream = loader.getResourceAsStream(propName);
            }
            else
            {
                propStream = ClassLoader.getSystemResourceAsStream(propName);
            }

            if(propStream != null)
            {
                try
                {
                    // Each new set uses the previous one as its defaults, so keys in a more
                    // specific locale override the base file and all other keys fall through to
                    // it.
                    properties = new Properties(properties);
                    properties.load(propStream);
                }
                catch(IOException ioe)
                {
                    System.err.println("Error: Unable to load resource bundle: " + propName);
                }
                finally
                {
                    try
                    {
                        propStream.close();
                    }
                    catch(IOException e) {}
                }
            }
        }

        // If no file was found, an empty set makes every lookup return the warning text.
        if (properties == null)
            properties = new Properties();

        NO_DATA                     = getLocalizedMessage("NO_DATA", properties);
        TOOLTIP                     = getLocalizedMessage("TOOLTIP", properties);
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        String value = properties.getProperty(key, "Warning: Missing message for " + key + " in: " + BarChart_LS.class.getName());
        return value;
    }
}
