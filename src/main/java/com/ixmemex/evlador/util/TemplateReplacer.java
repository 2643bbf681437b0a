/*
 * Fills ${key} placeholders in a fixed template. Each overload builds a map and passes it to the
 * map version, which applies one regex substitution per entry.
 */
package com.ixmemex.evlador.util;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

public final class TemplateReplacer {

    private final String template;

    public TemplateReplacer(String template) {
        this.template = Objects.requireNonNull(template);
    }

    public String replace(Map<String,String> mappings) {
        Objects.requireNonNull(mappings);

        // Entries are applied in map iteration order to a growing copy, so a value that itself
        // contains ${other} can be filled by a later entry. Placeholders with no entry are left as
        // written.
        String templateCopy = template;
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            // Keys go into the regex unescaped, so only keys without regex metacharacters match
            // literally. Values pass through quoteReplacement, so a $ or backslash in a value is
            // copied as it is.
            templateCopy = templateCopy.replaceAll("\\$\\{" + entry.getKey() + "\\}", Matcher.quoteReplacement(entry.getValue()));
        }
        return templateCopy;
    }

    /**
     * ImmutableMap.of throws on a null key or value, and on duplicate keys.
     */
    public String replace(String key, String value) {
        return replace(ImmutableMap.of(key, value));
    }

    public String replace(String key1, String value1,
                          String key2, String value2) {
        return replace(ImmutableMap.of(key1, value1, key2, value2));
    }

    public String replace(String key1, String value1,
                          String key2, String value2,
                          String key3, String value3) {
        return replace(ImmutableMap.of(key1, value1, key2, value2, key3, value3));
    }

    public String replace(String key1, String value1,
                          String key2, String value2,
                          String key3, String value3,
                          String key4, String value4) {
        return replace(ImmutableMap.of(key1, value1, key2, value2, key3, value3, key4, value4));
    }

    public String replace(String key1, String value1,
                          String key2, String value2,
                          String key3, String value3,
                          String key4, String value4,
                          String key5, String value5) {
        return replace(ImmutableMap.of(key1, value1, key2, value2, key3, value3, key4, value4, key5, value5));
    }

}
