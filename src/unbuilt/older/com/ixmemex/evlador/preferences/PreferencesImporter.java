/*
 * Copies the user-selected categories of an exported preferences model into the application's
 * stored settings. importCategories checks each category flag in a fixed order and calls one
 * private importer per category; each importer returns at once when its section of the model is
 * null. Within a section, each setting is written only when the model holds a non-null value, so
 * anything absent from the export keeps its current stored value. Layouts, colour rules, icon
 * rules, preferred seats and SharkScope filters are turned from plain model values such as
 * strings, name lists and id lists into application objects before they are saved.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxPreferredSeat;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.model.PreferredSeat;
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
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.google.common.base.Enums;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Font;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import static com.ixmemex.evlador.preferences.UserDefaults.*;

public class PreferencesImporter {

    /**
     * Categories run independently, so an unticked category leaves that whole area of settings
     * exactly as it was, even when the model carries data for it. The order only matters where two
     * importers touch the same store; as written, each category writes its own keys.
     */
    public static void importCategories(PreferencesModel model, SelectedImportCategories categories) {
        if (categories.isGeneral()) importGeneralPreferences(model);
        if (categories.isHudGeneral()) importHudGeneralPreferences(model);
        if (categories.isHudLayouts()) importHudLayoutsPreferences(model);
        if (categories.isHudColours()) importHudColoursPreferences(model);
        if (categories.isHudPlayerIcons()) importHudPlayerIconsPreferences(model);
        if (categories.isPokerRooms()) importPokerRoomsPreferences(model);
        if (categories.isSharkScope()) importSharkScopePreferences(model);
    }

    /**
     * Every field is a boxed type, so null means "not in the export" and is skipped rather than
     * written as false or zero.
     */
    private static void importGeneralPreferences(PreferencesModel preferencesModel) {
        GeneralPreferencesModel general = preferencesModel.getGeneral();
        if (general == null) return;

        Boolean handTrackingEnabled = general.isHandTrackingEnabled();
        // Hand tracking is only taken over when the running application has SharkScope
        // authentication; without it the exported flag is ignored even if present.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED && handTrackingEnabled != null) {
            Preferences.setBoolean(HAND_TRACKING_ENABLED, handTrackingEnabled);
        }

        Boolean autoDetectHandHistoryFolders = general.isAutoDetectHandHistoryFolders();
        if (autoDetectHandHistoryFolders != null) {
            Preferences.setBoolean(AUTO_DETECT, autoDetectHandHistoryFolders);
        }

        LocalDate ignoreBeforeDate = general.getIgnoreBeforeDate();
        if (ignoreBeforeDate != null) {
            // LocalDate.toString gives the ISO-8601 form yyyy-MM-dd, so that is the text stored
            // under this key.
            Preferences.setString(IGNORE_BEFORE_DATE, ignoreBeforeDate.toString());
        }

        String currencySymbol = general.getCurrencySymbol();
        if (currencySymbol != null) {
            Preferences.setString(CURRENCY_SYMBOL, currencySymbol);
        }

        Integer startingBankroll = general.getStartingBankroll();
        if (startingBankroll != null) {
            Preferences.setInt(STARTING_BANKROLL, startingBankroll);
        }

        String language = general.getLanguage();
        if (language != null) {
            // The language string is stored as the overriding locale exactly as exported, with no
            // check that it names a known locale.
            Preferences.setString(OVERRIDDEN_LOCALE, language);
        }

        Integer playingDayStarts = general.getPlayingDayStarts();
        if (playingDayStarts != null) {
            // The value is stored as exported with no range check against the length of a day in
            // milliseconds.
            Preferences.setInt(DAY_STARTING_TIME_IN_MILLIS_OF_DAY, playingDayStarts);
        }

        Boolean useSmartDates = general.isUseSmartDates();
        if (useSmartDates != null) {
            Preferences.setBoolean(USE_SMART_DATES, useSmartDates);
        }

        StatusBarInfo statusBarInfo = general.getStatusBarInfo();
        if (statusBarInfo != null) {
            // Enum settings are stored by their constant name, so reading them back depends on the
            // same constant still existing.
            Preferences.setString(STATUS_BAR_INFO, statusBarInfo.name());
        }

        Boolean use24HourFormat = general.isUse24HourFormat();
        if (use24HourFormat != null) {
            Preferences.setBoolean(USE_24_HOUR_DATES, use24HourFormat);
        }
    }

    /**
     * Imports the general HUD switches and numbers; most keys follow the same null-skip pattern,
     * with two keys adding extra conditions below.
     */
    private static void importHudGeneralPreferences(PreferencesModel preferencesModel) {
        HudGeneralPreferencesModel hudGeneral = preferencesModel.getHudGeneral();
        if (hudGeneral == null) return;

        Boolean hudEnabled = hudGeneral.isHudEnabled();
        if (hudEnabled != null) {
            Preferences.setBoolean(HUD_ENABLED, hudEnabled);
        }

        HeroStatsPreference heroStatsPreference = hudGeneral.getHeroStatsPreference();
        if (heroStatsPreference != null) {
            Preferences.setString(HERO_STATS_PREFERENCE, heroStatsPreference.name());
        }

        Boolean opponentsStatsForCurrentTableOnly = hudGeneral.isOpponentsStatsForCurrentTableOnly();
        if (opponentsStatsForCurrentTableOnly != null) {
            Preferences.setBoolean(OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY, opponentsStatsForCurrentTableOnly);
        }

        Boolean enableWeighting = hudGeneral.isEnableWeighting();
        if (enableWeighting != null) {
            Preferences.setBoolean(WEIGHTING_ACTIVE, enableWeighting);
        }

        Integer weightingThreshold = hudGeneral.getWeightingThreshold();
        if (weightingThreshold != null) {
            Preferences.setInt(WEIGHT_THRESHOLD, weightingThreshold);
        }

        Double weightingFactor = hudGeneral.getWeightingFactor();
        if (weightingFactor != null) {
            // The weighting factor is the only double in this section and goes through setDouble
            // so its fraction is kept.
            Preferences.setDouble(WEIGHT_FACTOR, weightingFactor);
        }

        Boolean resizeHudPanels = hudGeneral.isResizeHudPanels();
        if (resizeHudPanels != null) {
            Preferences.setBoolean(RESIZE_HUD_PANELS, resizeHudPanels);
        }

        Boolean showMuckedCards = hudGeneral.isShowMuckedCards();
        if (showMuckedCards != null) {
            Preferences.setBoolean(SHOW_MUCKED_CARDS_ON_HUD, showMuckedCards);
        }

        Boolean showCommunityCards = hudGeneral.getShowCommunityCards();
        if (showCommunityCards != null) {
            Preferences.setBoolean(SHOW_COMMUNITY_CARDS_ON_HUD, showCommunityCards);
        }

        Boolean showTableStats = hudGeneral.isShowTableStats();
        if (showTableStats != null) {
            Preferences.setBoolean(SHOW_TABLE_STATS_ON_HUD, showTableStats);
        }

        Boolean hideHudOnSmallWindows = hudGeneral.isHideHudOnSmallWindows();
        if (hideHudOnSmallWindows != null) {
            Preferences.setBoolean(HIDE_HUD_ON_SMALL_WINDOWS, hideHudOnSmallWindows);
        }

        Integer minimumWindowWidthForHud = hudGeneral.getMinimumWindowWidthForHud();
        if (minimumWindowWidthForHud != null) {
            Preferences.setInt(MINIMUM_WINDOW_WIDTH_FOR_HUD, minimumWindowWidthForHud);
        }

        Boolean showNoStatsForSeatMessage = hudGeneral.isShowNoStatsForSeatMessage();
        if (showNoStatsForSeatMessage != null) {
            Preferences.setBoolean(SHOW_NO_STATS_FOR_SEAT_MESSAGE, showNoStatsForSeatMessage);
        }

        Boolean hudShowsProbabilities = hudGeneral.isHudShowsProbabilities();
        if (hudShowsProbabilities != null) {
            Preferences.setBoolean(HUD_SHOWS_PROBABILITIES, hudShowsProbabilities);
        }

        Boolean showHudOnPokerStarsReplayer = hudGeneral.isShowHudOnPokerStarsReplayer();
        if (showHudOnPokerStarsReplayer != null) {
            Preferences.setBoolean(SHOW_HUD_ON_POKERSTARS_REPLAYER, showHudOnPokerStarsReplayer);
        }

        Boolean useDwmApi = hudGeneral.isUseDwmApi();
        if (useDwmApi != null) {
            Preferences.setBoolean(HUD_USE_GET_DWM_API, useDwmApi);
        }

        String displayScalingValues = hudGeneral.getDisplayScalingValues();
        // An empty string is treated like a missing value here, so an export with "" does not wipe
        // the scaling values already stored.
        if (displayScalingValues != null && !displayScalingValues.isEmpty()) {
            Preferences.setString(DISPLAY_SCALING_VALUES, displayScalingValues);
        }

        Boolean keepHudOnTopWhenPartiallyVisible = hudGeneral.getKeepHudOnTopWhenPartiallyVisible();
        if (keepHudOnTopWhenPartiallyVisible != null) {
            Preferences.setBoolean(KEEP_HUD_ON_TOP_WHEN_OBSCRURED, keepHudOnTopWhenPartiallyVisible);
        }

        Integer maximumHeroHandsSamplingSize = hudGeneral.getMaximumHeroHandsSamplingSize();
        // Only positive sizes are accepted: 0 or a negative number leaves the stored sampling size
        // unchanged, while 500 would be stored as 500.
        if (maximumHeroHandsSamplingSize != null && maximumHeroHandsSamplingSize > 0) {
            Preferences.setInt(MAXIMUM_HERO_HANDS_SAMPLING_SIZE, maximumHeroHandsSamplingSize);
        }

        Boolean hudIgnoreTableSizeRingGameQueries = hudGeneral.getHudIgnoreTableSizeRingGameQueries();
        if (hudIgnoreTableSizeRingGameQueries != null) {
            Preferences.setBoolean(HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES, hudIgnoreTableSizeRingGameQueries);
        }

        Boolean hudIgnoreTableSizeTournamentQueries = hudGeneral.getHudIgnoreTableSizeTournamentQueries();
        if (hudIgnoreTableSizeTournamentQueries != null) {
            Preferences.setBoolean(HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES, hudIgnoreTableSizeTournamentQueries);
        }
    }

    /**
     * Imports HUD appearance, then the per-table-type layouts, and only after those the choice of
     * active layout for ring games and tournaments.
     */
    private static void importHudLayoutsPreferences(PreferencesModel preferencesModel) {
        HudLayoutsPreferencesModel hudLayouts = preferencesModel.getHudLayouts();
        if (hudLayouts == null) return;

        Font font = hudLayouts.getFont();
        if (font != null) {
            // The Font object is not stored directly; Fonts encodes it to a string first, and that
            // string is what the preference holds.
            Preferences.setString(HUD_FONT, Fonts.getInstance().encode(font));
        }

        Color backgroundColor = hudLayouts.getBackgroundColor();
        Integer opacity = hudLayouts.getOpacity();
        // Colour and opacity are only imported as a pair; if either is missing neither key is
        // written.
        if (backgroundColor != null && opacity != null) {
            // The RGB parts come from the exported colour and the alpha from the opacity, so an
            // exported colour with its own alpha has that alpha replaced. java.awt.Color needs
            // each part in 0 to 255 and throws IllegalArgumentException otherwise.
            Color colour = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), opacity);
            Preferences.setString(HUD_BACKGROUND_COLOR, ColorUtils.toJson(colour).toString());
            // The opacity is also stored on its own key besides being embedded in the JSON colour.
            Preferences.setInt(HUD_BACKGROUND_ALPHA, opacity);
        }

        Boolean statisticLabels = hudLayouts.getStatisticLabels();
        if (statisticLabels != null) {
            Preferences.setBoolean(SHOW_HUD_LABELS, statisticLabels);
        }

        Boolean showPlayerNames = hudLayouts.getShowPlayerNames();
        if (showPlayerNames != null) {
            Preferences.setBoolean(HUD_SHOW_PLAYER_NAMES, showPlayerNames);
        }

        Boolean showHandCount = hudLayouts.getShowHandCount();
        if (showHandCount != null) {
            Preferences.setBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME, showHandCount);
        }

        List<HudLayoutModel> ringGameHudConfigurations = hudLayouts.getRingGameHudConfigurations();
        if (ringGameHudConfigurations != null) {
            importHudConfigurations(TableType.RING_GAMES, ringGameHudConfigurations);
        }

        List<HudLayoutModel> tournamentHudConfigurations = hudLayouts.getTournamentHudConfigurations();
        if (tournamentHudConfigurations != null) {
            importHudConfigurations(TableType.TOURNAMENTS, tournamentHudConfigurations);
        }

        // If the lookup returns null the active ring-game configuration stays as it was.
        HudConfiguration activeRingGameHudConfiguration = HudConfiguration.findByName(hudLayouts.getActiveRingGameHudConfiguration());
        if (activeRingGameHudConfiguration != null) {
            HudConfiguration.setActiveConfiguration(TableType.RING_GAMES, activeRingGameHudConfiguration);
        }

        // Same rule for tournaments: no match, no change to the active tournament layout.
        HudConfiguration activeTournamentHudConfiguration = HudConfiguration.findByName(hudLayouts.getActiveTournamentHudConfiguration());
        if (activeTournamentHudConfiguration != null) {
            HudConfiguration.setActiveConfiguration(TableType.TOURNAMENTS, activeTournamentHudConfiguration);
        }
    }

    /**
     * The loop runs up to the smaller of the two list sizes: with 3 imported layouts and 2 stored
     * configurations, indexes 0 and 1 are written and the third layout is dropped.
     */
    private static void importHudConfigurations(TableType tableType, List<HudLayoutModel> hudLayoutModels) {
        for (int x = 0; x < hudLayoutModels.size() && x < HudConfiguration.loadConfigurations(tableType).size(); x++) {
            HudLayoutModel model = hudLayoutModels.get(x);
            // Layouts are matched to existing configurations by list position, not by name: the
            // x-th imported layout overwrites the x-th stored configuration of this table type.
            // The configurations are reloaded on every pass, and imported layouts beyond the
            // stored list are ignored.
            HudConfiguration configuration = HudConfiguration.loadConfigurations(tableType).get(x);

            String displayName = model.getDisplayName();
            // A display name that equals the current one is not rewritten, which leaves the stored
            // name key untouched.
            if (displayName != null && !displayName.equals(configuration.getDisplayName())) {
                String preferenceKey = HudConfiguration.getPreferenceKey(tableType, configuration);
                // The stored name is trimmed and cut to at most 35 characters, so a 40-character
                // name keeps only its first 35.
                String name = StringUtils.left(StringUtils.trim(displayName), 35);
                Preferences.getInstance().getPreferences().put(preferenceKey, name);
                // The local configuration is swapped for the renamed copy so the statistics call
                // below receives the configuration with the new display name.
                configuration = configuration.withDisplayName(displayName);
            }

            List hudStatistics = model.getHudStatistics();
            if (hudStatistics != null) {
                // The list is raw-typed, so its element type is not checked here and is passed on
                // as it came from the model.
                Preferences.getInstance().setHUDStatistics(tableType, configuration, hudStatistics);
            }
        }
    }

    private static void importHudColoursPreferences(PreferencesModel preferencesModel) {
        HudColoursPreferencesModel hudColours = preferencesModel.getHudColours();
        if (hudColours == null) return;

        StatisticColourModel defaultStatisticColorModel = hudColours.getDefaultStatisticColorModel();
        if (defaultStatisticColorModel != null) {
            // The default rule is built from one statistic and its colour marks and saved
            // separately from the statistic-specific rules.
            ColorRuleSettings.saveDefaultRule(StatisticSet.of(defaultStatisticColorModel.getStatistic(), defaultStatisticColorModel.getColorMarks()));
        }

        Integer colorThreshold = hudColours.getColorThreshold();
        if (colorThreshold != null) {
            Preferences.setInt(COLOR_THRESHOLD, colorThreshold);
        }

        List<StatisticColourModel> statSpecificColorModels = hudColours.getStatSpecificColorModels();
        // A present but empty list still reaches saveRules, with zero StatisticSet entries.
        if (statSpecificColorModels != null) {
            List<StatisticSet> list = new ArrayList<StatisticSet>();
            for (StatisticColourModel model : statSpecificColorModels) {
                list.add(StatisticSet.of(model.getStatistic(), model.getColorMarks()));
            }
            // All statistic-specific rules are handed over in one call, built in the same order as
            // the exported list.
            ColorRuleSettings.saveRules(list);
        }
    }

    /**
     * Imports the icon threshold and rebuilds icon rule sets keyed by table size and game types.
     */
    private static void importHudPlayerIconsPreferences(PreferencesModel preferencesModel) {
        HudPlayerIconsPreferencesModel hudPlayerIcons = preferencesModel.getHudPlayerIcons();
        if (hudPlayerIcons == null) return;

        Integer iconThreshold = hudPlayerIcons.getIconThreshold();
        if (iconThreshold != null) {
            Preferences.setInt(ICON_THRESHOLD, iconThreshold);
        }

        List<IconRuleSetModel> ruleSets = hudPlayerIcons.getRuleSets();
        if (ruleSets != null) {
            // All existing rule sets are cleared before any exported set is added, so an exported
            // empty list leaves no icon rule sets at all.
            IconRuleManager.getInstance().clear();
            for (IconRuleSetModel ruleSet : ruleSets) {
                // Rule sets with an unknown or missing table size name are skipped.
                String tableSizeName = ruleSet.getTableSize();
                GroupedTableSize tableSize = tableSizeName == null ? null : Enums.getIfPresent(GroupedTableSize.class, tableSizeName).orNull();
                if (tableSize == null) continue;

                // The set is also skipped when the game type ids do not map to a GameTypeFilter
                // and the parser returns null.
                GameTypeFilter gameTypeFilter = parseGameTypeSet(ruleSet.getGameTypeIds());
                if (gameTypeFilter == null) continue;

                List<IconRule> list = new ArrayList<IconRule>();
                for (IconRuleModel iconRuleModel : ruleSet.getList()) {
                    String iconName = iconRuleModel.getIconName();
                    RuleIcon icon = iconName == null ? null : Enums.getIfPresent(RuleIcon.class, iconName).orNull();
                    String expression = iconRuleModel.getExpression();
                    // Rules with an unknown or missing icon name or no expression are dropped one
                    // at a time, and the rest of the set is still imported.
                    if (icon != null && expression != null) {
                        list.add(new IconRule(expression, icon));
                    }
                }

                // The table size and game filter form the key for the set; it is registered first
                // and then given its rule list, which may be empty if every rule was dropped.
                GameFilter gameFilter = new GameFilter(gameTypeFilter, tableSize);
                IconRuleManager.getInstance().addRuleSet(gameFilter);
                IconRuleManager.getInstance().setRules(gameFilter, list);
            }
        }
    }

    /**
     * Turns a comma-separated id list into an int array, for example "1,2,5" gives [1, 2, 5], and
     * lets GameTypeFilter build the filter. Every piece must be a plain integer for
     * Integer.parseInt, or it throws NumberFormatException.
     */
    private static GameTypeFilter parseGameTypeSet(String set) {
        String[] split = set.split(",");
        int[] array = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            array[i] = Integer.parseInt(split[i]);
        }
        return GameTypeFilter.fromIds(array);
    }

    /**
     * Imports the Winamax seat choice and the preferred seats of three networks, each block
     * skipped when its model or seat map is null.
     */
    private static void importPokerRoomsPreferences(PreferencesModel preferencesModel) {
        PokerRoomsPreferencesModel pokerRooms = preferencesModel.getPokerRooms();
        if (pokerRooms == null) return;

        WinamaxPreferencesModel winamaxPreferences = pokerRooms.getWinamaxPreferencesModel();
        if (winamaxPreferences != null) {
            WinamaxPreferredSeat winamaxPreferredSeat = winamaxPreferences.getWinamaxPreferredSeat();
            if (winamaxPreferredSeat != null) {
                // The Winamax seat is stored by enum constant name, unlike the other networks
                // which go through setNetworkPreferredSeat.
                Preferences.setString(WINAMAX_PREFERRED_SEAT, winamaxPreferredSeat.name());
            }
        }

        MergeNetworkPreferencesModel mergeNetworkPreferences = pokerRooms.getMergeNetworkPreferencesModel();
        if (mergeNetworkPreferences != null && mergeNetworkPreferences.getPreferredSeats() != null) {
            importPreferredSeats(PokerNetwork.MERGE_NETWORK, mergeNetworkPreferences.getPreferredSeats());
        }

        PartyPokerPreferencesModel partyPokerPreferences = pokerRooms.getPartyPokerPreferencesModel();
        if (partyPokerPreferences != null && partyPokerPreferences.getPreferredSeats() != null) {
            importPreferredSeats(PokerNetwork.PARTY_POKER, partyPokerPreferences.getPreferredSeats());
        }

        WinningNetworkPreferencesModel winningNetworkPreferences = pokerRooms.getWinningNetworkPreferencesModel();
        if (winningNetworkPreferences != null && winningNetworkPreferences.getPreferredSeats() != null) {
            importPreferredSeats(PokerNetwork.WINNING_NETWORK, winningNetworkPreferences.getPreferredSeats());
        }
    }

    /**
     * The map is keyed by TableSize constant name; keys that name no constant are skipped, and
     * each accepted entry is written separately.
     */
    private static void importPreferredSeats(PokerNetwork pokerNetwork, Map<String, Integer> preferredSeats) {
        for (String tableSizeName : preferredSeats.keySet()) {
            TableSize tableSize = Enums.getIfPresent(TableSize.class, tableSizeName).orNull();
            if (tableSize == null) continue;
            Integer seat = preferredSeats.get(tableSizeName);
            // Accepted seats run from -2 up to the table size's maximum players; with a maximum of
            // 6, a value of 7 or -3 is skipped.
            if (seat < -2 || seat > tableSize.maxPlayers()) continue;

            PreferredSeat preferredSeat;
            // Both 0 and -1 map to the same SEAT_NEGATIVE_ONE value, so they cannot be told apart
            // after import.
            if (seat == 0 || seat == -1) {
                preferredSeat = PreferredSeat.SEAT_NEGATIVE_ONE;
            } else if (seat == -2) {
                preferredSeat = PreferredSeat.SEAT_NEGATIVE_TWO;
            } else {
                // Any other accepted value, such as 3 at a six-player size, goes through
                // PreferredSeat.of.
                preferredSeat = PreferredSeat.of(seat);
            }
            Preferences.getInstance().setNetworkPreferredSeat(pokerNetwork, tableSize, preferredSeat);
        }
    }

    /**
     * Imports SharkScope settings and replaces the stored filter list when the export carries one.
     */
    private static void importSharkScopePreferences(PreferencesModel preferencesModel) {
        SharkScopePreferencesModel sharkScopePreferences = preferencesModel.getSharkScope();
        if (sharkScopePreferences == null) return;

        Boolean enabled = sharkScopePreferences.getEnabled();
        if (enabled != null) {
            Preferences.setBoolean(SHARK_SCOPE_ENABLED, enabled);
        }

        String email = sharkScopePreferences.getEmail();
        if (email != null) {
            // The exported email is what gets stored under the SharkScope user name key.
            Preferences.setString(SHARK_SCOPE_USERNAME, email);
        }

        String hashedPassword = sharkScopePreferences.getHashedPassword();
        if (hashedPassword != null) {
            // The password arrives already hashed in the export and is stored as given, with no
            // hashing done here.
            Preferences.setString(SHARK_SCOPE_PASSWORD, hashedPassword);
        }

        Integer cacheDurationHours = sharkScopePreferences.getCacheExpiryHours();
        if (cacheDurationHours != null) {
            Preferences.setInt(SHARKSCOPE_CACHE_DURATION_HOURS, cacheDurationHours);
        }

        Integer minimumHandsRequired = sharkScopePreferences.getMinimumHands();
        if (minimumHandsRequired != null) {
            Preferences.setInt(SHARKSCOPE_MIN_HANDS, minimumHandsRequired);
        }

        Integer searchMode = sharkScopePreferences.getSearchMode();
        if (searchMode != null) {
            // The search mode is stored as a bare integer with no check against a set of allowed
            // modes.
            Preferences.setInt(SHARKSCOPE_SEARCH_MODE, searchMode);
        }

        String heroNameSearchMode = sharkScopePreferences.getHeroNameMode();
        if (heroNameSearchMode != null) {
            // The hero name search mode is kept as free text, not parsed into an enum.
            Preferences.setString(SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE, heroNameSearchMode);
        }

        Integer cacheHeroStats = sharkScopePreferences.getCacheHeroStats();
        if (cacheHeroStats != null) {
            Preferences.setInt(SHARKSCOPE_CACHE_HERO_STATS, cacheHeroStats);
        }

        Boolean enabledForZoom = sharkScopePreferences.getZoom();
        if (enabledForZoom != null) {
            Preferences.setBoolean(SHARKSCOPE_ENABLED_FOR_ZOOM, enabledForZoom);
        }

        List<SharkScopeFilterModel> filters = sharkScopePreferences.getFilters();
        if (filters != null) {
            List<SharkScopeFilterSettings> list = new ArrayList<SharkScopeFilterSettings>();
            for (SharkScopeFilterModel filterModel : filters) {
                String filterName = filterModel.getName();
                String gameTypeIds = filterModel.getGameTypeIds();
                String tableSizeName = filterModel.getTableSize();
                // The table size must match a GroupedTableSize constant name; filters whose name
                // matches none are left out of the saved list.
                GroupedTableSize tableSize = Enums.getIfPresent(GroupedTableSize.class, tableSizeName).orNull();
                if (tableSize == null) continue;

                GameTypeFilter gameTypeFilter = parseGameTypeSet(gameTypeIds);
                // Filters whose game type ids yield no GameTypeFilter are left out as well, using
                // the same parser as the icon rules.
                if (gameTypeFilter == null) continue;

                list.add(new SharkScopeFilterSettings(filterName, tableSize, gameTypeFilter));
            }
            // The filtered list is saved in one call, so a present but empty filter list, or one
            // where every filter was skipped, is still passed to saveFilters.
            SharkScopeFilters.saveFilters(list);
        }
    }
}
