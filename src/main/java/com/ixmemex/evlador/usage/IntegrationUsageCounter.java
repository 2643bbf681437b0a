/*
 * Counts how often each action is used with each integration, under a key of the normalized action
 * and integration joined by ':'. Counts are loaded once from a `UsageStore`, backed by preferences
 * for the shared instance. Each counted use increments the in-memory map under the object's lock
 * and then writes the whole map, serialized, back to the store. The serialized form lists counts
 * from highest down and is cut at a length limit, and parsing skips malformed entries.
 */
package com.ixmemex.evlador.usage;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class IntegrationUsageCounter {

    public static final String KEY_SUFFIX = "icmizer";

    /**
     * At most 64 distinct keys are counted. A new key beyond that is ignored, while keys already
     * present keep counting.
     */
    static final int MAX_INTEGRATIONS = 64;
    /**
     * The serialized text never exceeds 1000 characters. Entries that do not fit are left out of
     * the text but stay in memory.
     */
    static final int MAX_SERIALIZED_LENGTH = 1000;

    private static final char ENTRY_SEPARATOR = '|';
    private static final char VALUE_SEPARATOR = '=';
    private static final char KEY_SEPARATOR = ':';

    private static final IntegrationUsageCounter INSTANCE = new IntegrationUsageCounter(new PreferencesUsageStore());

    private final UsageStore store;
    private final Map<String, Long> counts = new LinkedHashMap<String, Long>();

    IntegrationUsageCounter(UsageStore store) {
        this.store = store;
        // The store is read only here, so later changes made to it elsewhere are not seen.
        counts.putAll(parseCounts(store.readUsage()));
    }

    public static IntegrationUsageCounter instance() {
        return INSTANCE;
    }

    public static void recordUse(String action, String integration) {
        INSTANCE.countUse(action, integration);
    }

    public void countUse(String action, String integration) {
        try {
            final String key = integrationKey(action, integration);
            if (key == null) {
                return;
            }
            final String serialized;
            // The text is built while the map is locked, but the store is written after the lock
            // is released.
            synchronized (this) {
                Long currentValue = counts.get(key);
                if (currentValue == null && counts.size() >= MAX_INTEGRATIONS) {
                    return;
                }
                // The count is already raised in memory when the write happens, so a failing write
                // still leaves the in-memory count increased.
                counts.put(key, (currentValue == null ? 1L : currentValue + 1L));
                serialized = formatCounts(counts, MAX_SERIALIZED_LENGTH);
            }
            store.writeUsage(serialized);
        } catch (Throwable t) {
            Log.warning("Unable to count use of integration " + action + ": " + t);
        }
    }

    public synchronized long getUseCount(String action, String integration) {
        final String key = integrationKey(action, integration);
        if (key == null) {
            return 0;
        }
        Long currentValue = counts.get(key);
        return (currentValue == null ? 0 : currentValue);
    }

    public synchronized String serialize() {
        return formatCounts(counts, MAX_SERIALIZED_LENGTH);
    }

    static String formatCounts(Map<String, Long> counts, int maxLength) {
        final List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(counts.entrySet());
        // Entries are sorted by count descending, with ties broken by key. For example, {a:b=2,
        // c:d=5, e:f=2} becomes "c:d=5|a:b=2|e:f=2".
        entries.sort(
                Comparator.comparingLong((Map.Entry<String, Long> entry) -> entry.getValue()).reversed().thenComparing(Map.Entry::getKey)
        );
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Long> entry : entries) {
            final String entryText = entry.getKey() + VALUE_SEPARATOR + entry.getValue();
            // The needed length includes the '|' before every entry but the first. The loop stops
            // at the first entry that does not fit, so later, shorter entries are not tried. With
            // a limit of 10, "c:d=5" fits at 5 characters, but adding "|a:b=2" would reach 11, so
            // the result is "c:d=5".
            final int maxNewLength = builder.length() + entryText.length() + (builder.length() == 0 ? 0 : 1);
            if (maxNewLength > maxLength) {
                break;
            }
            if (builder.length() > 0) {
                builder.append(ENTRY_SEPARATOR);
            }
            builder.append(entryText);
        }
        return builder.toString();
    }

    static Map<String, Long> parseCounts(String serialized) {
        final Map<String, Long> counts = new LinkedHashMap<String, Long>();
        if (serialized == null || serialized.trim().isEmpty()) {
            return counts;
        }
        // Entries without '=' or starting with it are skipped, as are values that are not numbers
        // or are not positive. Keys are not trimmed, and a repeated key keeps its last value.
        for (String entry : serialized.split("\\" + ENTRY_SEPARATOR)) {
            final int sep = entry.indexOf(VALUE_SEPARATOR);
            if (sep <= 0) {
                continue;
            }
            try {
                final long value = Long.parseLong(entry.substring(sep + 1).trim());
                if (value > 0) {
                    counts.put(entry.substring(0, sep), value);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return counts;
    }

    private static String integrationKey(String action, String integration) {
        final String normalizedAction = normalize(action);
        final String normalizedIntegration = normalize(integration);
        // Uses whose action or integration is null or empty after normalizing get no key. They are
        // not counted and read back as 0.
        if (normalizedAction.isEmpty() || normalizedIntegration.isEmpty()) {
            return null;
        }
        return normalizedAction + KEY_SEPARATOR + normalizedIntegration;
    }

    private static String normalize(String value) {
        if (value == null) {
            return "";
        }
        // Values are trimmed and lower-cased with the English locale, and the three separators are
        // removed so a key cannot break the format. For example, " Export|CSV " becomes
        // "exportcsv".
        return value.trim().toLowerCase(Locale.ENGLISH).replace(String.valueOf(ENTRY_SEPARATOR), "").replace(String.valueOf(VALUE_SEPARATOR), "").replace(String.valueOf(KEY_SEPARATOR), "");
    }

    interface UsageStore {
        String readUsage();

        void writeUsage(String serializedUsage);
    }

    private static final class PreferencesUsageStore implements UsageStore {
        @Override
        public String readUsage() {
            try {
                // A failed read yields an empty string, which parses to no counts.
                return Preferences.getString(UserDefaults.INTEGRATION_USAGE);
            } catch (Throwable t) {
                Log.warning("Unable to read integration usage counts: " + t);
                return "";
            }
        }

        @Override
        public void writeUsage(String serializedUsage) {
            // Failures here are not caught and are handled by `countUse`'s catch.
            Preferences.setString(UserDefaults.INTEGRATION_USAGE, serializedUsage);
        }
    }
}
