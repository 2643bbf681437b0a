/*
 * Describes named HUD presets, each a fixed list of preference key/value settings plus a name,
 * summary, icon and description for display, and writes those settings into Preferences on
 * request. The two nested presets differ only in their values. One selects the SHARKSCOPE_PLUS
 * configuration for ring games and tournaments and turns on player names, labels, table stats,
 * mucked cards and community cards. The other selects SHARKSCOPE_ONLY and turns all five off. Both
 * store the current FONT_HUD_NORMAL font as the HUD font.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.google.common.collect.ImmutableList;

import java.awt.Font;

import javax.swing.Icon;

public abstract class HudPreset {

    private final String name;
    private final String summary;
    private final Icon icon;
    private final ImmutableList<PresetSetting> settings;
    private final String description;

    /**
     * Fields are stored as given; since the settings are an ImmutableList, they cannot change
     * after construction.
     */
    protected HudPreset(String name, String summary, Icon icon, ImmutableList<PresetSetting> settings, String description) {
        this.name = name;
        this.summary = summary;
        this.icon = icon;
        this.settings = settings;
        this.description = description;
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

    public ImmutableList<PresetSetting> getSettings() {
        return settings;
    }

    /**
     * Writes settings in list order, choosing the setter by the value's exact runtime class:
     * String goes to setString and Boolean to setBoolean. Any other type, such as an Integer,
     * throws RuntimeException partway through, leaving earlier settings already written. A null
     * value fails at getClass.
     */
    public void applyPreferences() {
        for (PresetSetting preset : getSettings()) {
            Class<?> valueType = preset.getValue().getClass();
            if (valueType.equals(String.class)) {
                Preferences.setString(preset.getKey(), (String) preset.getValue());
            } else if (valueType.equals(Boolean.class)) {
                Preferences.setBoolean(preset.getKey(), (Boolean) preset.getValue());
            } else {
                throw new RuntimeException("Invalid preference type: " + valueType);
            }
        }
    }

    /**
     * Gives the translated yes or no text placed inside each setting's display string.
     */
    private static String yesNo(boolean b) {
        return b ? Translations.translate("hudpresets.yes") : Translations.translate("hudpresets.no");
    }

    /**
     * Static fields are built when the class is first loaded, so the font manager from AppStartup
     * and the translations must be ready by then. The display strings keep the language that was
     * active at that moment.
     */
    public static class SharkScopeDesktop extends HudPreset {
        /**
         * In FontCache, FONT_HUD_NORMAL comes from the HUD_FONT preference, so this records the
         * HUD font in effect at class load. FontCache rereads HUD_FONT only when initialize runs
         * again.
         */
        private static final Font hudFont = FontUtils.getFontManager().getFontForStyle(FontStyleType.FONT_HUD_NORMAL);
        /**
         * The font is stored under HUD_FONT as describeFont text, which FontCache.createStyleMap
         * reads back through getFontByName. Unlike SharkScopeHud, the font's display text here is
         * built from a literal prefix rather than a translation key.
         */
        private static final ImmutableList<PresetSetting> defaultSettings = ImmutableList.of(
                PresetSetting.of(UserDefaults.HUD_FONT,
                        FontUtils.getFontManager().describeFont(hudFont),
                        "Font: " + hudFont.getName() + " " + hudFont.getSize()),
                PresetSetting.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_RING_GAMES,
                        HudConfiguration.SHARKSCOPE_PLUS.getName(),
                        Translations.translate("hudpresets.ringgames.hudlayout", HudConfiguration.SHARKSCOPE_PLUS.toString())),
                PresetSetting.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_TOURNAMENTS,
                        HudConfiguration.SHARKSCOPE_PLUS.getName(),
                        Translations.translate("hudpresets.tournaments.hudlayout", HudConfiguration.SHARKSCOPE_PLUS.toString())),
                PresetSetting.of(UserDefaults.HUD_SHOW_PLAYER_NAMES,
                        true,
                        Translations.translate("hudpresets.showplayernames", yesNo(true))),
                PresetSetting.of(UserDefaults.SHOW_HUD_LABELS,
                        true,
                        Translations.translate("hudpresets.showhudlabels", yesNo(true))),
                PresetSetting.of(UserDefaults.SHOW_TABLE_STATS_ON_HUD,
                        true,
                        Translations.translate("hudpresets.showtablestats", yesNo(true))),
                PresetSetting.of(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD,
                        true,
                        Translations.translate("hudpresets.showmuckedcards", yesNo(true))),
                PresetSetting.of(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD,
                        true,
                        Translations.translate("hudpresets.showcommunitycards", yesNo(true)))
        );

        /**
         * The name is a fixed string, while the summary and description are translated each time
         * an instance is made.
         */
        public SharkScopeDesktop() {
            super("SharkScope Desktop", Translations.translate("hudpresets.sharkscopedesktop.summary"), Icons.createIcon("icons/icon_32x32.png"), defaultSettings, Translations.translate("hudpresets.sharkscopedesktop.description"));
        }
    }

    /**
     * Uses the same setting keys in the same order as SharkScopeDesktop, with SHARKSCOPE_ONLY for
     * both table types and every display option set to false.
     */
    public static class SharkScopeHud extends HudPreset {
        private static final Font hudFont = FontUtils.getFontManager().getFontForStyle(FontStyleType.FONT_HUD_NORMAL);
        private static final ImmutableList<PresetSetting> defaultSettings = ImmutableList.of(
                PresetSetting.of(UserDefaults.HUD_FONT,
                        FontUtils.getFontManager().describeFont(hudFont),
                        Translations.translate("hudpresets.font", hudFont.getName(), hudFont.getSize())),
                PresetSetting.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_RING_GAMES,
                        HudConfiguration.SHARKSCOPE_ONLY.getName(),
                        Translations.translate("hudpresets.ringgames.hudlayout", HudConfiguration.SHARKSCOPE_ONLY.toString())),
                PresetSetting.of(UserDefaults.ACTIVE_HUD_CONFIGURATION_TOURNAMENTS,
                        HudConfiguration.SHARKSCOPE_ONLY.getName(),
                        Translations.translate("hudpresets.tournaments.hudlayout", HudConfiguration.SHARKSCOPE_ONLY.toString())),
                PresetSetting.of(UserDefaults.HUD_SHOW_PLAYER_NAMES,
                        false,
                        Translations.translate("hudpresets.showplayernames", yesNo(false))),
                PresetSetting.of(UserDefaults.SHOW_HUD_LABELS,
                        false,
                        Translations.translate("hudpresets.showhudlabels", yesNo(false))),
                PresetSetting.of(UserDefaults.SHOW_TABLE_STATS_ON_HUD,
                        false,
                        Translations.translate("hudpresets.showtablestats", yesNo(false))),
                PresetSetting.of(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD,
                        false,
                        Translations.translate("hudpresets.showmuckedcards", yesNo(false))),
                PresetSetting.of(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD,
                        false,
                        Translations.translate("hudpresets.showcommunitycards", yesNo(false)))
        );


        public SharkScopeHud() {
            super("SharkScope HUD", Translations.translate("hudpresets.sharkscopehud.summary"), Icons.createIcon("sharkscope_hud_32.png"), defaultSettings, Translations.translate("hudpresets.sharkscopehud.description"));
        }
    }

}
