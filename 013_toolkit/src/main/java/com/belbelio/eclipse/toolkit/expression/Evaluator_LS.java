/*
 * Builds the evaluator's localized error strings in a static initialiser. It collects candidate
 * properties file names from the default locale, loads each one that exists as a resource beside
 * this class, and chains them so specific locales take precedence. Each constant is then read from
 * that chain, with a warning text naming the key used when the key is absent.
 */
package com.belbelio.eclipse.toolkit.expression;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Messages Definitions for the Evaluator
 */
class Evaluator_LS {
    static final String CONSECUTIVE_UNARY_OPS;
    static final String FUNCTION_NOT_CLOSED;
    static final String FUNCTION_NOT_DEFINED;
    static final String INVALID_EXPRESSION;
    static final String INVALID_VARIABLE;
    static final String UNABLE_TO_RESOLVE;

    static {
        // The locale string is trimmed at its last underscore on each pass. For fr_CA, the endings
        // become _fr.properties and then _fr_CA.properties, and .properties is added at the front
        // afterwards.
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
        String baseName = Evaluator_LS.class.getName().replace('.','/');

        ClassLoader loader = Evaluator_LS.class.getClassLoader();
        Properties props = null;
        for ( String ending: endings ) {
            String name = baseName + ending;
            // Uses the system class loader when this class reports a null loader. A null stream
            // means the file is missing, and it is skipped.
            InputStream is = loader!=null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream( name );
            if (is != null) {
                try {
                    // Passing the earlier chain as defaults means keys from later, more specific
                    // files win, while keys missing there are looked up in the earlier files.
                    props = new Properties( props );
                    props.load( is );
                } catch (IOException e) {
                    // Loading continues after an error, and the Properties object created for that
                    // file stays in the chain.
                    System.err.println("Error: Unable to load resource bundle: "+name);
                } finally {
                    try {
                        // The stream is closed whether or not the load succeeded, and any close
                        // failure is ignored.
                        is.close();
                    } catch (IOException e) {
                    };
                }
            };
        };
        if (props==null) {
            // Gives the lookups an empty set when no file exists, so every constant gets its
            // warning text.
            props = new Properties();
        };

        CONSECUTIVE_UNARY_OPS = getLocalizedMessage( "CONSECUTIVE_UNARY_OPS" , props );
        FUNCTION_NOT_CLOSED = getLocalizedMessage( "FUNCTION_NOT_CLOSED" , props );
        FUNCTION_NOT_DEFINED = getLocalizedMessage( "FUNCTION_NOT_DEFINED" , props );
        INVALID_EXPRESSION = getLocalizedMessage( "INVALID_EXPRESSION" , props );
        INVALID_VARIABLE = getLocalizedMessage( "INVALID_VARIABLE" , props );
        UNABLE_TO_RESOLVE = getLocalizedMessage( "UNABLE_TO_RESOLVE" , props );
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        // The fallback text includes the key and the class name, so a missing entry shows which
        // message was absent.
        return properties.getProperty(key, "Warning: Missing message for "+key+" in: "+Evaluator_LS.class.getName());
    }
}
