/*
 * Copies the settings held in an imported PreferencesModel into the application's stored
 * preferences, one section at a time. importSelected is the entry point, and each category flag
 * that is set runs one section importer. Each section importer returns without changes when its
 * section is null, and writes a setting only when that field is present, so fields left out of an
 * import keep their current values. Values go through the static Preferences setters or through
 * dedicated stores: ColorRuleStore, IconRuleStore, HudConfiguration, ColourLabels, PlayerNotes and
 * SharkScopeFilters. Enum names, ranges and id lists are checked along the way, and entries that
 * fail a check are skipped without any report.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.currency.CurrencyCodes;
import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxPreferredSeat;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.notes.ColourLabels;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.export.GeneralPreferencesModel;
import com.ixmemex.evlador.preferences.export.HudColoursPreferencesModel;
import com.ixmemex.evlador.preferences.export.HudGeneralPreferencesModel;
import com.ixmemex.evlador.preferences.export.HudLayoutModel;
import com.ixmemex.evlador.preferences.export.HudLayoutsPreferencesModel;
import com.ixmemex.evlador.preferences.export.HudPlayerIconsPreferencesModel;
import com.ixmemex.evlador.preferences.export.IconRuleModel;
import com.ixmemex.evlador.preferences.export.IconRuleSetModel;
import com.ixmemex.evlador.preferences.export.MergeNetworkPreferencesModel;
import com.ixmemex.evlador.preferences.export.PartyPokerPreferencesModel;
import com.ixmemex.evlador.preferences.export.PlayerColourLabelModel;
import com.ixmemex.evlador.preferences.export.PokerRoomsPreferencesModel;
import com.ixmemex.evlador.preferences.export.PreferencesModel;
import com.ixmemex.evlador.preferences.export.SelectedImportCategories;
import com.ixmemex.evlador.preferences.export.SharkScopeFilterModel;
import com.ixmemex.evlador.preferences.export.SharkScopePreferencesModel;
import com.ixmemex.evlador.preferences.export.StatisticColourModel;
import com.ixmemex.evlador.preferences.export.WinamaxPreferencesModel;
import com.ixmemex.evlador.preferences.export.WinningNetworkPreferencesModel;
import com.ixmemex.evlador.sharkscope.SharkScopeFilters;
import com.ixmemex.evlador.sharkscope.SharkScopeFilterSettings;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NightViewColors;
import com.google.common.base.Enums;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Font;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own; every method is static, and all effects land in the preference and
 * rule stores it writes to.
 */
public class PreferencesImporter {

    /**
     * Each flag is checked on its own, so any mix of sections can be imported in one call;
     * categories must be non-null, and model is dereferenced only by the sections that are
     * selected.
     */
    public static void importSelected(PreferencesModel model, SelectedImportCategories categories) {
        if (categories.isGeneral()) {
            importGeneral(model);
        }
        if (categories.isHudGeneral()) {
            importHudGeneral(model);
        }
        if (categories.isHudLayouts()) {
            importHudLayouts(model);
        }
        if (categories.isHudColours()) {
            importHudColours(model);
        }
        if (categories.isHudPlayerIcons()) {
            importHudPlayerIcons(model);
        }
        if (categories.isPokerRooms()) {
            importPokerRooms(model);
        }
        if (categories.isSharkScope()) {
            importSharkScope(model);
        }
    }

