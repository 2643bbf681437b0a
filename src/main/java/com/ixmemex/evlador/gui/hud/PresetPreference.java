/*
 * Holds an immutable pairing of a preference key, the value a preset assigns to it, and the text
 * shown for it; toString returns that text.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.preferences.UserDefaults;

public class PresetPreference {

    private final UserDefaults userDefaults;
    /**
     * Typed as Object; HudPreset.applyPreferences accepts only String or Boolean here.
     */
    private final Object value;
    private final String label;

    private PresetPreference(final UserDefaults userDefaults, final Object value, final String label) {
        this.userDefaults = userDefaults;
        this.value = value;
        this.label = label;
    }

    public static PresetPreference of(final UserDefaults userDefaults, final Object value, final String label) {
        return new PresetPreference(userDefaults, value, label);
    }

    public UserDefaults getUserDefaults() {
        return userDefaults;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }

}
