/*
 * Sets up Swing's look and feel and fonts before windows are built. installLookAndFeel first
 * stores HTML option-pane styles based on the normal label font. It then installs FlatLaf (dark or
 * light per night view) when LookAndFeelSelector asks for the new look, the system look on
 * Windows, or otherwise keeps the current one. After that it replaces every font default with a
 * font from the shared provider. Night view without FlatLaf switches to the cross-platform look
 * and recolours menus. Any failure is rethrown unchecked.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.fonts.FontCache;
import com.ixmemex.evlador.gui.fonts.FontManager;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.jna.mac.AppKitAppearance;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.util.AppConstants;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.evlador.parser.logger.Log;

import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.SystemUtils;

public class AppStartup {

    public static final String FONT_PROVIDER_CLASS_NAME = "com.ixmemex.evlador.gui.font.FontProvider";

    /**
     * Created on the first getFontProvider call and shared by every caller afterwards.
     */
    private static FontManager fontProvider;

    public static FontManager getFontProvider() {
        if (fontProvider == null) {
            fontProvider = new FontCache();
        }
        return fontProvider;
    }

    /**
     * Prepares the fonts and the look and feel before any window is built. The font provider is
     * made first, because applyFonts reads the field directly.
     */
    public static void initialize() {
        getFontProvider();
        installLookAndFeel();
    }

    public static void installLookAndFeel() {
        // The font name is read before any look and feel is installed.
        final String fontName = FontUtils.getNormalLabelFont().getName();
        // Stored under a custom defaults key: body and bold text at 13pt, paragraphs at 11pt with
        // an 8px top margin, all in the normal label font.
        UIManager.put("OptionPane.css", "<head><style type=\"text/css\">body { font: 13pt \"" + fontName + "\"; }" +
                "b { font: 13pt \"" + fontName + "\" }" +
                "p { font: 11pt \"" + fontName + "\"; margin-top: 8px }" +
                "ul { list-style-type: 'a' }" +
                "</style></head>");

        try {
            // The FlatLaf choice is checked first, so it wins on every operating system, Windows
            // included.
            if (shouldUseFlatLaf()) {
                installFlatLaf();
            } else if (SystemUtils.IS_OS_WINDOWS) {
                installSystemLaf();
            } else {
                installDefaultLaf();
            }
            // Runs after the look and feel is installed so that the enumerated defaults include
            // that look's font keys.
            applyFonts();
            Log.info("Look and feel: "
                    + UIManager.getLookAndFeel().getClass().getName()
                    + " (nightview="
                    + ThemeManager.getInstance().isNightViewMode()
                    + ", swing.defaultlaf="
                    + System.getProperty("swing.defaultlaf")
                    + ", system LAF would be "
                    + UIManager.getSystemLookAndFeelClassName()
                    + ")");
        } catch (Exception e) {
            // Checked exceptions are wrapped, so a failed install aborts startup without callers
            // having to handle them.
            throw new RuntimeException(e);
        }
    }

    private static boolean shouldUseFlatLaf() {
        return LookAndFeelSelector.isNewLookAndFeel();
    }

    private static void installFlatLaf() throws UnsupportedLookAndFeelException {
        if (ThemeManager.getInstance().isNightViewMode()) {
            // On macOS the native dark appearance is also applied before FlatDarkLaf is set.
            if (SystemUtils.IS_OS_MAC) {
                AppKitAppearance.applyDarkAqua();
            }
            UIManager.setLookAndFeel(new FlatDarkLaf());
        } else {
            UIManager.setLookAndFeel(new FlatLightLaf());
        }
    }

    private static void installSystemLaf() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
        if (ThemeManager.getInstance().isNightViewMode()) {
            applyDarkColors();
        } else {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        // Applied in both day and night mode, on Windows 7 only.
        if (SystemUtils.IS_OS_WINDOWS_7) {
            UIManager.put("ComboBox.border", new EmptyBorder(1, 1, 2, 1));
        }
    }

    /**
     * In day mode nothing is installed here, so the current look and feel stays.
     */
    private static void installDefaultLaf() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
        if (ThemeManager.getInstance().isNightViewMode()) {
            applyDarkColors();
        }
    }

    /**
     * The opaque flags make menu components paint the night background set next to them.
     */
    private static void applyDarkColors() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        UIManager.put("Menu.background", AppConstants.NIGHT_VIEW_BACKGROUND);
        UIManager.put("Menu.foreground", AppConstants.NIGHT_VIEW_FOREGROUND);
        UIManager.put("Menu.opaque", true);
        UIManager.put("MenuBar.background", AppConstants.NIGHT_VIEW_BACKGROUND);
        UIManager.put("MenuBar.foreground", AppConstants.NIGHT_VIEW_FOREGROUND);
        UIManager.put("MenuBar.opaque", true);
        UIManager.put("MenuItem.background", AppConstants.NIGHT_VIEW_BACKGROUND);
        UIManager.put("MenuItem.foreground", AppConstants.NIGHT_VIEW_FOREGROUND);
        UIManager.put("MenuItem.opaque", true);
        UIManager.put("CheckBoxMenuItem.background", AppConstants.NIGHT_VIEW_BACKGROUND);
        UIManager.put("CheckBoxMenuItem.foreground", AppConstants.NIGHT_VIEW_FOREGROUND);
        UIManager.put("CheckBoxMenuItem.opaque", true);
        UIManager.put("RadioButtonMenuItem.background", AppConstants.NIGHT_VIEW_BACKGROUND);
        UIManager.put("RadioButtonMenuItem.foreground", AppConstants.NIGHT_VIEW_FOREGROUND);
        UIManager.put("RadioButtonMenuItem.opaque", true);
        UIManager.put("TitlePane.background", AppConstants.NIGHT_VIEW_BACKGROUND);
        UIManager.put("TitlePane.foreground", AppConstants.NIGHT_VIEW_FOREGROUND);
    }

    /**
     * Matching is case-insensitive and by suffix, checked in order. "ToggleButton.font" ends in
     * "button.font" and gets the button font, "TableHeader.font" gets the title font, and
     * "TextArea.font" gets the text-area font. Any other key ending in "font", such as
     * "MenuItem.acceleratorFont", gets the normal label font.
     */
    private static void applyFonts() {
        for (Enumeration<Object> iter = UIManager.getDefaults().keys(); iter.hasMoreElements(); ) {
            Object thisKey = iter.nextElement();
            String key = thisKey.toString().toLowerCase();
            if (key.endsWith("font")) {
                if (key.endsWith("button.font")) {
                    UIManager.put(thisKey, fontProvider.getFont(FontStyleType.FONT_BUTTON));
                } else if (key.endsWith("header.font")) {
                    UIManager.put(thisKey, fontProvider.getFont(FontStyleType.FONT_TITLE_LABLE));
                } else if (key.endsWith("textarea.font")) {
                    UIManager.put(thisKey, fontProvider.getFont(FontStyleType.FONT_TEXT_AREA));
                } else {
                    UIManager.put(thisKey, fontProvider.getFont(FontStyleType.FONT_NORMAL_LABLE));
                }
            }
        }
    }

}
