/*
 * Builds an export snapshot of the application's current settings as one PreferencesModel tree.
 * createPreferencesModel is the only public entry point; it calls one private builder per section,
 * and each builder reads the static Preferences getters or a singleton store and copies the values
 * into a fresh export object. No state is kept between calls, so every call returns new objects
 * reflecting the settings at that moment. Parsing steps, such as the date, enum, font and colour
 * conversions, run during the build, so one malformed stored value makes the whole export fail
 * rather than yield a partial model.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxPreferredSeat;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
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
import com.ixmemex.evlador.preferences.export.SharkScopeFilterModel;
import com.ixmemex.evlador.preferences.export.SharkScopePreferencesModel;
import com.ixmemex.evlador.preferences.export.StatisticColourModel;
import com.ixmemex.evlador.preferences.export.WinamaxPreferencesModel;
import com.ixmemex.evlador.preferences.export.WinningNetworkPreferencesModel;
import com.ixmemex.evlador.sharkscope.SharkScopeFilters;
import com.ixmemex.evlador.sharkscope.SharkScopeFilterSettings;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.ColorUtils;
import com.google.common.base.Joiner;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

public class PreferencesModelBuilder {

  /**
   * Sets the product name and version first so the snapshot records which build produced it, then
   * attaches one sub-model per section. The sections are independent, so their order here only
   * matters if a builder throws, in which case nothing is returned.
   */
  @NotNull
  public static PreferencesModel createPreferencesModel() {
    PreferencesModel model = new PreferencesModel();
    model.setProductName(AppConstants.PRODUCT_NAME);
    model.setVersion(AppConstants.VERSION);
    model.setGeneral(createGeneralPreferencesModel());
    model.setHudGeneral(createHudGeneralPreferencesModel());
    model.setHudLayouts(createHudLayoutsPreferencesModel());
    model.setHudColours(createHudColoursPreferencesModel());
    model.setHudPlayerIcons(createHudPlayerIconsPreferencesModel());
    model.setPokerRooms(createPokerRoomsPreferencesModel());
    model.setSharkScope(createSharkScopePreferencesModel());
    return model;
  }

  @NotNull
  private static GeneralPreferencesModel createGeneralPreferencesModel() {
    GeneralPreferencesModel model = new GeneralPreferencesModel();
    // Values are copied unconverted, so each exported field keeps whatever type and unit its
    // preference key stores.
    model.setHandTrackingEnabled(Preferences.getBoolean(UserDefaults.HAND_TRACKING_ENABLED));
    model.setAutoDetectHandHistoryFolders(Preferences.getBoolean(UserDefaults.AUTO_DETECT));
    // LocalDate.parse accepts only the ISO year-month-day form and throws DateTimeParseException
    // otherwise, so the stored string must already be in that form.
    model.setIgnoreBeforeDate(LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE)));
    model.setCurrencySymbol(Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
    model.setStartingBankroll(Preferences.getInt(UserDefaults.STARTING_BANKROLL));
    model.setLanguage(Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE));
    // The value is passed through as an int with no unit conversion, so an importer must read it
    // in the same unit the preference key uses.
    model.setPlayingDayStarts(Preferences.getInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY));
    model.setUseSmartDates(Preferences.getBoolean(UserDefaults.USE_SMART_DATES));
    model.setUse24HourFormat(Preferences.getBoolean(UserDefaults.USE_24_HOUR_DATES));
    return model;
  }

  @NotNull
  private static HudGeneralPreferencesModel createHudGeneralPreferencesModel() {
    HudGeneralPreferencesModel model = new HudGeneralPreferencesModel();
    model.setHudEnabled(Preferences.getBoolean(UserDefaults.HUD_ENABLED));
    // Enum valueOf needs an exact, case-sensitive constant name; any other stored string throws
    // IllegalArgumentException and a null string throws NullPointerException.
    model.setHeroStatsPreference(HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)));
    model.setOpponentsStatsForCurrentTableOnly(Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY));
    model.setEnableWeighting(Preferences.getBoolean(UserDefaults.WEIGHTING_ACTIVE));
    model.setWeightingThreshold(Preferences.getInt(UserDefaults.WEIGHT_THRESHOLD));
    model.setWeightingFactor(Preferences.getDouble(UserDefaults.WEIGHT_FACTOR));
    model.setResizeHudPanels(Preferences.getBoolean(UserDefaults.RESIZE_HUD_PANELS));
    model.setShowMuckedCards(Preferences.getBoolean(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD));
    model.setShowCommunityCards(Preferences.getBoolean(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD));
    model.setShowTableStats(Preferences.getBoolean(UserDefaults.SHOW_TABLE_STATS_ON_HUD));
    model.setHideHudOnSmallWindows(Preferences.getBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS));
    model.setMinimumWindowWidthForHud(Preferences.getInt(UserDefaults.MINIMUM_WINDOW_WIDTH_FOR_HUD));
    model.setShowNoStatsForSeatMessage(Preferences.getBoolean(UserDefaults.SHOW_NO_STATS_FOR_SEAT_MESSAGE));
    model.setHudShowsProbabilities(Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES));
    model.setShowHudOnPokerStarsReplayer(Preferences.getBoolean(UserDefaults.SHOW_HUD_ON_POKERSTARS_REPLAYER));
    model.setUseDwmApi(Preferences.getBoolean(UserDefaults.HUD_USE_GET_DWM_API));
    model.setDisplayScalingValues(Preferences.getString(UserDefaults.DISPLAY_SCALING_VALUES));
    model.setKeepHudOnTopWhenPartiallyVisible(Preferences.getBoolean(UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED));
    model.setMaximumHeroHandsSamplingSize(Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE));
    model.setHudIgnoreTableSizeRingGameQueries(Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES));
    model.setHudIgnoreTableSizeTournamentQueries(Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES));
    return model;
  }

  @NotNull
  private static HudLayoutsPreferencesModel createHudLayoutsPreferencesModel() {
    HudLayoutsPreferencesModel model = new HudLayoutsPreferencesModel();
    // The font and background colour are stored as strings and parsed into objects here, so the
    // model carries typed values rather than the raw preference text.
    model.setFont(FontUtils.getFontManager().parseFont(Preferences.getString(UserDefaults.HUD_FONT)));
    model.setBackgroundColor(ColorUtils.parseColor(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR)));
    model.setOpacity(Preferences.getInt(UserDefaults.HUD_BACKGROUND_ALPHA));
    model.setStatisticLabels(Preferences.getBoolean(UserDefaults.SHOW_HUD_LABELS));
    model.setShowPlayerNames(Preferences.getBoolean(UserDefaults.HUD_SHOW_PLAYER_NAMES));
    model.setShowHandCount(Preferences.getBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME));
    // Ring game and tournament layouts are built separately because presets and their statistics
    // are looked up per table type.
    model.setRingGameHudConfigurations(createHudLayoutModels(TableType.RING_GAMES));
    model.setTournamentHudConfigurations(createHudLayoutModels(TableType.TOURNAMENTS));
    // The active preset is exported only by its internal name, which matches the internalName
    // field of one entry in the corresponding layout list.
    model.setActiveRingGameHudConfiguration(HudConfiguration.getActivePreset(TableType.RING_GAMES).getName());
    model.setActiveTournamentHudConfiguration(HudConfiguration.getActivePreset(TableType.TOURNAMENTS).getName());
    return model;
  }

  /**
   * Produces one layout model per preset returned by loadPresets, in that order, and returns an
   * empty list when there are no presets.
   */
  @NotNull
  private static List<HudLayoutModel> createHudLayoutModels(TableType tableType) {
    List<HudLayoutModel> list = new ArrayList<HudLayoutModel>();
    for (HudConfiguration hudConfig : HudConfiguration.loadPresets(tableType)) {
      HudLayoutModel model = new HudLayoutModel();
      model.setInternalName(hudConfig.getName());
      model.setDisplayName(hudConfig.getDisplayName());
      // Statistics are fetched per table type and preset, so the same preset name under the other
      // table type can carry a different statistics list.
      model.setHudStatistics(Preferences.getInstance().getHUDStatistics(tableType, hudConfig));
      list.add(model);
    }
    return list;
  }

  /**
   * The default colour scheme and the statistic-specific schemes are exported through the same
   * StatisticColourModel shape, but the default is kept in its own field so an importer can tell
   * it apart from the per-statistic overrides.
   */
  @NotNull
  private static HudColoursPreferencesModel createHudColoursPreferencesModel() {
    ColorScheme defaultStatColorScheme = ColorRuleStore.getDefaultColorScheme();
    HudColoursPreferencesModel model = new HudColoursPreferencesModel();
    StatisticColourModel defaultStatisticColorModel = new StatisticColourModel();
    defaultStatisticColorModel.setStatistic(defaultStatColorScheme.getStatistic());
    defaultStatisticColorModel.setColorMarks(defaultStatColorScheme.getEntries());
    model.setDefaultStatisticColorModel(defaultStatisticColorModel);
    model.setColorThreshold(Preferences.getInt(UserDefaults.COLOR_THRESHOLD));
    List<StatisticColourModel> statspecificColorModels = new ArrayList<StatisticColourModel>();
    // One model is added per statistic-specific scheme, preserving the order
    // getStatSpecificColorSchemes returns.
    for (ColorScheme statScheme : ColorRuleStore.getStatSpecificColorSchemes()) {
      StatisticColourModel statModel = new StatisticColourModel();
      statModel.setStatistic(statScheme.getStatistic());
      statModel.setColorMarks(statScheme.getEntries());
      statspecificColorModels.add(statModel);
    }
    model.setStatSpecificColorModels(statspecificColorModels);
    return model;
  }

  /**
   * Exports the icon settings in two parts: rule sets grouped by table scope, then colour labels
   * assigned to players.
   */
  @NotNull
  private static HudPlayerIconsPreferencesModel createHudPlayerIconsPreferencesModel() {
    HudPlayerIconsPreferencesModel model = new HudPlayerIconsPreferencesModel();
    model.setIconThreshold(Preferences.getInt(UserDefaults.ICON_THRESHOLD));
    model.setIconRecentHands(Preferences.getInt(UserDefaults.ICON_RECENT_HANDS));

    List<IconRuleSetModel> ruleSets = new ArrayList<IconRuleSetModel>();
    // Each scope becomes one rule set; within it every rule keeps its expression text and the enum
    // name of its icon, so the set can be rebuilt by name lookup.
    for (TableGroupFilter filter : IconRuleStore.getInstance().getScopes()) {

      List<IconRuleModel> list = new ArrayList<IconRuleModel>();
      for (IconRule iconRule : IconRuleStore.getInstance().getRules(filter)) {
        IconRuleModel iconRuleModel = new IconRuleModel();
        iconRuleModel.setExpression(iconRule.getExpression());
        iconRuleModel.setIconName(iconRule.getIcon().name());
        list.add(iconRuleModel);
      }

      IconRuleSetModel ruleSet = new IconRuleSetModel();
      // The scope is flattened to strings: the table size group becomes its enum constant name and
      // the game type ids are comma-joined, for example ids 1, 4 and 7 become "1,4,7".
      String tableSize = filter.getTableSizeGroup().name();
      GameTypeFilter gameTypeFilter = filter.getGameTypeFilter();
      ruleSet.setTableSize(tableSize);
      ruleSet.setGameTypeIds(Joiner.on(",").join(gameTypeFilter.getGameTypeIds()));
      ruleSet.setList(list);
      ruleSets.add(ruleSet);
    }

    model.setRuleSets(ruleSets);
    // The notes store is passed in explicitly, so populateColourLabels reads whichever PlayerNotes
    // instance its caller supplies rather than fetching one itself.
    populateColourLabels(model, PlayerNotes.getInstance());
    return model;
  }

  /**
   * Copies the colour label names, then one entry per labelled player, identified by network text
   * and player name together with the label's integer value.
   */
  static void populateColourLabels(HudPlayerIconsPreferencesModel model, PlayerNotes notes) {
    model.setColourLabelNames(ColourLabels.loadNames());
    List<PlayerColourLabelModel> list = new ArrayList<PlayerColourLabelModel>();
    for (Map.Entry<Player, Integer> entry : notes.getLabels().entrySet()) {
      PlayerColourLabelModel playerColourLabelModel = new PlayerColourLabelModel();
      // The network text is stored rather than the enum, so an importer has to map it back to a
      // network.
      playerColourLabelModel.setCasino(entry.getKey().getPokerNetwork().getText());
      playerColourLabelModel.setName(entry.getKey().getName());
      playerColourLabelModel.setLabel(entry.getValue());
      list.add(playerColourLabelModel);
    }
    model.setColourLabels(list);
  }

  @NotNull
  private static PokerRoomsPreferencesModel createPokerRoomsPreferencesModel() {
    PokerRoomsPreferencesModel model = new PokerRoomsPreferencesModel();
    model.setWinamaxPreferencesModel(createWinamaxPreferencesModel());
    model.setMergeNetworkPreferencesModel(createMergeNetworkPreferencesModel());
    model.setPartyPokerPreferencesModel(createPartyPokerPreferencesModel());
    model.setWinningNetworkPreferencesModel(createWinningNetworkPreferencesModel());
    return model;
  }

  @NotNull
  private static WinningNetworkPreferencesModel createWinningNetworkPreferencesModel() {
    WinningNetworkPreferencesModel model = new WinningNetworkPreferencesModel();
    // A LinkedHashMap keeps insertion order, so the exported seats appear in the order listed
    // below, starting with HEADS_UP; each network lists only its own subset of table sizes.
    Map<String, Integer> map = new LinkedHashMap<String, Integer>();
    putPreferredSeat(map, PokerNetwork.WINNING_NETWORK, TableSize.HEADS_UP);
    putPreferredSeat(map, PokerNetwork.WINNING_NETWORK, TableSize.THREE_PLAYERS);
    putPreferredSeat(map, PokerNetwork.WINNING_NETWORK, TableSize.SIX_PLAYERS);
    putPreferredSeat(map, PokerNetwork.WINNING_NETWORK, TableSize.EIGHT_PLAYERS);
    putPreferredSeat(map, PokerNetwork.WINNING_NETWORK, TableSize.NINE_PLAYERS);
    model.setPreferredSeats(map);
    return model;
  }

  @NotNull
  private static PartyPokerPreferencesModel createPartyPokerPreferencesModel() {
    PartyPokerPreferencesModel model = new PartyPokerPreferencesModel();
    // This network lists every table size from heads-up to ten players, unlike the other networks,
    // which skip some sizes.
    Map<String, Integer> map = new LinkedHashMap<String, Integer>();
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.HEADS_UP);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.THREE_PLAYERS);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.FOUR_PLAYERS);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.FIVE_PLAYERS);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.SIX_PLAYERS);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.SEVEN_PLAYERS);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.EIGHT_PLAYERS);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.NINE_PLAYERS);
    putPreferredSeat(map, PokerNetwork.PARTY_POKER, TableSize.TEN_PLAYERS);
    model.setPreferredSeats(map);
    return model;
  }

  @NotNull
  private static MergeNetworkPreferencesModel createMergeNetworkPreferencesModel() {
    MergeNetworkPreferencesModel model = new MergeNetworkPreferencesModel();
    Map<String, Integer> map = new LinkedHashMap<String, Integer>();
    putPreferredSeat(map, PokerNetwork.MERGE_NETWORK, TableSize.HEADS_UP);
    putPreferredSeat(map, PokerNetwork.MERGE_NETWORK, TableSize.FOUR_PLAYERS);
    putPreferredSeat(map, PokerNetwork.MERGE_NETWORK, TableSize.SIX_PLAYERS);
    putPreferredSeat(map, PokerNetwork.MERGE_NETWORK, TableSize.EIGHT_PLAYERS);
    putPreferredSeat(map, PokerNetwork.MERGE_NETWORK, TableSize.NINE_PLAYERS);
    putPreferredSeat(map, PokerNetwork.MERGE_NETWORK, TableSize.TEN_PLAYERS);
    model.setPreferredSeats(map);
    return model;
  }

  @NotNull
  private static WinamaxPreferencesModel createWinamaxPreferencesModel() {
    WinamaxPreferencesModel model = new WinamaxPreferencesModel();
    // The preferred seat is stored as a constant name and converted with valueOf, so a stored
    // string that matches no constant aborts the export.
    model.setWinamaxPreferredSeat(WinamaxPreferredSeat.valueOf(Preferences.getString(UserDefaults.WINAMAX_PREFERRED_SEAT)));
    return model;
  }

  /**
   * The key is the table size's enum constant name and the value is the int from the preferred
   * seat's getValue; calling it twice with the same size overwrites the earlier entry.
   */
  private static void putPreferredSeat(Map<String, Integer> map, PokerNetwork network, TableSize tableSize) {
    map.put(tableSize.name(), Preferences.getInstance().getNetworkPreferredSeat(network, tableSize).getValue());
  }

  @NotNull
  private static SharkScopePreferencesModel createSharkScopePreferencesModel() {
    SharkScopePreferencesModel model = new SharkScopePreferencesModel();

    // Three cases follow: with a managed account the settings are exported whatever the enabled
    // flag says; with a user account that is enabled, the credentials are added as well; with a
    // user account that is disabled, the freshly constructed model is returned with none of its
    // fields set here.
    if (!AppConstants.MANAGED_SHARKSCOPE_ACCOUNT && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
      return model;
    }

    // account details are only exported when the user supplied them
    if (!AppConstants.MANAGED_SHARKSCOPE_ACCOUNT) {
      // The enabled flag is set only on the user-account path, so for a managed account it keeps
      // the model's default value.
      model.setEnabled(true);
      model.setEmail(Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME));
      model.setHashedPassword(Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD));
    }


    // These tuning settings are exported on both remaining paths, managed or user account, since
    // neither early return applies past this point.
    model.setCacheExpiryHours(Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_DURATION_HOURS));
    model.setMinimumHands(Preferences.getInt(UserDefaults.SHARKSCOPE_MIN_HANDS));
    model.setSearchMode(Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE));
    model.setHeroNameMode(Preferences.getString(UserDefaults.SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE));
    model.setCacheHeroStats(Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS));
    model.setZoom(Preferences.getBoolean(UserDefaults.SHARKSCOPE_ENABLED_FOR_ZOOM));
    List<SharkScopeFilterModel> filters = new ArrayList<SharkScopeFilterModel>();

    // Each saved filter keeps its name, table size group and comma-joined game type ids, in the
    // order loadFilters returns them.
    for (SharkScopeFilterSettings filterSettings : SharkScopeFilters.loadFilters()) {
      GameTypeFilter gameTypeSet = filterSettings.getGameTypes();
      GroupedTableSize tableSize = filterSettings.getTableSize();
      String name = filterSettings.getSavedFilterName();

      SharkScopeFilterModel filter = new SharkScopeFilterModel();
      // The table size group is exported as its enum constant name, matching the format the icon
      // rule sets use, so both can be read back with the same conversion.
      String s = tableSize.name();
      filter.setTableSize(s);
      String join = Joiner.on(",").join(gameTypeSet.getGameTypeIds());
      filter.setGameTypeIds(join);
      filter.setName(name);
      filters.add(filter);
    }
    // The list is set even when loadFilters returns nothing, so an exported model past the early
    // return always has a filter list, possibly empty.
    model.setFilters(filters);

    return model;
  }
}
