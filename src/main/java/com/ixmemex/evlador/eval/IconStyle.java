package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;

/**
 * Selectable artwork family for the player icons.
 *
 * <p>This is a single global preference; it only chooses which image is
 * shown for an icon, never which icon a player gets.
 */
public enum IconStyle {
    /** The classic icon images. */
    CLASSIC("hud.icons.style.classic"),
    /** The badge icon images. */
    BADGES("hud.icons.style.badges");

    /**
     * This is a translation key, not display text. label() looks it up each time it is called.
     */
    private final String labelKey;

    IconStyle(String labelKey) {
        this.labelKey = labelKey;
    }

    /** Localised, human-readable name shown in the icon-style selector. */
    public String label() {
        return Translations.translate(labelKey);
    }

    /**
     * The icon style currently selected by the user, defaulting to
     * {@link #CLASSIC}.
     */
    public static IconStyle current() {
        // Preferences keep the constant's name, so renaming a constant drops a saved choice back
        // to CLASSIC. A missing or unknown stored name also gives CLASSIC.
        String stored = Preferences.getString(UserDefaults.ICON_STYLE);
        for (IconStyle style : values()) {
            if (style.name().equals(stored)) {
                return style;
            }
        }
        return CLASSIC;
    }
}
