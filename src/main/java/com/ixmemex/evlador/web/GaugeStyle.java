package com.ixmemex.evlador.web;

import com.ixmemex.evlador.gui.dials.DialScaleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringUtils;

/**
 * The user-selectable dashboard dial style. The saved {@link UserDefaults#DASHBOARD_GAUGE_STYLE}
 * value wins; when absent, the style is derived from the {@link UserDefaults#DIAL_SCALE_TYPE} preference.
 */
public enum GaugeStyle {

    /**
     * The start angle and sweep are sent to the dashboard unchanged, so their sign convention is
     * whatever the dial renderer expects; the full dial sweeps 300 degrees and the half dial 180.
     */
    FULL_DIAL("dashboard.dial.full.circle", -120, -300),
    HALF_DIAL("dashboard.dial.half.circle", -180, -180),
    /**
     * BARS carries zero angles only because the constructor needs them; describe() still sends
     * those zeros.
     */
    BARS("dashboard.dial.bars", 0, 0);

    private final String labelKey;
    /** Start angle and sweep of the dial in degrees. Unused for {@link #BARS}. */
    private final double startAngle;
    private final double extent;

    GaugeStyle(String labelKey, double startAngle, double extent) {
        this.labelKey = labelKey;
        this.startAngle = startAngle;
        this.extent = extent;
    }

    /** The style to use right now, honouring the saved preference and falling back to the dial scale type. */
    public static GaugeStyle current() {
        return resolve(Preferences.getString(UserDefaults.DASHBOARD_GAUGE_STYLE),
                Preferences.getString(UserDefaults.DIAL_SCALE_TYPE));
    }

    /** Resolves the style from the saved style name and the dial scale type. */
    static GaugeStyle resolve(String savedStyle, String dialScaleType) {
        // A blank or unrecognised saved name falls through to the dial scale type, so an older
        // saved value never leaves the style unset.
        if (!StringUtils.isBlank(savedStyle)) {
            for (GaugeStyle style : values()) {
                // The match ignores case, so "half_dial" selects HALF_DIAL.
                if (style.name().equalsIgnoreCase(savedStyle)) {
                    return style;
                }
            }
        }
        // Anything DialScaleType does not convert to SEMI_CIRCLE, including an absent preference,
        // gives FULL_DIAL.
        return DialScaleType.convert(dialScaleType) == DialScaleType.SEMI_CIRCLE ? HALF_DIAL : FULL_DIAL;
    }

    /**
     * Persists the style if it is a known name and returns the style now in effect (the current one when the
     * name is unknown).
     */
    public static GaugeStyle store(String name) {
        for (GaugeStyle style : values()) {
            // Only the exact constant name is saved, so resolve() will find it again on the next
            // read.
            if (style.name().equalsIgnoreCase(name)) {
                Preferences.setString(UserDefaults.DASHBOARD_GAUGE_STYLE, style.name());
                return style;
            }
        }
        // An unknown name writes nothing, and the caller gets back the style already in effect.
        return current();
    }

    /** Writes the effective style plus the list of selectable styles into {@code result}. */
    static void describe(JsonObject result) {
        GaugeStyle style = current();
        result.addProperty("style", style.name());
        result.addProperty("startAngle", Double.valueOf(style.startAngle));
        result.addProperty("extent", Double.valueOf(style.extent));
        JsonArray styles = new JsonArray();
        for (GaugeStyle option : values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", option.name());
            entry.addProperty("label", Translations.get(option.labelKey));
            styles.add(entry);
        }
        result.add("styles", styles);
    }
}
