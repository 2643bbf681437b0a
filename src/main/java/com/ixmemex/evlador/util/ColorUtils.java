/*
 * Provides shared colour constants and converts Color values to and from JSON objects keyed red,
 * green, blue and alpha, and to hex strings. It also maps a number's sign to a colour.
 * adjustLightness lightens or darkens a colour by a round trip through HSL: toHsl gives hue,
 * saturation and lightness, each from 0 to 1, and fromHsl packs such an array back into an
 * 0xRRGGBB int with no alpha.
 */
package com.ixmemex.evlador.util;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

public class ColorUtils {
    public static final Color BLUE = Color.BLUE;
    public static final Color RED = Color.RED;
    public static final Color BLACK = Color.BLACK;

    /**
     * On macOS the panel background is a slightly darker grey than on other systems.
     */
    public static final Color PANEL_BACKGROUND = SystemUtils.IS_OS_MAC ? new Color(232, 232, 232) : new Color(240, 240, 240);

    public static final Color WHITE = Color.WHITE;

    public static Color fromJson(JSONObject object) {
        // Components are read as doubles and truncated, so 127.9 becomes 127; a missing key makes
        // getDouble throw, and Color rejects values outside 0 to 255.
        int r = (int) object.getDouble("red");
        int g = (int) object.getDouble("green");
        int b = (int) object.getDouble("blue");
        int a = (int) object.getDouble("alpha");
        return new Color(r, g, b, a);
    }

    public static Color colorFromJson(JSONObject object) {
        return fromJson(object);
    }

    public static JSONObject toJson(Color color) {
        return new JSONObject()
                .put("red", color.getRed())
                .put("green", color.getGreen())
                .put("blue", color.getBlue())
                .put("alpha", color.getAlpha());
    }

    public static Color fromJsonString(String json) {
        return fromJson(new JSONObject(json));
    }

    public static Color parseColor(String json) {
        return fromJsonString(json);
    }

    public static String toJsonString(Color color) {
        return toJson(color).toString();
    }

    /**
     * Positive values map to blue, negative values to red and zero to black.
     */
    public static Color forSign(long value) {
        if (value > 0) {
            return BLUE;
        } else if (value < 0) {
            return RED;
        } else {
            return BLACK;
        }
    }

    public static String toHexString(Color color) {
        // The mask drops alpha, and toHexString omits leading zeros, so pure blue gives "ff",
        // which is padded to "#0000ff".
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        if (hex.length() < 6) {
            hex = "000000".substring(0, 6 - hex.length()) + hex;
        }
        return "#" + hex;
    }

    /**
     * A null colour gives null. After lightness is raised to at least 0.4, an amount of 0.5 leaves
     * it unchanged, amounts above 0.5 move it toward 1, and amounts below move it toward 0. For
     * example, lightness 0.6 with amount 0.75 becomes 0.6 + 0.4 × 2 × 0.25 = 0.8, and amount 0
     * gives black. The result is opaque, because fromHsl returns only RGB.
     */
    public static Color adjustLightness(final Color color,
                                       final float amount) {
        if (color != null) {
            final float[] hsl = toHsl(color);
            // raise the lightness to at least 0.4 before adjusting it
            if (hsl[2] < 0.4) {
                hsl[2] = 0.4f;
            }
            if (amount > 0.5) {
                hsl[2] += (1.0f - hsl[2]) * 2.0f * (amount - 0.5);
            } else {
                hsl[2] -= hsl[2] * 2.0f * (0.5 - amount);
            }
            return new ColorUIResource(fromHsl(hsl));
        }
        return null;
    }

    public static float[] toHsl(final Color color) {
        // Channels are divided by 256, so 255 becomes 0.99609375.
        final float r = color.getRed() / 256f;
        final float g = color.getGreen() / 256f;
        final float b = color.getBlue() / 256f;
        final float max = Math.max(r, Math.max(g, b));
        final float min = Math.min(r, Math.min(g, b));
        float h, s, l;
        // Greys have hue and saturation of zero, and their lightness equals the channel value.
        if (r == g && g == b) {
            h = s = 0.0f;
            l = r;
        } else {
            l = (min + max) / 2.0f;
            if (l < 0.5) {
                s = (max - min) / (max + min);
            } else {
                s = (max - min) / (2.0f - max - min);
            }
            // The hue sector depends on which channel is largest; dividing by 6 scales the hue
            // into 0 to 1, and a negative result wraps around by adding 1.
            if (r == max) {
                h = (g - b) / (max - min);
            } else if (g == max) {
                h = 2.0f + (b - r) / (max - min);
            } else {
                h = 4.0f + (r - g) / (max - min);
            }
            h /= 6.0f;
            if (h < 0.0)
                h++;
        }
        return new float[]{h, s, l};
    }

    /**
     * q and p are the highest and lowest channel levels. Each channel uses the hue shifted by
     * +1/3, 0 or −1/3, wrapped into 0 to 1, and then mapped piecewise. For hsl (0, 1, 0.5), q = 1
     * and p = 0; red's shifted hue of 1/3 gives q, green's hue of 0 gives p, and blue's wrapped
     * hue of 2/3 gives p, which is 0xFF0000.
     */
    public static int fromHsl(final float[] hsl) {
        float r, g, b, q, p;
        final float nH = hsl[0];
        final float nS = hsl[1];
        final float nL = hsl[2];
        if (nS == 0) {
            r = g = b = nL;
        } else {
            if (nL < 0.5) {
                q = nL * (1.0f + nS);
            } else {
                q = nL + nS - (nL * nS);
            }
            p = 2.0f * nL - q;
            r = nH + 1.0f / 3.0f;
            if (r > 1.0) {
                r--;
            }
            g = nH;
            b = nH - 1.0f / 3.0f;
            if (b < 0.0) {
                b++;
            }
            if (r < (1.0f / 6.0f)) {
                r = p + ((q - p) * 6 * r);
            } else if (r < 0.5) {
                r = q;
            } else if (r < (2.0f / 3.0f)) {
                r = p + ((q - p) * (2.0f / 3.0f - r) * 6);
            } else {
                r = p;
            }
            if (g < (1.0f / 6.0f)) {
                g = p + ((q - p) * 6 * g);
            } else if (g < 0.5f) {
                g = q;
            } else if (g < (2.0f / 3.0f)) {
                g = p + ((q - p) * (2.0f / 3.0f - g) * 6);
            } else {
                g = p;
            }
            if (b < (1.0f / 6.0f)) {
                b = p + ((q - p) * 6 * b);
            } else if (b < 0.5f) {
                b = q;
            } else if (b < (2.0f / 3.0f)) {
                b = p + ((q - p) * (2.0f / 3.0f - b) * 6);
            } else {
                b = p;
            }
        }
        // Each channel is scaled by 255, truncated, masked to 8 bits and packed as red, green,
        // blue.
        int k = 0;
        k += ((int) (255 * r) & 0xFF) << 16;
        k += ((int) (255 * g) & 0xFF) << 8;
        k += (int) (255 * b) & 0xFF;
        return k;
    }
}
