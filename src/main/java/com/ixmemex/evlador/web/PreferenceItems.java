package com.ixmemex.evlador.web;

import com.ixmemex.evlador.analysis.HandAnalyzer;
import com.ixmemex.evlador.loader.language.LanguageSampling;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.util.Map;

/**
 * Factories for the controls of the preferences page. Each builds the JSON describing how a
 * preference renders (which kind of control, which labels, what range); {@link #setPreference}
 * writes a value sent back by the page.
 *
 * <p>Labels and notes are sent already translated.
 */
final class PreferenceItems {

    // Control kinds understood by the page.
    static final String TOGGLE = "toggle";
    /**
     * The remaining kind strings are also sent as the "kind" property and must match what the page
     * expects.
     */
    static final String CHOICE = "choice";
    static final String NUMBER = "number";
    static final String TEXT = "text";
    static final String ACTION = "action";
    static final String NOTE = "note";
    static final String CUSTOM = "custom";

    private PreferenceItems() {
    }

    /** A settings group: an id, a translated title, and the control JSON array. */
    static JsonObject newSettingsItem(String id, String titleKey, JsonArray controls) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("label", Translations.translate(titleKey));
        item.add("settings", controls);
        item.addProperty("group", "");
        return item;
    }

    /** A settings group whose title is used as given, without translation. */
    static JsonObject newItem(String id, String title, JsonArray controls) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("label", title);
        item.add("settings", controls);
        item.addProperty("group", "");
        return item;
    }

    /** Packs nullable JSON objects into a {@link JsonArray}; nulls are skipped. */
    static JsonArray arrayOf(JsonObject... entries) {
        // Nulls are skipped so callers can pass a conditional control as null, leaving no gap in
        // the page's list.
        JsonArray arr = new JsonArray();
        for (JsonObject e : entries) {
            if (e != null) arr.add(e);
        }
        return arr;
    }

    /** A boolean preference rendered as a checkbox. */
    static JsonObject toggleItem(UserDefaults option, String labelKey, String noteKey) {
        JsonObject item = buildItem(TOGGLE, option.name(), labelKey, noteKey);
        item.addProperty("value", Preferences.getBoolean(option));
        return item;
    }

    /** A preference rendered as a select. Options are {@code [value, label]} pairs. */
    static JsonObject choiceItem(UserDefaults option, String labelKey, String noteKey, JsonArray options) {
        JsonObject item = buildItem(CHOICE, option.name(), labelKey, noteKey);
        // The value is sent as a string, whatever the preference's type; see currentValue.
        item.addProperty("value", currentValue(option));
        item.add("options", options);
        return item;
    }

    /** A select whose key and current value are given directly rather than taken from a {@link UserDefaults}. */
    static JsonObject choiceItemWithValue(String key, String labelKey, String noteKey,
                                         String currentValue, JsonArray options) {
        JsonObject item = buildItem(CHOICE, key, labelKey, noteKey);
        item.addProperty("value", currentValue);
        item.add("options", options);
        return item;
    }

    /** A numeric preference rendered as a number field, with its valid range stated. */
    static JsonObject numberItem(UserDefaults option, String labelKey, String noteKey) {
        JsonObject item = buildItem(NUMBER, option.name(), labelKey, noteKey);
        item.addProperty("value", currentValue(option));
        // Tell the page the valid range, where one is known.
        double[] range = RANGES.get(option);
        // A number preference with no entry in RANGES gets no min or max, and setPreference stores
        // any parseable value for it.
        if (range != null) {
            item.addProperty("min", range[0]);
            item.addProperty("max", range[1]);
        }
        return item;
    }

    /** Valid ranges of the number preferences that have one. */
    private static final Map<UserDefaults, double[]> RANGES = Map.of(
            UserDefaults.WEIGHT_THRESHOLD, new double[]{1, 10000},
            UserDefaults.WEIGHT_FACTOR, new double[]{0, 1},
            UserDefaults.COLOR_THRESHOLD, new double[]{-1000000, 200},
            UserDefaults.ICON_THRESHOLD, new double[]{25, 200},
            UserDefaults.ICON_RECENT_HANDS, new double[]{10, 200});

    /** Inclusive; a null range means unconstrained. */
    private static boolean inRange(UserDefaults preference, double value) {
        double[] range = RANGES.get(preference);
        return range == null || (value >= range[0] && value <= range[1]);
    }

    /** A preference rendered as a free-text box. */
    static JsonObject textItem(UserDefaults option, String labelKey, String noteKey) {
        JsonObject item = buildItem(TEXT, option.name(), labelKey, noteKey);
        item.addProperty("value", currentValue(option));
        return item;
    }

    /**
     * The getter is chosen by the type of the default value, matching setPreference; anything not
     * Boolean, Integer, Long or Double is read as a string, and a null string becomes "".
     */
    private static String currentValue(UserDefaults option) {
        Object defaultValue = option.getDefaultValue();
        if (defaultValue instanceof Boolean) return String.valueOf(Preferences.getBoolean(option));
        if (defaultValue instanceof Integer) return String.valueOf(Preferences.getInt(option));
        if (defaultValue instanceof Long) return String.valueOf(Preferences.getLong(option));
        if (defaultValue instanceof Double) return String.valueOf(Preferences.getDouble(option));
        // Strings come last so a typed preference is never read through getString.
        String value = Preferences.getString(option);
        return value == null ? "" : value;
    }

    /** A control that holds no value, only triggers an action. */
    static JsonObject actionItem(String key, String labelKey, String noteKey) {
        return buildItem(ACTION, key, labelKey, noteKey);
    }

    /** A caption with no value. */
    static JsonObject noteItem(String labelKey) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", NOTE);
        item.addProperty("label", Translations.translate(labelKey));
        return item;
    }

    /** A control identified only by its key. */
    static JsonObject customItem(String key) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", CUSTOM);
        item.addProperty("key", key);
        return item;
    }

    /**
     * A {@link #customItem} that also carries a {@code find} text: the translations of the
     * given label keys, joined with spaces.
     */
    static JsonObject findItem(String key, String... labelKeys) {
        JsonObject item = customItem(key);
        StringBuilder find = new StringBuilder();
        // A trailing space follows every label, so the result is trimmed; with no keys the find
        // text is "".
        for (String labelKey : labelKeys) find.append(Translations.translate(labelKey)).append(' ');
        item.addProperty("find", find.toString().trim());
        return item;
    }

    /** Builds the {@code [value, label]} pair array a {@link #choiceItem} renders. */
    static JsonArray optionsArray(String... kv) {
        JsonArray options = new JsonArray();
        // Pairs are read as value then label; an odd last element has no label and is dropped.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            JsonObject opt = new JsonObject();
            opt.addProperty("value", kv[i]);
            opt.addProperty("label", kv[i + 1]);
            options.add(opt);
        }
        return options;
    }

    private static JsonObject buildItem(String kind, String key, String labelKey, String noteKey) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        item.addProperty("key", key);
        // A null label key becomes an empty label, but a null note key leaves out "note" entirely.
        item.addProperty("label", labelKey == null ? "" : Translations.translate(labelKey));
        if (noteKey != null) item.addProperty("note", Translations.translate(noteKey));
        return item;
    }

    /**
     * Writes a changed single-value preference. Returns {@code false} for a key this does not
     * recognise.
     *
     * <p>The type is taken from the {@link UserDefaults} default. Malformed or out-of-range
     * numbers are logged and not stored.
     */
    static boolean setPreference(String key, String value) {
        // An unknown key returns false before anything is written.
        UserDefaults option = defaultsNamed(key);
        if (option == null) return false;
        try {
            Object defaultValue = option.getDefaultValue();
            if (defaultValue instanceof Boolean) {
                boolean before = Preferences.getBoolean(option);
                // Any text other than "true" (case ignored) parses as false, including null.
                boolean after = Boolean.parseBoolean(value);
                // The value is written even when unchanged; only the notification below depends on
                // a change.
                Preferences.setBoolean(option, after);
                // Notify only when the value actually changed.
                if (before != after) {
                    HandAnalyzer.getInstance().preferenceChanged(option);
                    if (option == UserDefaults.LANGUAGE_SAMPLING_ALLOWED) {
                        LanguageSampling.setConsent(after);
                    }
                }
            } else if (defaultValue instanceof Integer) {
                // Only Integer and Double values are range-checked; Long values are stored as
                // parsed.
                int number = Integer.parseInt(value.trim());
                if (inRange(option, number)) {
                    Preferences.setInt(option, number);
                } else {
                    Log.warning("The preferences page sent " + number + " for " + key
                            + ", outside its range; not stored");
                }
            } else if (defaultValue instanceof Long) {
                // An out-of-range or unparseable number is not stored, yet the call still returns
                // true, because the key was recognised.
                Preferences.setLong(option, Long.parseLong(value.trim()));
            } else if (defaultValue instanceof Double) {
                double number = Double.parseDouble(value.trim());
                if (inRange(option, number)) {
                    Preferences.setDouble(option, number);
                } else {
                    Log.warning("The preferences page sent " + number + " for " + key
                            + ", outside its range; not stored");
                }
            } else if (option == UserDefaults.SHARK_SCOPE_PASSWORD) {
                // The password is not stored as typed.
                Preferences.setString(option, SharkScopeController.hashCredential(value));
            } else {
                Preferences.setString(option, value);
            }
            return true;
        } catch (NumberFormatException e) {
            Log.warning("The preferences page sent '" + value + "' for " + key + ", which is not a number");
            // Returns true because the key was recognised, even though nothing was stored.
            return true;
        }
    }

    /**
     * The match is exact and case-sensitive on the enum constant name; null matches nothing.
     */
    static UserDefaults defaultsNamed(String name) {
        for (UserDefaults d : UserDefaults.values()) {
            if (d.name().equals(name)) return d;
        }
        return null;
    }
}
