/*
 * Builds one table's HUD summaries, one per seated player, by looking up each player's database
 * id, querying hand statistics and opponent cards, fetching SharkScope info and attaching a leak
 * panel. The hero-stats and opponent-scope preferences are read once in the constructor, while the
 * table-size and leak-detector preferences are read again for every player. Both call() and
 * createSummaries() run the same path and wrap an immutable, key-ordered map in a
 * TableHudSummaries. Two static concurrent maps, shared by every instance, cache leak panels and
 * count builds per player key, so a panel is rebuilt only periodically.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanel;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanelFactory;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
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

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

/**
 * Creates a {@link PlayerHudSummary} for each {@link Player}'s statistics.
 *
 * This involves the following steps:
 * <ol>
 * <li>looking up the statistics for each player in the players map (from the database)</li>
 * <li>parsing the statistics into a {@link HandFacts} instance</li>
 * <li>creating a {@link PlayerHudSummary} from the {@link HandFacts}, a SharkScope object and a leak panel</li>
 * </ol>
 */
public class PlayerHudSummaryTask implements Callable {

    /**
     * Each player key starts at a count of 1 when its panel is built, and every later build adds
     * 1, so builds 2 through 98 reuse the cached panel and the 99th build after creation (count
     * 100) rebuilds it.
     */
    private static final int RECALC_INTERVAL = 100;
    
    private final Map<Integer, Player> players;

    private final Hand hand;

    private final String tableName;

    private final PokerNetwork pokerNetwork;

    private final boolean tournament;

    private final TableType tableType;

    private final GameType gameType;

    private final TableSize tableSize;

    private final ChipType chipType;

    private final HeroStatsPreference heroStatsPreference;

    private final boolean opponentStatsCurrentTableOnly;

    private final boolean heroTable;

    private final String heroName;

    private final String tableIdentifier;

    /**
     * Passed to the SharkScope lookup as its isSnG argument.
     */
    private final boolean flag;

    /**
     * Only the keys are used: a player whose name is a key is treated as a named hero in the
     * SharkScope lookup.
     */
    private final Map<String, Boolean> heroNames;
    
    /**
     * Keyed by the same player key as recalculationCounts; a panel is stored here before its count
     * is stored.
     */
    private static final ConcurrentHashMap<String, PlayerLeaksInfoPanel> leakPanels = new ConcurrentHashMap<>();
    
    private static final ConcurrentHashMap<String, AtomicInteger> recalculationCounts = new ConcurrentHashMap<>();

