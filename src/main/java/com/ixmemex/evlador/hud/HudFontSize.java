package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;

import org.json.JSONObject;

/** The font-size policy for the HUD: allowed range, starting size, and helpers to adjust the persisted font. */
public final class HudFontSize {
    /** Smallest font size the HUD may be shrunk to. */
    public static final int MIN_FONT_SIZE = 5;
    /** Largest font size the HUD may be grown to. */
    public static final int MAX_FONT_SIZE = 24;
    /** Font size used when the persisted setting is missing or unparseable. */
    static final int DEFAULT_FONT_SIZE = 10;

    private HudFontSize() {
    }

    /** Returns a font JSON with the size adjusted by {@code delta} steps and clamped to the allowed range. */
    static String adjustFontJson(String fontJson, int delta) {
        JSONObject font;
        try {
            // Any runtime failure while parsing, including a null or malformed string, falls
            // through to the default font.
            font = new JSONObject(fontJson);
        } catch (RuntimeException e) {
            // Unparseable: fall back to the default font with the default size.
            font = new JSONObject(AppConstants.DEFAULT_HUD_FONT).put("size", DEFAULT_FONT_SIZE);
        }
        // A font object with no "size" key gets the default size before the delta is applied.
        int size = font.optInt("size", DEFAULT_FONT_SIZE);
        // The size is clamped to the range 5 to 24. For example, size 23 with delta +3 gives 24,
        // and size 6 with delta -4 gives 5.
        int newSize = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, size + delta));
        return font.put("size", newSize).toString();
    }

    /** Whether adjusting {@code fontJson} by {@code delta} steps would actually change the size. */
    static boolean wouldChangeFont(String fontJson, int delta) {
        // Both sides pass through the same parse and re-serialise, so key order and fallback
        // handling match. The result is true only when the clamped size actually differs.
        return !adjustFontJson(fontJson, delta).equals(normalizeFontJson(fontJson));
    }

    /** The font JSON re-serialized to its canonical form, so the no-op check compares like with like. */
    private static String normalizeFontJson(String fontJson) {
        return adjustFontJson(fontJson, 0);
    }

    /** Whether the persisted HUD font can still be adjusted by {@code delta} steps. */
    public static boolean canChangeHudFont(int delta) {
        return wouldChangeFont(Preferences.getString(UserDefaults.HUD_FONT), delta);
    }

    /** Adjusts the persisted HUD font size by {@code delta} steps (clamped to the allowed range) and repaints the HUD. */
    public static void changeHudFontSize(int delta) {
        String fontJson = Preferences.getString(UserDefaults.HUD_FONT);
        // At either end of the range nothing is written and no repaint happens.
        if (!wouldChangeFont(fontJson, delta)) {
            return;
        }
        Preferences.setString(UserDefaults.HUD_FONT, adjustFontJson(fontJson, delta));
        HudController.getInstance().forceRecalculateAndRepaint();
    }
}
