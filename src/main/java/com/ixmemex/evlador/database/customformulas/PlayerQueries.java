/*
 * Reads players and their hand statistics from the hand database: player and hero lookups,
 * statistics totals for a filter selection, pages of adversaries with rule icons, HUD statistics
 * for a seated player, biggest pots, recent results in big blinds and recent hole cards. Almost
 * every query is built as SQL text whose placeholders are filled from a parameter list collected
 * in the same order as the text. AppConstants.AGGREGATE_IN_JAVA picks between two paths: reading
 * packed fact columns and summing them in Java through FactAggregator, FactTotalsReader or
 * HandFactsAccumulator, or summing in SQL and mapping one row. Player ids are usually widened
 * through HeroGroupResolver so that linked ids are queried together, and the static sessionScope
 * supplier decides how the current session is matched.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.PlayersSummary;
import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.FactAggregator;
import com.ixmemex.evlador.database.FactTotalsReader;
import com.ixmemex.evlador.database.HandFactsAccumulator;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.database.dialect.SqlSyntax;
import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.eval.HandEquity;
import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.eval.RuleEvaluator;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudCards;
import com.ixmemex.evlador.model.BiggestPot;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.model.OpponentContext;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.GroupStatistics;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.evlador.db.ObjectRowMapper;
import com.evlador.database.RowMapper;
import com.evlador.db.errors.DataAccessException;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLSyntaxErrorException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import lombok.SneakyThrows;
import org.joda.time.DateTime;

/**
 * Player queries: lookup, aggregated statistics, rule icons and recent equity.
 */
public class PlayerQueries extends DatabaseSupport {

    /**
     * Reads every row of the hero view, sorted by name, and maps each one to a SeatedPlayer whose
     * seat value is the row's playerId and whose network is resolved from casinoid.
     */
    public static List<SeatedPlayer> findHeroes() {
        return getConnection().queryForList("SELECT * FROM VW_HERO ORDER BY name", (rs, rowNum) -> {
            PokerNetwork network = PokerNetwork.findById(rs.getInt("casinoid"));
            String name = rs.getString("name");
            return new SeatedPlayer(new Player(network, name), rs.getInt("playerId"));
        });
    }

    /**
     * Maps matching rows as findHeroes does and returns the first one, or null when no player row
     * has this id.
     */
    public static SeatedPlayer findPlayerById(int playerId) {
        List<SeatedPlayer> result = getConnection().queryForList("SELECT * FROM PLAYER where playerid=?", (rs, rowNum) -> {
            PokerNetwork network = PokerNetwork.findById(rs.getInt("casinoid"));
            String name = rs.getString("name");
            return new SeatedPlayer(new Player(network, name), rs.getInt("playerId"));
        }, playerId);
        if (!result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Reads the hero flag of the player row with this id; the Boolean result is unboxed into the
     * primitive return value, so the row is expected to exist and carry a flag.
     */
    public static boolean isHero(int playerId) {
        return getConnection().queryForObject("select hero from player where playerid=?", Boolean.class, playerId);
    }

    /**
     * Statistics for the players selected by the filter set.
     */
    public static FutureTask<HandStatistics> fetchPlayerStats(final FilterSet filterSet, final TableType tableType) {
        // The same flag picks the table name and the clause and parameter variants, so the clause
        // placeholders and the parameter array always come from builders called with matching
        // arguments.
        boolean single = matchesFilter(filterSet);
        boolean tournament = tableType == TableType.TOURNAMENTS;
        String table = heroTableName(tournament, single);
        // Clause and parameters come from the same helper family, tournament or ring game, so
        // their order matches placeholder for placeholder.
        String sqlClause = tournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, single)
                : RingGameFilters.ringGameClauseFiltered(filterSet, single);
        Object[] params = tournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, single)
                : RingGameFilters.ringGameArrayFiltered(filterSet, single);

        // Three paths: without the flag and with Java aggregation, packed facts are read row by
        // row; with the flag and Java aggregation, pre-summed columns are read; without Java
        // aggregation the database sums. For example, single false and AGGREGATE_IN_JAVA true
        // takes fetchPlayerStatsFromFacts.
        if (!single && AppConstants.AGGREGATE_IN_JAVA) {
            return fetchPlayerStatsFromFacts(table, sqlClause, params);
        } else if (AppConstants.AGGREGATE_IN_JAVA) {
            return fetchPlayerStatsSummarised(table, sqlClause, params);
        } else {
            // In the SQL-summed path the null checks on the five packed columns are appended only
            // when single is false, so rows with any missing packed column are left out of those
            // sums.
            String sql = "SELECT " + HandStatisticsQuery.buildSumColumns(single) + " FROM " + table
                    + " f WHERE " + sqlClause + (single ? ""
                    : " AND factspacked1 IS NOT NULL AND factspacked2 IS NOT NULL AND factspacked3 IS NOT NULL AND factspacked4 IS NOT NULL AND factspacked5 IS NOT NULL");
            // The summing query yields one row, which PlayerStatsMapper turns into the
            // HandStatistics result of the async task.
            final PlayerStatsMapper rowMapper = new PlayerStatsMapper();
            return getConnection().queryAsync(sql, rowMapper, params);
        }
    }

    /**
     * Read the packed fact columns and build the statistics in Java.
     */
    private static FutureTask<HandStatistics> fetchPlayerStatsFromFacts(final String table, final String sqlClause,
                                                                        final Object[] params) {
        // Selects the five packed fact columns together with takes and rake for every matching
        // row, leaving all summing to the reader.
        final String sql = "SELECT factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, takeincents, takeinbigblinds, rakepaid"
                + " FROM " + table + " f"
                + "  WHERE " + sqlClause;
        // The same FactTotalsReader handles each row and then supplies the result through
        // buildTotals once the query has finished, so both roles must use this one instance.
        FactTotalsReader ch = new FactTotalsReader();
        return getConnection().callAsync(sql, ch, ch::buildTotals, params);
    }

    /**
     * Read pre-summed aggregate columns.
     */
    private static FutureTask<HandStatistics> fetchPlayerStatsSummarised(final String table, final String sqlClause,
                                                                         final Object[] params) {
        // Selects the pre-summed aggregate columns named by FactAggregator.COLUMN_LIST and lets a
        // totals aggregator fold them.
        String sql = "SELECT " + FactAggregator.COLUMN_LIST
                + " FROM " + table + " f"
                + "  WHERE " + sqlClause;
        FactAggregator agg = FactAggregator.createTotals(0, 0);
        // After all rows are read, an empty group list gives the totals of a fresh
        // FactTotalsReader; otherwise only the first group is turned into HandStatistics.
        return getConnection().callAsync(sql, agg, () -> {
            List<FactAggregator.Group> groups = agg.groups();
            if (groups.isEmpty()) {
                return new FactTotalsReader().buildTotals();
            }
            return groups.get(0).toHandStats();
        }, params);
    }

    /**
     * Finds a page of adversaries, most recently active first. {@code offset}/{@code limit} drive paging.
     */
    public static FutureTask<List<GroupStatistics>> findAdversaryPage(FilterSet filterSet,
                                                                      TableType tableType,
                                                                      PlayersSummary.Range range,
                                                                      int offset, int limit) {
        // Same query as findAdversaries with linkedOnly false, so unlinked players are kept.
        return findAdversaries(filterSet, tableType, range, offset, limit, false);
    }

