/*
 * Looks up user-facing strings in the MessagesBundle resource bundle and formats them with
 * MessageFormat. One shared instance holds the bundle for the JVM default locale. setLocale
 * replaces that default and reloads the bundle, and format and its alias methods resolve keys
 * against it. translate(Locale, key) and hasTranslation instead check one locale directly, and
 * hasTranslation reads the UTF-8 properties files itself, keeping them in a map keyed by language.
 * Missing keys come back as ???key??? instead of throwing.
 */
package com.ixmemex.evlador.translations;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class Translations {

    /**
     * Languages offered after the UK English entry that availableLocales always puts first.
     */
    private static final ImmutableSet<String> LISTED_LANGUAGES =
        ImmutableSet.of("de", "es", "fr", "it", "pt", "pl", "hu", "el", "uk", "ru", "hi", "ja", "zh_CN", "zh_TW", "ko", "th", "vi");

    // Languages substituted into ${locale} by localizeUrl
    public static final ImmutableSet<String> SUPPORTED_LANGUAGES =
        ImmutableSet.of("de", "es", "fr", "it", "pt", "ru");
    /**
     * The same set under other names, so all three always hold the same languages.
     */
    public static final ImmutableSet<String> BUNDLED_LANGUAGES = SUPPORTED_LANGUAGES;
    public static final ImmutableSet<String> supportedLanguages = SUPPORTED_LANGUAGES;

    private static final Translations INSTANCE = new Translations();

    /**
     * Only successful loads are stored, so a file that failed to load is tried again on the next
     * call.
     */
    private static final Map<String, Properties> PROPERTIES_CACHE = new HashMap<String, Properties>();

    public static void setLocale(OverriddenLocale overriddenLocale) {
        // AUTO changes nothing here; other choices set the JVM-wide default locale, which
        // localizeUrl and the locale display methods also read, and then reload the shared bundle.
        if (!overriddenLocale.equals(OverriddenLocale.AUTO)) {
            Locale.setDefault(overriddenLocale.getLocale());
            INSTANCE.bundle = ResourceBundle.getBundle("MessagesBundle", Locale.getDefault());
        }
    }

    public static List<Locale> availableLocales() {
        List<Locale> locales = new ArrayList<Locale>();
        locales.add(Locale.UK);
        for (String language : LISTED_LANGUAGES) {
            locales.add(new Locale(language));
        }
        return locales;
    }

    public static String format(String key, Object... params) {
        String pattern = INSTANCE.lookup(key);
        // A missing key gives '???key???' as the pattern; parameters fill {0}, {1}, ..., e.g. 'Hi
        // {0}' with 3 gives 'Hi 3', and a single quote must be doubled in the bundle text.
        return new MessageFormat(pattern).format(params, new StringBuffer(), new FieldPosition(0)).toString();
    }

    public static Translations getInstance() {
        return INSTANCE;
    }

    /** Loads the bundle of the default locale, as the program starts. */
    public static void init() {
        // Reloads the shared bundle from whatever the default locale is at this moment.
        INSTANCE.bundle = ResourceBundle.getBundle("MessagesBundle", Locale.getDefault());
    }

    public static void setOverriddenLocale(OverriddenLocale overriddenLocale) {
        setLocale(overriddenLocale);
    }

    public static List<Locale> supportedLocales() {
        return availableLocales();
    }

    public static String translateFor(Locale locale, String key) {
        return translate(locale, key);
    }

    // The forms the callers use for format(key, params).

    public static String translate(String key, Object... params) {
        return format(key, params);
    }

    public static String get(String key, Object... params) {
        return format(key, params);
    }

    public static String getMessage(String key, Object... params) {
        return format(key, params);
    }

    public static String getString(String key, Object... params) {
        return format(key, params);
    }

    public static String getText(String key, Object... params) {
        return format(key, params);
    }

    public static String text(String key, Object... params) {
        return format(key, params);
    }

    public static String t(String key, Object... params) {
        return format(key, params);
    }

    private ResourceBundle bundle;

    private Translations() {
        this.bundle = ResourceBundle.getBundle("MessagesBundle", Locale.getDefault());
    }

    public static String translate(Locale locale, String key) {
        try {
            ResourceBundle resource = ResourceBundle.getBundle("MessagesBundle", locale);
            String pattern = resource.getString(key);
            // Formats with no arguments, so a placeholder such as {0} is printed as '{0}' while
            // doubled quotes still collapse to one.
            return new MessageFormat(pattern).format(new String[0], new StringBuffer(), new FieldPosition(0)).toString();
        } catch (Exception e) {
            return "???" + key + "???";
        }
    }

    public static boolean hasTranslation(Locale locale, String key) {
        Properties properties;
        // Chinese needs the country to tell the two scripts apart, e.g. Locale('zh','TW') loads
        // 'zh_TW'; other languages use the language alone, so 'pt_BR' loads 'pt'.
        if (locale.getLanguage().equals("zh")) {
            properties = loadProperties(locale.getLanguage() + "_" + locale.getCountry());
        } else {
            properties = loadProperties(locale.getLanguage());
        }
        // A key whose text is only blank counts as untranslated.
        return properties != null && properties.containsKey(key)
            && StringUtils.isNotBlank(properties.getProperty(key));
    }

    private static Properties loadProperties(String language) {
        if (PROPERTIES_CACHE.containsKey(language)) {
            return PROPERTIES_CACHE.get(language);
        }
        String suffix = "";
        // English reads the base file 'MessagesBundle.properties'; others add a suffix, e.g. 'de'
        // gives 'MessagesBundle_de.properties'.
        if (!language.equals("en")) {
            suffix = "_" + language;
        }
        Properties properties = new Properties();
        // Read as UTF-8 through a Reader, unlike ResourceBundle's default property loading; a
        // listed language with no bundle file of its own fails like an unreadable one.
        try (BufferedReader reader = Resources.asCharSource(
                Resources.getResource("MessagesBundle" + suffix + ".properties"), Charsets.UTF_8).openBufferedStream()) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException e) {
            Log.error("Cannot get properties file for locale:" + language);
            return null;
        }
        PROPERTIES_CACHE.put(language, properties);
        return properties;
    }

    /**
     * Localizes a URL string by replacing ${locale} with the default locale's language code.
     * Uses {@code www} if the language is not in {@link #SUPPORTED_LANGUAGES}.
     *
     * @param urlTemplate URL string containing ${locale} placeholder
     * @return URL with locale substituted
     */
    public static String localizeUrl(String urlTemplate) {
        // Reads the JVM default that setLocale may have changed; e.g. language 'de' turns
        // '${locale}' into 'de', while 'ja' turns it into 'www'.
        String language = Locale.getDefault().getLanguage();

        // Use the language if supported, otherwise www
        if (SUPPORTED_LANGUAGES.contains(language)) {
            return urlTemplate.replace("${locale}", language);
        } else {
            return urlTemplate.replace("${locale}", "www");
        }
    }

    @NotNull
    public static String formatPattern(String pattern, Object... args) {
        // Formats with English rules whatever the current default, so numbers keep English
        // separators, e.g. 1234.5 prints as '1,234.5'.
        MessageFormat mf = new MessageFormat(pattern, Locale.ENGLISH);
        return mf.format(args);
    }

    public String formatLocale() {
        // The format and display categories can differ from the plain default; output looks like
        // 'de_DE (German (Germany))'.
        return Locale.getDefault(Locale.Category.FORMAT) + " (" + Locale.getDefault(Locale.Category.FORMAT).getDisplayName(Locale.ENGLISH) + ")";
    }

    public String displayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY) + " (" + Locale.getDefault(Locale.Category.DISPLAY).getDisplayName(Locale.ENGLISH) + ")";
    }

    public String defaultLocale() {
        Locale locale = Locale.getDefault();
        return locale + " (" + locale.getDisplayName(Locale.ENGLISH) + ")";
    }

    private String lookup(String key) {
        try {
            // A missing key throws MissingResourceException, which is turned into the ???key???
            // marker so the UI shows which key is absent.
            return bundle.getString(key);
        } catch (Exception e) {
            return "???" + key + "???";
        }
    }

    public Enumeration<String> getKeys() {
        // Includes keys inherited from parent bundles, such as the base file, not only those of
        // the locale's own file.
        return bundle.getKeys();
    }

}
