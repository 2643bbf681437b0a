/*
 * Holds the app's theme colours, chosen once from the night view preference, plus helpers that
 * convert colours to and from JSON and hex text and make a colour lighter or darker.
 * adjustBrightness drives the HSL path: toHsl turns RGB into hue, saturation and lightness in
 * 0..1, the lightness is moved, and hslToRgb packs the result back into an RGB int with
 * hueToChannel's help.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

public class NightViewColors {
    /**
     * Read once when the class loads, so every colour below keeps the mode that was active then.
     */
    private static final boolean nightViewMode = Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE);
    public static final Color accentColor = nightViewMode ? Color.GREEN : Color.BLUE;
    public static final Color negativeColor = nightViewMode ? Color.RED : Color.RED.brighter();
    public static final Color textColor = nightViewMode ? Color.WHITE : Color.BLACK;
    public static final Color panelBackgroundColor = SystemUtils.IS_OS_MAC ? new Color(232, 232, 232) : new Color(240, 240, 240);
    public static final Color whiteColor = Color.WHITE;

    /**
     * Channels are read as doubles and truncated, so 127.9 becomes 127. A missing key makes
     * getDouble throw, and values outside 0..255 are rejected by the Color constructor.
     */
    public static Color colorFromJson(JSONObject json) {
        int red = (int) json.getDouble("red");
        int green = (int) json.getDouble("green");
        int blue = (int) json.getDouble("blue");
        int alpha = (int) json.getDouble("alpha");
        return new Color(red, green, blue, alpha);
    }

    public static JSONObject colorToJson(Color color) {
        return new JSONObject()
                .put("red", color.getRed())
                .put("green", color.getGreen())
                .put("blue", color.getBlue())
                .put("alpha", color.getAlpha());
    }

    public static Color colorFromJsonString(String jsonColor) {
        return colorFromJson(new JSONObject(jsonColor));
    }

    public static String colorToJsonString(Color color) {
        return colorToJson(color).toString();
    }

    public static Color colorForValue(long value) {
        if (value > 0) {
            return accentColor;
        } else if (value < 0) {
            return negativeColor;
        } else {
            return textColor;
        }
    }

    /**
     * Masking drops the alpha byte and the padding restores leading zeros, so Color(0, 0, 255)
     * gives "ff", padded to "#0000ff".
     */
    public static String toHexString(final Color c) {
        String hex = Integer.toHexString(c.getRGB() & 0xffffff);
        if (hex.length() < 6) {
            hex = "000000".substring(0, 6 - hex.length()) + hex;
        }
        return '#' + hex;
    }

    /**
     * Lightness is first raised to at least 0.4. Factor 0.5 then leaves it as is, higher factors
     * move it toward 1 and lower ones toward 0: with lightness 0.5, factor 0.75 gives 0.75 and
     * factor 0.25 gives 0.25.
     */
    public static Color adjustBrightness(final Color c, final float factor) {
        if (c == null) {
            return null;
        }
        final float[] hsl = toHsl(c);
        if (hsl[2] < 0.4d) {
            hsl[2] = 0.4f;
        }
        if (factor > .5) {
            hsl[2] = (float) (hsl[2] + (1f - hsl[2]) * (2d * (factor - 0.5d)));
        } else {
            hsl[2] = (float) (hsl[2] - hsl[2] * (2d * (0.5d - factor)));
        }
        return new ColorUIResource(hslToRgb(hsl));
    }

    /**
     * Converts a RGB color into its corresponding HSL (or HLS, same thing) values.
     */
    public static float[] toHsl(final Color c) {
        // Channels are scaled by 256, so 255 maps to about 0.996.
        final float r = c.getRed() / 256f;
        final float g = c.getGreen() / 256f;
        final float b = c.getBlue() / 256f;
        final float max = Math.max(r, Math.max(g, b));
        final float min = Math.min(r, Math.min(g, b));
        final float l;
        float h;
        float s;
        // Grey has no hue or saturation, and its lightness is just the shared channel value.
        if (r == g && g == b) {
            h = 0;
            s = 0;
            l = r;
        } else {
            l = (min + max) / 2f;
            if (l < 0.5d) {
                s = (max - min) / (max + min);
            } else {
                s = (max - min) / (2f - max - min);
            }

            // The hue falls in a sector set by the largest channel: red gives -1..1, green 1..3
            // and blue 3..5, in sixths of the circle. A negative result is wrapped after the
            // division.
            if (r == max) {
                h = (g - b) / (max - min);
            } else if (g == max) {
                h = 2f + ((b - r) / (max - min));
            } else {
                h = 4f + ((r - g) / (max - min));
            }

            // Scale the hue into the range 0..1.
            h /= 6f;
            if (h < 0f) {
                h = h + 1;
            }
        }

        return new float[]{h, s, l};
    }

    /**
     * Converts an hsl value into its corresponding RGB value.
     */
    public static int hslToRgb(final float[] hsl) {
        float r;
        float g;
        float b;

        final float h = hsl[0];
        final float s = hsl[1];
        final float l = hsl[2];
        if (s == 0.0) {
            r = l;
            g = l;
            b = l;
        } else {
            // v2 and v1 are the upper and lower ends that hueToChannel interpolates between, and
            // the red and blue hues are offset by a third of the circle and wrapped into 0..1.
            float v2;
            if (l < 0.5) {
                v2 = (l * (1 + s));
            } else {
                v2 = ((l + s) - (l * s));
            }
            final float v1 = 2 * l - v2;
            float redHue = h + (1f / 3f);
            if (redHue > 1f) {
                redHue = redHue - 1;
            }
            float blueHue = h - (1f / 3f);
            if (blueHue < 0f) {
                blueHue = blueHue + 1;
            }
            r = hueToChannel(v1, v2, redHue);
            g = hueToChannel(v1, v2, h);
            b = hueToChannel(v1, v2, blueHue);
        }
        // Packs the channels as 0xRRGGBB with no alpha byte.
        return ((int) (r * 255f) & 0xff) << 16 | ((int) (g * 255f) & 0xff) << 8 | ((int) (b * 255f) & 0xff);

    }

    /**
     * Piecewise-linear ramp: it rises from v1 to v2 over the first sixth, holds v2 up to one half,
     * falls back to v1 by two thirds and stays at v1 after that.
     */
    private static float hueToChannel(final float v1, final float v2, final float vh) {
        if (vh < 1d / 6d) {
            return (v1 + (v2 - v1) * 6 * vh);
        } else if (vh < 0.5d) {
            return (v2);
        } else if (vh < 2d / 3d) {
            return (v1 + (v2 - v1) * ((2f / 3f) - vh) * 6);
        }
        return (v1);
    }

}
