package com.ixmemex.evlador.web;

import com.ixmemex.evlador.util.AppConstants;

/*
 * Theme stylesheets for the web screens, chosen by brand.
 */
final class WebThemes {

    private WebThemes() {
    }

    /** The Poker Copilot theme (default). */
    static final String THEME_EVLADOR = "evlador";

    /** The SharkScope Desktop theme. */
    static final String THEME_SHARKSCOPE = "sharkscopedesktop";

    /** The brand stylesheet name, served from the brand's theme file. */
    static final String BRAND_THEME_FILE = "brand-theme.css";

    /**
     * Maps a brand to its theme stylesheet file name.
     *
     * @param theme the brand name
     * @return the matching theme stylesheet file name
     */
    static String themeFor(String theme) {
        // Any brand other than the SharkScope one, including null, gets the Poker Copilot
        // stylesheet.
        if (THEME_SHARKSCOPE.equals(theme)) {
            return "theme-sharkscopedesktop.css";
        }
        return "theme-evlador.css";
    }

    /**
     * Returns the theme stylesheet for the application's brand.
     *
     * @return the theme stylesheet file name
     */
    static String defaultTheme() {
        return themeFor(AppConstants.BRAND);
    }
}