    /**
     * Like {@link #findAdversaryPage}, but with {@code linkedOnly=true} only players linked to a person are
     * returned. Returns an empty list for {@code linkedOnly} when player links are unavailable.
     */
    public static FutureTask<List<GroupStatistics>> findAdversaries(FilterSet filterSet,
                                                                    TableType tableType,
                                                                    PlayersSummary.Range range,
                                                                    int offset, int limit,
                                                                    boolean linkedOnly) {
        // With linkedOnly set and no player links available, the returned task yields an empty
        // list when run, without touching the database.
        if (linkedOnly && !HeroGroupResolver.isEnabled())
            return new FutureTask<>(List::of);  // no links available, so nothing is linked

        // Parameters and clause come from the same tournament or ring-game helper so their order
        // stays aligned.
        boolean tournament = tableType == TableType.TOURNAMENTS;
        Object[] params = tournament
                ? TournamentResults.tournamentArray(filterSet)
                : RingGameFilters.ringGameArray(filterSet);
        // Rewrite the player clause against the heroid column.
        String sqlClause = tournament
                ? TournamentResults.tournamentClause(filterSet)
                : RingGameFilters.ringGameClause(filterSet);
        // Only the exact spellings ".playerid=" and ".playerid in (" are rewritten; for example
        // "f.playerid=?" becomes "f.heroid=?", so the filter now picks hands where the selected
        // heroes sat rather than hands they played.
        sqlClause = sqlClause
                .replace(".playerid=", ".heroid=")
                .replace(".playerid in (", ".heroid in (");

        // Maps the range to a start day; ALL_TIME reaches 365 * 30 = 10950 days back, and any
        // constant not listed throws IllegalArgumentException with its name.
        DateTime today = DateTime.now();
        DateTime start = switch (range) {
            case TODAY -> today.withTimeAtStartOfDay();
            case LAST_7_DAYS -> today.minusDays(7);
            case LAST_30_DAYS -> today.minusDays(30);
            case LAST_90_DAYS -> today.minusDays(90);
            case LAST_365_DAYS -> today.minusDays(365);
            case ALL_TIME -> today.minusDays(365 * 30);
            default -> throw new IllegalArgumentException(range.name());
        };
        // Truncates every start to midnight; for example LAST_7_DAYS asked at 15:00 starts at
        // 00:00 seven days earlier.
        start = start.withTimeAtStartOfDay();
        // Text form used only by the SQL-summed path, which puts the start into the query as a
        // TIMESTAMP literal instead of a parameter.
        String startString = start.toString("yyyy-MM-dd") + " 00:00:00";
        String table = tournament ? "TournamentPlayerHand" : "RingGamePlayerHand";

        // With Java aggregation and player links both available, rows are grouped per linked
        // person instead of per player.
        if (AppConstants.AGGREGATE_IN_JAVA && HeroGroupResolver.isEnabled())
            return findAdversariesFromMemory(table, sqlClause, params, start, tournament, offset, limit, linkedOnly);
        if (AppConstants.AGGREGATE_IN_JAVA) {
            // One pass via the fact aggregator, grouped per player and paged in Java.
            String sql = "SELECT f.playerid, f.playername, f.casinoid, p.lastseen, startTime, factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, takeincents, takeinbigblinds, rakepaid"
                    + " FROM " + table + " f "
                    + " JOIN player p ON f.playerid = p.playerid"
                    + " WHERE p.lastseen >= ? AND " + sqlClause
                    + " ORDER BY p.lastseen DESC, f.playerid";
            // The cutoff goes first because the "p.lastseen >= ?" placeholder comes before the
            // filter clause's placeholders in the text.
            Object[] paramArr = new Object[params.length + 1];
            paramArr[0] = new Timestamp(start.getMillis());
            System.arraycopy(params, 0, paramArr, 1, params.length);
            // The loop below reads three keys from each group (player id, name, network id) and
            // one value (last seen), matching the first four selected columns.
            FactAggregator agg = FactAggregator.createPaged(3, 1, offset, limit);
            return getConnection().callAsync(sql, agg, () -> {
                List<GroupStatistics> results = new ArrayList<>();
                for (FactAggregator.Group g : agg.pagedGroups()) {
                    PokerNetwork net = PokerNetwork.findById(g.getKeyInt(2));
                    SeatedPlayer sp = new SeatedPlayer(new Player(net, (String) g.getKey(1)), g.getKeyInt(0));
                    // A missing last-seen value stays null instead of becoming a DateTime.
                    Object seen = g.getValue(0);
                    results.add(buildSummary(sp, seen == null ? null : new DateTime(((Timestamp) seen).getTime()),
                            tournament, g.toStatistics(), null));
                }
                return results;
            }, paramArr);
        } else {
            // SQL-summed path: the subquery picks players seen since the start, the outer query
            // sums their hands per player, and OFFSET/FETCH pages in SQL; for example offset 50
            // and limit 25 return rows 51 to 75.
            String q = "select f.playerid, f.playername, f.casinoid, tp.lastseen, " + HandStatisticsQuery.buildSumColumns(false) +
                    "FROM (" +
                    "    SELECT p.playerid, p.lastseen" +
                    "    FROM player p " +
                    "    WHERE p.lastseen >= TIMESTAMP('" + startString + "')" +
                    "    ORDER BY p.lastseen DESC) tp " +
                    "JOIN " + table + " f on f.playerid = tp.playerid " +
                    "where " + sqlClause
                    + " AND factspacked1 IS NOT NULL AND factspacked2 IS NOT NULL AND factspacked3 IS NOT NULL AND factspacked4 IS NOT NULL AND factspacked5 IS NOT NULL" +
                    " group by f.playerid, f.playername, f.casinoid, tp.lastseen order by tp.lastseen desc"
                    + " OFFSET " + offset + " ROWS FETCH FIRST " + limit + " ROWS ONLY";
            // AdversaryMapper gets a null table size, so buildRuleIcon matches its rule scope
            // without a table size.
            FutureTask<List<GroupStatistics>> base = getConnection().queryListAsync("findAdversarySummaries", q,
                    new AdversaryMapper(tableType, null), params);
            // With player links available, fold the page per person.
            if (!HeroGroupResolver.isEnabled()) return base;
            // The wrapper task runs the base task inside its own callable and then folds the page
            // per person; since paging happened per player first, a folded page can hold fewer
            // entries than limit.
            return new FutureTask<>(() -> {
                base.run();
                List<GroupStatistics> merged = mergeByPerson(base.get(), tournament);
                // For linkedOnly, entries whose seat id has no cached link are dropped after
                // folding.
                if (linkedOnly) merged.removeIf(adv -> HeroGroupResolver.lookup(
                        adv.getSubject().getPlayer().getSeat()) == null);
                return merged;
            });
        }
    }

