package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.colors.MarkColors;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * HUD palette and painting helpers.
 *
 * <p>{@link #isDark()} tells whether the HUD renders in dark mode; painters should consult
 * {@link #transparentIfDark(Color)} to skip fills in that mode.</p>
 */
public final class HudColors {
    private HudColors() {
    }

    /**
     * Dark-mode detector. Defaults to {@link MajorVersionGate#isV9Enabled()}; replaced by
     * {@link #setDarkMode(Boolean)}.
     */
    private static BooleanSupplier darkModeSupplier = MajorVersionGate::isV9Enabled;

    /** Translucent black; treated as "no color" by {@link #textColorOrDefault(Color)}. */
    static final Color shadowColor = new Color(0, 0, 0, 0x78);

    /** Default foreground text color. */
    static final Color textColor = new Color(0x11, 0x11, 0x10, 0xd1);

    /** Transparent — used on the dark-mode branch to disable panel fills. */
    static final Color transparent = new Color(0, 0, 0, 0);

    /** Off-white; also the replacement for white marks. */
    static final Color lightColor = new Color(0xf2, 0xf2, 0xef);
    /** Light warm gray. */
    static final Color mediumColor = new Color(0xd8, 0xd7, 0xd2);
    /** Mid warm gray. */
    static final Color mutedColor = new Color(0xa3, 0xa2, 0x9b);
    /** Warm gray; also the replacement for gray marks. */
    static final Color accentColor = new Color(0x9d, 0x9c, 0x95);

    /** Translucent white. */
    static final Color gridColor = new Color(0xff, 0xff, 0xff, 0x1f);
    /** Translucent white. */
    static final Color gridLineColor = new Color(0xff, 0xff, 0xff, 0x1f);

    /** Mark colors fall through {@link #remapColor(Color)} to this palette. */
    private static final Map<Color, Color> colorRemap = Map.of(
            MarkColors.GREEN, new Color(0x5f, 0xd3, 0x9a),
            MarkColors.YELLOW, new Color(0xf2, 0xc1, 0x4e),
            MarkColors.RED, new Color(0xff, 0x8a, 0x7a),
            MarkColors.ORANGE, new Color(0xff, 0xad, 0x5c),
            MarkColors.LIGHT_CYAN, new Color(0xa8, 0xdc, 0xf0),
            MarkColors.WHITE, lightColor,
            MarkColors.GRAY, accentColor
    );

    /**
     * @return {@code true} when the HUD should render dark.
     */
    public static boolean isDark() {
        return darkModeSupplier.getAsBoolean();
    }

    /**
     * Install an explicit dark-mode value; {@code null} restores the default
     * {@link MajorVersionGate#isV9Enabled()}.
     *
     * @param darkMode the dark-mode value, or {@code null} for the default
     */
    public static void setDarkMode(Boolean darkMode) {
        // A non-null value is captured once, and later calls to isDark return that fixed value.
        darkModeSupplier = darkMode == null ? MajorVersionGate::isV9Enabled : darkMode::booleanValue;
    }

    /** Return the caller color in light mode; return transparent in dark mode. */
    public static Color transparentIfDark(Color color) {
        return isDark() ? transparent : color;
    }

    /** Swap null or shadow-colored values for the theme text color. */
    static Color textColorOrDefault(Color color) {
        return color == null || color.equals(shadowColor) ? textColor : color;
    }

    /** Look up the theme equivalent for a mark color, or return the color itself. */
    public static Color remapColor(Color color) {
        Color remapped = colorRemap.get(color);
        return remapped != null ? remapped : color;
    }

    /**
     * Build the title string for a player panel.
     *
     * @param vpipText  formatted VPIP value
     * @param pfrText   formatted PFR value
     * @param aggText   formatted aggression value
     * @param drillText optional extra part — pass {@code null} or empty to omit
     */
    static String buildTitle(String vpipText, String pfrText, String aggText, String drillText) {
        String base = Translations.get("hud.face.table")
                + " \u00b7 VPIP " + vpipText
                + " \u00b7 PFR " + pfrText
                + " \u00b7 AGG " + aggText;
        if (drillText != null && !drillText.isEmpty()) {
            base += " \u00b7 " + drillText;
        }
        return base;
    }

    /** Table-header background; differs between dark and light mode. */
    public static Color getHeaderColor() {
        // Reads AppConstants.DARK_MODE, not isDark, so a value set through setDarkMode has no
        // effect here.
        return AppConstants.DARK_MODE ? new Color(0x57B7D3) : new Color(0x16A34A);
    }
}
