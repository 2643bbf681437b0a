/*
 * Wraps a language choice: either AUTO, which holds no locale and defers to the JVM default, or a
 * concrete Locale. parse and getTag convert a choice to and from the string stored under the
 * OVERRIDDEN_LOCALE preference, and toString gives the label shown for it. The static helpers read
 * that preference to pick a language code or one of the bundled message sets. equals adds extra
 * matching rules for locales whose language contains 'zh'.
 */
package com.ixmemex.evlador.translations;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.util.Locale;
import java.util.Objects;

public class OverriddenLocale {

    /**
     * AUTO is the only instance with a null locale, since fromLocale rejects null and the
     * constructor is private; DEFAULT is the same object.
     */
    public static final OverriddenLocale AUTO = new OverriddenLocale(null);
    public static final OverriddenLocale DEFAULT = AUTO;

    public enum LanguageType {
        ENGLISH, GERMAN, FRENCH, SPANISH, ITALIAN, PORTUGUESE, RUSSIAN, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, POLISH, UKRAINIAN, JAPANESE, KOREAN, HUNGARIAN, GREEK, HINDI, THAI, VIETNAMESE;
    }

    public static OverriddenLocale fromLocale(Locale locale) {
        return new OverriddenLocale(Objects.requireNonNull(locale));
    }

    private final Locale locale;

    private OverriddenLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        // Identity check: AUTO has no locale, so every branch below relies on a non-null one.
        if (this == AUTO) {
            return "Auto";

        }

        // Locale.toString joins language and country with '_', e.g. Locale('zh','CN') gives
        // 'zh_CN', lowercased to 'zh_cn'; the two Chinese tags get fixed native labels, and
        // several others get the native name plus an English name in brackets.
        String lc = locale.toString().toLowerCase(Locale.ENGLISH);
        if ("ja".equals(lc)) {
            return locale.getDisplayName(locale) + " (Japanese)";
        } else if ("zh_cn".equals(lc)) {
            return "\u7b80\u4f53\u4e2d\u6587 (Simplified Chinese)";
        } else if ("zh_tw".equals(lc)) {
            return "\u7e41\u9ad4\u4e2d\u6587 (Traditional Chinese)";
        } else if ("ko".equals(lc)) {
            return locale.getDisplayName(locale) + " (Korean)";
        } else if ("el".equals(lc)) {
            return locale.getDisplayName(locale) + " (Greek)";
        } else if ("hu".equals(lc)) {
            return locale.getDisplayName(locale) + " (Hungarian)";
        } else if ("uk".equals(lc)) {
            return locale.getDisplayName(locale) + " (Ukrainian)";
        } else if ("hi".equals(lc)) {
            return locale.getDisplayName(locale) + " (Hindi)";
        } else if ("th".equals(lc)) {
            return locale.getDisplayName(locale) + " (Thai)";
        } else if ("vi".equals(lc)) {
            return locale.getDisplayName(locale) + " (Vietnamese)";
        } else {
            return locale.getDisplayName(locale);
        }

    }

    public String getTag() {
        // Inverse of parse: 'Auto' for AUTO, otherwise e.g. 'pt_BR', which parse splits back into
        // language and country.
        return this == AUTO ? "Auto" : locale.toString();
    }

    public static OverriddenLocale parse(String s) {
        // Only the exact text 'Auto' maps to AUTO; a null string throws here.
        if (s.equals("Auto")) {
            return AUTO;
        } else {
            // Parts beyond the second are ignored, e.g. 'ja_JP_JP' gives Locale('ja','JP').
            String[] split = s.split("_");
            if (split.length == 1) {
                return OverriddenLocale.fromLocale(new Locale(split[0]));
            } else {
                return OverriddenLocale.fromLocale(new Locale(split[0], split[1]));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OverriddenLocale that = (OverriddenLocale) o;

        // Only AUTO has a null locale, and AUTO compared with itself returned above, so past this
        // point both locales are non-null.
        if (that.locale == null && locale != null) {
            return false;
        } else if (locale == null && that.locale != null) {
            return false;
        }

        String lang1 = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String lang2 = that.locale.getLanguage().toLowerCase(Locale.ENGLISH);

        String country1 = locale.getCountry().toLowerCase(Locale.ENGLISH);
        String country2 = that.locale.getCountry().toLowerCase(Locale.ENGLISH);

        // When both languages contain 'zh', a shared 'tw' or 'cn' marker, found with contains in a
        // country or in the other side's language, is enough for equality; otherwise the full
        // Locale comparison below decides, variant included.
        if (lang1.contains("zh") && lang2.contains("zh")) {
            if (country1.contains("tw") && country2.contains("tw")) {
                return true;
            } else if (country1.contains("tw") && lang2.contains("tw")) {
                return true;
            } else if (country2.contains("tw") && lang1.contains("tw")) {
                return true;
            } else if (country1.contains("cn") && country2.contains("cn")) {
                return true;
            } else if (country1.contains("cn") && lang2.contains("cn")) {
                return true;
            } else if (country2.contains("cn") && lang1.contains("cn")) {
                return true;
            }
        }

        return Objects.equals(locale, that.locale);
    }

    @Override
    public int hashCode() {
        return locale != null ? locale.hashCode() : 0;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The language of the saved preference, e.g. "de"; AUTO gives the JVM default language.
     */
    public static String getCurrentLanguageCode() {
        // Reads the preference on every call; e.g. stored 'de_AT' gives 'de', and stored 'Auto'
        // gives the JVM default language.
        OverriddenLocale overriddenLocale = parse(Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE));
        return AUTO.equals(overriddenLocale) ? Locale.getDefault().getLanguage() : overriddenLocale.getLocale().getLanguage();
    }

    public static String getLanguageCode() {
        return getCurrentLanguageCode();
    }

    public static String getBundleLanguage() {
        OverriddenLocale overriddenLocale = OverriddenLocale.parse(
            Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE));
        String bundleName = "en";
        // bundleName starts as 'en' and becomes the default language for AUTO, or the tag
        // otherwise, e.g. 'pt_BR'.
        if (overriddenLocale != null) {
            if (OverriddenLocale.AUTO.equals(overriddenLocale)) {
                bundleName = Locale.getDefault().getLanguage();
            } else {
                bundleName = overriddenLocale.getTag();
            }
        }
        String bundle;
        // Substring tests in this order pick the first bundled language found anywhere in the
        // text: 'pt_BR' gives 'pt', and a tag matching none, such as 'ja' or 'zh_CN', falls back
        // to 'en'.
        if (bundleName.contains(new Locale("en").getLanguage())) {
            bundle = "en";
        } else if (bundleName.contains(new Locale("es").getLanguage())) {
            bundle = "es";
        } else if (bundleName.contains(new Locale("de").getLanguage())) {
            bundle = "de";
        } else if (bundleName.contains(new Locale("fr").getLanguage())) {
            bundle = "fr";
        } else if (bundleName.contains(new Locale("it").getLanguage())) {
            bundle = "it";
        } else if (bundleName.contains(new Locale("pt").getLanguage())) {
            bundle = "pt";
        } else if (bundleName.contains(new Locale("ru").getLanguage())) {
            bundle = "ru";
        } else {
            bundle = "en";
        }
        return bundle;
    }
}