    private static void importGeneral(PreferencesModel model) {
        GeneralPreferencesModel general = model.getGeneral();
        if (general == null) {
            return;
        }
        Boolean handTrackingEnabled = general.isHandTrackingEnabled();
        // The imported hand-tracking flag is dropped entirely unless the build constant allows it
        // to be configured, even when the file carries a value.
        if (AppConstants.HAND_TRACKING_CONFIGURABLE && handTrackingEnabled != null) {
            Preferences.setBoolean(UserDefaults.HAND_TRACKING_ENABLED, handTrackingEnabled);
        }
        Boolean autoDetect = general.isAutoDetectHandHistoryFolders();
        if (autoDetect != null) {
            Preferences.setBoolean(UserDefaults.AUTO_DETECT, autoDetect);
        }
        LocalDate ignoreBeforeDate = general.getIgnoreBeforeDate();
        if (ignoreBeforeDate != null) {
            // The date is kept as a string in LocalDate's ISO yyyy-MM-dd form, so any reader of
            // this key must parse that format.
            Preferences.setString(UserDefaults.IGNORE_BEFORE_DATE, ignoreBeforeDate.toString());
        }
        String currencySymbol = general.getCurrencySymbol();
        if (currencySymbol != null) {
            // Only null is skipped here, so an empty symbol string is still passed on to
            // CurrencyCodes.
            CurrencyCodes.setCustomSymbol(currencySymbol);
        }
        Integer startingBankroll = general.getStartingBankroll();
        if (startingBankroll != null) {
            Preferences.setInt(UserDefaults.STARTING_BANKROLL, startingBankroll);
        }
        String language = general.getLanguage();
        if (language != null) {
            Preferences.setString(UserDefaults.OVERRIDDEN_LOCALE, language);
        }
        Integer dayStarts = general.getPlayingDayStarts();
        if (dayStarts != null) {
            // No range check is applied, so whatever integer the import holds is stored unchanged.
            Preferences.setInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY, dayStarts);
        }
        Boolean useSmartDates = general.isUseSmartDates();
        if (useSmartDates != null) {
            Preferences.setBoolean(UserDefaults.USE_SMART_DATES, useSmartDates);
        }
        Boolean use24 = general.isUse24HourFormat();
        if (use24 != null) {
            Preferences.setBoolean(UserDefaults.USE_24_HOUR_DATES, use24);
        }
    }

    /**
     * Copies the HUD behaviour flags and numbers field by field; apart from the scaling string and
     * the sampling size, every present value is written as it is.
     */
    private static void importHudGeneral(PreferencesModel model) {
        HudGeneralPreferencesModel hudGeneral = model.getHudGeneral();
        if (hudGeneral == null) {
            return;
        }
        Boolean hudEnabled = hudGeneral.isHudEnabled();
        if (hudEnabled != null) {
            Preferences.setBoolean(UserDefaults.HUD_ENABLED, hudEnabled);
        }
        HeroStatsPreference heroStats = hudGeneral.getHeroStatsPreference();
        if (heroStats != null) {
            // The enum is stored by its constant name, so renaming a HeroStatsPreference constant
            // would break reading back existing values.
            Preferences.setString(UserDefaults.HERO_STATS_PREFERENCE, heroStats.name());
        }
        Boolean opponentsForCurrentTable = hudGeneral.isOpponentsStatsForCurrentTableOnly();
        if (opponentsForCurrentTable != null) {
            Preferences.setBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY, opponentsForCurrentTable);
        }
        Boolean weightingActive = hudGeneral.isEnableWeighting();
        if (weightingActive != null) {
            Preferences.setBoolean(UserDefaults.WEIGHTING_ACTIVE, weightingActive);
        }
        Integer weightThreshold = hudGeneral.getWeightingThreshold();
        if (weightThreshold != null) {
            Preferences.setInt(UserDefaults.WEIGHT_THRESHOLD, weightThreshold);
        }
        Double weightFactor = hudGeneral.getWeightingFactor();
        if (weightFactor != null) {
            Preferences.setDouble(UserDefaults.WEIGHT_FACTOR, weightFactor);
        }
        Boolean resize = hudGeneral.isResizeHudPanels();
        if (resize != null) {
            Preferences.setBoolean(UserDefaults.RESIZE_HUD_PANELS, resize);
        }
        Boolean showMucked = hudGeneral.isShowMuckedCards();
        if (showMucked != null) {
            Preferences.setBoolean(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD, showMucked);
        }
        Boolean showCommunity = hudGeneral.getShowCommunityCards();
        if (showCommunity != null) {
            Preferences.setBoolean(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD, showCommunity);
        }
        Boolean showTableStats = hudGeneral.isShowTableStats();
        if (showTableStats != null) {
            Preferences.setBoolean(UserDefaults.SHOW_TABLE_STATS_ON_HUD, showTableStats);
        }
        Boolean hideOnSmall = hudGeneral.isHideHudOnSmallWindows();
        if (hideOnSmall != null) {
            Preferences.setBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS, hideOnSmall);
        }
        Integer minWidth = hudGeneral.getMinimumWindowWidthForHud();
        if (minWidth != null) {
            Preferences.setInt(UserDefaults.MINIMUM_WINDOW_WIDTH_FOR_HUD, minWidth);
        }
        Boolean showNoStats = hudGeneral.isShowNoStatsForSeatMessage();
        if (showNoStats != null) {
            Preferences.setBoolean(UserDefaults.SHOW_NO_STATS_FOR_SEAT_MESSAGE, showNoStats);
        }
        Boolean showProbabilities = hudGeneral.isHudShowsProbabilities();
        if (showProbabilities != null) {
            Preferences.setBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES, showProbabilities);
        }
        Boolean showOnReplayer = hudGeneral.isShowHudOnPokerStarsReplayer();
        if (showOnReplayer != null) {
            Preferences.setBoolean(UserDefaults.SHOW_HUD_ON_POKERSTARS_REPLAYER, showOnReplayer);
        }
        Boolean useDwm = hudGeneral.isUseDwmApi();
        if (useDwm != null) {
            Preferences.setBoolean(UserDefaults.HUD_USE_GET_DWM_API, useDwm);
        }
        String scaling = hudGeneral.getDisplayScalingValues();
        // Unlike the other strings in this method, an empty scaling string is also ignored, so it
        // cannot clear a stored value.
        if (scaling != null && !scaling.isEmpty()) {
            Preferences.setString(UserDefaults.DISPLAY_SCALING_VALUES, scaling);
        }
        Boolean keepOnTop = hudGeneral.getKeepHudOnTopWhenPartiallyVisible();
        if (keepOnTop != null) {
            Preferences.setBoolean(UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED, keepOnTop);
        }
        Integer maxSampling = hudGeneral.getMaximumHeroHandsSamplingSize();
        // Zero and negative sizes are ignored, so only a positive count can overwrite the stored
        // sampling size.
        if (maxSampling != null && maxSampling > 0) {
            Preferences.setInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE, maxSampling);
        }
        Boolean ignoreSizeRing = hudGeneral.getHudIgnoreTableSizeRingGameQueries();
        if (ignoreSizeRing != null) {
            Preferences.setBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES, ignoreSizeRing);
        }
        Boolean ignoreSizeTournament = hudGeneral.getHudIgnoreTableSizeTournamentQueries();
        if (ignoreSizeTournament != null) {
            Preferences.setBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES, ignoreSizeTournament);
        }
    }

    /**
     * Writes the HUD appearance settings, then the per-table-type layout lists, and only after
     * that the active presets for ring games and tournaments.
     */
    private static void importHudLayouts(PreferencesModel model) {
        HudLayoutsPreferencesModel layouts = model.getHudLayouts();
        if (layouts == null) {
            return;
        }
        Font font = layouts.getFont();
        if (font != null) {
            // The Font object is stored as the text produced by the font manager's formatFont, not
            // as a serialized object.
            Preferences.setString(UserDefaults.HUD_FONT, FontUtils.getFontManager().formatFont(font));
        }
        Color bgColor = layouts.getBackgroundColor();
        Integer alpha = layouts.getOpacity();
        // Colour and opacity are written only as a pair; if either is missing, neither key
        // changes. For example, background (10,20,30) with opacity 128 becomes Color(10,20,30,128)
        // stored as JSON, and 128 is also stored on its own. java.awt.Color throws
        // IllegalArgumentException for an alpha outside 0 to 255, which ends the import at this
        // point.
        if (bgColor != null && alpha != null) {
            Color merged = new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), alpha);
            Preferences.setString(UserDefaults.HUD_BACKGROUND_COLOR, NightViewColors.colorToJson(merged).toString());
            Preferences.setInt(UserDefaults.HUD_BACKGROUND_ALPHA, alpha);
        }
        Boolean showLabels = layouts.getStatisticLabels();
        if (showLabels != null) {
            Preferences.setBoolean(UserDefaults.SHOW_HUD_LABELS, showLabels);
        }
        Boolean showPlayerNames = layouts.getShowPlayerNames();
        if (showPlayerNames != null) {
            Preferences.setBoolean(UserDefaults.HUD_SHOW_PLAYER_NAMES, showPlayerNames);
        }
        Boolean showHandCount = layouts.getShowHandCount();
        if (showHandCount != null) {
            Preferences.setBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME, showHandCount);
        }
        // Ring-game and tournament layouts are stored under their own table type, so each list is
        // matched only against that type's presets.
        List<HudLayoutModel> ringConfigs = layouts.getRingGameHudConfigurations();
        if (ringConfigs != null) {
            importHudConfigurations(TableType.RING_GAMES, ringConfigs);
        }
        List<HudLayoutModel> tournConfigs = layouts.getTournamentHudConfigurations();
        if (tournConfigs != null) {
            importHudConfigurations(TableType.TOURNAMENTS, tournConfigs);
        }
        // findByName receives the name even when it is null; a null result leaves the current
        // active preset as it was.
        HudConfiguration activeRing = HudConfiguration.findByName(layouts.getActiveRingGameHudConfiguration());
        if (activeRing != null) {
            HudConfiguration.setActivePreset(TableType.RING_GAMES, activeRing);
        }
        HudConfiguration activeTourn = HudConfiguration.findByName(layouts.getActiveTournamentHudConfiguration());
        if (activeTourn != null) {
            HudConfiguration.setActivePreset(TableType.TOURNAMENTS, activeTourn);
        }
    }

    /**
     * Loads the presets for the table type once, then matches each imported layout by its internal
     * name together with its list position i. Layouts with no matching preset are skipped. A
     * matched preset can be renamed and have its statistics replaced.
     */
    private static void importHudConfigurations(TableType tableType, List<HudLayoutModel> configs) {
        List<HudConfiguration> presets = HudConfiguration.loadPresets(tableType);
        for (int i = 0; i < configs.size(); i++) {
            HudLayoutModel config = configs.get(i);
            HudConfiguration preset = HudConfiguration.findPreset(presets, config.getInternalName(), i);
            if (preset == null) {
                continue;
            }
            String name = config.getDisplayName();
            if (name != null && !name.equals(preset.getDisplayName())) {
                // The key is worked out from the preset before it is renamed, so the new name is
                // written under the existing preset's key.
                String key = HudConfiguration.preferenceKey(tableType, preset);
                // stored display names are trimmed and capped at 35 characters
                String trimmed = StringUtils.left(StringUtils.trim(name), 35);
                // Writes straight to the underlying preferences node rather than through a typed
                // setter; for example, "  My layout  " is stored as "My layout", and a
                // 40-character name keeps only its first 35 characters.
                Preferences.getInstance().getPreferences().put(key, trimmed);
                preset = preset.withName(name);
            }
            // The raw statistics list is passed on unchecked, attached to the preset as it stands
            // after any rename.
            List stats = config.getHudStatistics();
            if (stats != null) {
                Preferences.getInstance().setHUDStatistics(tableType, preset, stats);
            }
        }
    }

    /**
     * The default scheme is saved through save, and the statistic-specific schemes are collected
     * in input order and passed together to saveAll.
     */
    private static void importHudColours(PreferencesModel model) {
        HudColoursPreferencesModel colours = model.getHudColours();
        if (colours == null) {
            return;
        }
        StatisticColourModel defaultColour = colours.getDefaultStatisticColorModel();
        if (defaultColour != null) {
            ColorRuleStore.save(ColorScheme.of(defaultColour.getStatistic(), defaultColour.getColorMarks()));
        }
        Integer colorThreshold = colours.getColorThreshold();
        if (colorThreshold != null) {
            Preferences.setInt(UserDefaults.COLOR_THRESHOLD, colorThreshold);
        }
        List<StatisticColourModel> specific = colours.getStatSpecificColorModels();
        if (specific != null) {
            List<ColorScheme> schemes = new ArrayList<>();
            for (StatisticColourModel sc : specific) {
                // Each element of the specific list must be non-null, because its getters are
                // called without a check.
                schemes.add(ColorScheme.of(sc.getStatistic(), sc.getColorMarks()));
            }
            ColorRuleStore.saveAll(schemes);
        }
    }

    /**
     * Applies the icon thresholds, rebuilds the icon rule scopes when rule sets are present, and
     * then always imports the colour labels.
     */
    private static void importHudPlayerIcons(PreferencesModel model) {
        HudPlayerIconsPreferencesModel icons = model.getHudPlayerIcons();
        if (icons == null) {
            return;
        }
        Integer iconThreshold = icons.getIconThreshold();
        if (iconThreshold != null) {
            Preferences.setInt(UserDefaults.ICON_THRESHOLD, iconThreshold);
        }
        Integer iconRecentHands = icons.getIconRecentHands();
        // Only values from 10 to 200 inclusive are accepted; for example, 5 and 250 are ignored,
        // while 10 and 200 are stored.
        if (iconRecentHands != null && iconRecentHands >= 10 && iconRecentHands <= 200) {
            Preferences.setInt(UserDefaults.ICON_RECENT_HANDS, iconRecentHands);
        }
        List<IconRuleSetModel> ruleSets = icons.getRuleSets();
        if (ruleSets != null) {
            // Once a rule-set list is present, even an empty one, every existing scope is cleared.
            // A set that fails parsing below is therefore lost, not kept from before.
            IconRuleStore.getInstance().clearScopes();
            for (IconRuleSetModel ruleSet : ruleSets) {
                String tableSizeStr = ruleSet.getTableSize();
                // Guava's Enums.getIfPresent rejects a null name, hence the explicit null check.
                // Names must match a constant exactly, including case, and any other name gives
                // null, so the whole set is skipped.
                GroupedTableSize size = tableSizeStr == null ? null : Enums.getIfPresent(GroupedTableSize.class, tableSizeStr).orNull();
                if (size == null) {
                    continue;
                }
                // Bad id text, such as a non-numeric or empty part, throws from parseGameTypeIds
                // and stops the rest of the import.
                GameTypeFilter gameType = parseGameTypeIds(ruleSet.getGameTypeIds());
                if (gameType == null) {
                    continue;
                }
                List<IconRule> rules = new ArrayList<>();
                // getList must be non-null. A rule with an unknown icon or a missing expression is
                // dropped on its own, and the set is still installed even if that leaves it with
                // no rules.
                for (IconRuleModel rule : ruleSet.getList()) {
                    String iconStr = rule.getIconName();
                    RuleIcon ri = iconStr == null ? null : Enums.getIfPresent(RuleIcon.class, iconStr).orNull();
                    String expr = rule.getExpression();
                    if (ri != null && expr != null) {
                        rules.add(new IconRule(expr, ri));
                    }
                }
                TableGroupFilter scope = new TableGroupFilter(gameType, size);
                // The scope is registered before its rules are set on it.
                IconRuleStore.getInstance().addScope(scope);
                IconRuleStore.getInstance().setRules(scope, rules);
            }
        }
        importColourLabels(icons, PlayerNotes.getInstance());
    }

    /**
     * Takes the PlayerNotes instance as a parameter instead of fetching it, so the caller chooses
     * where the labels go. Label names are saved even when the per-player list is missing.
     */
    static void importColourLabels(HudPlayerIconsPreferencesModel icons, PlayerNotes playerNotes) {
        if (icons == null) {
            return;
        }
        List<String> names = icons.getColourLabelNames();
        if (names != null) {
            ColourLabels.saveNames(names);
        }
        List<PlayerColourLabelModel> colourLabels = icons.getColourLabels();
        if (colourLabels == null) {
            return;
        }
        // A LinkedHashMap keeps input order; a later entry for an equal Player replaces an earlier
        // one.
        Map<Player, Integer> labels = new LinkedHashMap<>();
        for (PlayerColourLabelModel entry : colourLabels) {
            // StringUtils.isEmpty rejects both null and an empty name, but a name made only of
            // whitespace passes.
            if (entry == null || entry.getCasino() == null || StringUtils.isEmpty(entry.getName())) {
                continue;
            }
            // Casino text that findByText cannot resolve leaves the entry out.
            PokerNetwork casino = PokerNetwork.findByText(entry.getCasino());
            if (casino == null) {
                continue;
            }
            // Entries whose label slot is refused by ColourLabels.isValidSlot are left out.
            if (!ColourLabels.isValidSlot(entry.getLabel())) {
                continue;
            }
            labels.put(new Player(casino, entry.getName()), entry.getLabel());
        }
        // Only a non-empty map is handed over, so a list in which every entry is invalid leaves
        // the existing labels untouched.
        if (!labels.isEmpty()) {
            playerNotes.setLabels(labels);
        }
    }

    /**
     * Splits on commas with no trimming, parsing each part as an int: "1,2,3" gives [1,2,3], while
     * "1, 2" or "" throws NumberFormatException and a null string throws NullPointerException.
     * Callers still check for a null result from GameTypeFilter.fromIds.
     */
    private static GameTypeFilter parseGameTypeIds(String csv) {
        String[] parts = csv.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i]);
        }
        return GameTypeFilter.fromIds(ids);
    }

    private static void importPokerRooms(PreferencesModel model) {
        PokerRoomsPreferencesModel pokerRooms = model.getPokerRooms();
        if (pokerRooms == null) {
            return;
        }
        WinamaxPreferencesModel winamax = pokerRooms.getWinamaxPreferencesModel();
        if (winamax != null) {
            WinamaxPreferredSeat winamaxSeat = winamax.getWinamaxPreferredSeat();
            if (winamaxSeat != null) {
                // The Winamax seat is stored by enum constant name, so renaming a constant would
                // break reading back existing values.
                Preferences.setString(UserDefaults.WINAMAX_PREFERRED_SEAT, winamaxSeat.name());
            }
        }
        MergeNetworkPreferencesModel merge = pokerRooms.getMergeNetworkPreferencesModel();
        // Each network's seat map is imported only when both the network section and its map are
        // present.
        if (merge != null && merge.getPreferredSeats() != null) {
            importPreferredSeats(PokerNetwork.MERGE_NETWORK, merge.getPreferredSeats());
        }
        PartyPokerPreferencesModel partyPoker = pokerRooms.getPartyPokerPreferencesModel();
        if (partyPoker != null && partyPoker.getPreferredSeats() != null) {
            importPreferredSeats(PokerNetwork.PARTY_POKER, partyPoker.getPreferredSeats());
        }
        WinningNetworkPreferencesModel winning = pokerRooms.getWinningNetworkPreferencesModel();
        if (winning != null && winning.getPreferredSeats() != null) {
            importPreferredSeats(PokerNetwork.WINNING_NETWORK, winning.getPreferredSeats());
        }
    }

    /**
     * Keys are TableSize constant names; names that are unknown or differ in case are skipped, and
     * sizes missing from the map keep their stored seat.
     */
    private static void importPreferredSeats(PokerNetwork network, Map<String, Integer> seats) {
        for (String tableSizeName : seats.keySet()) {
            TableSize tableSize = Enums.getIfPresent(TableSize.class, tableSizeName).orNull();
            if (tableSize == null) {
                continue;
            }
            // Unboxing throws NullPointerException when a key maps to null.
            int seatValue = seats.get(tableSizeName);
            // Valid values run from -2 up to the table's maximum player count; for a table with 6
            // maxPlayers, -3 and 7 are skipped, while 3 becomes seat 3.
            if (seatValue < -2 || seatValue > tableSize.maxPlayers()) {
                continue;
            }
            // 0 and -1 map to NONE, -2 to ANY, anything else is a seat number
            PreferredSeat preferredSeat;
            if (seatValue == 0 || seatValue == -1) {
                preferredSeat = PreferredSeat.NONE;
            } else if (seatValue == -2) {
                preferredSeat = PreferredSeat.ANY;
            } else {
                preferredSeat = PreferredSeat.of(seatValue);
            }
            // Each accepted entry is written on its own, so a map with a mix of valid and invalid
            // entries updates only the valid sizes.
            Preferences.getInstance().setNetworkPreferredSeat(network, tableSize, preferredSeat);
        }
    }

    private static void importSharkScope(PreferencesModel model) {
        SharkScopePreferencesModel sharkScope = model.getSharkScope();
        if (sharkScope == null) {
            return;
        }
        Boolean enabled = sharkScope.getEnabled();
        if (enabled != null) {
            Preferences.setBoolean(UserDefaults.SHARK_SCOPE_ENABLED, enabled);
        }
        String email = sharkScope.getEmail();
        if (email != null) {
            Preferences.setString(UserDefaults.SHARK_SCOPE_USERNAME, email);
        }
        String password = sharkScope.getHashedPassword();
        if (password != null) {
            // The value is stored exactly as supplied; nothing here hashes or changes it.
            Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, password);
        }
        Integer cacheExpiry = sharkScope.getCacheExpiryHours();
        if (cacheExpiry != null) {
            Preferences.setInt(UserDefaults.SHARKSCOPE_CACHE_DURATION_HOURS, cacheExpiry);
        }
        Integer minHands = sharkScope.getMinimumHands();
        if (minHands != null) {
            Preferences.setInt(UserDefaults.SHARKSCOPE_MIN_HANDS, minHands);
        }
        Integer searchMode = sharkScope.getSearchMode();
        if (searchMode != null) {
            Preferences.setInt(UserDefaults.SHARKSCOPE_SEARCH_MODE, searchMode);
        }
        String heroName = sharkScope.getHeroNameMode();
        if (heroName != null) {
            Preferences.setString(UserDefaults.SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE, heroName);
        }
        Integer cacheHeroStats = sharkScope.getCacheHeroStats();
        if (cacheHeroStats != null) {
            Preferences.setInt(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS, cacheHeroStats);
        }
        Boolean zoom = sharkScope.getZoom();
        if (zoom != null) {
            Preferences.setBoolean(UserDefaults.SHARKSCOPE_ENABLED_FOR_ZOOM, zoom);
        }
        // When a filter list is present, the filters that parse are gathered and saved in one
        // call, even if none survive and the saved list is empty.
        List<SharkScopeFilterModel> filters = sharkScope.getFilters();
        if (filters != null) {
            List<SharkScopeFilterSettings> list = new ArrayList<>();
            for (SharkScopeFilterModel filterModel : filters) {
                String name = filterModel.getName();
                String gameTypeIds = filterModel.getGameTypeIds();
                String tableSizeName = filterModel.getTableSize();
                // There is no null guard here, unlike the icon rule sets: a null table size name
                // throws from Enums.getIfPresent, and an unknown name skips the filter.
                GroupedTableSize groupedTableSize = Enums.getIfPresent(GroupedTableSize.class, tableSizeName).orNull();
                if (groupedTableSize == null) {
                    continue;
                }
                GameTypeFilter gameTypeFilter = parseGameTypeIds(gameTypeIds);
                if (gameTypeFilter == null) {
                    continue;
                }
                // The filter name is passed on unchecked; only the table size and the game types
                // decide whether a filter is kept.
                SharkScopeFilterSettings settings = new SharkScopeFilterSettings(name, groupedTableSize, gameTypeFilter);
                list.add(settings);
            }
            SharkScopeFilters.saveFilters(list);
        }
    }
}
