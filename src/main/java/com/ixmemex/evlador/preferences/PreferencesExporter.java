/*
 * Builds an in-memory snapshot of the user's current settings as a tree of export model objects.
 * createPreferencesModel is the only public entry point: it stamps the product code and version,
 * then calls one private builder per section. Each builder reads live values from Preferences
 * through UserDefaults keys, or from the HUD configuration, colour rule, icon rule and SharkScope
 * filter stores, and copies them into a fresh model. No state is shared between calls, so each
 * export reflects the stores at the moment it runs. When copied, enum-typed settings are rebuilt
 * with valueOf, table sizes become enum names, and game type ids become comma-joined strings.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxPreferredSeat;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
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
import com.ixmemex.evlador.preferences.export.SharkScopeFilterModel;
import com.ixmemex.evlador.preferences.export.SharkScopePreferencesModel;
import com.ixmemex.evlador.preferences.export.StatisticColourModel;
import com.ixmemex.evlador.preferences.export.WinamaxPreferencesModel;
import com.ixmemex.evlador.preferences.export.WinningNetworkPreferencesModel;
import com.ixmemex.evlador.sharkscope.SharkScopeFilters;
import com.ixmemex.evlador.sharkscope.SharkScopeFilterSettings;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.google.common.base.Joiner;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evlador.parser.model.PokerNetwork.MERGE_NETWORK;
import static com.evlador.parser.model.PokerNetwork.PARTY_POKER;
import static com.evlador.parser.model.PokerNetwork.WINNING_NETWORK;
import static com.evlador.parser.model.TableSize.EIGHT_PLAYERS;
import static com.evlador.parser.model.TableSize.FIVE_PLAYERS;
import static com.evlador.parser.model.TableSize.FOUR_PLAYERS;
import static com.evlador.parser.model.TableSize.HEADS_UP;
import static com.evlador.parser.model.TableSize.NINE_PLAYERS;
import static com.evlador.parser.model.TableSize.SEVEN_PLAYERS;
import static com.evlador.parser.model.TableSize.SIX_PLAYERS;
import static com.evlador.parser.model.TableSize.TEN_PLAYERS;
import static com.evlador.parser.model.TableSize.THREE_PLAYERS;
import org.jetbrains.annotations.NotNull;

/**
 * Every member is static and the class declares no fields, so the result depends only on what the
 * stores return during the call.
 */
public class PreferencesExporter {

    /**
     * Sections are filled in a fixed order, but each builder reads independently, so the order
     * does not change any value. An exception in any builder, such as an unparsable stored date or
     * an unknown enum name, propagates out of this method and no partial model is returned.
     */
    @NotNull
    public static PreferencesModel createPreferencesModel() {

        PreferencesModel result = new PreferencesModel();

        // Product code and version come from AppSettings constants rather than user preferences,
        // so they describe the running application, not a stored choice.
        result.setProductName(AppSettings.PRODUCT_CODE);
        result.setVersion(AppSettings.VERSION);

        result.setGeneral(createGeneralPreferencesModel());
        result.setHudGeneral(createHudGeneralPreferencesModel());
        result.setHudLayouts(createHudLayoutsPreferencesModel());
        result.setHudColours(createHudColoursPreferencesModel());
        result.setHudPlayerIcons(createHudPlayerIconsPreferencesModel());
        result.setPokerRooms(createPokerRoomsPreferencesModel());
        result.setSharkScope(createSharkScopePreferencesModel());

        return result;
    }

