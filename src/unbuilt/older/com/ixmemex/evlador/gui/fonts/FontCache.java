/*
 * Hands out AWT fonts from a cache keyed by FontSpec and builds new ones only on a miss. init()
 * derives a spec for each named style from two fonts read from preferences: a default font for UI
 * text and a HUD font. It then pre-creates the Font objects for those specs. Style lookups go
 * through the style map to the shared cache, and the encoded-string and scaled lookups feed the
 * same cache. Map lookups depend on FontSpec's equals and hashCode.
 */
package com.ixmemex.evlador.gui.fonts;

import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class FontCache implements FontProvider {

    /**
     * Filled only by buildStyleSpecs(). Style types not put there map to null.
     */
    private Map<FontStyleType, FontSpec> styleSpecs;
    /**
     * Grows on every miss in getFont(FontSpec) and is never trimmed.
     */
    private Map<FontSpec, Font> fontCache;

    public FontCache() {
        init();
    }

    public void init() {
        // The cache must exist before buildStyleSpecs(), because that method calls
        // getFont(String), which writes into it.
        fontCache = new HashMap<FontSpec, Font>();
        styleSpecs = buildStyleSpecs();
        cacheFonts(fontCache, styleSpecs.values());
    }

    @Override
    public String encode(final Font font) {
        // The spec stores the face name from getFontName(), together with style and point size.
        return new FontSpec(font.getFontName(), font.getStyle(), font.getSize()).encode();
    }

    @Override
    public Font getFont(final String encoded) {
        // Any "typeface" in the text is rewritten to "name" before FontSpec.parse reads it.
        return getFont(FontSpec.parse(encoded.replace("typeface", "name")));
    }

    @Override
    public Font getFont(final FontStyleType styleType) {
        // Returns null for a style type without a spec. Otherwise it returns the Font cached for
        // that spec.
        return fontCache.get(styleSpecs.get(styleType));
    }

    @Override
    public Font getFont(FontSpec fontSpec) {
        // On a miss, a Font is built from the spec's name, style and size and stored, so later
        // calls with an equal spec return the same object.
        if (!fontCache.containsKey(fontSpec)) {
            fontCache.put(fontSpec, new Font(fontSpec.getName(), fontSpec.getStyle(), fontSpec.getSize()));
        }

        return fontCache.get(fontSpec);
    }

    @Override
    public Font getFont(final FontStyleType styleType, final int scale) {
        Font defaultFont = getFont(styleType);
        // scale multiplies the point size, so a 16-point title with scale 2 becomes a 32-point
        // font. styleType must have a spec, because the base font is dereferenced.
        return getFont(new FontSpec(defaultFont.getFontName(), defaultFont.getStyle(), defaultFont.getSize() * scale));
    }

    /**
     * Sizes are offsets from the default font. With a 12-point default, the large title is 24
     * bold, the title is 16 bold, the small label is 10 and the XY annotation is 9.
     */
    private Map<FontStyleType, FontSpec> buildStyleSpecs()
    {
        Map<FontStyleType, FontSpec> styles = new HashMap<FontStyleType, FontSpec>();

        // Reading the preference through getFont(String) also caches the parsed default font.
        Font defaultFont = getFont(Preferences.getString(UserDefaults.DEFAULT_FONT));
        String defaultName = defaultFont.getName();
        int defaultSize = defaultFont.getSize();

        styles.put(FontStyleType.FONT_LARGE_TITLE_LABEL, new FontSpec(defaultName, Font.BOLD, defaultSize + 12));
        styles.put(FontStyleType.FONT_TITLE_LABLE, new FontSpec(defaultName, Font.BOLD, defaultSize + 4));
        styles.put(FontStyleType.FONT_NORMAL_SELECTED_LABLE, new FontSpec(defaultName, Font.BOLD, defaultSize + 1));
        styles.put(FontStyleType.FONT_LARGE_LABEL, new FontSpec(defaultName, Font.PLAIN, defaultSize + 6));
        styles.put(FontStyleType.FONT_LARGER_LABEL, new FontSpec(defaultName, Font.PLAIN, defaultSize + 2));
        styles.put(FontStyleType.FONT_NORMAL_LABLE, new FontSpec(defaultName, Font.PLAIN, defaultSize));
        styles.put(FontStyleType.FONT_SMALLER_LABEL, new FontSpec(defaultName, Font.PLAIN, defaultSize - 1));
        styles.put(FontStyleType.FONT_SMALL_LABLE, new FontSpec(defaultName, Font.PLAIN, defaultSize - 2));
        styles.put(FontStyleType.FONT_TEXT_AREA, new FontSpec(defaultName, Font.PLAIN, defaultSize));
        styles.put(FontStyleType.FONT_BUTTON, new FontSpec(defaultName, Font.PLAIN, defaultSize));
        styles.put(FontStyleType.FONT_CARD_SUIT, new FontSpec(defaultName, Font.PLAIN, defaultSize));
        styles.put(FontStyleType.FONT_TABLE_FOOTER, new FontSpec(defaultName, Font.PLAIN, defaultSize));
        styles.put(FontStyleType.FONT_XY_ANNOTATION, new FontSpec(defaultName, Font.PLAIN, defaultSize - 3));
        styles.put(FontStyleType.FONT_SOURCE_TREE_CATEGORY, new FontSpec(defaultName, Font.BOLD, defaultSize + 1));
        styles.put(FontStyleType.FONT_SOURCE_TREE_ITEM, new FontSpec(defaultName, Font.PLAIN, defaultSize));
        styles.put(FontStyleType.FONT_SOURCE_TREE_SELECTED_ITEM, new FontSpec(defaultName, Font.ITALIC, defaultSize));

        // The three HUD styles share the HUD font's name and size and differ only in plain, bold
        // or italic.
        Font hudFont = getFont(Preferences.getString(UserDefaults.HUD_FONT));
        String hudFontName = hudFont.getName();
        int hudFontSize = hudFont.getSize();

        styles.put(FontStyleType.FONT_HUD_NORMAL, new FontSpec(hudFontName, Font.PLAIN, hudFontSize));
        styles.put(FontStyleType.FONT_HUD_BOLD, new FontSpec(hudFontName, Font.BOLD, hudFontSize));
        styles.put(FontStyleType.FONT_HUD_ITALIC, new FontSpec(hudFontName, Font.ITALIC, hudFontSize));

        return styles;
    }

    /**
     * Specs already in the cache keep their existing Font. These include fonts added by getFont
     * while the style specs were built.
     */
    private void cacheFonts(final Map<FontSpec, Font> cache, final Iterable<FontSpec> specs) {
        for (FontSpec spec : specs) {
            if (!cache.containsKey(spec)) {
                cache.put(spec, new Font(spec.getName(), spec.getStyle(), spec.getSize()));
            }
        }
    }
}
