package com.ixmemex.evlador.gui.fonts;

import com.ixmemex.evlador.gui.AppBootstrap;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Font;
import java.util.logging.Logger;

/**
 * Static helpers that pass every font request to the application's FontProvider.
 */
public class Fonts {

    private static final Logger LOGGER = Logger.getLogger("com.evlador");

    /**
     * The provider is AppBootstrap, so these helpers depend on it having been created.
     */
    public static FontProvider getProvider() {
        return AppBootstrap.getInstance();
    }

    /**
     * Decoded fresh from the preference on each call, rather than looked up through a style type.
     */
    public static Font defaultFont() {
        return getProvider().getFont(Preferences.getString(UserDefaults.DEFAULT_FONT));
    }

    @org.b.a.b
    public static Font normalLabelFont() {
        return getProvider().getFont(FontStyleType.FONT_NORMAL_LABLE);
    }

    @org.b.a.b
    public static Font titleFont() {
        return getProvider().getFont(FontStyleType.FONT_TITLE_LABLE);
    }

    @org.b.a.b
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
        if (font == null) {
            return "N/A";
        }

        String bold = Messages2.getMessage("preferences.hud.font.bold");
        String italic = Messages2.getMessage("preferences.hud.font.italic");

        String format = "";
        if (font.isBold() && font.isItalic()) {
            format = bold + " " + italic + " ";
        } else if (font.isBold()) {
            format = bold + " ";
        } else if (font.isItalic()) {
            format = italic + " ";
        }

        return font.getName() + " " + format + font.getSize();
    }
}
