/*
 * An immutable site-and-language record, keyed by site so that each site keeps one sample; the
 * "unknown" marker decides whether a readable language name can be made.
 */
package com.ixmemex.evlador.loader.language;

import java.util.Locale;

/**
 * A site whose hand histories were seen, with the language tag LanguageDetector guessed for them
 * ("unknown" when no guess was made).
 */
public record LanguageSample(String site, String language) {

    /**
     * Samples are recorded once per site.
     */
    public String key() {
        return site;
    }

    public boolean isKnown() {
        return !"unknown".equals(language);
    }

    public String languageTag() {
        return language;
    }

    public String languageName() {
        // For a known tag such as "fr", Locale gives "French"; an unknown sample returns "unknown"
        // as it is.
        return isKnown() ? Locale.forLanguageTag(language).getDisplayLanguage(Locale.ENGLISH) : language;
    }
}
