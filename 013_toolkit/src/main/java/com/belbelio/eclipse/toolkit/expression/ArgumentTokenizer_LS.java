/*
 * Loads the tokenizer's message strings once, when the class is initialised. It reads properties
 * files stored next to the class, layering locale-specific files over the base file, and falls
 * back to a warning text for any key that is missing.
 */
package com.belbelio.eclipse.toolkit.expression;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Messages Definitions for the Argument Tokenizer
 */
class ArgumentTokenizer_LS {
    static final String INVALID_ARGUMENT;
    static final String INVALID_OPERAND;

    static {
        // For locale en_US, the loop builds [_en.properties, _en_US.properties], and the line
        // after it puts .properties in front, so files load from most general to most specific.
        String language = Locale.getDefault().toString();
        ArrayList<String> endings = new ArrayList<String>(4);
        while (true) {
            endings.add(0, "_"+language+".properties");
            int lastSeparator = language.lastIndexOf('_');
            if (lastSeparator == -1) {
                break;
            }
            language = language.substring(0, lastSeparator);
        }
        endings.add(0, ".properties");
        String baseName = ArgumentTokenizer_LS.class.getName().replace('.','/');

        ClassLoader loader = ArgumentTokenizer_LS.class.getClassLoader();
        Properties props = null;
        for ( String ending: endings ) {
            String name = baseName + ending;
            // When the class has no loader, the system class loader is used instead. Files that
            // are absent are skipped.
            InputStream is = loader!=null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream( name );
            if (is != null) {
                try {
                    // Each loaded file wraps the previous one as its defaults, so a more specific
                    // file overrides the keys it defines.
                    props = new Properties( props );
                    props.load( is );
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: "+name);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                    };
                }
            };
        };
        // Reached when no file was found at all, so lookups fall through to the warning text.
        if (props==null) {
            props = new Properties();
        };

        INVALID_ARGUMENT = getLocalizedMessage( "INVALID_ARGUMENT" , props );
        INVALID_OPERAND = getLocalizedMessage( "INVALID_OPERAND" , props );
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for "+key+" in: "+ArgumentTokenizer_LS.class.getName());
    }
}
