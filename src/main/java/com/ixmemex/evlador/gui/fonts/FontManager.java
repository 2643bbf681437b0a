/*
 * Converts fonts to and from their stored JSON text and looks them up by style or by spec.
 * Implementations supply the five abstract lookups. Every other instance method is a default alias
 * that forwards to one of them, so changing what a lookup does means changing only its abstract
 * method. The static getters forward to FontUtils. FontSpec is the value passed between the two
 * forms: parse and format turn it from and into JSON, and its equals and hashCode let it serve as
 * a map key.
 */
package com.ixmemex.evlador.gui.fonts;

import com.ixmemex.evlador.preferences.FontStyleType;

import java.awt.Font;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Gives the application's fonts: by style, by stored font text, or by spec. Fonts are stored in
 * the preferences as the JSON text of a FontSpec, for example
 * {"name":"Arial","style":0,"size":12}.
 */
public interface FontManager {

    /** The stored text of the font, as a FontSpec in JSON. */
    String describeFont(Font font);

    /** The font of a stored font text. */
    Font getFontByName(String name);

    /** The font of a style; null for a style without one. */
    Font getFontForStyle(FontStyleType style);

    Font getFontForSpec(FontSpec fontSpec);

    /** The style's font with its point size multiplied by scale. */
    Font getScaledFont(FontStyleType style, int scale);

    /**
     * This and the default methods after it are plain aliases with no logic of their own, so
     * overriding the abstract method one of them calls changes every alias of it at once.
     */
    default Font getFont(FontStyleType style) {
        return getFontForStyle(style);
    }

    default Font getFont(FontStyleType style, int scale) {
        return getScaledFont(style, scale);
    }

    default Font getFont(String name) {
        return getFontByName(name);
    }

    default Font font(FontStyleType style) {
        return getFontForStyle(style);
    }

    default Font decodeFont(String name) {
        return getFontByName(name);
    }

    default String encode(Font font) {
        return describeFont(font);
    }

    default Font parseFont(String name) {
        return getFontByName(name);
    }

    default Font decode(String name) {
        return getFontByName(name);
    }

    default String encodeFont(Font font) {
        return describeFont(font);
    }

    default String formatFont(Font font) {
        return describeFont(font);
    }

    default String toFontName(Font font) {
        return describeFont(font);
    }

    /** The font of the default font preference. */
    static Font getDefaultFont() {
        return FontUtils.getDefaultFont();
    }

    static Font getTitleFont() {
        return FontUtils.getTitleLabelFont();
    }

    /**
     * A font's face, style and point size. Equal specs give the same cached font.
     */
    final class FontSpec {

        private final String name;
        private final int style;
        private final int size;

        /**
         * Nothing is checked here. Style and size are stored as given, and a null name is still
         * handled by equals and hashCode through Objects.
         */
        public FontSpec(String name, int style, int size) {
            this.name = name;
            this.style = style;
            this.size = size;
        }

        /**
         * Reads the JSON text that format writes.
         *
         * @throws org.json.JSONException if the text is not such a spec
         */
        public static FontSpec parse(String text) {
            // Throws if the text is not a JSON object, or if any of the three keys is missing or
            // can't be read as its type.
            JSONObject json = new JSONObject(text);
            return new FontSpec(json.getString("name"), json.getInt("style"), json.getInt("size"));
        }

        public String format() {
            // JSONObject keeps no key order, so compare parsed specs rather than strings. For
            // example, a bold 14-point Arial spec holds name "Arial", style 1 (Font.BOLD) and size
            // 14, in any order.
            return new JSONObject().put("name", name).put("style", style).put("size", size).toString();
        }

        public String toPreferenceValue() {
            return format();
        }

        public String getName() {
            return name;
        }

        public int getStyle() {
            return style;
        }

        public int getSize() {
            return size;
        }

        @Override
        public boolean equals(Object o) {
            // The instanceof check also returns false for null. Because the class is final, no
            // subclass can make equals unsymmetric.
            if (!(o instanceof FontSpec)) {
                return false;
            }
            FontSpec that = (FontSpec) o;
            return style == that.style && size == that.size && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal specs always land in the
            // same hash bucket.
            return Objects.hash(name, style, size);
        }
    }
}
