/*
 * Builds the HUD data for every seated player at one table. It runs as a Callable task whose
 * call() returns a HudSummary. buildSummary first makes one PlayerHud per seat from database
 * statistics, HUD field mappings, custom formula results, a leak panel and recent form. Then, if a
 * hero HUD is present and the preference is on, it makes a hero-versus-villain HUD for each other
 * seat. Three static concurrent maps are shared by all instances: cached leak panels, their
 * recompute counters, and a recent-form cache.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.customformulas.CustomFormulaService;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanelFactory;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanel;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseAccess;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.sharkscope.PlayerStatus;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.StatValues;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

public class PlayerHudFactory implements Callable {

    /**
     * After a leak calculation the counter is set to 1, and each later build adds one. The 99th
     * later build therefore reaches 100 and triggers a new calculation.
     */
    private static final int leakCalcInterval = 100;
    private final Map<Integer, Player> players;
    private final Hand hand;
    private final String sessionLabel;
    private final PokerNetwork network;
    private final boolean tournament;
    private final TableType tableType;
    private final GameType gameType;
    private final TableSize tableSize;
    private final ChipType chipType;
    private final HeroStatsPreference heroStatsPreference;
    private final boolean currentTableOnly;
    private final boolean sitAndGo;
    private final String tableGroup;
    private final String sessionId;
    private final boolean showHeroHud;
    private final Map<String, Boolean> hiddenPlayers;
    /**
     * Read once per factory, so a change to the preference only affects factories created after
     * it.
     */
    private final boolean createVillainHeroHuds = Preferences.getBoolean(UserDefaults.HUD_CREATE_VILLAIN_HERO_HUDS);
    private final TournamentFilter filter;

    /**
     * Both maps use the string key built in createHud: player name, network, player id and
     * tournament flag. No code here ever removes an entry.
     */
    private static final ConcurrentHashMap<String, PlayerLeaksInfoPanel> leakPanels = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, AtomicInteger> leakCalcCounts = new ConcurrentHashMap<>();

    /**
     * Recent-form cache, keyed by player|tournament|play money|hand limit.
     * Each value holds the hand key it was computed for and the form; a
     * different hand number or last statistics hand recomputes it.
     */
    private static final ConcurrentHashMap<String, Object[]> recentFormCache = new ConcurrentHashMap<>();

    /**
     * players, network, tableType, gameType, tableSize and chipType must be non-null.
     * hiddenPlayers is used later with containsKey, so it must be non-null as well.
     */
    public PlayerHudFactory(Map<Integer, Player> players, Hand hand, PokerNetwork network,
                            TableSize tableSize, GameType gameType, boolean isTournament,
                            TableType tableType, ChipType chipType, boolean isSitAndGo,
                            String tableGroup, String sessionLabel, String sessionId,
                            boolean showHeroHud, Map<String, Boolean> hiddenPlayers) {
        this.players = Objects.requireNonNull(players);
        this.hand = hand;
        this.sessionLabel = sessionLabel;
        this.network = Objects.requireNonNull(network);
        this.filter = HudStatFilters.loadStatFilterFor(network);
        this.tournament = isTournament;
        this.tableType = Objects.requireNonNull(tableType);
        this.gameType = Objects.requireNonNull(gameType);
        this.tableSize = Objects.requireNonNull(tableSize);

        this.chipType = Objects.requireNonNull(chipType);
        this.sitAndGo = isSitAndGo;
        this.tableGroup = tableGroup;
        this.sessionId = sessionId;

        this.showHeroHud = showHeroHud;
        this.hiddenPlayers = hiddenPlayers;
        // Enum.valueOf throws IllegalArgumentException if the stored preference string does not
        // match a HeroStatsPreference constant, which makes construction fail.
        this.heroStatsPreference = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE));
        this.currentTableOnly = Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY);
    }

    /**
     * Finds the hero by walking the seats in the iteration order of players and stops at the first
     * HUD flagged as hero. Each villain HUD is built inside its own try, so one failing seat is
     * logged and left out without losing the rest of the summary.
     */
    public HudSummary buildSummary() {
        final Map<Integer, PlayerHud> playerHudMap = createHuds();
        Player heroOnTable = null;
        for (Integer seatNumber : players.keySet()) {
            // createHuds omits seats whose createHud returned null, which happens under DONT_SHOW
            // with an open session. Those seats are skipped here.
            if (!playerHudMap.containsKey(seatNumber)) {
                continue;
            }
            final PlayerHud playerHud = playerHudMap.get(seatNumber);
            if (playerHud != null && playerHud.isHero()) {
                heroOnTable = playerHud.getSeatedPlayer().getPlayer();
                break;
            }
        }
        final Map<Integer, PlayerHud> villainHeroHuds = new HashMap<>();
        // Villain HUDs need both a hero HUD found at this table and the preference enabled.
        // Otherwise the summary carries an empty villain map.
        if (heroOnTable != null && createVillainHeroHuds) {
            for (Integer seatNumber : players.keySet()) {
                if (!playerHudMap.containsKey(seatNumber)) {
                    continue;
                }
                PlayerHud playerHud = playerHudMap.get(seatNumber);

                if (playerHud == null) {
                    continue;
                }
                if (playerHud.isHero()) {
                    continue;
                }
                try {
                    PlayerHud villainHeroHud = createVillainHud(tableSize, heroOnTable, playerHud.getSeatedPlayer().getPlayer(), playerHud.getPlayerStatus());
                    if (villainHeroHud != null) {
                        villainHeroHuds.put(seatNumber, villainHeroHud);
                    }
                } catch (Exception e) {
                    Log.error("Cannot get villain Hero HUD summary for '" + playerHud.getSeatedPlayer().getPlayer().getName() + "': " + e.getMessage());
                }
            }
        }
        return new HudSummary(network, playerHudMap, villainHeroHuds);
    }

    /**
     * Collects into a TreeMap so seats are ordered by ascending number. ImmutableMap.copyOf keeps
     * that iteration order in the returned map.
     */
    private Map<Integer, PlayerHud> createHuds() {
        Map<Integer, PlayerHud> playerHudMap = Maps.newTreeMap();
        for (Map.Entry<Integer, Player> entry : players.entrySet()) {
            final Integer seatNumber = entry.getKey();
            final Player player = entry.getValue();
            // Only the presence of the name as a key matters here. The Boolean value stored for it
            // is never read.
            boolean isVillain = hiddenPlayers.containsKey(player.getName());
            PlayerHud playerHud = createHud(player, isVillain);
            if (playerHud != null) {
                playerHudMap.put(seatNumber, playerHud);
            }
        }
        return ImmutableMap.copyOf(playerHudMap);
    }

    /**
     * Ring games always give -1. Tournaments look up a value through sessionId and the network,
     * and that lookup is repeated for every HUD built.
     */
    private long getSessionKey() {
        if (!tournament) {
            return -1;
        }
        return DatabaseAccess.getInstance().getPlayerId(sessionId, network);
    }

    /**
     * Returns null only when the player has an open session and the hero-stats preference is
     * DONT_SHOW. Every other path yields a HUD, even if its statistics are empty.
     */
    private PlayerHud createHud(Player p, boolean isVillain) {

        final long sessionKey = getSessionKey();
        final int playerId = DatabaseQueryService.getInstance().findPlayerId(network, p.getName());
        final SeatedPlayer seatedPlayer = new SeatedPlayer(p, playerId);
        // The parts are joined without separators. The result keys the shared leak maps, so any
        // change to its format starts every player's leak state over.
        final String key = p.getName() + network.name() + playerId + tournament;
        final PlayerStatistics playerStatistics;
        final boolean isSessionOpen;
        final DateTime generated = DateTime.now();
        final List hudEntriesForFile;
        List hudFields = List.of();

        // custom formula results shown on the HUD
        List customFormulaResultsFromFileHUD = new ArrayList<>();

        // A player id of 0 is handled as having no record. That case gets empty statistics, no HUD
        // entries or fields, no custom formula results, and a closed session.
        if (playerId == 0) {
            isSessionOpen = false;
            playerStatistics = new PlayerStatistics(seatedPlayer, generated, tournament, StatValues.empty());
            hudEntriesForFile = ImmutableList.of();
        } else {
            isSessionOpen = DatabaseQueryService.getInstance().isSessionOpen(playerId);

            if (isSessionOpen && heroStatsPreference == HeroStatsPreference.DONT_SHOW) {
                return null;
            }

            // With an open session the hero preference decides. CURRENT_TABLE gives true.
            // CURRENT_SESSION gives true in ring games but false in tournaments, where the next
            // line sets session-only instead. With no open session, the general opponent
            // preference currentTableOnly applies.
            boolean isCurrentTableOnly = isSessionOpen ? (heroStatsPreference == HeroStatsPreference.CURRENT_TABLE || ((!tournament && heroStatsPreference == HeroStatsPreference.CURRENT_SESSION))) : currentTableOnly;
            final boolean isCurrentSessionOnly = tournament && isSessionOpen && heroStatsPreference == HeroStatsPreference.CURRENT_SESSION;
            // Picks the tournament or ring-game preference for ignoring table size. Exactly one of
            // the two is consulted, depending on the tournament flag.
            final boolean ignoreTableSize = (tournament && Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES))
                                            || (!tournament && Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES));
            StatValues s = DatabaseQueryService.getInstance().getStatistics(playerId, sessionKey, isCurrentTableOnly, isCurrentSessionOnly, tableType, gameType, tableSize, sitAndGo, tableGroup, chipType, isSessionOpen, ignoreTableSize, filter);

            playerStatistics = new PlayerStatistics(seatedPlayer, generated, tournament, s);

            // One query supplies both lists, so the HUD entries and the stat fields stay in the
            // same order, index for index.
            final List<HudFieldMapper> hudFieldMappings = DatabaseQueryService.getInstance().getHudFieldMappings(playerId, isCurrentTableOnly, tournament, gameType, tableSize, chipType == ChipType.PLAY_MONEY, tableGroup, ignoreTableSize);
            hudEntriesForFile = hudFieldMappings.stream()
                    .map(HudFieldMapper::getHudEntry)
                    .toList();
            hudFields = hudFieldMappings.stream()
                    .map(HudFieldMapper::getStatField)
                    .toList();

            // We're building the HUDs, we need to get the formula results so the HUD can display them
            try {customFormulaResultsFromFileHUD = CustomFormulaService.getInstance().calculateForHud(sessionKey, isSessionOpen, p, chipType == ChipType.PLAY_MONEY, sitAndGo, tableSize, ignoreTableSize, gameType, network, tableGroup, isCurrentTableOnly, isCurrentSessionOnly);
            } catch (Exception e) {
                // A failure in the custom formula calculation is logged and replaced with an empty
                // list, so the HUD is still built without formula results.
                Log.error("Error processing custom formula results for HUD with player: " + p.getName(), e);
                customFormulaResultsFromFileHUD = new ArrayList<>();
            }
        }


        // The last hand id of the loaded statistics is passed as the in-hand fingerprint. For
        // unknown players it comes from the empty statistics.
        final PlayerStatus playerStatus = createHudSettings(p, isSessionOpen, playerStatistics.getLastHandId(), tournament, sitAndGo, sessionLabel, showHeroHud, isVillain);
        final PlayerLeaksInfoPanel leaksPanel;
        boolean leakCalcCountReset = false;
        // With automatic leak detection on, a panel is computed for a player seen for the first
        // time, or when the counter reaches the interval. Otherwise the cached panel is reused.
        if (Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {
            if (leakCalcCounts.containsKey(key)) {
                AtomicInteger leakCalcCount = leakCalcCounts.get(key);
                // For example, a counter at 99 becomes 100 here, which meets the interval and
                // forces a new calculation.
                if (leakCalcCount.addAndGet(1) >= leakCalcInterval) {
                    leakCalcCountReset = true;
                    Log.info("Updating leak calculations for player: " + p.getName());
                }
            } else {
                leakCalcCountReset = true;
                Log.info("Doing leak calculations for new player: " + p.getName());
            }
            if (leakCalcCountReset) {
                // Resetting to 1 restarts the interval count from this calculation.
                leakCalcCounts.put(key, new AtomicInteger(1));
                leaksPanel = new PlayerLeaksInfoPanelFactory().create(playerId, isSessionOpen, tournament, p != null ? p.getName() : null);
                leakPanels.put(key, leaksPanel);
            } else {
                // Reuses the panel stored by the last calculation for this key.
                leaksPanel = leakPanels.get(key);
            }
        } else {
            // With detection off, each build gets a new empty panel, and the shared counters and
            // panels are left untouched.
            leaksPanel = new PlayerLeaksInfoPanelFactory().createEmpty();
        }

        PlayerHud playerHud = PlayerHud.create(playerStatistics, hudEntriesForFile, hand, playerStatus, leaksPanel, customFormulaResultsFromFileHUD, isSessionOpen);
        playerHud.setFields(hudFields);
        // The last statistics hand id is part of the recent-form cache check, so new statistics
        // for the player cause a reload.
        playerHud.setRecentForm(getRecentForm(playerId, playerStatistics.getLastHandId()));
        return playerHud;
    }

    /**
     * Recent form of a player over the last {@link UserDefaults#ICON_RECENT_HANDS} hands.
     * Returns the empty form when the player is unknown, icons are disabled or the query fails.
     */
    private com.ixmemex.evlador.eval.RecentForm getRecentForm(int playerId, long handBoundary) {
        if (playerId == 0) {
            return com.ixmemex.evlador.eval.RecentForm.EMPTY;
        }
        if (!com.ixmemex.evlador.eval.IconService.getInstance().isEnabled()) {
            return com.ixmemex.evlador.eval.RecentForm.EMPTY;
        }
        int limit = Preferences.getInt(UserDefaults.ICON_RECENT_HANDS);
        boolean isPlayMoney = (chipType == ChipType.PLAY_MONEY);
        // The key omits the network. For example, player 42 in a play-money ring game with a limit
        // of 50 gives "42|false|true|50".
        String key = playerId + "|" + tournament + "|" + isPlayMoney + "|" + limit;
        // A null hand contributes an empty hand number, so the cached form is reused only when
        // both the hand number and the boundary match exactly.
        String handUid = (hand == null ? "" : hand.getHandNumber()) + "|" + handBoundary;
        Object[] entry = recentFormCache.get(key);
        if (entry != null && handUid.equals(entry[0])) {
            return (com.ixmemex.evlador.eval.RecentForm) entry[1];
        }
        try {
            com.ixmemex.evlador.eval.RecentForm form = DatabaseQueryService.getInstance()
                    .loadRecentForm(playerId, tournament, isPlayMoney, limit);
            // Once the cache holds more than 5000 entries, it is emptied completely before the new
            // entry goes in.
            if (recentFormCache.size() > 5000) {
                recentFormCache.clear();
            }
            recentFormCache.put(key, new Object[] { handUid, form });
            return form;
        } catch (Exception e) {
            Log.error("Cannot read the recent form of player " + playerId + ": " + e.getMessage());
        }
        return com.ixmemex.evlador.eval.RecentForm.EMPTY;
    }


    /**
     * Builds a hero-versus-villain HUD. Its statistics come from getOpponentStatistics for the
     * villain's id, but they are wrapped with the hero as the seated player. HUD entries are taken
     * from the hero's id. It has no leak panel and no custom formulas, the session-open flag is
     * passed as true, and the villain is attached as the opponent.
     */
    private PlayerHud createVillainHud(TableSize tableSize, Player heroOnTable, Player villain, PlayerStatus playerStatus) {
        final long sessionKey = getSessionKey();
        final int heroId = DatabaseQueryService.getInstance().findPlayerId(network, heroOnTable.getName());
        final int villainId = DatabaseQueryService.getInstance().findPlayerId(network, villain.getName());
        final SeatedPlayer seatedPlayerHero = new SeatedPlayer(heroOnTable, heroId);
        final SeatedPlayer seatedPlayerVillain = new SeatedPlayer(villain, villainId);
        final DateTime generated = DateTime.now();
        final PlayerStatistics playerStatistics;
        final List hudEntriesForFile;

        Integer[] ids = DatabaseQueryService.getInstance().getMatchupIds(heroOnTable, villain, tableSize.maxPlayers(), tournament);
        // The matchup ids only decide between empty and queried statistics; their values are not
        // used further. An unknown hero, or no matchup ids, gives empty statistics and no entries.
        if (heroId == 0 || ids == null || ids.length == 0) {
            playerStatistics = new PlayerStatistics(seatedPlayerHero, generated, tournament, StatValues.empty());
            hudEntriesForFile = ImmutableList.of();
        } else {
            // Uses the general opponent current-table preference, not the hero-stats preference
            // that createHud applies to open sessions.
            boolean isCurrentTableOnly = currentTableOnly;
            final boolean ignoreTableSize = (tournament && Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES))
                                            || (!tournament && Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES));
            StatValues s = DatabaseQueryService.getInstance().getOpponentStatistics(villainId, sessionKey, isCurrentTableOnly, false, tableType, gameType, tableSize, sitAndGo, tableGroup, chipType, ignoreTableSize, filter);
            playerStatistics = new PlayerStatistics(seatedPlayerHero, generated, tournament, s);

            hudEntriesForFile = DatabaseQueryService.getInstance().getHudEntries(heroId, isCurrentTableOnly, tournament, gameType, tableSize, chipType == ChipType.PLAY_MONEY, tableGroup, ignoreTableSize);
        }

        final PlayerHud playerHud = PlayerHud.create(playerStatistics, hudEntriesForFile, hand, playerStatus, null, new ArrayList<>(), true);
        playerHud.setOpponent(seatedPlayerVillain);
        return playerHud;
    }

    /**
     * Forwards every argument unchanged to PlayerStatus.create.
     */
    private static PlayerStatus createHudSettings(Player player, boolean isSessionOpen, long inHandFingerprint, boolean isTournament, boolean isSitAndGo, String sessionLabel, boolean showHeroHud, boolean isVillain) {
        return PlayerStatus.create(player, isSessionOpen, inHandFingerprint, isTournament, isSitAndGo, sessionLabel, showHeroHud, isVillain);
    }

    /**
     * Declared on the raw Callable type, so callers get an Object that is always the HudSummary
     * from buildSummary.
     */
    @Override
    public Object call() {
        return buildSummary();
    }

}