    /**
     * Copies the general settings one key at a time; booleans, ints and strings are passed through
     * unchanged except for the date and the enum.
     */
    @NotNull
    private static GeneralPreferencesModel createGeneralPreferencesModel() {

        GeneralPreferencesModel result = new GeneralPreferencesModel();

        result.setHandTrackingEnabled(Preferences.getBoolean(UserDefaults.HAND_TRACKING_ENABLED));
        result.setAutoDetectHandHistoryFolders(Preferences.getBoolean(UserDefaults.AUTO_DETECT));
        // LocalDate.parse accepts only ISO-8601 year-month-day text, so an empty or differently
        // formatted stored value throws DateTimeParseException and aborts the whole export.
        result.setIgnoreBeforeDate(LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE)));
        result.setCurrencySymbol(Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        result.setStartingBankroll(Preferences.getInt(UserDefaults.STARTING_BANKROLL));
        result.setLanguage(Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE));
        // The stored int is copied as is, with no unit conversion between the stored key and the
        // model field.
        result.setPlayingDayStarts(Preferences.getInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY));
        result.setUseSmartDates(Preferences.getBoolean(UserDefaults.USE_SMART_DATES));
        result.setUse24HourFormat(Preferences.getBoolean(UserDefaults.USE_24_HOUR_DATES));
        // Enum.valueOf needs the stored string to match a StatusBarInfo constant name exactly,
        // including case; any other text throws IllegalArgumentException and null throws
        // NullPointerException.
        result.setStatusBarInfo(StatusBarInfo.valueOf(Preferences.getString(UserDefaults.STATUS_BAR_INFO)));

        return result;
    }

    /**
     * Copies HUD behaviour flags and thresholds directly from their UserDefaults keys, one setter
     * per key.
     */
    @NotNull
    private static HudGeneralPreferencesModel createHudGeneralPreferencesModel() {

        HudGeneralPreferencesModel result = new HudGeneralPreferencesModel();

        result.setHudEnabled(Preferences.getBoolean(UserDefaults.HUD_ENABLED));
        // Same exact-name rule as for the status bar setting: a stored value that is not a
        // HeroStatsPreference constant name makes valueOf throw.
        result.setHeroStatsPreference(HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)));
        result.setOpponentsStatsForCurrentTableOnly(Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY));
        result.setEnableWeighting(Preferences.getBoolean(UserDefaults.WEIGHTING_ACTIVE));
        result.setWeightingThreshold(Preferences.getInt(UserDefaults.WEIGHT_THRESHOLD));
        // The weighting threshold is read as an int but the factor as a double, so the two are
        // exported with different numeric types.
        result.setWeightingFactor(Preferences.getDouble(UserDefaults.WEIGHT_FACTOR));
        result.setResizeHudPanels(Preferences.getBoolean(UserDefaults.RESIZE_HUD_PANELS));
        result.setShowMuckedCards(Preferences.getBoolean(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD));
        result.setShowCommunityCards(Preferences.getBoolean(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD));
        result.setShowTableStats(Preferences.getBoolean(UserDefaults.SHOW_TABLE_STATS_ON_HUD));
        result.setHideHudOnSmallWindows(Preferences.getBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS));
        result.setMinimumWindowWidthForHud(Preferences.getInt(UserDefaults.MINIMUM_WINDOW_WIDTH_FOR_HUD));
        result.setShowNoStatsForSeatMessage(Preferences.getBoolean(UserDefaults.SHOW_NO_STATS_FOR_SEAT_MESSAGE));
        result.setHudShowsProbabilities(Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES));
        result.setShowHudOnPokerStarsReplayer(Preferences.getBoolean(UserDefaults.SHOW_HUD_ON_POKERSTARS_REPLAYER));
        result.setUseDwmApi(Preferences.getBoolean(UserDefaults.HUD_USE_GET_DWM_API));
        // Exported as the raw stored string; nothing here parses or checks its contents.
        result.setDisplayScalingValues(Preferences.getString(UserDefaults.DISPLAY_SCALING_VALUES));
        result.setKeepHudOnTopWhenPartiallyVisible(Preferences.getBoolean(UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED));
        result.setMaximumHeroHandsSamplingSize(Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE));
        result.setHudIgnoreTableSizeRingGameQueries(Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES));
        result.setHudIgnoreTableSizeTournamentQueries(Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES));

        return result;
    }

    /**
     * Gathers HUD appearance settings plus the ring game and tournament layout lists and the name
     * of the layout active for each table type.
     */
    @NotNull
    private static HudLayoutsPreferencesModel createHudLayoutsPreferencesModel() {

        HudLayoutsPreferencesModel result = new HudLayoutsPreferencesModel();

        // The stored value is a font name that is resolved through the Fonts singleton, so the
        // model holds the resolved font object rather than the name.
        result.setFont(Fonts.getInstance().getFont(Preferences.getString(UserDefaults.HUD_FONT)));
        // The colour is kept as a JSON string in preferences and converted by ColorUtils before
        // being placed in the model.
        result.setBackgroundColor(ColorUtils.fromJsonString(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR)));
        result.setOpacity(Preferences.getInt(UserDefaults.HUD_BACKGROUND_ALPHA));
        result.setStatisticLabels(Preferences.getBoolean(UserDefaults.SHOW_HUD_LABELS));
        result.setShowPlayerNames(Preferences.getBoolean(UserDefaults.HUD_SHOW_PLAYER_NAMES));
        result.setShowHandCount(Preferences.getBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME));
        // Ring games and tournaments use the same helper, called once per TableType, so each gets
        // its own independent list.
        result.setRingGameHudConfigurations(createHudLayoutModels(TableType.RING_GAMES));
        result.setTournamentHudConfigurations(createHudLayoutModels(TableType.TOURNAMENTS));
        // Only the internal name of the active configuration is exported; it matches the
        // internalName written by createHudLayoutModels, which lets the active layout be matched
        // to a list entry. The returned configuration is dereferenced without a check.
        result.setActiveRingGameHudConfiguration(HudConfiguration.getActiveConfiguration(TableType.RING_GAMES).getName());
        result.setActiveTournamentHudConfiguration(HudConfiguration.getActiveConfiguration(TableType.TOURNAMENTS).getName());

        return result;
    }

    /**
     * Produces one HudLayoutModel per configuration returned by loadConfigurations, in that order,
     * and yields an empty list when there are none. The statistics for each layout are looked up
     * by both the table type and the configuration.
     */
    @NotNull
    private static List<HudLayoutModel> createHudLayoutModels(TableType tableType) {
        List<HudLayoutModel> result = new ArrayList<>();
        for (HudConfiguration hudConfiguration : HudConfiguration.loadConfigurations(tableType)) {
            HudLayoutModel layoutModel = new HudLayoutModel();
            layoutModel.setInternalName(hudConfiguration.getName());
            layoutModel.setDisplayName(hudConfiguration.getDisplayName());
            layoutModel.setHudStatistics(Preferences.getInstance().getHUDStatistics(tableType, hudConfiguration));
            result.add(layoutModel);
        }
        return result;
    }

    /**
     * Exports the default colour rule separately from the list of statistic-specific rules,
     * together with the colour threshold.
     */
    @NotNull
    private static HudColoursPreferencesModel createHudColoursPreferencesModel() {

        StatisticSet defaultRule = ColorRuleSettings.getDefaultRule();

        HudColoursPreferencesModel result = new HudColoursPreferencesModel();
        StatisticColourModel statisticColorModel = new StatisticColourModel();
        statisticColorModel.setStatistic(defaultRule.getStatistic());
        // The colour marks are taken from getStatistics of the rule's StatisticSet and stored
        // alongside the statistic it applies to.
        statisticColorModel.setColorMarks(defaultRule.getStatistics());
        result.setDefaultStatisticColorModel(statisticColorModel);

        result.setColorThreshold(Preferences.getInt(UserDefaults.COLOR_THRESHOLD));
        List<StatisticColourModel> statisticColourModelList = new ArrayList<>();
        // One StatisticColourModel is added per rule in the order getRules returns them; no rules
        // gives an empty list rather than null.
        for (StatisticSet rule : ColorRuleSettings.getRules()) {
            StatisticColourModel model = new StatisticColourModel();
            model.setStatistic(rule.getStatistic());
            model.setColorMarks(rule.getStatistics());
            statisticColourModelList.add(model);
        }
        result.setStatSpecificColorModels(statisticColourModelList);

        return result;
    }

    /**
     * Exports the icon threshold and the icon rule sets, with one set per game filter key held by
     * the IconRuleManager singleton.
     */
    @NotNull
    private static HudPlayerIconsPreferencesModel createHudPlayerIconsPreferencesModel() {

        HudPlayerIconsPreferencesModel result = new HudPlayerIconsPreferencesModel();

        result.setIconThreshold(Preferences.getInt(UserDefaults.ICON_THRESHOLD));

        List<IconRuleSetModel> iconRuleSets = new ArrayList<>();

        // Each key yields one IconRuleSetModel; the inner list keeps the rule order returned by
        // getRules for that filter.
        for (GameFilter gameFilter : IconRuleManager.getInstance().getRuleSetKeys()) {

            List<IconRuleModel> list = new ArrayList<>();
            for (IconRule iconRule : IconRuleManager.getInstance().getRules(gameFilter)) {
                IconRuleModel iconRuleModel = new IconRuleModel();
                iconRuleModel.setExpression(iconRule.getExpression());
                // The icon is stored by its enum constant name, so only the name, not the icon
                // object, enters the model.
                iconRuleModel.setIconName(iconRule.getIcon().name());
                list.add(iconRuleModel);
            }

            IconRuleSetModel iconRuleSetModel = new IconRuleSetModel();
            GroupedTableSize groupedTableSize = gameFilter.getTableSize();
            GameTypeFilter gameTypes = gameFilter.getGameTypes();

            // The grouped table size is flattened to its enum constant name.
            iconRuleSetModel.setTableSize(groupedTableSize.name());
            // Ids are joined with commas and no spaces, so ids 1, 4 and 7 become "1,4,7"; an empty
            // id collection gives an empty string, and Guava's Joiner throws NullPointerException
            // on a null element.
            iconRuleSetModel.setGameTypeIds(Joiner.on(",").join(gameTypes.getIds()));
            iconRuleSetModel.setList(list);

            iconRuleSets.add(iconRuleSetModel);
        }

        result.setRuleSets(iconRuleSets);

        return result;
    }

    /**
     * Builds the four per-network models; three hold preferred seats per table size and Winamax
     * holds a single seat value.
     */
    @NotNull
    private static PokerRoomsPreferencesModel createPokerRoomsPreferencesModel() {

        PokerRoomsPreferencesModel result = new PokerRoomsPreferencesModel();

        result.setWinamaxPreferencesModel(createWinamaxPreferencesModel());
        result.setMergeNetworkPreferencesModel(createMergeNetworkPreferencesModel());
        result.setPartyPokerPreferencesModel(createPartyPokerPreferencesModel());
        result.setWinningNetworkPreferencesModel(createWinningNetworkPreferencesModel());

        return result;
    }

    /**
     * The winning network exports five table sizes: heads-up, three, six, eight and nine players.
     */
    @NotNull
    private static WinningNetworkPreferencesModel createWinningNetworkPreferencesModel() {

        WinningNetworkPreferencesModel winningNetworkPreferencesModel = new WinningNetworkPreferencesModel();

        // LinkedHashMap keeps insertion order, so the exported map lists sizes in the order the
        // put calls run, from heads-up upward.
        Map<String, Integer> preferredSeatsMap = new LinkedHashMap<>();

        putPreferredSeat(preferredSeatsMap, WINNING_NETWORK, HEADS_UP);
        putPreferredSeat(preferredSeatsMap, WINNING_NETWORK, THREE_PLAYERS);
        putPreferredSeat(preferredSeatsMap, WINNING_NETWORK, SIX_PLAYERS);
        putPreferredSeat(preferredSeatsMap, WINNING_NETWORK, EIGHT_PLAYERS);
        putPreferredSeat(preferredSeatsMap, WINNING_NETWORK, NINE_PLAYERS);

        winningNetworkPreferencesModel.setPreferredSeats(preferredSeatsMap);

        return winningNetworkPreferencesModel;
    }

    /**
     * PartyPoker covers all nine sizes from heads-up to ten players, more than either of the other
     * two networks.
     */
    @NotNull
    private static PartyPokerPreferencesModel createPartyPokerPreferencesModel() {

        PartyPokerPreferencesModel partyPokerPreferencesModel = new PartyPokerPreferencesModel();

        Map<String, Integer> preferredSeatsMap = new LinkedHashMap<>();

        putPreferredSeat(preferredSeatsMap, PARTY_POKER, HEADS_UP);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, THREE_PLAYERS);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, FOUR_PLAYERS);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, FIVE_PLAYERS);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, SIX_PLAYERS);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, SEVEN_PLAYERS);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, EIGHT_PLAYERS);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, NINE_PLAYERS);
        putPreferredSeat(preferredSeatsMap, PARTY_POKER, TEN_PLAYERS);

        partyPokerPreferencesModel.setPreferredSeats(preferredSeatsMap);

        return partyPokerPreferencesModel;
    }

    /**
     * The merge network exports six sizes, skipping three, five and seven players.
     */
    @NotNull
    private static MergeNetworkPreferencesModel createMergeNetworkPreferencesModel() {

        MergeNetworkPreferencesModel mergeNetworkPreferencesModel = new MergeNetworkPreferencesModel();

        Map<String, Integer> preferredSeatsMap = new LinkedHashMap<>();

        putPreferredSeat(preferredSeatsMap, MERGE_NETWORK, HEADS_UP);
        putPreferredSeat(preferredSeatsMap, MERGE_NETWORK, FOUR_PLAYERS);
        putPreferredSeat(preferredSeatsMap, MERGE_NETWORK, SIX_PLAYERS);
        putPreferredSeat(preferredSeatsMap, MERGE_NETWORK, EIGHT_PLAYERS);
        putPreferredSeat(preferredSeatsMap, MERGE_NETWORK, NINE_PLAYERS);
        putPreferredSeat(preferredSeatsMap, MERGE_NETWORK, TEN_PLAYERS);

        mergeNetworkPreferencesModel.setPreferredSeats(preferredSeatsMap);

        return mergeNetworkPreferencesModel;
    }

    /**
     * Winamax stores a single preferred seat as an enum name instead of a per-size map; a name
     * that is not a WinamaxPreferredSeat constant makes valueOf throw.
     */
    @NotNull
    private static WinamaxPreferencesModel createWinamaxPreferencesModel() {
        WinamaxPreferencesModel winamaxPreferencesModel = new WinamaxPreferencesModel();
        winamaxPreferencesModel.setWinamaxPreferredSeat(WinamaxPreferredSeat.valueOf(Preferences.getString(UserDefaults.WINAMAX_PREFERRED_SEAT)));
        return winamaxPreferencesModel;
    }

    /**
     * Adds one entry keyed by the table size's enum name, whose value is getValue of the seat that
     * Preferences returns for this network and size. Putting the same size twice would overwrite
     * the earlier entry.
     */
    private static void putPreferredSeat(Map<String, Integer> preferredSeatsMap, PokerNetwork pokerNetwork, TableSize tableSize) {
        preferredSeatsMap.put(tableSize.name(), Preferences.getInstance().getNetworkPreferredSeat(pokerNetwork, tableSize).getValue());
    }

    /**
     * Exports SharkScope settings, credentials and saved filters, with how much is filled
     * depending on the authentication flag and the enabled preference.
     */
    @NotNull
    private static SharkScopePreferencesModel createSharkScopePreferencesModel() {

        SharkScopePreferencesModel result = new SharkScopePreferencesModel();

        // When the app is not authenticated and the enabled preference is off, the model is
        // returned with its defaults: no cache settings and no filters.
        if (!AppSettings.SHARKSCOPE_AUTHENTICATED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            return result;
        }

        // Credentials are copied only when not authenticated, which here also means the enabled
        // preference is on. When authenticated, enabled, email and password keep their defaults,
        // but the cache settings and filters below are still exported whatever the enabled
        // preference says.
        if (!AppSettings.SHARKSCOPE_AUTHENTICATED) {
            result.setEnabled(true);
            result.setEmail(Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME));
            result.setHashedPassword(Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD));
        }

        // Cache duration, minimum hands, search mode and hero stats caching are copied as raw
        // ints, with no range checks.
        result.setCacheExpiryHours(Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_DURATION_HOURS));
        result.setMinimumHands(Preferences.getInt(UserDefaults.SHARKSCOPE_MIN_HANDS));
        result.setSearchMode(Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE));
        result.setHeroNameMode(Preferences.getString(UserDefaults.SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE));
        result.setCacheHeroStats(Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS));
        result.setZoom(Preferences.getBoolean(UserDefaults.SHARKSCOPE_ENABLED_FOR_ZOOM));

        List<SharkScopeFilterModel> filters = new ArrayList<>();
        // One SharkScopeFilterModel is produced per filter in the order loadFilters returns them,
        // flattened to a table size name, comma-joined game type ids and the saved filter name.
        for (SharkScopeFilterSettings filterSettings : SharkScopeFilters.loadFilters()) {

            GameTypeFilter gameTypes = filterSettings.getGameTypes();
            GroupedTableSize groupedTableSize = filterSettings.getTableSize();
            String savedFilterName = filterSettings.getSavedFilterName();

            SharkScopeFilterModel filterModel = new SharkScopeFilterModel();
            filterModel.setTableSize(groupedTableSize.name());
            filterModel.setGameTypeIds(Joiner.on(",").join(gameTypes.getIds()));
            filterModel.setName(savedFilterName);

            filters.add(filterModel);
        }

        result.setFilters(filters);

        return result;
    }
}
