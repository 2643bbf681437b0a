/*
 * Sets global Swing defaults at startup. applyTheme first sets the option-pane stylesheet from the
 * base font. On Windows it then installs the system look and feel unless night view is on. In
 * night view it switches to the cross-platform look and feel with black, highlighted menus. Last,
 * it replaces every UIManager font default with a font from the shared font manager, which
 * getFontProvider creates lazily and keeps in a static field that applyFontsToDefaults reads
 * directly. Checked look-and-feel exceptions are rethrown wrapped in RuntimeException.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.fonts.FontCache;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.fonts.FontManager;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.SystemUtils;

public class AppBootstrap {

    public static final String fontProviderClassName = "com.ixmemex.evlador.gui.font.FontProvider";

    /**
     * Shared font source; null until getFontProvider first runs, after which the same FontCache
     * instance is returned every time.
     */
    private static FontManager fontProvider;

    public static FontManager getFontProvider() {
        if(fontProvider == null) {
            fontProvider = new FontCache();
        }
        return fontProvider;
    }

    public static void applyTheme() {

        String fontName = Fonts.getBaseFont().getName();
        // Stylesheet for HTML message text in option panes: body and bold text at 13pt, paragraphs
        // at 11pt with an 8px top gap, all in the base font's family.
        UIManager.put("OptionPane.css", "<head><style type=\"text/css\">body { font: " + "13pt \"" + fontName + "\"; }" +
                "b { font: 13pt \"" + fontName + "\" }" +
                "p { font: 11pt \"" + fontName + "\"; margin-top: 8px }" +
                "ul { list-style-type: 'a' }</style></head>");

        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                applyWindowsLookAndFeel();
            }
            // Runs after the Windows step so that in night view the cross-platform look and feel
            // is the one left installed; the Windows step already skips the system look and feel
            // in that mode.
            applyDarkThemeIfEnabled();
            // Runs after the look and feel is chosen so the key enumeration covers that look and
            // feel's font entries.
            applyFontsToDefaults();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void applyWindowsLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
        if (!ThemeManager.getInstance().isNightViewMode()) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }

        if (SystemUtils.IS_OS_WINDOWS_7) {
            // extra padding for combo boxes on Windows 7
            UIManager.put("ComboBox.border", new EmptyBorder(1, 1, 2, 1));
        }
    }

    private static void applyDarkThemeIfEnabled() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
        if (ThemeManager.getInstance().isNightViewMode()) {
            applyDarkTheme();
        }
    }

    private static void applyDarkTheme() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
        // Night view replaces the look and feel, then overrides menu colors; the opaque flags make
        // the black backgrounds actually paint.
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

        UIManager.put("Menu.background", Color.BLACK);
        UIManager.put("Menu.foreground", AppSettings.HIGHLIGHT_COLOR);
        UIManager.put("Menu.opaque", true);

        UIManager.put("MenuBar.background", Color.BLACK);
        UIManager.put("MenuBar.foreground", AppSettings.HIGHLIGHT_COLOR);
        UIManager.put("MenuBar.opaque", true);

        UIManager.put("MenuItem.background", Color.BLACK);
        UIManager.put("MenuItem.foreground", AppSettings.HIGHLIGHT_COLOR);
        UIManager.put("MenuItem.opaque", true);
    }

    private static void applyFontsToDefaults() {
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Matching uses the lowercased key text, e.g. Button.font becomes button.font and gets
            // the button font, TableHeader.font ends with header.font and gets the title font,
            // TextArea.font gets the text area font, and Label.font falls through to the normal
            // label font.
            String defaultName = key.toString().toLowerCase();
            if (defaultName.endsWith("font")) {
                if (defaultName.endsWith("button.font")) {
                    UIManager.put(key, fontProvider.getFont(FontStyleType.FONT_BUTTON));
                } else if (defaultName.endsWith("header.font")) {
                    UIManager.put(key, fontProvider.getFont(FontStyleType.FONT_TITLE_LABLE));
                } else if (defaultName.endsWith("textarea.font")) {
                    UIManager.put(key, fontProvider.getFont(FontStyleType.FONT_TEXT_AREA));
                } else {
                    UIManager.put(key, fontProvider.getFont(FontStyleType.FONT_NORMAL_LABLE));
                }
            }
        }
    }

}
