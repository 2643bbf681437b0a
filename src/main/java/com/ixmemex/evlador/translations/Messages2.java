/*
 * Supplies translated strings from the MessagesBundle resource files. A single shared instance
 * holds the ResourceBundle for the current default locale. setLocale changes the JVM default and
 * reloads the bundle, and getMessage and its aliases look keys up there and fill in MessageFormat
 * arguments. Separately, hasTranslation reads raw per-language properties files into a static
 * cache to check whether a key has a non-blank value.
 */
package com.ixmemex.evlador.translations;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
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

public class Messages2 {

    /**
     * Order matters: getAvailableLocales lists these in insertion order, after the UK entry.
     */
    private static final ImmutableSet<String> EXTRA_LANGUAGES = ImmutableSet.of(
            "de",   // German (Deutsch)
            "es",   // Spanish (Espagnol)
            "fr",   // French (Francais)
            "it",   // Italian (Italiano)
            "pt",   // Portuguese (Português)
            "pl",   // Polish (Polski)
            "hu",   // Hungarian (Magyar)
            "el",   // Greek (Ελληνικά)
            "uk",   // Ukrainian (Yкраїнська)
            "ru",   // Russian (Pусский)
            "hi",   // Hindi (हिंदी)
            "ja",   // Japanese (日本語)
            "zh_CN",// Chinese (简体中文)
            "zh_TW",// Chinese (繁體中文)
            "ko",   // Korean (한국어)
            "th"    // Thai (ไทย)
    );

    /**
     * Used by localizeUrl; any language not in this set gets "www" instead.
     */
    public static final ImmutableSet<String> BUNDLED_LANGUAGES = ImmutableSet.of(
            "de",   // German (Deutsch)
            "es",   // Spanish (Espagnol)
            "fr",   // French (Francais)
            "it",   // Italian (Italiano)
            "pt",   // Portuguese (Português)
            "ru"    // Russian (Pусский)
    );

    private static final Messages2 INSTANCE = new Messages2();
    /**
     * Keyed by the code passed to loadProperties, such as "de" or "zh_TW". Only successful loads
     * are stored, so a failed file is read again on each call.
     */
    private static final Map<String, Properties> propertiesCache = new HashMap<>();

    private ResourceBundle bundle = ResourceBundle.getBundle("MessagesBundle", Locale.getDefault());

    private Messages2() {
    }

    public static void setLocale(OverriddenLocale overriddenLocale) {
        // AUTO leaves both the JVM default locale and the current bundle unchanged.
        if (!overriddenLocale.equals(OverriddenLocale.AUTO)) {
            // This changes the default for the whole JVM. That also affects localizeUrl, the
            // describe methods and any MessageFormat created later.
            Locale.setDefault(overriddenLocale.getLocale());
            INSTANCE.bundle = ResourceBundle.getBundle("MessagesBundle", Locale.getDefault());
        }
    }

    public static List<Locale> getAvailableLocales() {
        final List<Locale> locales = new ArrayList<>();

        locales.add(Locale.UK);

        for (final String extraLocale : EXTRA_LANGUAGES) {
            locales.add(new Locale(extraLocale));
        }

        return locales;
    }

    public static String getMessage(String key, Object... args) {
        final String pattern = INSTANCE.lookup(key);
        // A missing key yields the pattern "???key???", which has no placeholders and prints as it
        // is. Single quotes in a pattern act as MessageFormat escapes.
        return new MessageFormat(pattern).format(args, new StringBuffer(), new FieldPosition(0)).toString();
    }

    public static String get(String key, Object... args) {
        return getMessage(key, args);
    }

    public static String getString(String key, Object... args) {
        return getMessage(key, args);
    }

    public static Messages2 getInstance() {
        return INSTANCE;
    }

    public static String lookupMessage(Locale locale, String key) {
        try {
            String pattern = ResourceBundle.getBundle("MessagesBundle", locale).getString(key);
            String[] args = new String[0];
            // With no arguments, quotes are still processed, and a placeholder such as {0} is
            // printed unchanged because no argument exists for it.
            return new MessageFormat(pattern).format(args, new StringBuffer(), new FieldPosition(0)).toString();
        } catch (Exception e) {
            return "???" + key + "???";
        }
    }

    public static boolean hasTranslation(Locale locale, String key) {
        final Properties props;
        // Chinese needs the country to tell simplified from traditional: zh with country CN reads
        // the zh_CN file. Other languages use only the language code.
        if (locale.getLanguage().equals("zh")) {
            props = loadProperties(locale.getLanguage() + "_" + locale.getCountry());
        } else {
            props = loadProperties(locale.getLanguage());
        }
        // A key whose value is empty or whitespace counts as untranslated.
        return props != null && props.containsKey(key) && StringUtils.isNotBlank(props.getProperty(key));
    }

    private static Properties loadProperties(String language) {
        if (propertiesCache.containsKey(language)) {
            return propertiesCache.get(language);
        }

        String suffix = "";
        // English is the base file with no suffix: "en" reads MessagesBundle.properties and "fr"
        // reads MessagesBundle_fr.properties.
        if (!language.equals("en")) {
            suffix = "_" + language;
        }

        // Guava's getResource throws IllegalArgumentException for a missing file, and that
        // exception is not caught here. Only read errors reach the IOException branch.
        final URL url = Resources.getResource("MessagesBundle" + suffix + ".properties");
        final CharSource charSource = Resources.asCharSource(url, Charsets.UTF_8);

        final Properties props = new Properties();
        try (final BufferedReader reader = charSource.openBufferedStream()) {
            props.load(reader);
        } catch (IOException e) {
            Log.error("Cannot get properties file for locale:" + language);
            return null;
        }

        // Prime cache
        propertiesCache.put(language, props);

        return props;
    }

    public static String localizeUrl(String url) {
        final String language = Locale.getDefault().getLanguage();
        if (BUNDLED_LANGUAGES.contains(language)) {
            return url.replace("${locale}", language);
        } else {
            return url.replace("${locale}", "www");
        }
    }

    @NotNull
    public static String formatMessage(String key, Object... args) {
        // The key itself is the pattern and is not looked up. Numbers and dates are formatted with
        // English conventions.
        final MessageFormat characterMetrics = new MessageFormat(key, Locale.ENGLISH);
        return characterMetrics.format(args);
    }

    public String describeFormatLocale() {
        // Gives the locale code followed by its English name, for example de_DE (German
        // (Germany)).
        return Locale.getDefault(Locale.Category.FORMAT) + " (" + Locale.getDefault(Locale.Category.FORMAT).getDisplayName(Locale.ENGLISH) + ")";
    }

    public String describeDisplayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY) + " (" + Locale.getDefault(Locale.Category.DISPLAY).getDisplayName(Locale.ENGLISH) + ")";
    }

    public String describeDefaultLocale() {
        final Locale locale = Locale.getDefault();
        return locale.toString() + " (" + locale.getDisplayName(Locale.ENGLISH) + ")";
    }

    private String lookup(String key) {
        try {
            return bundle.getString(key);
        } catch (Exception e) {
            return "???" + key + "???";
        }
    }

    public Enumeration<String> getKeys() {
        return bundle.getKeys();
    }
}
