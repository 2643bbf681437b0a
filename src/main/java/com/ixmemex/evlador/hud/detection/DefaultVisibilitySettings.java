/*
 * Visibility settings read straight from the user preferences on every call, so a changed
 * preference takes effect without rebuilding anything.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.jna.win.TableWindowOwnership;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

/**
 * Visibility settings read from the preferences on every call.
 */
public class DefaultVisibilitySettings implements VisibilitySettings {

    @Override
    public boolean isOcclusionDisabled() {
        return Preferences.getBoolean(UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED);
    }

    @Override
    public boolean isOcclusionIgnored() {
        // Comes from the table-window ownership switch, not from a preference; HudWindowDetector
        // overrides this with its topmost option.
        return TableWindowOwnership.isEnabled();
    }

    @Override
    public boolean isNarrowFilterEnabled() {
        return Preferences.getBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS);
    }

    @Override
    public int getNarrowWidth() {
        return Preferences.getInt(UserDefaults.MINIMUM_WINDOW_WIDTH_FOR_HUD);
    }
}
