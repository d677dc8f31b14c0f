package com.belbelio.eclipse.targetregistereditor.core.impl;

import java.util.Locale;

/**
 * Implements support for multi lang strings
 *
 */
class LangString {

    /**
     * Constructor.
     * 
     * @param lang
     * @param value
     */
    LangString(String lang, String value) {
        this.lang = lang;
        this.value = value;
    }

    /**
     * Returns viewable language.
     * 
     * @return language to display
     */
    public String getLanguage() {
        // A null language falls back to the default locale's language.
        return lang == null ? defaultLang : lang;
    }

    /**
     * Returns strings value.
     * 
     * @return string
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    /**
     * Returns default language.
     * 
     * @return default language of the current locale
     */
    public static String getDefaultLanguage() {
        return defaultLang;
    }

    /**
     * Only the text is compared, so equal text in different languages counts as equal. A null
     * value compares as "".
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof LangString) {
            LangString that = (LangString) o;
            if (this.getValue().equals(that.getValue()))
                return true;

        }
        return false;
    }

    private String lang;
    private String value;

    /**
     * This is read once when the class is initialized. Later changes to the default locale are not
     * seen.
     */
    private static final String defaultLang = Locale.getDefault().getLanguage();
}
