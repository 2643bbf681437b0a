/*
 * Builds and runs the player-level SQL behind hero lists, filtered summaries, adversary lists, HUD
 * statistics and recent hole cards. The filter and statistics methods pick the ring-game or
 * tournament table family from the table type. They assemble SQL text whose positional
 * placeholders must line up with an argument list built in the same order, then hand both to the
 * shared query runner, either synchronously or as a FutureTask. The nested row mappers turn result
 * rows into PlayerStats, GameStatistics and PlayerStatistics, reading fact columns by the names
 * each fact reports.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.PlayersSummary;
import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.eval.IconClassifier;
import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.GameStatistics;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerTally;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.evlador.db.ObjectRowMapper;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;
import org.joda.time.DateTime;

public class PlayerQueries extends BaseQueries {

    public static List<PlayerRef> listHeroes() {
        // Each VW_HERO row becomes a PlayerRef that pairs the network found from casinoid and the
        // player name with the database id; rows come back in name order.
        return getQueryRunner().queryForList("SELECT * FROM VW_HERO ORDER BY name", (rs, rowNum) -> {
            PokerNetwork network = PokerNetwork.findById(rs.getInt("casinoid"));
            String playerName = rs.getString("name");
            return new PlayerRef(new Player(network, playerName), rs.getInt("playerId"));
        });
    }

    public static boolean isHero(int playerId) {
        return getQueryRunner().queryForObject("select hero from player where playerid=?", Boolean.class, playerId);
    }

    /**
     * The filter text and its argument array come from the same utility for the table type, so
     * their placeholders match. The same useSummaryTable flag drives both the table name and the
     * selected columns, keeping them consistent. The mapper reads a single aggregated row.
     */
    public static FutureTask<PlayerStats> queryPlayerHandSummary(FilterSet filterSet, TableType tableType) {
        boolean useSummaryTable = allFiltersSupported(filterSet);
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String tableName = getSummaryTable(isTournament, useSummaryTable);
        String query = isTournament ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        Object[] args = isTournament ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);

        String sql = "SELECT " + StatisticsQueries.selectFactColumns(useSummaryTable) + " FROM " + tableName + " f WHERE " + query;
        return getQueryRunner().queryObjectAsync(sql, new HandPlayerFactMapper(), args);
    }

    /**
     * Lists opponents seated in hands where the filter's player was hero, limited to players last
     * seen after a cutoff derived from the range, newest first.
     */
    public static FutureTask<List<GameStatistics>> queryAdversarySummaries(FilterSet filterSet, TableType tableType, PlayersSummary.Range range) {
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        Object[] filterValues = isTournament ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        String query = isTournament ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);

        // the filter's player is the hero of these hands
        query = query.replace(".playerid=", ".heroid=");
        query = query.replace(".playerid in (", ".heroid in (");

        DateTime cutoff;
        // ALL_TIME goes back 365 * 30 = 10950 days, about thirty years, so the date condition is
        // present for every range; any other constant throws.
        switch (range) {
            case TODAY:
                cutoff = DateTime.now();
                break;
            case LAST_30_DAYS:
                cutoff = DateTime.now().minusDays(30);
                break;
            case LAST_90_DAYS:
                cutoff = DateTime.now().minusDays(90);
                break;
            case LAST_365_DAYS:
                cutoff = DateTime.now().minusDays(365);
                break;
            case ALL_TIME:
                cutoff = DateTime.now().minusDays(365 * 30);
                break;
            default:
                throw new IllegalArgumentException(range.name());
        }
        // Only the date part is kept and the comparison is strictly later than that date, so TODAY
        // keeps players seen after the start of today and LAST_30_DAYS keeps those seen after the
        // start of the day 30 days ago.
        String cutoffText = cutoff.toString ("yyyy-MM-dd");

        String tableName = isTournament ? "TournamentPlayerHand" : "RingGamePlayerHand";
        // Grouping by player identity and lastseen collapses each opponent's hands into one row of
        // fact columns, and the joined player row supplies lastseen for the cutoff and ordering.
        String sql = "select f.playerid, f.playername, f.casinoid, p.lastseen, " + StatisticsQueries.selectFactColumns(false)
                + " from " + tableName + " f join player p on f.playerid=p.playerid"
                + " where p.lastseen > DATE '" + cutoffText + "' and " + query
                + " group by f.playerid, f.playername, f.casinoid, p.lastseen"
                + " order by p.lastseen desc";
        return getQueryRunner().queryListAsync("findAdversarySummaries", sql, new AdversarySummaryMapper(tableType, null), filterValues);
    }

    /**
     * Uses the same filter and table choice as queryPlayerHandSummary, plus max(starttime), so the
     * single row carries the newest matching hand time.
     */
    public static FutureTask<PlayerStatistics> queryLastSeen(FilterSet filterSet, TableType tableType) {
        boolean useSummaryTable = allFiltersSupported(filterSet);
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String tableName = getSummaryTable(isTournament, useSummaryTable);
        String query = isTournament ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        Object[] args = isTournament ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);

        String sql = "select max(starttime) as lastseen, " + StatisticsQueries.selectFactColumns(useSummaryTable) + " from " + tableName + " f where " + query;
        return getQueryRunner().queryObjectAsync(sql, new LastSeenMapper(tableType), args);
    }

    /**
     * Computes HUD totals for one player. It picks one of four SQL shapes, streams the rows into a
     * HandStatsAccumulator and truncates its double totals to whole numbers.
     */
    public static HandFacts queryPlayerStatistics(int playerId, long tournamentId, boolean allTables, boolean thisTournament, TableType tableType,
                                                   GameType gameType, TableSize tableSize, boolean zoom, String tableName,
                                                   ChipType chipType, boolean currentHandOnly, boolean disregardTableSize) {
        // Current hand uses unweighted total.
        boolean weightedAverageStatsEnabled = !currentHandOnly && Preferences.getBoolean(UserDefaults.WEIGHTING_ACTIVE);
        double weightedAverageStatsFactor = Preferences.getDouble(UserDefaults.WEIGHT_FACTOR);
        int weightedAverageStatsThreshold = Preferences.getInt(UserDefaults.WEIGHT_THRESHOLD);
        boolean isPlayMoney = chipType == ChipType.PLAY_MONEY;
        boolean isTournament = tableType == TableType.TOURNAMENTS;

        // Argument order must mirror the placeholders below: playerId, then tableSize unless
        // disregarded, then gametypeid, iszoompoker and isplaymoney, and finally any
        // branch-specific values.
        List<Object> args = new ArrayList<>();
        args.add(playerId);
        if (!disregardTableSize) {
            args.add(tableSize.maxPlayers());
        }
        args.add(gameType.getId());
        args.add(zoom);
        args.add(isPlayMoney);

        // Summary tables are used only when neither flag is set. Either flag leads to per-hand
        // branches that are limited to the current session by startTime.
        boolean canUseSummaryTable = !allTables && !thisTournament;

        // currentHandOnly switches to the hero-hand tables; for example, a tournament with
        // currentHandOnly false reads TournamentPlayerHand.
        String tablePrefix = isTournament ? (currentHandOnly ? "TournamentHeroHand" : "TournamentPlayerHand") : (currentHandOnly ? "RingGameHeroHand" : "RingGamePlayerHand");
        String queryPrefix;
        // Pre-aggregated summary rows are used only when no weighting applies; the weighted branch
        // below reads individual hands instead.
        if (canUseSummaryTable && !weightedAverageStatsEnabled) {
            String summaryTableName = isTournament ? "TournamentPlayerHudSummary" : "RingGamePlayerHudSummary";
            queryPrefix = "SELECT " + StatisticsQueries.selectFactColumns(true) + " FROM " + summaryTableName + " WHERE " + "playerid = ? ";
            if (!disregardTableSize) {
                queryPrefix += "AND tableSize=? ";
            }
            queryPrefix += "AND gametypeid=?" + " AND iszoompoker=?" + " AND isplaymoney=?" + " ";

        } else if (canUseSummaryTable) {
            queryPrefix = "SELECT " + handPlayerColumns() + " FROM " + tablePrefix + " WHERE " + "playerid = ? ";
            if (!disregardTableSize) {
                queryPrefix += "AND tableSize=? ";
            }
            queryPrefix += "AND gametypeid=?" + " AND iszoompoker=?" + " AND isplaymoney=?" + " ORDER BY startTime DESC";

        } else if (thisTournament) {
            queryPrefix = "SELECT " + handPlayerColumns() + " FROM " + tablePrefix + " WHERE " + "playerid=? ";
            if (!disregardTableSize) {
                queryPrefix += "AND tableSize=? ";
            }
            queryPrefix += "AND gametypeid=?" +
                " AND iszoompoker=?" +
                " AND isplaymoney=?" +
                " AND tournamentid=?" +
                " AND startTime>=?" +
                " ORDER BY startTime DESC";
            args.add(tournamentId);
            args.add(new java.sql.Timestamp(DateRange.CURRENT_SESSION.getInterval().getStart().getMillis()));

        } else {
            queryPrefix = "SELECT " + handPlayerColumns() + " FROM " + tablePrefix + " WHERE " + "playerid=? ";
            if (!disregardTableSize) {
                queryPrefix += "AND tableSize=? ";
            }
            queryPrefix += "AND gametypeid=?" +
                " AND iszoompoker=?" +
                " AND isplaymoney=?" +
                " AND tablename=?" +
                " AND startTime>=?" +
                " ORDER BY startTime DESC";
            args.add(tableName);
            args.add(new java.sql.Timestamp(DateRange.CURRENT_SESSION.getInterval().getStart().getMillis()));
        }

        HandStatsAccumulator handStatsAccumulator = new HandStatsAccumulator(weightedAverageStatsEnabled, weightedAverageStatsFactor, weightedAverageStatsThreshold);
        // The runner feeds every row to the accumulator, and the totals are read only after query
        // returns.
        getQueryRunner().query(queryPrefix, handStatsAccumulator, args.toArray());

        Map<HandPlayerFact, Double> factTotals = handStatsAccumulator.getFactTotals();
        EnumMap<HandPlayerFact, Integer> totals = Maps.newEnumMap(HandPlayerFact.class);
        // The cast truncates toward zero, so a weighted total of 12.7 becomes 12 and -0.4 becomes
        // 0.
        for (HandPlayerFact stat : factTotals.keySet()) {
            double doubleValue = factTotals.get(stat);
            totals.put(stat, (int) doubleValue);
        }

        // The money totals are truncated to long the same way.
        long takeInCents = (long) handStatsAccumulator.getTakeInCentsTotal();
        long rakePaid = (long) handStatsAccumulator.getRakeTotal();
        long takeInBigBlinds = (long) handStatsAccumulator.getTakeInBigBlindsTotal();

        return new HandFacts(totals, takeInCents, rakePaid, takeInBigBlinds);
    }

    /**
     * Returns at most the ten most recent hole-card sets for the player, each decoded from its
     * stored long value.
     */
    public static List<Cards> queryDownCards(int playerId,
                                             boolean currentTableOnly,
                                             boolean tournament,
                                             GameType gameType,
                                             TableSize tableSize,
                                             boolean isPlayMoney,
                                             String tableName,
                                             boolean disregardTableSize) {
        // isplaymoney comes before tableSize here, unlike queryPlayerStatistics, to match this
        // where-clause order.
        List<Object> args = new ArrayList<>();
        args.add(playerId);
        args.add(isPlayMoney);
        if (!disregardTableSize) {
            args.add(tableSize.maxPlayers());
        }
        args.add(gameType.getId());

        String tablePrefix = tournament ? "TournamentPlayerDownCards" : "RingGamePlayerDownCards";
        String queryString;
        // When currentTableOnly is set, the table name and the current session start are appended
        // as the last two arguments.
        if (!currentTableOnly) {
            queryString = "select top 10 downcards from " + tablePrefix + " where playerid=? and isplaymoney=? ";
            if (!disregardTableSize) {
                queryString += "and tableSize=? ";
            }
            queryString += "and gametypeid=? order by starttime desc";
        } else {
            queryString = "select top 10 downcards from " + tablePrefix + " where playerid=? and isplaymoney=? ";
            if (!disregardTableSize) {
                queryString += "and tableSize=? ";
            }
            queryString += "and gametypeid=? and tablename=? and startTime>=? order by starttime desc";
            args.add(tableName);
            args.add(new java.sql.Timestamp(DateRange.CURRENT_SESSION.getInterval().getStart().getMillis()));
        }

        return getQueryRunner().queryForList(queryString, (rs, rowNum) -> LongCardCodec.decodeCards(rs.getLong("downcards")), args.toArray());
    }

    public static int findPlayerId(PokerNetwork network, String playerName) {
        // Returns 0 when no player matches the network id and name, and the first id when several
        // rows match.
        List<Integer> ids = getQueryRunner().queryForList("SELECT playerid FROM player WHERE casinoid=? AND name=?", new ObjectRowMapper(), network.getId(), playerName);
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /**
     * Each fact's bit-field expression is aliased to the fact's database column name, so per-hand
     * rows can be read by those names. The three money columns come first, and the trailing space
     * separates the list from what follows.
     */
    private static String handPlayerColumns() {
        List<String> columns = new ArrayList<>();
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            columns.add(fact.toBitFieldDatabaseColumn() + " as " + fact.getDatabaseColumn());
        }
        return "takeinbigblinds, takeincents, rakePaid, " + Joiner.on(", ").join(columns) + " ";
    }

    /**
     * Maps one grouped adversary row to GameStatistics, attaching a rule icon when the player has
     * sat in enough hands.
     */
    private static class AdversarySummaryMapper implements RowMapper {

        private final boolean isTournament;
        private final TableSize tableSize;

        public AdversarySummaryMapper(TableType tableType, TableSize tableSize) {
            this.tableSize = tableSize;
            this.isTournament = tableType == TableType.TOURNAMENTS;
        }

        @SneakyThrows
        public GameStatistics readAdversary(ResultSet rs, int rowNum) {
            PokerNetwork network = PokerNetwork.findById(rs.getInt("casinoid"));
            String playerName = rs.getString("playername");
            int playerId = rs.getInt("playerid");
            PlayerRef playerRef = new PlayerRef(new Player(network, playerName), playerId);
            DateTime lastSeen = new DateTime(rs.getTimestamp("lastseen").getTime());

            // The same row is read twice: once as a HandPlayerTally for the returned
            // GameStatistics, and once as HandFacts inside PlayerStatistics for the icon threshold
            // and classification.
            HandPlayerTally statistics = StatisticsQueries.readStatistics(rs);
            PlayerStatistics stats = new PlayerStatistics(playerRef, lastSeen, isTournament, HandStatisticsQuery.readTotals(rs));
            RuleIcon icon = null;
            // Players who sat in fewer hands than the ICON_THRESHOLD preference keep a null icon.
            if (stats.getSatIn() >= Preferences.getInt(UserDefaults.ICON_THRESHOLD)) {
                icon = pickIcon(stats);
            }
            GameRecord gameRecord = new GameRecord(playerRef, icon);
            return new GameStatistics(gameRecord, lastSeen, isTournament, statistics);
        }

        private RuleIcon pickIcon(PlayerStatistics stats) {
            // The rule set is looked up with a null first argument and this mapper's table size.
            GameFilter gameFilter = IconRuleManager.findRuleSetFor(null, tableSize);
            IconClassifier iconClassifier = new IconClassifier(IconRuleManager.getInstance().getRules(gameFilter));
            Map<String, Double> iconValues = new HashMap<>();
            for (HUDStatistic statistic : HUDStatistic.values()) {
                iconValues.put(statistic.getAbbreviation().toLowerCase(Locale.ENGLISH), statistic.getValue(stats, null, null));
            }
            return iconClassifier.classify(iconValues);
        }

        @Override
        public Object mapRow(ResultSet rs, int rowNum) {
            return readAdversary(rs, rowNum);
        }
    }

    /**
     * Reads the single aggregated row of queryPlayerHandSummary into PlayerStats.
     */
    private static class HandPlayerFactMapper implements RowMapper {

        @SneakyThrows
        public PlayerStats readSummary(ResultSet rs, int rowNum) {
            EnumMap<HandPlayerFact, Integer> playerTotals = Maps.newEnumMap(HandPlayerFact.class);
            for (HandPlayerFact fact : HandPlayerFact.values()) {
                // Each fact is read by its database column name; a SQL NULL yields 0 from getInt.
                playerTotals.put(fact, rs.getInt(fact.getDatabaseColumn()));
            }
            double takeInBigBlinds = rs.getDouble("takeinbigblinds");
            long takeInCents = rs.getLong("takeincents");
            BigDecimal rakePaid = rs.getBigDecimal("rakePaid");
            long rake = 0;
            // rakePaid can be NULL, for example when the aggregate covers no rows, which leaves
            // rake at 0; otherwise longValue drops any fractional part.
            if (rakePaid != null) {
                rake = rakePaid.longValue();
            }
            return new PlayerStats(playerTotals, takeInBigBlinds, takeInCents, rake);
        }

        @Override
        public Object mapRow(ResultSet rs, int rowNum) {
            return readSummary(rs, rowNum);
        }
    }

    private static class LastSeenMapper implements RowMapper {

        private final boolean isTournament;

        public LastSeenMapper(TableType tableType) {
            isTournament = tableType == TableType.TOURNAMENTS;
        }

        @SneakyThrows
        public PlayerStatistics readLastSeen(ResultSet rs, int rowNum) {
            // The row holds only lastseen and totals, so the PlayerRef is built from fixed values
            // with id -1.
            PlayerRef playerRef = new PlayerRef(new Player(PokerNetwork.POKER_STARS, "dummy player"), -1);
            java.sql.Timestamp sqlTimestamp = rs.getTimestamp("lastseen");
            // max(starttime) is NULL when the filter matches no hands, which yields a null
            // lastSeen instead of a dereference.
            DateTime lastSeen = sqlTimestamp == null ? null : new DateTime(sqlTimestamp.getTime());
            HandFacts statistics = HandStatisticsQuery.readTotals(rs);
            return new PlayerStatistics(playerRef, lastSeen, isTournament, statistics);
        }

        @Override
        public Object mapRow(ResultSet rs, int rowNum) {
            return readLastSeen(rs, rowNum);
        }
    }
}
