/*
 * Represents a user-chosen interface language, or AUTO to follow the system default, and converts
 * it to and from a stored text tag. getLocaleTag and fromString form the round trip that
 * getCurrentLanguageCode relies on when it reads the saved preference and reduces it to one of a
 * few language codes. Equality matches Chinese locales by their TW or CN part and otherwise
 * compares Locale objects.
 */
package com.ixmemex.evlador.translations;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.util.Locale;
import java.util.Objects;

public class OverriddenLocale {

    /**
     * AUTO is the only instance with a null locale, because the constructor is private and of
     * rejects null.
     */
    public static final OverriddenLocale AUTO = new OverriddenLocale(null);

    private final Locale locale;

    public enum LanguageType {
        ENGLISH,
        GERMAN,
        FRENCH,
        SPANISH,
        ITALIAN,
        PORTUGUESE,
        RUSSIAN,
        SIMPLIFIED_CHINESE,
        TRADITIONAL_CHINESE,
        POLISH,
        UKRAINIAN,
        JAPANESE,
        KOREAN,
        HUNGARIAN,
        GREEK,
        HINDI
    }

    private OverriddenLocale(Locale locale) {
        this.locale = locale;
    }

    public static OverriddenLocale of(Locale locale) {
        return new OverriddenLocale(Objects.requireNonNull(locale));
    }

    @Override
    public String toString() {
        if (this == AUTO) {
            return "Auto";
        }

        // Locale.toString gives values such as zh_CN, which are lower-cased to zh_cn before
        // comparing.
        final String lowerCase = locale.toString().toLowerCase(Locale.ENGLISH);
        if ("ja".equals(lowerCase)) {
            // These languages show their native name followed by the English name in brackets; ko,
            // for example, gives the Korean display name then (Korean).
            return locale.getDisplayName(locale) + " (Japanese)";
        }
        else if ("zh_cn".equals(lowerCase)) {
            // The Chinese variants use fixed labels instead of the Locale display name.
            return "简体中文 (Simplified Chinese)";
        }
        else if ("zh_tw".equals(lowerCase)) {
            return "繁體中文 (Traditional Chinese)";
        }
        else if ("ko".equals(lowerCase)) {
            return locale.getDisplayName(locale) + " (Korean)";
        }
        else if ("el".equals(lowerCase)) {
            return locale.getDisplayName(locale) + " (Greek)";
        }
        else if ("hu".equals(lowerCase)) {
            return locale.getDisplayName(locale) + " (Hungarian)";
        }
        else if ("uk".equals(lowerCase)) {
            return locale.getDisplayName(locale) + " (Ukrainian)";
        }
        else if ("hi".equals(lowerCase)) {
            return locale.getDisplayName(locale) + " (Hindi)";
        }
        else if ("th".equals(lowerCase)) {
            return locale.getDisplayName(locale) + " (Thai)";
        }

        // Any other locale shows only its name in its own language, so de gives Deutsch.
        return locale.getDisplayName(locale);
    }

    /**
     * AUTO gives "Auto"; any other instance gives Locale.toString, such as pt_BR. fromString turns
     * either form back into an equal instance.
     */
    public String getLocaleTag() {
        return this == AUTO ? "Auto" : locale.toString();
    }

    public static OverriddenLocale fromString(String locale) {
        // The tag must not be null, and "Auto" is matched case-sensitively.
        if (locale.equals("Auto")) {
            return AUTO;
        } else {
            // Only the first two parts are used: "pt_BR" gives language pt and country BR.
            final String[] split = locale.split("_");
            if (split.length == 1) {
                return of(new Locale(split[0]));
            } else {
                return of(new Locale(split[0], split[1]));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final OverriddenLocale that = (OverriddenLocale) o;

        // handle null locales
        if ((that.locale == null) && (locale != null)) {
            return false;
        }

        if ((locale == null) && (that.locale != null)) {
            return false;
        }

        final String thisLang = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        final String thatLang = that.locale.getLanguage().toLowerCase(Locale.ENGLISH);
        final String thisCountry = locale.getCountry().toLowerCase(Locale.ENGLISH);
        final String thatCountry = that.locale.getCountry().toLowerCase(Locale.ENGLISH);
        // Two zh locales are equal when a tw or cn marker is found on both sides. Some checks look
        // for the marker in the other side's language code.
        if (thisLang.contains("zh") && thatLang.contains("zh")) {
            if (thisCountry.contains("tw") && thatCountry.contains("tw")) {
                return true;
            } else if (thisCountry.contains("tw") && thatLang.contains("tw")) {
                return true;
            } else if (thatCountry.contains("tw") && thisLang.contains("tw")) {
                return true;
            } else if (thisCountry.contains("cn") && thatCountry.contains("cn")) {
                return true;
            } else if (thisCountry.contains("cn") && thatLang.contains("cn")) {
                return true;
            } else if (thatCountry.contains("cn") && thisLang.contains("cn")) {
                return true;
            }
        }

        // Otherwise language, country and variant must all match, as Locale.equals requires.
        return Objects.equals(locale, that.locale);
    }

    @Override
    public int hashCode() {
        return locale != null ? locale.hashCode() : 0;
    }

    public Locale getLocale() {
        return locale;
    }

    public static String getCurrentLanguageCode() {
        final String localeTag = Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE);
        final OverriddenLocale overriddenLocale = OverriddenLocale.fromString(localeTag);

        String code = "en";
        if (overriddenLocale != null) {
            if (OverriddenLocale.AUTO.equals(overriddenLocale)) {
                // AUTO uses the JVM default language, which setLocale may already have changed.
                code = Locale.getDefault().getLanguage();
            } else {
                code = overriddenLocale.getLocaleTag();
            }
        }

        String lang = "en";
        // Matches by substring in this order, and the first hit wins. For example, pt_BR gives pt,
        // while ja or zh_CN fall through to en.
        if (code.contains(new Locale("en").getLanguage())) {
            lang = "en";
        } else if (code.contains(new Locale("es").getLanguage())) {
            lang = "es";
        } else if (code.contains(new Locale("de").getLanguage())) {
            lang = "de";
        } else if (code.contains(new Locale("fr").getLanguage())) {
            lang = "fr";
        } else if (code.contains(new Locale("it").getLanguage())) {
            lang = "it";
        } else if (code.contains(new Locale("pt").getLanguage())) {
            lang = "pt";
        } else if (code.contains(new Locale("ru").getLanguage())) {
            lang = "ru";
        }

        return lang;
    }
}
