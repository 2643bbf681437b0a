package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.evlador.parser.model.TableType;

import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * Shortcut keys per table type and layout: one character per slot, '-' for a slot
 * without a key. Each key is bound to at most one slot.
 */
public final class HudKeyPreferences {

    /** The default keys: one to nine. */
    public static final String DEFAULT_KEYS = "123456789";

    /** An empty slot: no shortcut for that slot. */
    private static final char EMPTY_SLOT = '-';

    private HudKeyPreferences() {
    }

    /** The preference: <code>hudConfig_(ringGames|tournaments)_&lt;layout&gt;_popupKeys</code>. */
    static String keyPreferenceName(TableType tableType, HudConfiguration tableTheme) {
        // The popup name plus "Keys", ending "_popupKeys".
        return HudPopupPreferences.popupPreferenceName(tableType, tableTheme) + "Keys";
    }

    public static boolean hasKeys(Preferences preferences, TableType tableType, HudConfiguration tableTheme) {
        // True for any stored value, even one getKeys would reject.
        return preferences.get(keyPreferenceName(tableType, tableTheme), null) != null;
    }

    /** The keys, one per slot: the stored keys if valid, else the default. */
    public static String getKeys(Preferences preferences, TableType tableType, HudConfiguration tableTheme) {
        String stored = preferences.get(keyPreferenceName(tableType, tableTheme), null);
        // An invalid stored value is replaced by the defaults as a whole, not slot by slot.
        return isValidKeys(stored) ? stored : DEFAULT_KEYS;
    }

    /**
     * Rebinds one slot's key, keeping each key on at most one slot: the key's previous slot
     * is left without one. An empty key clears the slot.
     */
    public static void setKey(Preferences preferences, TableType tableType, HudConfiguration tableTheme, int slot, String key) {
        // Lowercased so "A" and "a" are the same key.
        String normalised = key.toLowerCase(java.util.Locale.ENGLISH);
        // An out-of-range slot, more than one character, or anything outside a-z and 0-9 is
        // ignored without error.
        if (slot < 0 || slot >= DEFAULT_KEYS.length() || !normalised.matches("[a-z0-9]?")) {
            return;
        }
        StringBuilder keys = new StringBuilder(getKeys(preferences, tableType, tableTheme));
        if (normalised.isEmpty()) {
            keys.setCharAt(slot, EMPTY_SLOT);
        } else {
            // From "123456789", binding "5" to slot 0 empties slot 4 and gives "5234-6789".
            // Rebinding a key to its own slot leaves the keys unchanged.
            int oldSlot = keys.indexOf(normalised);
            if (oldSlot >= 0) {
                keys.setCharAt(oldSlot, EMPTY_SLOT);
            }
            keys.setCharAt(slot, normalised.charAt(0));
        }
        preferences.put(keyPreferenceName(tableType, tableTheme), keys.toString());
    }

    public static void clearKeys(Preferences preferences, TableType tableType, HudConfiguration tableTheme) {
        preferences.remove(keyPreferenceName(tableType, tableTheme));
    }

    /** One character per slot, keys distinct, empty slots allowed. */
    static boolean isValidKeys(String keys) {
        // Exactly nine characters from a-z, 0-9 and '-'. Repeats are allowed only for '-', so
        // uppercase or repeated keys fall back to the defaults.
        return keys != null
                && keys.matches("[a-z0-9-]{" + DEFAULT_KEYS.length() + "}")
                && keys.chars().filter(c -> c != EMPTY_SLOT).distinct().count()
                        == keys.chars().filter(c -> c != EMPTY_SLOT).count();
    }
}
