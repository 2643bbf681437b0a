/*
 * Builds a screen's User Guide link and its translated about block, both keyed by the screen name.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * A screen's help: its page of the User Guide and its "about" entry, the translated
 * {@code screenhelp.<screen>.title} and {@code .text}.
 */
final class ScreenHelp {

    private ScreenHelp() {
    }

    /** The User Guide, opened at the screen's section. */
    static String guideUrl(String screenName) {
        // The screen name becomes the URL fragment: for "bankroll" the result is the localized
        // guide URL followed by "#bankroll".
        return Translations.localizeUrl(AppConfig.getProperty("user_guide_url")) + "#" + screenName;
    }

    /** The screen's "about" entry, or null when it has none. */
    static JsonObject aboutJson(String screenName) {
        String key = "screenhelp." + screenName;
        // Only the title's presence in the default locale is checked; the text is then fetched
        // without a check of its own.
        if (!Translations.hasTranslation(Locale.getDefault(), key + ".title")) {
            return null;
        }
        JsonObject about = new JsonObject();
        about.addProperty("title", Translations.get(key + ".title"));
        about.addProperty("text", Translations.get(key + ".text"));
        about.addProperty("guideUrl", guideUrl(screenName));
        return about;
    }
}
