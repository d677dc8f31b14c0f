package com.belbelio.eclipse.cdt.asmlib;

import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The assembler library bundle. Its preference store holds the colour ("&lt;Name&gt;Colour") and
 * font style ("&lt;Name&gt;Style") of each kind of token.
 */
public class AsmlibPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.belbelio.eclipse.cdt.asmlib"; //$NON-NLS-1$

    private static AsmlibPlugin plugin;

    public AsmlibPlugin() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static AsmlibPlugin getDefault() {
        return plugin;
    }

    /**
     * The preference key of a token type's colour, or of its style when style is true; null for
     * types that are not coloured.
     */
    public static String preferenceNameConverter(TokenType type, boolean style) {
        String name = preferenceBaseName(type);
        if (name == null) {
            return null;
        }
        return name + (style ? "Style" : "Colour"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String preferenceBaseName(TokenType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
        case INSTRUCTION:
            return "Instruction"; //$NON-NLS-1$
        case DIRECTIVE:
            return "Directive"; //$NON-NLS-1$
        case REGISTER:
            return "Register"; //$NON-NLS-1$
        case LITERAL:
            return "Literal"; //$NON-NLS-1$
        case COMMENT:
            return "Comment"; //$NON-NLS-1$
        case DEPRECATED_INSTRUCTION:
            return "Deprecated"; //$NON-NLS-1$
        case QUOTED_STRING:
            return "Quoted"; //$NON-NLS-1$
        case LABEL:
            return "Label"; //$NON-NLS-1$
        default:
            return null;
        }
    }
}
