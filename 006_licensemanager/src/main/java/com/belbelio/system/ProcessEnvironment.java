package com.belbelio.system;

import java.util.HashMap;
import java.util.Map;

/**
 * The environment the product hands to the tools it starts: the process environment with the
 * variables set here laid over it.
 */
public class ProcessEnvironment {
    private static final ProcessEnvironment INSTANCE = new ProcessEnvironment();

    private final Map<String, String> variables = new HashMap<String, String>();

    public static ProcessEnvironment getInstance() {
        return INSTANCE;
    }

    /**
     * Sets a variable; a <code>null</code> value removes it.
     */
    public synchronized void setVariable(String name, String value) {
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
    }
}
