/*
 * Defines named bundles of HUD preference values that can be applied in one step. Each preset
 * carries a display name, a localized summary and description, an icon, and an immutable list of
 * PresetPreference entries. applyPreferences writes each entry through Preferences, choosing the
 * setter from the runtime type of the value. Two nested presets are provided: one selects
 * SHARKSCOPE_ONLY for ring games and tournaments and sets the five display options to false, and
 * the other selects SHARKSCOPE_PLUS and sets them to true. Both store the encoded normal HUD font.
 * Their settings lists are static, so labels and font are fixed when each class initializes.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.ImmutableList;

import java.awt.Font;

import javax.swing.Icon;

public abstract class HudPreset {

    private final String name;
    private final String summary;
    private final Icon icon;
    private final ImmutableList<PresetPreference> settings;
    private final String description;

    protected HudPreset(final String name, final String summary, final Icon icon,
                        final ImmutableList<PresetPreference> settings, final String description) {
        this.name = name;
        this.summary = summary;
        this.icon = icon;
        this.settings = settings;
        this.description = description;
    }

    /**
     * Yields localized yes/no text, which is embedded in the preference labels.
     */
    private static String toYesNo(final boolean value) {
        return value ? Messages2.getMessage("hudpresets.yes") : Messages2.getMessage("hudpresets.no");
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public Icon getIcon() {
        return icon;
    }

    public ImmutableList<PresetPreference> getSettings() {
        return settings;
    }

    /**
     * Dispatch compares exact classes, so only String and Boolean values are written. Any other
     * type throws partway through the loop, after earlier entries have already been saved, and
     * those are not rolled back. A null value fails at getClass().
     */
    public void applyPreferences() {
        for (final PresetPreference setting : getSettings()) {
            final Class<?> c = setting.getValue().getClass();
            if (c.equals(String.class)) {
                Preferences.setString(setting.getUserDefaults(), (String) setting.getValue());
            } else if (c.equals(Boolean.class)) {
                Preferences.setBoolean(setting.getUserDefaults(), (Boolean) setting.getValue());
            } else {
                throw new RuntimeException("Invalid preference type: " + c);
            }
        }
    }

    public static class SharkScopeHudPreset extends HudPreset {

        /**
         * Read once at class initialization, so later font changes do not alter this preset.
         */
        private final static Font defaultFont = Fonts.getInstance().getFont(FontStyleType.FONT_HUD_NORMAL);

        /**
         * Each label is a localized message filled with the value it describes, such as the font's
         * name and size or the configuration's toString().
         */
        private static final ImmutableList<PresetPreference> settings2 = ImmutableList.of(
            PresetPreference.of(UserDefaults.HUD_FONT,
                Fonts.getInstance().encodeFont(defaultFont),
                Messages2.getMessage("hudpresets.font", defaultFont.getName(),
                    defaultFont.getSize())),

            // HUD layouts
            PresetPreference.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_RING_GAMES,
                HudConfiguration.SHARKSCOPE_ONLY.getName(),
                Messages2.getMessage("hudpresets.ringgames.hudlayout",
                    HudConfiguration.SHARKSCOPE_ONLY.toString())),
            PresetPreference.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_TOURNAMENTS,
                HudConfiguration.SHARKSCOPE_ONLY.getName(),
                Messages2.getMessage("hudpresets.tournaments.hudlayout",
                    HudConfiguration.SHARKSCOPE_ONLY.toString())),

            // display options
            PresetPreference.of(UserDefaults.HUD_SHOW_PLAYER_NAMES, false,
                Messages2.getMessage("hudpresets.showplayernames", toYesNo(false))),
            PresetPreference.of(UserDefaults.SHOW_HUD_LABELS, false,
                Messages2.getMessage("hudpresets.showhudlabels", toYesNo(false))),
            PresetPreference.of(UserDefaults.SHOW_TABLE_STATS_ON_HUD, false,
                Messages2.getMessage("hudpresets.showtablestats", toYesNo(false))),
            PresetPreference.of(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD, false,
                Messages2.getMessage("hudpresets.showmuckedcards", toYesNo(false))),
            PresetPreference.of(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD, false,
                Messages2.getMessage("hudpresets.showcommunitycards", toYesNo(false))));

        /**
         * The name is a fixed string, while the summary and description come from message keys.
         */
        public SharkScopeHudPreset() {
            super("SharkScope HUD",
                Messages2.getMessage("hudpresets.sharkscopehud.summary"),
                Images.loadIcon("sharkscope_hud_32.png"),
                settings2,
                Messages2.getMessage("hudpresets.sharkscopehud.description"));
        }

    }

    public static class SharkScopeDesktopPreset extends HudPreset {

        private final static Font defaultFont = Fonts.getInstance().getFont(FontStyleType.FONT_HUD_NORMAL);

        /**
         * Here the font label is concatenated directly, with no message key, so a 12-point Dialog
         * font gives "Font: Dialog 12" in every language.
         */
        private static final ImmutableList<PresetPreference> settings3 = ImmutableList.of(
            PresetPreference.of(UserDefaults.HUD_FONT,
                Fonts.getInstance().encodeFont(defaultFont),
                "Font: " + defaultFont.getName() + " " + defaultFont.getSize()),

            // HUD layouts
            PresetPreference.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_RING_GAMES,
                HudConfiguration.SHARKSCOPE_PLUS.getName(),
                Messages2.getMessage("hudpresets.ringgames.hudlayout",
                    HudConfiguration.SHARKSCOPE_PLUS.toString())),
            PresetPreference.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_TOURNAMENTS,
                HudConfiguration.SHARKSCOPE_PLUS.getName(),
                Messages2.getMessage("hudpresets.tournaments.hudlayout",
                    HudConfiguration.SHARKSCOPE_PLUS.toString())),

            // display options
            PresetPreference.of(UserDefaults.HUD_SHOW_PLAYER_NAMES, true,
                Messages2.getMessage("hudpresets.showplayernames", toYesNo(true))),
            PresetPreference.of(UserDefaults.SHOW_HUD_LABELS, true,
                Messages2.getMessage("hudpresets.showhudlabels", toYesNo(true))),
            PresetPreference.of(UserDefaults.SHOW_TABLE_STATS_ON_HUD, true,
                Messages2.getMessage("hudpresets.showtablestats", toYesNo(true))),
            PresetPreference.of(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD, true,
                Messages2.getMessage("hudpresets.showmuckedcards", toYesNo(true))),
            PresetPreference.of(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD, true,
                Messages2.getMessage("hudpresets.showcommunitycards", toYesNo(true))));

        public SharkScopeDesktopPreset() {
            super("SharkScope Desktop",
                Messages2.getMessage("hudpresets.sharkscopedesktop.summary"),
                Images.loadIcon("icons/icon_32x32.png"),
                settings3,
                Messages2.getMessage("hudpresets.sharkscopedesktop.description"));
        }

    }

}
