/*
 * Static facade over the font manager from AppBootstrap.getFontProvider(), which is fetched again
 * on every call. Fonts are requested by style type, by the saved default-font preference string,
 * or by style type with a scale. Most alias methods pass through to one of the core getters
 * (normal label, title, small, default), so changing a core getter changes every alias that routes
 * to it. describe() builds a readable label from a font's name, style flags and size.
 */
package com.ixmemex.evlador.gui.fonts;

import com.ixmemex.evlador.gui.AppBootstrap;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Font;
import java.util.logging.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Static helpers that pass every font request to the application's font manager.
 */
public class Fonts {

    private static final Logger LOGGER = Logger.getLogger("com.evlador");

    /**
     * The provider is AppBootstrap, so these helpers depend on it having been created.
     */
    public static FontManager getProvider() {
        // Not cached, so this class keeps no font state of its own, and every helper reaches the
        // manager through this call.
        return AppBootstrap.getFontProvider();
    }

    /**
     * Decoded fresh from the preference on each call, rather than looked up through a style type.
     */
    public static Font defaultFont() {
        return getProvider().getFont(Preferences.getString(UserDefaults.DEFAULT_FONT));
    }

    @NotNull
    public static Font normalLabelFont() {
        return getProvider().getFont(FontStyleType.FONT_NORMAL_LABLE);
    }

    @NotNull
    public static Font titleFont() {
        return getProvider().getFont(FontStyleType.FONT_TITLE_LABLE);
    }

    @NotNull
    public static Font smallFont() {
        return getProvider().getFont(FontStyleType.FONT_SMALL_LABLE);
    }

    /**
     * The scale multiplies the size of the style's font.
     */
    public static Font scaledFont(final FontStyleType styleType, final int scale) {
        return getProvider().getFont(styleType, scale);
    }

    /**
     * Gives a readable label such as "Arial Bold Italic 12", with the style words translated. A
     * null font gives "N/A".
     */
    public static String describe(final Font font) {
        // The null check comes before the translation lookups, so no messages are fetched for a
        // missing font.
        if (font == null) {
            return "N/A";
        }

        String bold = Messages2.getMessage("preferences.hud.font.bold");
        String italic = Messages2.getMessage("preferences.hud.font.italic");

        String format = "";
        // Both flags are tested first, because either single-flag branch would also match a bold
        // italic font and drop one of the words.
        if (font.isBold() && font.isItalic()) {
            format = bold + " " + italic + " ";
        } else if (font.isBold()) {
            format = bold + " ";
        } else if (font.isItalic()) {
            format = italic + " ";
        }

        // Each style word brings its own trailing space, so a plain font gives "Arial 12" with one
        // space, and a bold one gives "Arial Bold 12".
        return font.getName() + " " + format + font.getSize();
    }

    // The other names the screens call these fonts by.

    public static FontManager getInstance() {
        // Returns the manager itself, so callers can ask it for style types that have no helper
        // here.
        return getProvider();
    }

    public static FontManager getFontCodec() {
        return getProvider();
    }

    public static String getDisplayName(final Font font) {
        return describe(font);
    }

    public static Font baseFont() {
        return defaultFont();
    }

    public static Font getBaseFont() {
        return defaultFont();
    }

    /**
     * Despite its name, this returns the normal label font, not the preference-based
     * defaultFont(). Only baseFont() and getBaseFont() use the saved default font.
     */
    public static Font getDefaultFont() {
        return normalLabelFont();
    }

    public static Font getFont() {
        return normalLabelFont();
    }

    public static Font getBodyFont() {
        return normalLabelFont();
    }

    public static Font getStandardFont() {
        return normalLabelFont();
    }

    public static Font getRegularFont() {
        return normalLabelFont();
    }

    public static Font getLabelFont() {
        return normalLabelFont();
    }

    public static Font getTextFont() {
        return normalLabelFont();
    }

    public static Font getControlFont() {
        return normalLabelFont();
    }

    public static Font getCheckBoxFont() {
        return normalLabelFont();
    }

    public static Font getLinkFont() {
        return normalLabelFont();
    }

    public static Font getMenuFont() {
        return normalLabelFont();
    }

    public static Font menuFont() {
        return normalLabelFont();
    }

    public static Font tableFont() {
        return normalLabelFont();
    }

    public static Font getTitleFont() {
        return titleFont();
    }

    public static Font getHeaderFont() {
        return titleFont();
    }

    public static Font getHeadingFont() {
        return titleFont();
    }

    public static Font getSectionFont() {
        return titleFont();
    }

    public static Font getSubtitleFont() {
        return titleFont();
    }

    public static Font getSmallFont() {
        return smallFont();
    }

    public static Font detailFont() {
        return smallFont();
    }

    public static Font getNoticeFont() {
        return smallFont();
    }

    public static Font getExplanationFont() {
        return smallFont();
    }

    /**
     * The only Font alias with no core helper behind it; it asks the provider for the button style
     * directly.
     */
    public static Font getButtonFont() {
        return getProvider().getFont(FontStyleType.FONT_BUTTON);
    }

    /**
     * Same result as scaledFont(), with the same multiplication of the style's size by scale.
     */
    public static Font getScaledFont(final FontStyleType styleType, final int scale) {
        return scaledFont(styleType, scale);
    }
}
