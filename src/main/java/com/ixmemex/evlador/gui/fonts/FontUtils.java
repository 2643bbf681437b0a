package com.ixmemex.evlador.gui.fonts;

import com.ixmemex.evlador.gui.AppStartup;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Font;
import java.util.logging.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * @noinspection StringConcatenation
 */
public class FontUtils {

    private static final Logger LOGGER = Logger.getLogger("com.evlador");

    /**
     * Returns the FontManager currently utilized by the application.
     *
     * @return FontManager to be used
     */
    public static FontManager getFontManager() {
        // Every helper below goes through this provider, so swapping the provider's manager
        // changes all lookups.
        return AppStartup.getFontProvider();
    }

    /**
     * Gets the default font
     *
     * @return the default font
     */
    public static Font getDefaultFont() {
        // Parses the preference on each call instead of using a cached style, so it reflects the
        // stored text at call time.
        return getFontManager().getFontByName(Preferences.getString(UserDefaults.DEFAULT_FONT));
    }

    /**
     * Returns the "Normal Label" font
     *
     * @return the "Normal Label" font
     * @see FontStyleType#FONT_NORMAL_LABLE
     */
    @NotNull
    public static Font getNormalLabelFont() {
        return getFontManager().getFontForStyle(FontStyleType.FONT_NORMAL_LABLE);
    }

    @NotNull
    public static Font getTitleLabelFont() {
        return getFontManager().getFontForStyle(FontStyleType.FONT_TITLE_LABLE);
    }

    /**
     * Returns the "Small Label" font
     *
     * @return the "Small Label" font
     * @see FontStyleType#FONT_SMALL_LABLE
     */
    @NotNull
    public static Font getSmallLabelFont() {
        return getFontManager().getFontForStyle(FontStyleType.FONT_SMALL_LABLE);
    }

    /**
     * Scales the font specified by the given <code>styleid</code> by the provided scaler. A scaler
     * of <code>2</code> would return the specified font at double the point-size.
     *
     * @param styleId one of the font styles, for example <code>FontStyleType.FONT_NORMAL_LABLE</code>
     * @param scaler  how much to scale the font up or down by
     * @return the scaled font
     * @see FontStyleType
     */
    public static Font getFont(FontStyleType styleId, int scaler) {
        return getFontManager().getScaledFont(styleId, scaler);
    }

    /**
     * Builds a text such as "Arial Bold 12", with translated style words; a null font gives "N/A".
     */
    public static String formatFont(Font hudFont) {
        if (hudFont == null) {
            return "N/A";
        }

        String fontBold = Translations.translate("preferences.hud.font.bold");
        String fontItalic = Translations.translate("preferences.hud.font.italic");

        String style = "";
        // Bold and italic must be tested together first, because the single checks below would
        // each match a bold italic font.
        if (hudFont.isBold() && hudFont.isItalic()) {
            style = fontBold + " " + fontItalic + " ";
        } else if (hudFont.isBold()) {
            style = fontBold + " ";
        } else if (hudFont.isItalic()) {
            style = fontItalic + " ";
        }

        return hudFont.getName() + " " + style + hudFont.getSize();
    }
}