    /**
     * Adversaries grouped per linked person: the person id replaces the player id where a link exists, and
     * the time window checks the newest {@code lastseen} across all of the person's linked players.
     */
    private static FutureTask<List<GroupStatistics>> findAdversariesFromMemory(String table, String sqlClause,
                                                                              Object[] params, DateTime start,
                                                                              boolean tournament, int offset, int limit,
                                                                              boolean linkedOnly) {
        // The person id replaces the player id where a link exists, and lastseen is the newest
        // lastseen over all of that person's linked players; unlinked players pass the window on
        // their own lastseen. ORDER BY 4 DESC, 1 sorts by that lastseen and then by person id.
        String sql = "SELECT COALESCE(l.personid, f.playerid) AS personid, f.playername, f.casinoid,"
                + " COALESCE(pl.lastseen, p.lastseen) AS lastseen, startTime, factspacked1, factspacked2, factspacked3,"
                + " factspacked4, factspacked5, takeincents, takeinbigblinds, rakepaid FROM " + table + " f "
                + " JOIN player p ON f.playerid = p.playerid"
                + " LEFT JOIN PlayerLink l ON l.playerid = f.playerid"
                + " LEFT JOIN (SELECT l2.personid, MAX(p2.lastseen) AS lastseen FROM PlayerLink l2  "
                + " JOIN player p2 ON p2.playerid = l2.playerid GROUP BY l2.personid) pl"
                + " ON pl.personid = l.personid"
                + " WHERE (pl.lastseen >= ? OR (l.personid IS NULL AND p.lastseen >= ?)) AND " + sqlClause
                + (linkedOnly ? " AND l.personid IS NOT NULL" : "") + " ORDER BY 4 DESC, 1";
        // The same cutoff fills both time placeholders, which come before the filter clause's
        // placeholders, so the filter parameters start at index 2.
        Timestamp cutoff = new Timestamp(start.getMillis());
        Object[] paramArr = new Object[params.length + 2];
        paramArr[0] = cutoff;
        paramArr[1] = cutoff;
        System.arraycopy(params, 0, paramArr, 2, params.length);
        // One key (person id) and three values (name, network id, last seen) per group, as read in
        // the loop below.
        FactAggregator agg = FactAggregator.createPaged(1, 3, offset, limit);
        return getConnection().callAsync(sql, agg, () -> {
            List<GroupStatistics> results = new ArrayList<>();
            for (FactAggregator.Group g : agg.pagedGroups()) {
                int personId = g.getKeyInt(0);
                // A cached entry is used only when its person id equals the group key; otherwise a
                // SeatedPlayer is built from the row's name and network with the person id as its
                // seat value.
                HeroGroupResolver.CachedPlayer cached = HeroGroupResolver.lookup(personId);
                SeatedPlayer sp = cached != null && cached.getPersonId() == personId
                        ? cached.getSeatedPlayer()
                        : new SeatedPlayer(new Player(PokerNetwork.findById(g.getValueInt(1)), (String) g.getValue(0)),
                        personId);
                Timestamp lastSeen = (Timestamp) g.getValue(2);
                results.add(buildSummary(sp, lastSeen == null ? null : new DateTime(lastSeen.getTime()),
                        tournament, g.toStatistics(), null));
            }
            return results;
        }, paramArr);
    }

    /**
     * Folds one row per linked player into one row per person: sums the statistics and keeps the newest
     * last-seen time. Players without a link pass through untouched.
     */
    static List<GroupStatistics> mergeByPerson(List<GroupStatistics> adversaries, boolean tournament) {
        // LinkedHashMap keeps the order in which each key first appears, so the folded list
        // follows the input order. Linked players are keyed by person id and unlinked ones by
        // their own id.
        Map<Integer, List<GroupStatistics>> byPerson = new LinkedHashMap<>();
        for (GroupStatistics adv : adversaries) {
            int id = adv.getSubject().getPlayer().getSeat();
            HeroGroupResolver.CachedPlayer c = HeroGroupResolver.lookup(id);
            byPerson.computeIfAbsent(c == null ? id : c.getPersonId(), k -> new ArrayList<>()).add(adv);
        }
        List<GroupStatistics> folded = new ArrayList<>();
        for (var entry : byPerson.entrySet()) {
            List<GroupStatistics> subs = entry.getValue();
            // The key is looked up again: for a linked group this finds the person's cached entry,
            // for an unlinked key it normally finds none.
            HeroGroupResolver.CachedPlayer c = HeroGroupResolver.lookup(entry.getKey());
            // A single unlinked entry is passed through as it is, keeping its icon and statistics.
            if (subs.size() == 1 && c == null) {
                folded.add(subs.get(0));
                continue;
            }
            // Keeps the newest non-null time; for example 10:00, 12:00 and 11:00 give 12:00. A
            // null first time is replaced by the first later non-null one.
            DateTime newest = null;
            List<HandFacts> stats = new ArrayList<>();
            for (GroupStatistics adv : subs) {
                stats.add(adv.getStats());
                if (newest == null || adv.getTime() != null && adv.getTime().isAfter(newest)) newest = adv.getTime();
            }
            // The folded entry takes the cached person's player when linked, otherwise the first
            // entry's player, and gets a new rule icon from the summed statistics.
            folded.add(buildSummary(c != null ? c.getSeatedPlayer() : subs.get(0).getSubject().getPlayer(), newest, tournament,
                    sumStats(stats), null));
        }
        return folded;
    }

    /**
     * Sums every fact and the takes of the given statistics.
     */
    static HandFacts sumStats(List<HandFacts> stats) {
        // Facts missing from one input simply add nothing; an empty list gives an empty fact map
        // and zero takes and rake.
        EnumMap<HandPlayerFact, Integer> summedFacts = Maps.newEnumMap(HandPlayerFact.class);
        long takeInCents = 0, rakePaid = 0;
        long takeInBigBlinds = 0;
        for (HandFacts s : stats) {
            for (Map.Entry<HandPlayerFact, Integer> e : s.getFacts().entrySet()) {
                summedFacts.merge(e.getKey(), e.getValue(), Integer::sum);
            }
            takeInCents += s.getTakeInCents();
            rakePaid += s.getRakePaid();
            takeInBigBlinds += s.getTakeInBigBlinds();
        }
        return new HandFacts(summedFacts, takeInCents, rakePaid, takeInBigBlinds);
    }

