/*
 * Caches one SWT Color per RGB, so callers asking for the same value share one instance. dispose
 * frees them all and empties the cache, so later requests create new colours.
 */
package com.belbelio.eclipse.cdt.asmlib;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Hands out one Color per RGB and disposes them all together.
 */
public class ColourManager {

    private final Map<RGB, Color> colours = new HashMap<RGB, Color>();

    public Color getColor(RGB rgb) {
        Color colour = colours.get(rgb);
        if (colour == null) {
            colour = new Color(rgb);
            colours.put(rgb, colour);
        }
        return colour;
    }

    public void dispose() {
        for (Color colour : colours.values()) {
            colour.dispose();
        }
        colours.clear();
    }
}
