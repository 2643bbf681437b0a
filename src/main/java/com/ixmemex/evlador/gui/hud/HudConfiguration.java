/*
 * Defines the fixed set of HUD statistic layouts (presets) and the static helpers that select,
 * look up, rename and persist them. Each preset is an immutable value holding an ordered statistic
 * list, a stable id, a display name, a major version and a tournament-only flag. Presets are
 * grouped into an extended and a standard list, and ACTIVE_CONFIGURATIONS picks one of them at
 * class load. The lookup methods filter that list by table type and, in some paths, by
 * MajorVersionGate. Preferences hold the active preset's id per table type and an optional
 * user-chosen display name per preset, which loadPresets applies through withName.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.statistics.VersionedStatistic;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HudConfiguration implements VersionedStatistic {
    public static final int MIN_SIZE = 5;
    public static final int MAX_SIZE = 5;
    /**
     * Total statistic positions in a layout: 5 * 5 = 25, the exact length padStatistics produces.
     */
    public static final int STATISTIC_SLOTS = MIN_SIZE * MAX_SIZE;

    /**
     * Fallback preset of getActivePreset. Static fields initialise in source order, so every
     * preset must be declared above the lists that include it; a later declaration would still be
     * null when the list is built, and Guava's ImmutableList.of throws on null elements.
     */
    public static HudConfiguration DEFAULT = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "DEFAULT",
            Translations.translate("hudconfiguration.default"));

    /**
     * Belongs to neither preset list, so findByName, getAllPresets and the preset loaders never
     * return it; it is reached only through getAiAnalysisDefault. Its display name is the raw id
     * rather than a translation.
     */
    public static HudConfiguration AI_ANALYSIS_DEFAULT = new HudConfiguration(ImmutableList.of(
            HUDStatistic.TIMES_PLAYED,
            HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS,
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.PREFLOP_CALLED_PERCENTAGE,
            HUDStatistic.SQUEEZE_BET_PREFLOP,
            HUDStatistic.THREE_BET_PERCENTAGE,
            HUDStatistic.BLIND_STEAL_PERCENTAGE,
            HUDStatistic.FLOPS_SEEN_PERCENTAGE,
            HUDStatistic.AGGRESSION_FACTOR,
            HUDStatistic.CHECK_RAISED_PERCENTAGE,
            HUDStatistic.CHECK_FOLDED_PERCENTAGE,
            HUDStatistic.WENT_TO_SHOWDOWN,
            HUDStatistic.WON_AT_SHOWDOWN,
            HUDStatistic.WON_WITHOUT_SHOWDOWN),
            "AI_ANALYSIS_DEFAULT",
            "AI_ANALYSIS_DEFAULT");

    /**
     * Statistics are positional: the two NONE entries hold the fourth and fifth places, so the
     * voluntarily-put-money-in-pot statistic lands sixth. This preset is listed only in
     * EXTENDED_CONFIGURATIONS.
     */
    public static HudConfiguration SHARKSCOPE_PLUS = new HudConfiguration(ImmutableList.of(
            HUDStatistic.SS_COUNT,
            HUDStatistic.SS_ABILITY,
            HUDStatistic.SS_PROFIT,
            HUDStatistic.NONE,
            HUDStatistic.NONE,
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "SHARKSCOPE_PLUS",
            Translations.translate("hudconfiguration.sharkscope_plus"));

    /**
     * Same statistics as SHARKSCOPE but a different id, so the two are never equal and keep
     * separate preference keys; this one is listed only in the extended set.
     */
    public static HudConfiguration SHARKSCOPE_ONLY = new HudConfiguration(ImmutableList.of(
            HUDStatistic.SS_AV_ROI,
            HUDStatistic.SS_ITM,
            HUDStatistic.SS_ABILITY,
            HUDStatistic.NONE,
            HUDStatistic.NONE,
            HUDStatistic.SS_COUNT,
            HUDStatistic.SS_PROFIT,
            HUDStatistic.SS_AV_STAKE),
            "SHARKSCOPE_ONLY",
            Translations.translate("hudconfiguration.sharkscope_only"));

    /**
     * The eight CUSTOM presets share DEFAULT's three statistics and differ only by id and display
     * name; the id alone drives equality, lookups and the stored display-name key.
     */
    public static HudConfiguration CUSTOM_1 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_1",
            Translations.translate("hudconfiguration.custom1"));

    public static HudConfiguration CUSTOM_2 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_2",
            Translations.translate("hudconfiguration.custom2"));

    public static HudConfiguration CUSTOM_3 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_3",
            Translations.translate("hudconfiguration.custom3"));

    public static HudConfiguration CUSTOM_4 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_4",
            Translations.translate("hudconfiguration.custom4"));

    public static HudConfiguration CUSTOM_5 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_5",
            Translations.translate("hudconfiguration.custom5"));

    public static HudConfiguration CUSTOM_6 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_6",
            Translations.translate("hudconfiguration.custom6"));

    public static HudConfiguration CUSTOM_7 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_7",
            Translations.translate("hudconfiguration.custom7"));

    public static HudConfiguration CUSTOM_8 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY),
            "CUSTOM_8",
            Translations.translate("hudconfiguration.custom8"));

    /**
     * Private, but reachable through the lists, since it is in both the extended and the standard
     * set.
     */
    private static final HudConfiguration PREDEFINED_1 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FREQUENCY,
            HUDStatistic.NONE,
            HUDStatistic.NONE,
            HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_FLOP,
            HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN,
            HUDStatistic.CONTINUATION_BET_FLOP,
            HUDStatistic.CONTINUATION_BET_TURN,
            HUDStatistic.NONE,
            HUDStatistic.THREE_BET_PERCENTAGE,
            HUDStatistic.FOLDED_TO_THREE_BET,
            HUDStatistic.TIMES_PLAYED),
            "PREDEFINED_1",
            Translations.translate("hudconfiguration.predefined1"));

    private static final HudConfiguration PREDEFINED_2 = new HudConfiguration(ImmutableList.of(
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.THREE_BET_PERCENTAGE,
            HUDStatistic.NONE,
            HUDStatistic.NONE,
            HUDStatistic.AGGRESSION_FREQUENCY,
            HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.FOLDED_TO_THREE_BET,
            HUDStatistic.CONTINUATION_BET_FLOP,
            HUDStatistic.NONE,
            HUDStatistic.CONTINUATION_BET_TURN,
            HUDStatistic.CHECK_RAISED_PERCENTAGE,
            HUDStatistic.CHECK_FOLDED_PERCENTAGE),
            "PREDEFINED_2",
            Translations.translate("hudconfiguration.predefined2"));

    /**
     * Public id of the sit-and-go preset, usable with findPreset or findByName without exposing
     * the instance.
     */
    public static final String SNG_EXPLOIT_ID = "SNG_EXPLOIT";
    /**
     * Uses the full constructor: major version 9 instead of the default 8, and tournament-only, so
     * isAvailableFor drops it for ring games. Its 25 statistics fill every slot.
     */
    private static final HudConfiguration SIT_AND_GO_EXPLOIT = new HudConfiguration(ImmutableList.of(
            HUDStatistic.TIMES_PLAYED,
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.LATE_STEAL_PERCENTAGE,
            HUDStatistic.CALLED_STEAL_ATTEMPT_PERCENTAGE,
            HUDStatistic.AGGRESSION_FACTOR,
            HUDStatistic.THREE_BET_PERCENTAGE,
            HUDStatistic.RESTEAL_ATTEMPT_PERCENTAGE,
            HUDStatistic.FOLDED_TO_THREE_BET,
            HUDStatistic.FOUR_BET_PERCENTAGE,
            HUDStatistic.SQUEEZE_BET_PREFLOP,
            HUDStatistic.DONK_BET,
            HUDStatistic.FOLDED_TO_DONK_BET,
            HUDStatistic.CONTINUATION_BET_FLOP,
            HUDStatistic.CONTINUATION_BET_TURN,
            HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_FLOP,
            HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN,
            HUDStatistic.CHECK_RAISED_PERCENTAGE,
            HUDStatistic.FOLD_TO_RAISE_FLOP,
            HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_SB,
            HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_BTN,
            HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_CO,
            HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_MP,
            HUDStatistic.UNOPENED_PREFLOP_RAISED_PERCENTAGE_EP,
            HUDStatistic.BB_REMAINING),
            SNG_EXPLOIT_ID,
            Translations.translate("hudconfiguration.sitandgoexploit"),
            9,
            true); // tournaments only

    /**
     * List order is the order callers receive presets in, and therefore what a findPreset fallback
     * index counts against. Unlike the standard set, it holds SHARKSCOPE_PLUS and SHARKSCOPE_ONLY
     * but neither DEFAULT nor SHARKSCOPE.
     */
    private static final ImmutableList<HudConfiguration> EXTENDED_CONFIGURATIONS = ImmutableList.of(
            SHARKSCOPE_PLUS,
            SHARKSCOPE_ONLY,
            PREDEFINED_1,
            PREDEFINED_2,
            CUSTOM_1,
            CUSTOM_2,
            CUSTOM_3,
            CUSTOM_4,
            CUSTOM_5,
            CUSTOM_6,
            CUSTOM_7,
            CUSTOM_8,
            SIT_AND_GO_EXPLOIT
    );

    /**
     * Declared after EXTENDED_CONFIGURATIONS, which doesn't use it, but before
     * STANDARD_CONFIGURATIONS, which does.
     */
    private static final HudConfiguration SHARKSCOPE = new HudConfiguration(ImmutableList.of(
            HUDStatistic.SS_AV_ROI,
            HUDStatistic.SS_ITM,
            HUDStatistic.SS_ABILITY,
            HUDStatistic.NONE,
            HUDStatistic.NONE,
            HUDStatistic.SS_COUNT,
            HUDStatistic.SS_PROFIT,
            HUDStatistic.SS_AV_STAKE),
            "SHARKSCOPE",
            Translations.translate("hudconfiguration.sharkscope"));

    private static final ImmutableList<HudConfiguration> STANDARD_CONFIGURATIONS = ImmutableList.of(
            DEFAULT,
            PREDEFINED_1,
            PREDEFINED_2,
            SHARKSCOPE,
            CUSTOM_1,
            CUSTOM_2,
            CUSTOM_3,
            CUSTOM_4,
            CUSTOM_5,
            CUSTOM_6,
            CUSTOM_7,
            CUSTOM_8,
            SIT_AND_GO_EXPLOIT
    );

    /**
     * Fixed once at class initialisation from AppConstants. findByName, getFilteredPresets,
     * loadPresets and getAllPresets read this, while getPresets chooses its own list on each call.
     */
    private static final List<HudConfiguration> ACTIVE_CONFIGURATIONS = AppConstants.USE_EXTENDED_HUD_CONFIGURATIONS ? EXTENDED_CONFIGURATIONS : STANDARD_CONFIGURATIONS;

    /**
     * Ordered statistics; NONE entries occupy places that show no statistic.
     */
    private final ImmutableList<HUDStatistic> statistics;
    /**
     * Stable id: the only field equals and hashCode compare, the value stored as the active preset
     * and the middle part of preferenceKey. withName never changes it.
     */
    private final String name;
    /**
     * Text returned by toString; withName replaces it with a user-saved name.
     */
    private final String displayName;
    /**
     * Reported through sinceMajorVersion.
     */
    private final int majorVersion;
    /**
     * When true, isAvailableFor excludes the preset for RING_GAMES tables.
     */
    private final boolean tournamentOnly;

    /**
     * Short form used by every preset except the sit-and-go one: major version 8, not
     * tournament-only.
     */
    HudConfiguration(ImmutableList<HUDStatistic> statistics, String name, String displayName) {
        this(statistics, name, displayName, 8, false);
    }

    private HudConfiguration(ImmutableList<HUDStatistic> statistics, String name, String displayName,
                             int majorVersion, boolean tournamentOnly) {
        this.statistics = statistics;
        this.name = name;
        this.displayName = displayName;
        this.majorVersion = majorVersion;
        this.tournamentOnly = tournamentOnly;
    }

    @Override
    public int sinceMajorVersion() {
        return majorVersion;
    }

    /**
     * Filters by table type only, with no major-version check, and picks the extended or standard
     * list from the argument instead of using ACTIVE_CONFIGURATIONS. It returns a new mutable list
     * on each call.
     */
    public static List<HudConfiguration> getPresets(boolean isPremiumCompatible, TableType tableType) {
        List<HudConfiguration> result = new ArrayList<>();
        for (HudConfiguration one : (isPremiumCompatible ? EXTENDED_CONFIGURATIONS : STANDARD_CONFIGURATIONS)) {
            if (one.isAvailableFor(tableType)) {
                result.add(one);
            }
        }
        return result;
    }

    /**
     * Like getPresets, but runs over ACTIVE_CONFIGURATIONS and also keeps only the presets
     * MajorVersionGate.isSupported accepts for the given licence, refund and beta flags.
     */
    static List<HudConfiguration> getFilteredPresets(TableType tableType, boolean legacyLicence, boolean eligibleForRefund, boolean beta) {
        List<HudConfiguration> result = new ArrayList<>();
        for (HudConfiguration one : ACTIVE_CONFIGURATIONS) {
            if (one.isAvailableFor(tableType) && MajorVersionGate.isSupported(one, legacyLicence, eligibleForRefund, beta)) {
                result.add(one);
            }
        }
        return result;
    }

    private boolean isAvailableFor(TableType tableType) {
        // Only tournament-only presets on ring-game tables are excluded; every other table type,
        // null included, gets all presets.
        return !tournamentOnly || tableType != TableType.RING_GAMES;
    }

    /** Resolves by id when one is given; otherwise by index. */
    @Nullable
    public static HudConfiguration findPreset(List<HudConfiguration> presets, @Nullable String presetId, int fallbackIndex) {
        // A non-null id that matches nothing yields null; the fallback index is not tried in that
        // case.
        if (presetId != null) {
            for (HudConfiguration one : presets) {
                if (one.getName().equals(presetId)) {
                    return one;
                }
            }
            return null;
        }
        // Example: with 13 presets, index 12 returns the last one, while 13 or -1 return null.
        return (fallbackIndex >= 0 && fallbackIndex < presets.size()) ? presets.get(fallbackIndex) : null;
    }

    @NotNull
    public static List<HudConfiguration> loadPresets(TableType tableType) {
        List<HudConfiguration> result = new ArrayList<>();
        List<HudConfiguration> availableConfigurations = new ArrayList<>();
        for (HudConfiguration one : ACTIVE_CONFIGURATIONS) {
            if (one.isAvailableFor(tableType)) {
                availableConfigurations.add(one);
            }
        }
        // Version filtering runs after the table-type filter, so the gate is given only presets
        // the table can use.
        for (HudConfiguration one : MajorVersionGate.filterSupported(availableConfigurations)) {
            String preferenceKey = preferenceKey(tableType, one);
            // A missing key gives null, and the preset keeps its translated display name. A saved
            // value produces a copy that still equals the original, since equality is by id.
            String savedName = Preferences.getInstance().getPreferences().get(preferenceKey, null);
            if (savedName != null) {
                result.add(one.withName(savedName));
            }
            else {
                result.add(one);
            }
        }
        return result;
    }

    public static String preferenceKey(TableType tableType, HudConfiguration one) {
        // Example: CUSTOM_1 on ring games gives hudConfig_ringGames_CUSTOM_1_name; every other
        // table type, including null, uses the tournaments segment.
        return "hudConfig_" + (tableType == TableType.RING_GAMES ? "ringGames" : "tournaments") + "_" + one.getName() + "_name";
    }

    public static HudConfiguration getActivePreset(TableType tableType) {
        // The stored value is a preset id, as written by setActivePreset.
        String activeName = Preferences.getString(tableType == TableType.RING_GAMES ? UserDefaults.ACTIVE_HUD_CONFIGURATION_RING_GAMES : UserDefaults.ACTIVE_HUD_CONFIGURATION_TOURNAMENTS);
        // A missing id, an unknown one or one outside the active set falls back to DEFAULT. With
        // the extended set active, DEFAULT is not in the list, so a stored DEFAULT id also reaches
        // the fallback and still yields DEFAULT.
        HudConfiguration result = findByName(activeName);
        if (result != null) {
            return result;
        }
        return DEFAULT;
    }

    @Nullable
    public static HudConfiguration findByName(@Nullable String name) {
        // Searches only ACTIVE_CONFIGURATIONS, by id; a null name matches nothing because equals
        // is called on the preset's id.
        for (HudConfiguration one : ACTIVE_CONFIGURATIONS) {
            if (one.getName().equals(name)) {
                return one;
            }
        }
        return null;
    }

    public static void setActivePreset(TableType tableType, HudConfiguration preset) {
        // Stores the id rather than the display name, so renaming a preset does not break the
        // active selection.
        Preferences.setString(tableType == TableType.RING_GAMES ? UserDefaults.ACTIVE_HUD_CONFIGURATION_RING_GAMES : UserDefaults.ACTIVE_HUD_CONFIGURATION_TOURNAMENTS, preset.getName());
    }

    public static List<HudConfiguration> getAllPresets() {
        // Returns the shared list itself, which is a Guava ImmutableList, so callers cannot modify
        // it.
        return ACTIVE_CONFIGURATIONS;
    }

    // Pads with NONE or truncates to exactly STATISTIC_SLOTS entries.
    public static ImmutableList<HUDStatistic> padStatistics(List<HUDStatistic> input) {
        // Works on a copy, so the caller's list is untouched. Example: 3 statistics get 22 NONE
        // entries appended to reach 25, while 30 statistics lose their last 5.
        List<HUDStatistic> list = Lists.newArrayList(input);
        while (list.size() < STATISTIC_SLOTS) {
            list.add(HUDStatistic.NONE);
        }
        while (list.size() > STATISTIC_SLOTS) {
            list.remove(list.size() - 1);
        }
        return ImmutableList.copyOf(list);
    }

    public HudConfiguration withName(String newDisplayName) {
        // Keeps the id, statistics, version and flag and changes only the display name, so the
        // result equals this preset.
        return new HudConfiguration(statistics, name, newDisplayName, majorVersion, tournamentOnly);
    }

    @Override
    public String toString() {
        // Returns the display name, so anything that renders the preset through toString shows the
        // translated or user-saved name.
        return displayName;
    }

    public ImmutableList<HUDStatistic> getStatistics() {
        return statistics;
    }

    public static HudConfiguration getAiAnalysisDefault() {
        return AI_ANALYSIS_DEFAULT;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    // Identity is the stable id only.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HudConfiguration that = (HudConfiguration) o;
        // Display names are ignored, so a renamed copy from withName equals its original and
        // matches it in lists and sets.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals.
        return Objects.hash(name);
    }
}