    // this constructor fetches the latest prefs by itself
    public PlayerHudSummaryTask(Map<Integer, Player> players, Hand hand, PokerNetwork pokerNetwork, TableSize tableSize, GameType gameType, boolean tournament, TableType tableType, ChipType chipType, boolean heroTable, String heroName, String tableName, String tableIdentifier, boolean flag, Map<String, Boolean> heroNames) {
        this.players = Objects.requireNonNull(players);
        this.hand = hand;
        this.tableName = tableName;
        this.pokerNetwork = Objects.requireNonNull(pokerNetwork);
        this.tournament = tournament;
        this.tableType = Objects.requireNonNull(tableType);
        this.gameType = Objects.requireNonNull(gameType);
        this.tableSize = Objects.requireNonNull(tableSize);
        this.chipType = Objects.requireNonNull(chipType);
        this.heroTable = heroTable;
        this.heroName = heroName;
        this.tableIdentifier = tableIdentifier;
        this.flag = flag;
        this.heroNames = heroNames;
        // Enum valueOf throws IllegalArgumentException if the stored preference string matches no
        // HeroStatsPreference constant.
        this.heroStatsPreference = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE));
        this.opponentStatsCurrentTableOnly = Preferences.getBoolean(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY);
    }

    public TableHudSummaries createSummaries() {
        Map<Integer, PlayerHudSummary> summaries = buildSummaries();
        return new TableHudSummaries(pokerNetwork, summaries);
    }

    private Map<Integer, PlayerHudSummary> buildSummaries() {
        // The tree map orders entries by integer key, and ImmutableMap.copyOf keeps that order for
        // iteration.
        Map<Integer, PlayerHudSummary> tempSummaries = Maps.newTreeMap();
        for (Map.Entry<Integer, Player> entry : players.entrySet()) {
            Integer playerId = entry.getKey();
            Player player = entry.getValue();
            // heroNames is dereferenced here without a null check, so it must not be null when a
            // task runs.
            PlayerHudSummary playerStatistics = createSummary(player, heroNames.containsKey(player.getName()));
            // A null result means the hero is hidden by preference, so that player gets no entry
            // in the map.
            if (playerStatistics != null) {
                tempSummaries.put(playerId, playerStatistics);
            }
        }
        return ImmutableMap.copyOf(tempSummaries);
    }

    /**
     * Ring games get -1 without a database call; tournaments look up the id from the table
     * identifier and network. The lookup runs again for each player, because createSummary calls
     * this.
     */
    private long computeTournamentId() {
        if (!tournament) {
            return -1;
        }

        return TournamentQueries.findIdByTournamentNumber(tableIdentifier, pokerNetwork);
    }
    
    private PlayerHudSummary createSummary(Player player, boolean isNamedHero) {
        long tournamentId = computeTournamentId();
        int playerId = PlayerQueries.findPlayerId(pokerNetwork, player.getName());
        SeatedPlayer playerRef = new SeatedPlayer(player, playerId);
        // The name, the network's enum name, the database id and "true" or "false" are
        // concatenated with no separator, so that a player gets separate cache entries for
        // tournament and ring play.
        String key = player.getName() + pokerNetwork.name() + playerId + tournament;

        PlayerStatisticsReport currentTableBasicHandStatistics;
        DateTime creationTime = DateTime.now();

        List downCards;
        boolean isHero;
        // A zero id gets an empty report and no cards, is never treated as hero, and skips the
        // statistics and card queries.
        if (playerId == 0) {
            currentTableBasicHandStatistics = new PlayerStatisticsReport(playerRef, creationTime, tournament, HandFacts.empty());
            isHero = false;
            downCards = ImmutableList.of();
        } else {
            isHero = PlayerQueries.isHero(playerId);
            if (isHero && heroStatsPreference == HeroStatsPreference.DONT_SHOW) {
                // no point in creating more objects
                return null;
            }
            // Heroes follow the hero preference: CURRENT_SESSION restricts by table in ring games
            // (table true, time false) and by time in tournaments (table false, time true).
            // Opponents use the opponent-scope preference, and their time flag is always false.
            boolean conditionalTable = isHero ? heroStatsPreference == HeroStatsPreference.CURRENT_TABLE || (!tournament && heroStatsPreference == HeroStatsPreference.CURRENT_SESSION) : opponentStatsCurrentTableOnly;
            boolean conditionalTime = tournament && isHero && heroStatsPreference == HeroStatsPreference.CURRENT_SESSION;
            // Table size is ignored according to a separate preference for tournaments and for
            // ring games, chosen by this task's tournament flag.
            boolean ignoreTableSize = (tournament && Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES)) || (!tournament && Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES));

            HandFacts handTally = PlayerQueries.queryPlayerStatistics(playerId, tournamentId, conditionalTable, conditionalTime, tableType, gameType, tableSize, heroTable, heroName, chipType, isHero, ignoreTableSize);
            currentTableBasicHandStatistics = new PlayerStatisticsReport(playerRef, creationTime, tournament, handTally);

            // Fully qualified because a different PlayerQueries class is imported; the play-money
            // argument is true only for ChipType.PLAY_MONEY.
            downCards = com.ixmemex.evlador.database.customformulas.PlayerQueries.getAdversaryCards(playerId, conditionalTable, tournament, gameType, this.tableSize, chipType == ChipType.PLAY_MONEY, heroName, ignoreTableSize);
        }

        // The sat-in value of the report built above is passed as the seconds the player has sat
        // in.
        SharkScopePlayerInfo sharkScopePlayerInfo = createStatisticsSource(player, isHero, currentTableBasicHandStatistics.getSatIn(), tournament, heroTable, tableName, flag, isNamedHero);
        
        PlayerLeaksInfoPanel leaksPanel;
        // With automatic leak calculation switched off, every summary gets a new empty panel and
        // neither static cache is read or changed.
        if (Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {
            boolean recalculate = false;
            // An existing key has its count incremented on every build, whether or not that build
            // recalculates.
            if (recalculationCounts.containsKey(key)) {
                AtomicInteger ai = recalculationCounts.get(key);
                if (ai.addAndGet(1) >= RECALC_INTERVAL) {
                    recalculate = true;
                    Log.info("Updating leak calculations for player: " + player.getName());
                }
            } else {
                recalculate = true;
                Log.info("Doing leak calculations for new player: " + player.getName());
            }
            if (!recalculate) {
                // get from cache 
                leaksPanel = leakPanels.get(key);
            } else {
                // do recalc and store
                leaksPanel = new PlayerLeaksInfoPanelFactory().create(playerId, isHero, tournament, player != null ? player.getName() : null);
                leakPanels.put(key, leaksPanel);
                // The count resets when the player is rebuilt. It is stored after the panel, so a
                // task that finds a count also finds a cached panel.
                recalculationCounts.put(key, new AtomicInteger(1));
            }
        } else {
            leaksPanel = new PlayerLeaksInfoPanelFactory().createEmpty();
        }

        // A zero-id player still reaches this point with empty facts and no cards, so every player
        // except a hidden hero produces a summary.
        return PlayerHudSummary.create(currentTableBasicHandStatistics, downCards, hand, sharkScopePlayerInfo, leaksPanel);
    }
    
    private static SharkScopePlayerInfo createStatisticsSource(Player player, boolean playerIsHero, long secondsSittingIn, boolean isTournament, boolean isHeroTable, String tableName, boolean isSnG, boolean namedHero) {
        return SharkScopePlayerInfo.lookup(player, playerIsHero, secondsSittingIn, isTournament, isHeroTable, tableName, isSnG, namedHero);
    }

    /**
     * The raw Callable returns Object; the value is the TableHudSummaries built by
     * createSummaries.
     */
    @Override
    public Object call() {
        return createSummaries();
    }

}