    /**
     * Totals and the latest start time over the hands picked by the filter set, with table and
     * clause chosen as in fetchPlayerStats.
     */
    public static FutureTask<PlayerStatisticsReport> findLastSeenSummary(final FilterSet filterSet,
                                                                         final TableType tableType) {
        boolean collapsed = matchesFilter(filterSet);
        boolean tournament = tableType == TableType.TOURNAMENTS;
        String table = heroTableName(tournament, collapsed);
        String sqlClause = tournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, collapsed)
                : RingGameFilters.ringGameClauseFiltered(filterSet, collapsed);
        Object[] params = tournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, collapsed)
                : RingGameFilters.ringGameArrayFiltered(filterSet, collapsed);

        if (AppConstants.AGGREGATE_IN_JAVA) {
            // The flagged case reads the pre-summed column list; otherwise raw packed rows with
            // their start times are read and grouped.
            String selectCols = collapsed
                    ? FactAggregator.COLUMN_LIST
                    : "startTime, factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, takeincents, takeinbigblinds, rakepaid";
            String sql = "SELECT " + selectCols
                    + " FROM " + table + " f "
                    + " WHERE " + sqlClause;
            FactAggregator agg = collapsed
                    ? FactAggregator.createTotals(0, 0)
                    : FactAggregator.createGrouped(0, 0);
            // The report's subject is a fixed player with seat -1; only its time and statistics
            // come from the query.
            return getConnection().callAsync(sql, agg, () -> {
                SeatedPlayer dummy = new SeatedPlayer(new Player(PokerNetwork.POKER_STARS, "dummy player"), -1);
                List<FactAggregator.Group> groups = agg.groups();
                // No matching rows leave no group, which gives a report with a null time and empty
                // facts.
                if (groups.isEmpty()) {
                    return new PlayerStatisticsReport(dummy, null, tournament, HandFacts.empty());
                }
                FactAggregator.Group g = groups.get(0);
                return new PlayerStatisticsReport(dummy, g.getStartTime(), tournament, g.toStatistics());
            }, params);
        } else {
            // SQL-summed path: max(starttime) becomes the lastseen column read by LastSeenMapper,
            // and the null checks on the packed columns are added only when collapsed is false.
            String sql = "select max(starttime) as lastseen, " + HandStatisticsQuery.buildSumColumns(collapsed) +
                    " from " + table + " f where " + sqlClause + (collapsed ? ""
                    : " AND factspacked1 IS NOT NULL AND factspacked2 IS NOT NULL AND factspacked3 IS NOT NULL AND factspacked4 IS NOT NULL AND factspacked5 IS NOT NULL");
            return getConnection().queryAsync(sql, new LastSeenMapper(tableType), params);
        }
    }

    /**
     * Statistics over every player id linked to the given player.
     */
    public static HandFacts getHeroStats(final int playerId, final long tournamentId,
                                         final boolean anyGameType, final boolean anyTable,
                                         final TableType tableType,
                                         final GameType gameType, final TableSize tableSize, final boolean zoomPoker,
                                         final String table, final ChipType chipType,
                                         final boolean multiwayChart, final boolean anyTableSize, final FilterSet filterSet) {
        // Widens the id to every linked player id before computing statistics, whereas
        // getPlayerStats uses the single id as given.
        return computeStats(HeroGroupResolver.allPlayerIds(playerId), tournamentId, anyGameType, anyTable, tableType, gameType, tableSize, zoomPoker, table, chipType, multiwayChart, anyTableSize, filterSet);
    }

    /**
     * Consulted on every sessionFilterClause call, so changing it affects later queries only; by
     * default it asks MajorVersionGate.
     */
    static BooleanSupplier sessionScope = MajorVersionGate::isV9Enabled;

    /** Overrides the session-scope gate. Pass {@code null} to restore the default behaviour. */
    public static void setSessionScope(Boolean override) {
        // A non-null override fixes the answer to that value; null restores the version-gate
        // check.
        sessionScope = override == null ? MajorVersionGate::isV9Enabled : () -> override;
    }

    /** Session-scope filter used by {@link #computeStats}. */
    private static String sessionFilterClause(List<Object> params) {
        // Adds exactly one parameter and returns its matching clause, so callers must append the
        // clause right where that parameter sits in their list: the session id when the gate is
        // on, otherwise the start of the current-session date range.
        if (sessionScope.getAsBoolean()) {
            params.add(SessionManager.getInstance().getSessionId());
            return "AND f.sessionid=? ";
        }
        params.add(new Timestamp(DateRange.CURRENT_SESSION.getInterval().getStart().getMillis()));
        return "AND startTime>=? ";
    }

    /** The hero's statistics in the hands played against the given player; a null game type takes every game type. */
    public static HandFacts loadHandFacts(int playerId, long tournamentId, boolean anyGameType, boolean anyTable, TableType tableType, GameType gameType, TableSize tableSize, boolean zoomPoker, String table, ChipType chipType, boolean anyTableSize, FilterSet filterSet) {
        // Delegates to getVillainStats; multiwayChart is not taken here, so no weighting or
        // hero-table choice applies.
        return getVillainStats(playerId, tournamentId, anyGameType, anyTable, tableType, gameType, tableSize, zoomPoker, table, chipType, anyTableSize, filterSet);
    }

    public static HandFacts getPlayerStats(int playerId, long tournamentId, boolean anyGameType, boolean anyTable, TableType tableType, GameType gameType, TableSize tableSize, boolean zoomPoker, String table, ChipType chipType, boolean multiwayChart, boolean anyTableSize, FilterSet filterSet) {
        // Uses only the given id, without expanding linked player ids.
        return computeStats(new int[]{playerId}, tournamentId, anyGameType, anyTable, tableType, gameType, tableSize, zoomPoker, table, chipType, multiwayChart, anyTableSize, filterSet);
    }

    private static HandFacts computeStats(int[] playerIds, long tournamentId, boolean anyGameType, boolean anyTable, TableType tableType, GameType gameType, TableSize tableSize, boolean zoomPoker, String table, ChipType chipType, boolean multiwayChart, boolean anyTableSize, FilterSet filterSet) {
        // Weighting applies only when the preference is on and the query is not for a multiway
        // chart.
        boolean doWeighting = !multiwayChart && Preferences.getBoolean(UserDefaults.WEIGHTING_ACTIVE);
        double weightFactor = Preferences.getDouble(UserDefaults.WEIGHT_FACTOR);
        int weightThreshold = Preferences.getInt(UserDefaults.WEIGHT_THRESHOLD);

        boolean playMoney = (chipType == ChipType.PLAY_MONEY);
        boolean tournament = (tableType == TableType.TOURNAMENTS);
        String sql;
        String handFactsTable;

        // Parameters are collected in the order their placeholders appear: ids, optional table
        // size, game type id, zoom flag, play-money flag, then branch-specific values. gameType
        // must be non-null here because getId is called unconditionally.
        List<Object> params = new ArrayList<>();
        for (int playerId : playerIds) {
            params.add(playerId);
        }

        if (!anyTableSize) {
            params.add(tableSize.maxPlayers());
        }

        params.add(gameType.getId());
        params.add(zoomPoker);
        params.add(playMoney);

        // Summary and memory-table queries are used only when neither any game type nor any table
        // was asked for.
        boolean useMemoryTables = !anyGameType && !anyTable;
        boolean packedAvailable = AppConstants.AGGREGATE_IN_JAVA;
        boolean usePackedHandStats = false;
        boolean usePackedSummary = false;

        // Multiway charts read the hero-hand tables; other requests read the per-player hand
        // tables.
        if (tournament) {
            handFactsTable = multiwayChart ? "TournamentHeroHand" : "TournamentPlayerHand";
        } else {
            handFactsTable = multiwayChart ? "RingGameHeroHand" : "RingGamePlayerHand";
        }

        String selectList;
        // Four branches: the per-player summary table when no weighting is needed, per-hand rows
        // when weighting is on, per-hand rows filtered by tournament id and session when anyTable
        // is set, and otherwise per-hand rows filtered by table name and session.
        if (useMemoryTables && !doWeighting) {
            String summaryTable = tournament ? "TournamentPlayerHudSummary" : "RingGamePlayerHudSummary";
            usePackedSummary = packedAvailable;
            // With Java aggregation the summary columns are read as they are; otherwise SQL sums
            // them.
            selectList = usePackedSummary ? HandStatisticsQuery.buildColumnList() : HandStatisticsQuery.buildSumColumns(true);
            sql = "SELECT " + selectList + " FROM " + summaryTable + " f WHERE "
                    + HeroGroupResolver.idClause("playerid = ? ", "playerid", playerIds);
            if (!anyTableSize) {
                sql += "AND tableSize=? ";
            }
            sql += "AND gametypeid=? AND iszoompoker=? AND isplaymoney=? ";
        } else if (useMemoryTables) {
            usePackedHandStats = packedAvailable;
            selectList = buildHandColumns(usePackedHandStats);
            sql = "SELECT " + selectList + " FROM " + handFactsTable + " f WHERE "
                    + HeroGroupResolver.idClause("playerid = ? ", "playerid", playerIds);
            if (!anyTableSize) {
                sql += "AND tableSize=? ";
            }
            // Rows arrive newest first for the accumulator in this per-hand branch.
            sql += "AND gametypeid=? AND iszoompoker=? AND isplaymoney=? ORDER BY startTime DESC";
        } else if (anyTable) {
            usePackedHandStats = packedAvailable;
            selectList = buildHandColumns(usePackedHandStats);
            sql = "SELECT " + selectList + " FROM " + handFactsTable + " f WHERE "
                    + HeroGroupResolver.idClause("playerid=? ", "playerid", playerIds);
            if (!anyTableSize) {
                sql += "AND tableSize=? ";
            }
            sql += "AND gametypeid=? AND iszoompoker=? AND isplaymoney=? AND tournamentid=? ";
            // The tournament id follows the play-money flag, and sessionFilterClause then adds its
            // own value, matching the order of the placeholders in the text.
            params.add(tournamentId);
            sql += sessionFilterClause(params) + "ORDER BY startTime DESC";
        } else {
            usePackedHandStats = packedAvailable;
            selectList = buildHandColumns(usePackedHandStats);
            sql = "SELECT " + selectList + " FROM " + handFactsTable + " f WHERE "
                    + HeroGroupResolver.idClause("playerid=? ", "playerid", playerIds);
            if (!anyTableSize) {
                sql += "AND tableSize=? ";
            }
            sql += "AND gametypeid=? AND iszoompoker=? AND isplaymoney=? AND tablename=? ";
            // The table name is added before sessionFilterClause adds its value, matching
            // "tablename=?" preceding the session clause.
            params.add(table);
            sql += sessionFilterClause(params) + "ORDER BY startTime DESC";
        }

        // Apply filter set predicates if active
        sql = appendFilter(sql, params, filterSet, tableType);

        Object[] paramArray = params.toArray(new Object[0]);
        // Summary rows use the big-blind totals accumulator; per-hand rows use the weighted
        // accumulator, with packed decoding when Java aggregation is on.
        HandFactsAccumulator ch = usePackedSummary
                ? HandFactsAccumulator.forBigBlindTotals()
                : new HandFactsAccumulator(doWeighting, weightFactor, weightThreshold, usePackedHandStats);
        // Runs synchronously on the caller's thread, feeding every row to the accumulator.
        getConnection().query(sql, ch, paramArray);
        // Totals come back as doubles and are truncated toward zero by the cast; for example a
        // weighted total of 12.7 becomes 12.
        Map<HandPlayerFact, Double> factTotals = ch.getFactTotals();
        EnumMap<HandPlayerFact, Integer> map = Maps.newEnumMap(HandPlayerFact.class);
        for (HandPlayerFact ea : factTotals.keySet()) {
            map.put(ea, (int) (double) factTotals.get(ea));
        }
        // Takes and rake are truncated the same way; for example -3.9 cents becomes -3.
        long takeInCents = (long) ch.getTotalTakeInCents();
        long rakePaid = (long) ch.getTotalRakePaid();
        long takeInBigBlinds = (long) ch.getTotalTakeInBigBlinds();
        return new HandFacts(map, takeInCents, rakePaid, takeInBigBlinds);
    }

    /**
     * Computes statistics for a villain from the villain/hero summary view.
     */
    public static HandFacts getVillainStats(int villainPlayerId, long tournamentId, boolean anyGameType, boolean anyTable, TableType tableType, GameType gameType, TableSize tableSize, boolean zoomPoker, String table, ChipType chipType, boolean anyTableSize, FilterSet filterSet) {
        // Weight settings are read only to build the accumulator, which is created with weighting
        // off.
        double weightFactor = Preferences.getDouble(UserDefaults.WEIGHT_FACTOR);
        int weightThreshold = Preferences.getInt(UserDefaults.WEIGHT_THRESHOLD);

        boolean playMoney = (chipType == ChipType.PLAY_MONEY);
        boolean tournament = (tableType == TableType.TOURNAMENTS);

        List<Object> params = new ArrayList<>();
        int[] villainIds = HeroGroupResolver.allPlayerIds(villainPlayerId);
        for (int pid : villainIds) {
            params.add(pid);
        }
        // The tournament flag follows the ids because "isTournament = ?" comes right after the id
        // clause.
        params.add(tournament);

        if (!anyTableSize) {
            params.add(tableSize.maxPlayers());
        }
        // A null game type drops both the parameter and its clause together, so every game type is
        // counted.
        if (gameType != null) {
            params.add(gameType.getId());
        }
        params.add(zoomPoker);
        params.add(playMoney);

        boolean usePackedHandStats = AppConstants.AGGREGATE_IN_JAVA;
        String selectList;
        String sql;
        if (usePackedHandStats) {
            selectList = HandStatisticsQuery.buildColumnList();
        } else {
            selectList = HandStatisticsQuery.buildDefaultSumColumns();
        }

        sql = "SELECT " + selectList + " FROM " + "VillainHeroHudViewSummary f WHERE " +
                HeroGroupResolver.idClause("villainplayerid = ? ", "villainplayerid", villainIds) +
                "AND isTournament = ? ";
        if (!anyTableSize) {
            sql += "AND tableSize=? ";
        }
        if (gameType != null) {
            sql += "AND gametypeid=? ";
        }
        sql += "AND iszoompoker=? AND isplaymoney=? ";

        // Apply filter set predicates if active
        sql = appendFilter(sql, params, filterSet, tableType);

        Object[] paramArray = params.toArray(new Object[0]);
        // With Java aggregation the packed summary rows use the big-blind totals accumulator;
        // otherwise an unweighted accumulator reads the SQL sums.
        HandFactsAccumulator ch = usePackedHandStats ? HandFactsAccumulator.forBigBlindTotals() : new HandFactsAccumulator(false, weightFactor, weightThreshold);
        getConnection().query(sql, ch, paramArray);
        Map<HandPlayerFact, Double> factTotals = ch.getFactTotals();
        EnumMap<HandPlayerFact, Integer> map = Maps.newEnumMap(HandPlayerFact.class);
        for (HandPlayerFact ea : factTotals.keySet()) {
            map.put(ea, (int) (double) factTotals.get(ea));
        }
        long takeInCents = (long) ch.getTotalTakeInCents();
        long rakePaid = (long) ch.getTotalRakePaid();
        long takeInBigBlinds = (long) ch.getTotalTakeInBigBlinds();
        return new HandFacts(map, takeInCents, rakePaid, takeInBigBlinds);
    }

    /**
     * Largest pots of hands the hero played against the given player, biggest first, at most {@code limit}.
     * Where a hand has no pot amount (or zero) it is derived from the players' losses.
     */
    public static List<BiggestPot> findBiggestPots(int villainPlayerId, TableType tableType, GameType gameType, TableSize tableSize, boolean anyTableSize, boolean zoomPoker, ChipType chipType, int limit) {
        // A non-positive player id or limit returns an empty list without querying.
        if (villainPlayerId <= 0 || limit <= 0) {
            return List.of();
        }
        // The index name passed to the dialect hint follows the table type.
        String viewName = tableType == TableType.TOURNAMENTS ? "TournamentPlayerHand" : "RingGamePlayerHand";
        String gameIdIndex = tableType == TableType.TOURNAMENTS ? "TPH_IDX_2" : "RGPH_IDX_2";
        int[] villainIds = HeroGroupResolver.allPlayerIds(villainPlayerId);

        List<Object> params = new ArrayList<>();
        for (int pid : villainIds) {
            params.add(pid);
        }
        params.add(chipType == ChipType.PLAY_MONEY);
        params.add(zoomPoker);
        SqlSyntax syntax = DialectRegistry.getSyntax();
        // v holds the villain's rows in games where a different hero sat, g the game's pot, h the
        // hero's own row and p every player's row. With no or zero pot, the pot is the sum of all
        // losses plus the largest loss; for example losses of 100, 300 and 50 give 450 + 300 =
        // 750.
        String sql = "SELECT v.gameid, h.startTime, h.takeInCents AS heroTake, "
                + "COALESCE(NULLIF(g.potInCents, 0), "
                + "SUM(CASE WHEN p.takeInCents < 0 THEN -p.takeInCents ELSE 0 END) + "
                + "MAX(CASE WHEN p.takeInCents < 0 THEN -p.takeInCents ELSE 0 END)) AS pot FROM" + syntax.joinOrderHint() + viewName + " v"
                + syntax.indexHint(gameIdIndex) + "JOIN Hand g" + syntax.nestedLoopHint() + "ON g.gameid = v.gameid "
                + "JOIN " + viewName + " h" + syntax.nestedLoopHint() + "ON h.gameid = v.gameid AND h.playerid = v.heroid "
                + "JOIN " + viewName + " p" + syntax.nestedLoopHint() + "ON p.gameid = v.gameid "
                + "WHERE " + HeroGroupResolver.idClause("v.playerid = ? ", "v.playerid", villainIds)
                + "AND v.heroid <> v.playerid AND v.isplaymoney = ? AND v.iszoompoker = ? ";
        // Table size and game type are appended after the zoom flag, in the same order as their
        // clauses.
        if (!anyTableSize) {
            sql += "AND v.tablesize = ? ";
            params.add(tableSize.maxPlayers());
        }
        if (gameType != null) {
            sql += "AND v.gametypeid = ? ";
            params.add(gameType.getId());
        }
        // One row per game; the biggest pots come first, ties go to the newer hand, and at most
        // limit rows are read.
        sql += "GROUP BY v.gameid, h.startTime, h.takeInCents, g.potInCents "
                + "ORDER BY pot DESC, h.startTime DESC FETCH FIRST " + limit + " ROWS ONLY";

        List<BiggestPot> result = new ArrayList<>();
        // The callback returns true for every row, so all fetched rows are kept; a missing start
        // time stays null.
        getConnection().query(sql, rs -> {
            Timestamp start = rs.getTimestamp("startTime");
            result.add(new BiggestPot(rs.getInt("gameid"), start == null ? null : start.toLocalDateTime(), rs.getLong("pot"), rs.getLong("heroTake")));
            return true;
        }, params.toArray());
        return result;
    }

    /**
     * The player's most recent results in big blinds, at most {@code limit} hands. Returns
     * {@link HandEquity#EMPTY} when there is nothing to read.
     */
    public static HandEquity getRecentEquity(int playerId, boolean tournament, boolean playMoney, int limit) {
        // A non-positive id or limit gives HandEquity.EMPTY; otherwise heroes are read by hand
        // count and other players through a start-time cutoff.
        if (playerId <= 0 || limit <= 0) {
            return HandEquity.EMPTY;
        }
        return isHero(playerId) ? recentEquityByHands(playerId, tournament, playMoney, limit) : recentEquityByTime(playerId, tournament, playMoney, limit);
    }

    /**
     * Hero path: the {@code limit} most recent hero hands on the chosen chip type.
     */
    private static HandEquity recentEquityByHands(int heroId, boolean tournament, boolean playMoney, int limit) {
        // The play-money flag goes first because "isplaymoney = ?" precedes the IN list in the
        // recent-hands subquery.
        int[] heroIds = HeroGroupResolver.allPlayerIds(heroId);
        List<Object> params = new ArrayList<>();
        params.add(playMoney);
        for (int hid : heroIds) {
            params.add(hid);
        }
        // The array holds at most limit values, and the callback returns whether room remains.
        double[] takeValues = new double[limit];
        int[] size = {0};
        getConnection().query(buildEquityQuery(tournament, heroIds.length, limit), rs -> {
            takeValues[size[0]++] = rs.getDouble(1);
            return size[0] < limit;
        }, params.toArray());
        // Trims the array to the values read; no rows give HandEquity.EMPTY.
        return size[0] == 0 ? HandEquity.EMPTY : HandEquity.of(Arrays.copyOf(takeValues, size[0]));
    }

    /**
     * Query for the takes in big blinds of the {@code limit} most recent hero hands of {@code idCount} player ids.
     */
    public static String buildEquityQuery(boolean tournament, int idCount, int limit) {
        // The inner query takes the limit most recent hero hands of the ids on the chosen chip
        // type, and the outer query joins each to that player's hand row. Tournaments read
        // takeInBigBlinds directly; ring games divide cents by the stake's big blind, for example
        // -250 / 50 = -5.0.
        String heroTable = tournament ? "TournamentHeroHand" : "RingGameHeroHand";
        String playerTable = tournament ? "TournamentPlayerHand" : "RingGamePlayerHand";
        String startTimeIndex = tournament ? "THH_IDX_3" : "RGHH_IDX_3";
        SqlSyntax syntax = DialectRegistry.getSyntax();
        // One placeholder per id; for example idCount 3 gives "?, ?, ?".
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idCount; i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
        }
        String recentHands = "SELECT h.gameid, h.playerid, h.startTime FROM " + heroTable + " h" + syntax.indexHint(startTimeIndex)
                + "WHERE h.isplaymoney = ? AND h.playerid IN (" + placeholders + ") ORDER BY h.startTime DESC FETCH FIRST "
                + limit + " ROWS ONLY";
        return tournament
                ? "SELECT p.takeInBigBlinds FROM (" + recentHands + ") r JOIN " + playerTable + " p" + syntax.nestedLoopHint()
                + "ON p.gameid = r.gameid AND p.playerid = r.playerid ORDER BY r.startTime DESC"
                : "SELECT CAST(p.takeInCents AS DOUBLE) / s.bigblindamount FROM (" + recentHands + ") r JOIN " + playerTable + " p"
                + syntax.nestedLoopHint()
                + "ON p.gameid = r.gameid AND p.playerid = r.playerid JOIN StakeLevel s ON s.stakelevelid = p.stakelevelid ORDER BY r.startTime DESC";
    }

    /**
     * Non-hero path: finds the start time of the {@code limit}-th most recent hand on the chosen chip type,
     * then reads the takes in big blinds of the hands since then.
     */
    static HandEquity recentEquityByTime(int playerId, boolean tournament, boolean playMoney, int limit) {
        // Two queries: the first finds a cutoff start time, the second reads the takes of the
        // hands since then.
        String viewName = tournament ? "TournamentPlayerHand" : "RingGamePlayerHand";
        int[] playerIds = HeroGroupResolver.allPlayerIds(playerId);
        List<Object> playerParams = new ArrayList<>();
        for (int pid : playerIds) {
            playerParams.add(pid);
        }
        playerParams.add(playMoney);
        String whereSql = HeroGroupResolver.idClause("playerid = ? ", "playerid", playerIds)
                + "AND isplaymoney = ? ";

        // Each row overwrites the holder, so it ends with the oldest of the limit newest start
        // times; with limit 20 and only 8 hands it holds the 8th newest, the oldest hand.
        Timestamp[] cutoffHolder = {null};
        getConnection().query("SELECT startTime FROM " + viewName + " WHERE " + whereSql
                        + "ORDER BY startTime DESC FETCH FIRST " + limit + " ROWS ONLY",
                rs -> {
                    cutoffHolder[0] = rs.getTimestamp(1);
                    return true;
                }, playerParams.toArray());
        // No hands for these ids and chip type give HandEquity.EMPTY.
        if (cutoffHolder[0] == null) {
            return HandEquity.EMPTY;
        }

        // The cutoff is appended after the play-money flag, matching "startTime >= ?" following
        // the where clause.
        playerParams.add(cutoffHolder[0]);
        // Several hands can share the cutoff time, so more than limit rows may pass the time test;
        // the second FETCH caps them again.
        String baseSql = "SELECT takeInCents, takeInBigBlinds, stakelevelid, startTime FROM "
                + viewName + " WHERE " + whereSql
                + "AND startTime >= ? ORDER BY startTime DESC FETCH FIRST " + limit + " ROWS ONLY";
        String sql = tournament
                ? "SELECT r.takeInBigBlinds FROM (" + baseSql + ") r ORDER BY r.startTime DESC"
                : "SELECT CAST(r.takeInCents AS DOUBLE) / s.bigblindamount FROM (" + baseSql
                + ") r JOIN StakeLevel s ON s.stakelevelid = r.stakelevelid ORDER BY r.startTime DESC";

        double[] takeValues = new double[limit];
        int[] size = {0};
        getConnection().query(sql, rs -> {
            takeValues[size[0]++] = rs.getDouble(1);
            return size[0] < limit;
        }, playerParams.toArray());
        // The array is trimmed to the number of values read.
        return HandEquity.of(Arrays.copyOf(takeValues, size[0]));
    }

    /**
     * Retrieves up to 10 recent sets of cards for an adversary currently seated.
     */
    public static List<Cards> getAdversaryCards(int playerId, boolean anySession, boolean anyTournament, GameType gameType, TableSize tableSize, boolean playMoney, String table, boolean anyTableSize) {
        // Same rows as getAdversaryHudCards, keeping only the cards.
        return getAdversaryHudCards(playerId, anySession, anyTournament, gameType, tableSize, playMoney, table, anyTableSize).stream().map(HudCards::getCards).toList();
    }

    /**
     * Retrieves up to 10 recent sets of cards with position data for an adversary currently seated.
     */
    public static List<HudCards> getAdversaryHudCards(int playerId, boolean anySession, boolean anyTournament, GameType gameType, TableSize tableSize, boolean playMoney, String table, boolean anyTableSize) {
        // Values are collected in placeholder order: ids, play-money flag, optional table size,
        // game type id; the anySession branch adds table name and session start afterwards.
        // gameType must be non-null.
        List<Object> params = new ArrayList<>();
        int[] playerIds = HeroGroupResolver.allPlayerIds(playerId);
        for (int pid : playerIds) {
            params.add(pid);
        }
        params.add(playMoney);
        if (!anyTableSize) {
            params.add(tableSize.maxPlayers());
        }
        params.add(gameType.getId());

        // anyTournament picks the tournament down-cards view, otherwise the ring-game view.
        String viewName = anyTournament ? "Session.TournamentPlayerDownCards" : "Session.RingGamePlayerDownCards";

        String sql;
        // When anySession is true, the rows are further limited to this table name and to hands
        // since the current session began; both branches return at most the 10 newest rows.
        if (anySession) {
            sql = "select downcards, positionid, tableSize " +
                    "from " + viewName +
                    " where " + HeroGroupResolver.idClause("playerid=? ", "playerid", playerIds) + "and isplaymoney=? ";
            if (!anyTableSize) {
                sql += "and tableSize=? ";
            }
            sql += "and gametypeid=? and tablename=? and startTime>=? order by starttime desc";
            sql += " FETCH FIRST 10 ROWS ONLY";
            params.add(table);
            params.add(new Timestamp(DateRange.CURRENT_SESSION.getInterval().getStart().getMillis()));
        } else {
            sql = "select downcards, positionid, tableSize " +
                    "from " + viewName +
                    " where " + HeroGroupResolver.idClause("playerid=? ", "playerid", playerIds) + "and isplaymoney=? ";
            if (!anyTableSize) {
                sql += "and tableSize=? ";
            }
            sql += "and gametypeid=? order by starttime desc";
            sql += " FETCH FIRST 10 ROWS ONLY";
        }

        Object[] paramArray = params.toArray(new Object[0]);
        // Decodes the packed downcards value into Cards and builds the position label from
        // position id and table size.
        RowMapper<HudCards> rowMapper = (rs, rowNum) -> {
            long downcardsValue = rs.getLong("downcards");
            Cards parsedCards = LongCardCodec.decodeCards(downcardsValue);
            // Position label from positionid + tableSize.
            int posId = rs.getInt("positionid");
            int tSize = rs.getInt("tableSize");
            String posLabel = HudCards.positionLabel(posId, tSize);
            return new HudCards(parsedCards, posLabel);
        };
        // On DataAccessException or SQLSyntaxErrorException the memory tables are created, the
        // thread waits two seconds and the query is retried once; a second failure propagates. Any
        // other exception is rethrown, and an interrupted wait is ignored.
        try {
            return getConnection().queryForList(sql, rowMapper, paramArray);
        } catch (Exception ex) {
            Log.error("Error while trying to find adversary recent cards for HUD: " + ex.getMessage());
            // Retry once after recreating the memory tables
            if (ex instanceof DataAccessException || ex instanceof SQLSyntaxErrorException) {
                Log.info("Memory tables not created in the current session. Trying to create them now.");
                DatabaseServer.getInstance().initMemoryTables();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                return getConnection().queryForList(sql, rowMapper, paramArray);
            } else {
                // otherwise throw exception back up the chain
                throw ex;
            }
        }
    }

    /**
     * Find the N most recently seen players.
     */
    public static List<Player> findRecentPlayers(int count) {
        // The count goes into the text as a number; rows come most recently seen first.
        String sql = "SELECT casinoid, name "
                + "FROM PLAYER "
                + "ORDER BY LASTSEEN DESC "
                + "FETCH FIRST " + count + " ROWS ONLY";
        return getConnection().queryForList(sql, (rs, rowNum) -> new Player(PokerNetwork.findById(rs.getInt("casinoId")), rs.getString("name")));
    }

    /**
     * Returns the playerid of the player with the specified network and name.
     * If the player is not found then 0 will be returned.
     */
    public static int findPlayerId(PokerNetwork pokerNetwork, String playerName) {
        // Looks up the player by network id and exact name; the first match is returned, or 0 when
        // none exists.
        final String sql = "SELECT playerid FROM player WHERE casinoid=? AND name=?";
        List<Integer> result = getConnection().queryForList(sql, new ObjectRowMapper(), pokerNetwork.getId(), playerName);
        if (result.isEmpty()) {
            return 0;
        } else {
            return result.get(0);
        }
    }

    /**
     * Returns a list of gameids of games in which both players participated.
     */
    public static Integer[] findSharedGameIds(Player player, Player heroPlayer, int seats, boolean tournament) {
        // Both players must be on the same network, otherwise a RuntimeException is thrown before
        // any query.
        if (player.getPokerNetwork().getId() != heroPlayer.getPokerNetwork().getId()) {
            throw new RuntimeException("Mismatched poker networks.");
        }
        // Keeps games at this table size where both names appear; HAVING COUNT(DISTINCT
        // playername) = 2 requires both, so equal names never match and give an empty array.
        String sql = "SELECT distinct gameid FROM " + (tournament ? "TournamentPlayerHand" : "RingGamePlayerHand") + " WHERE casinoid = ? AND tablesize = ? AND playername IN (?, ?) GROUP BY gameid HAVING COUNT(DISTINCT playername) = 2";
        RowMapper<Integer> rowMapper = (rs, rowNum) -> rs.getInt("gameid");
        return getConnection().queryForList(sql, rowMapper, player.getPokerNetwork().getId(), seats, player.getName(), heroPlayer.getName()).toArray(new Integer[0]);
    }

    /**
     * When isMt is true the packed fact columns are selected; otherwise each fact's bit-field
     * expression is aliased to its column name. Both forms start with the take and rake columns.
     */
    private static String buildHandColumns(boolean isMt) {
        if (isMt) {
            return "takeinbigblinds, takeincents, rakePaid, " + HandFactsAccumulator.PACKED_COLUMN_LIST + " ";
        } else {
            List<String> columns = new ArrayList<>();
            for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
                columns.add(handPlayerFact.toBitFieldDatabaseColumn() + " as " + handPlayerFact.getDatabaseColumn());
            }
            return "takeinbigblinds, takeincents, rakePaid, " + Joiner.on(", ").join(columns) + " ";
        }
    }

    /**
     * Appends filter-set SQL fragment to the query if active. Inserts before ORDER BY to maintain
     * valid SQL ordering.
     */
    private static String appendFilter(String sql, List<Object> params, FilterSet filterSet, TableType tableType) {
        // A null filter set or an empty filter clause leaves the SQL and parameters unchanged.
        if (filterSet == null) {
            return sql;
        }
        String filterClause = filterSet.sqlWhereAll(tableType);
        if (filterClause.isEmpty()) {
            return sql;
        }
        // Find ORDER BY to insert before it
        String sqlUpper = sql.toUpperCase(Locale.ENGLISH);
        int orderByIndex = sqlUpper.lastIndexOf("ORDER BY");
        if (orderByIndex >= 0) {
            sql = sql.substring(0, orderByIndex) + "AND " + filterClause + " " + sql.substring(orderByIndex);
        } else {
            sql = sql + " AND " + filterClause;
        }
        // Filter values go last, matching filter placeholders that sit after every other
        // placeholder.
        params.addAll(filterSet.sqlParamsAll(tableType));
        return sql;
    }

    /**
     * Maps the single SQL-summed row: every fact column by name, big-blind and cent takes, and
     * rake, where a null rake becomes 0 and longValue drops any fraction.
     */
    private static class PlayerStatsMapper implements RowMapper<HandStatistics> {
        @Override
        @SneakyThrows
        public HandStatistics mapRow(final ResultSet rs, final int rowNum) {
            EnumMap<HandPlayerFact, Integer> map = Maps.newEnumMap(HandPlayerFact.class);
            for (HandPlayerFact ea : HandPlayerFact.values()) {
                map.put(ea, rs.getInt(ea.getDatabaseColumn()));
            }
            double takeInBigBlinds = rs.getDouble("takeinbigblinds");
            long takeInCents = rs.getLong("takeincents");
            BigDecimal rake = rs.getBigDecimal("rakePaid");
            long rakePaid = 0;
            if (rake != null) {
                rakePaid = rake.longValue();
            }
            return new HandStatistics(map, takeInBigBlinds, takeInCents, rakePaid);
        }
    }

    /**
     * Maps the SQL-summed last-seen row into a report; a null lastseen, as when max() finds no
     * rows, gives a null time.
     */
    private static class LastSeenMapper implements RowMapper<PlayerStatisticsReport> {
        private final boolean mt;

        public LastSeenMapper(TableType tableType) {
            this.mt = (tableType == TableType.TOURNAMENTS);
        }

        @Override
        @SneakyThrows
        public PlayerStatisticsReport mapRow(final ResultSet rs, final int rowNum) {
            SeatedPlayer player = new SeatedPlayer(new Player(PokerNetwork.POKER_STARS, "dummy player"), -1);
            Timestamp timestamp = rs.getTimestamp("lastseen");
            DateTime dateTime = (timestamp == null) ? null : new DateTime(timestamp.getTime());
            HandFacts hs = HandStatisticsQuery.readTotals(rs);
            return new PlayerStatisticsReport(player, dateTime, mt, hs);
        }
    }

    /**
     * Maps one row per player of the SQL-summed adversary page and builds its summary with the
     * given table size.
     */
    private static class AdversaryMapper implements RowMapper<GroupStatistics> {
        private final boolean mt;
        private final TableSize tableSize;

        public AdversaryMapper(TableType tableType, TableSize tableSize) {
            this.tableSize = tableSize;
            this.mt = (tableType == TableType.TOURNAMENTS);
        }

        @Override
        @SneakyThrows
        public GroupStatistics mapRow(final ResultSet rs, final int rowNum) {
            PokerNetwork pokerNetwork = PokerNetwork.findById(rs.getInt("casinoid"));
            SeatedPlayer player = new SeatedPlayer(new Player(pokerNetwork, rs.getString("playername")), rs.getInt("playerid"));
            Timestamp timestamp = rs.getTimestamp("lastseen");
            // lastseen is non-null here because the query only returns players whose lastseen is
            // at or after the start.
            DateTime dateTime = new DateTime(timestamp.getTime());
            HandFacts hs = HandStatisticsQuery.readTotals(rs);
            return buildSummary(player, dateTime, mt, hs, tableSize);
        }
    }

    /**
     * Builds a groupStatistics with the last seen date and all computed statistics for the player
     */
    private static GroupStatistics buildSummary(SeatedPlayer player, DateTime lastSeenDt, boolean mt, HandFacts handFacts, TableSize tableSize) {
        // A rule icon is picked only when the hand count reaches the icon-threshold preference;
        // below it the context gets a null rule.
        PlayerStatisticsReport playerStatisticsReport = new PlayerStatisticsReport(player, lastSeenDt, mt, handFacts);
        RuleIcon rule = null;
        if (playerStatisticsReport.getHandCount() >= Preferences.getInt(UserDefaults.ICON_THRESHOLD)) {
            rule = buildRuleIcon(playerStatisticsReport, tableSize);
        }
        OpponentContext opponentContext = new OpponentContext(player, rule);
        return new GroupStatistics(opponentContext, lastSeenDt, mt, handFacts);
    }

    /**
     * Picks the rule icon matching the player's statistics.
     */
    private static RuleIcon buildRuleIcon(PlayerStatisticsReport playerStatisticsReport, TableSize tableSize) {
        // Rules are scoped by table size only, with no other group passed to the scope match.
        TableGroupFilter filter = IconRuleStore.matchScope(null, tableSize);
        RuleEvaluator ruleEvaluator = new RuleEvaluator(IconRuleStore.getInstance().getRules(filter));

        Map<String, Double> stats = new HashMap<>();
        // Every HUD statistic is stored under its lower-cased abbreviation, and recent form is
        // added from empty equity, so icon rules see no recent results.
        for (HUDStatistic stat : HUDStatistic.values()) {
            stats.put(stat.getAbbreviation().toLowerCase(Locale.ENGLISH), stat.getValue(playerStatisticsReport, null, null));
        }
        RuleEvaluator.addRecentForm(stats, HandEquity.EMPTY);

        RuleIcon rule = ruleEvaluator.findIcon(stats);
        return rule;
    }

}
