/*
 * Builds and caches AWT Font objects keyed by FontSpec, and maps each FontStyleType to a spec
 * derived from two preferences, the default font and the HUD font. initialize must create the
 * fonts map before createStyleMap runs, because createStyleMap resolves those preferences through
 * getFontByName, which stores into fonts. A style resolves in two lookups, style to spec and then
 * spec to font. Fonts for new specs are created and cached on first request, and the preferences
 * are reread only when initialize runs again.
 */
package com.ixmemex.evlador.gui.fonts;

import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class FontCache implements FontManager {

    private Map<FontStyleType, FontSpec> styleDescriptors;
    private Map<FontSpec, Font> fonts;

    public FontCache() {
        initialize();
    }

    public void initialize() {
        fonts = new HashMap<FontSpec, Font>();
        styleDescriptors = createStyleMap();
        cacheFonts(fonts, styleDescriptors.values());
    }

    @Override
    public String describeFont(Font font) {
        return new FontSpec(font.getFontName(), font.getStyle(), font.getSize()).format();
    }

    @Override
    public Font getFontByName(String name) {
        // The preference text has "typeface" rewritten to "name" before FontSpec.parse reads it.
        return getFontForSpec(FontSpec.parse(name.replace("typeface", "name")));
    }

    @Override
    public Font getFontForStyle(FontStyleType style) {
        // Returns null for a style missing from the style map, because neither lookup then finds a
        // key.
        return fonts.get(styleDescriptors.get(style));
    }

    @Override
    public Font getFontForSpec(FontSpec fontSpec) {
        // Creates the Font lazily, once per distinct spec, so equal specs share one instance.
        if (!fonts.containsKey(fontSpec)) {
            fonts.put(fontSpec, new Font(fontSpec.getName(), fontSpec.getStyle(), fontSpec.getSize()));
        }
        return fonts.get(fontSpec);
    }

    @Override
    public Font getScaledFont(FontStyleType style, int scale) {
        Font f = getFontForStyle(style);
        // Multiplies the point size, e.g. a 12 pt style with scale 2 becomes 24 pt. This spec
        // takes the face name from getFontName, while the style map uses getName, so it may not
        // equal the style's own spec.
        return getFontForSpec(new FontSpec(f.getFontName(), f.getStyle(), f.getSize() * scale));
    }

    private Map<FontStyleType, FontSpec> createStyleMap() {
        Map<FontStyleType, FontSpec> styleMap = new HashMap<FontStyleType, FontSpec>();
        Font defaultFont = getFontByName(Preferences.getString(UserDefaults.DEFAULT_FONT));
        String face = defaultFont.getName();
        // Every size below is an offset from this one. With a 12 pt default, large title is 24
        // bold, large 18, larger 14, smaller 11, small 10 and XY annotation 9; a small enough
        // default gives zero or negative sizes.
        int baseSize = defaultFont.getSize();

        styleMap.put(FontStyleType.FONT_LARGE_TITLE_LABEL, new FontSpec(face, Font.BOLD, baseSize + 12));
        styleMap.put(FontStyleType.FONT_TITLE_LABLE, new FontSpec(face, Font.BOLD, baseSize));
        styleMap.put(FontStyleType.FONT_NORMAL_SELECTED_LABLE, new FontSpec(face, Font.PLAIN, baseSize));
        styleMap.put(FontStyleType.FONT_LARGE_LABEL, new FontSpec(face, Font.PLAIN, baseSize + 6));
        styleMap.put(FontStyleType.FONT_LARGER_LABEL, new FontSpec(face, Font.PLAIN, baseSize + 2));
        styleMap.put(FontStyleType.FONT_NORMAL_LABLE, new FontSpec(face, Font.PLAIN, baseSize));
        styleMap.put(FontStyleType.FONT_SMALLER_LABEL, new FontSpec(face, Font.PLAIN, baseSize - 1));
        styleMap.put(FontStyleType.FONT_SMALL_LABLE, new FontSpec(face, Font.PLAIN, baseSize - 2));

        styleMap.put(FontStyleType.FONT_TEXT_AREA, new FontSpec(face, Font.PLAIN, baseSize));
        styleMap.put(FontStyleType.FONT_BUTTON, new FontSpec(face, Font.PLAIN, baseSize));

        styleMap.put(FontStyleType.FONT_CARD_SUIT, new FontSpec(face, Font.PLAIN, baseSize));
        styleMap.put(FontStyleType.FONT_TABLE_FOOTER, new FontSpec(face, Font.PLAIN, baseSize + 1));
        styleMap.put(FontStyleType.FONT_XY_ANNOTATION, new FontSpec(face, Font.PLAIN, baseSize - 3));

        styleMap.put(FontStyleType.FONT_SOURCE_TREE_CATEGORY, new FontSpec(face, Font.BOLD, baseSize + 1));
        styleMap.put(FontStyleType.FONT_SOURCE_TREE_ITEM, new FontSpec(face, Font.PLAIN, baseSize));
        styleMap.put(FontStyleType.FONT_SOURCE_TREE_SELECTED_ITEM, new FontSpec(face, Font.BOLD, baseSize));

        // ** graphing
        styleMap.put(FontStyleType.FONT_PLOT_AXIS_LABEL, new FontSpec(face, Font.PLAIN, baseSize));
        styleMap.put(FontStyleType.FONT_PLOT_AXIS_TICK_LABEL, new FontSpec(face, Font.PLAIN, baseSize));

        // ** Heads-Up Display
        Font hudFont = getFontByName(Preferences.getString(UserDefaults.HUD_FONT));
        // HUD styles take face and size from the separate HUD font preference, so changing it
        // leaves every other style as it was.
        String hudFamily = hudFont.getName();
        int hudBaseSize = hudFont.getSize();

        styleMap.put(FontStyleType.FONT_HUD_NORMAL, new FontSpec(hudFamily, Font.PLAIN, hudBaseSize));
        styleMap.put(FontStyleType.FONT_HUD_BOLD, new FontSpec(hudFamily, Font.BOLD, hudBaseSize));
        styleMap.put(FontStyleType.FONT_HUD_ITALIC, new FontSpec(hudFamily, Font.ITALIC, hudBaseSize));

        return styleMap;
    }

    private void cacheFonts(Map<FontSpec, Font> fontCache, Iterable<FontSpec> styles) {
        for (FontSpec fontSpec : styles) {
            // Several styles share one spec, such as normal label, text area and button, so this
            // check keeps a single Font for each spec.
            if (!fontCache.containsKey(fontSpec)) {
                Font font = new Font(fontSpec.getName(), fontSpec.getStyle(), fontSpec.getSize());
                fontCache.put(fontSpec, font);
            }
        }
    }

}
