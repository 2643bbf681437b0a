/*
 * Loads the enabled custom formula definitions from CUSTOMFORMULA into a static cache, and
 * computes, stores and reads back per-player formula results kept in the ring-game and tournament
 * summary tables. Reads go through a stale flag. getFormulas, queryFormulaResults,
 * getStoredFormulaResults and getPlayersToProcess reload the cache first when the flag is set, and
 * setStale lets callers force the next reload. Results come either live from
 * CustomFormulaProcessor or from stored summary rows, and both query methods pass them through
 * mergeDuplicateResults. The save methods write each result as an update first and insert only
 * when no row matched. getPlayersToProcess picks players whose stored results are missing or older
 * than their last activity.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.customformulas.CustomFormula2;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.CustomFormulaRowMapper;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.PlayerRowMapper;
import com.ixmemex.evlador.database.PlayerTableInfo;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.Criterion;
import com.ixmemex.evlador.filter.FastFoldFilter;
import com.ixmemex.evlador.filter.Filter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.GameTypeFilter;
import com.ixmemex.evlador.filter.PokerNetworkCriterion;
import com.ixmemex.evlador.filter.TableSizeFilter;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.statistics.GroupStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;
import org.intellij.lang.annotations.Language;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All state is static, so every caller in the process shares one formula cache and one id-to-name
 * map.
 */
public class CustomFormulaManager extends DatabaseSupport {

    /**
     * Enabled formulas in FORMULANAME order. Copy-on-write iterators work on a snapshot, so the
     * loops in getStoredFormulaResults and getPlayersToProcess are not broken by a reload that
     * clears and refills the list.
     */
    private static final List<CustomFormula> cachedFormulas = new CopyOnWriteArrayList<>();
    /**
     * Filled by reloadFormulas and passed to CustomFormulaRowMapper to label stored rows. Entries
     * are only put, never removed, so an id that drops out of the enabled set keeps its last name
     * here.
     */
    private static final Map<Integer, String> formulaNamesById = new ConcurrentHashMap<>();
    /**
     * Shared immutable empty list returned by the early exits of the two query methods, so callers
     * must not add to it.
     */
    private static final List<CustomFormula2> emptyResults = Collections.emptyList();
    private static final Object lock = new Object();
    /**
     * Starts true so the first read loads from the database. reloadFormulas clears it even when
     * loading fails, so a failed load is not retried until setStale(true) is called again.
     */
    private static boolean stale = true;

    public static List<CustomFormula> getFormulas() {
        if (stale) {
            reloadFormulas();
        }
        // Stream.toList gives an unmodifiable copy, so callers cannot change the cache through the
        // returned list.
        return cachedFormulas.stream().toList();
    }

    /**
     * saveFormula and deleteFormula do not touch this flag, so callers set it to true after an
     * edit if later reads must see the change.
     */
    public static void setStale(boolean isStale) {
        stale = isStale;
    }

    private static final void reloadFormulas() {
        // Holding the lock keeps two reloads from interleaving their clear and addAll on the
        // shared list.
        synchronized (lock) {
            try {
                final List<CustomFormula> customFormulas = loadFormulasFromDatabase();
                cachedFormulas.clear();
                cachedFormulas.addAll(customFormulas != null ? customFormulas : Collections.emptyList());
                for (final CustomFormula customFormula : customFormulas) {
                    formulaNamesById.put(customFormula.getId(), customFormula.getName());
                }
            } catch (final Exception ex) {
                // The error is only logged. The cache keeps whatever state it had reached, and the
                // stale flag is still cleared below.
                Log.error("Failed to read custom formulas: " + ex.getMessage());
            }
            stale = false;
        }
    }
    /**
     * runAndWait runs the query through the DatabaseServer and blocks the caller until every row
     * is mapped. Only rows with ENABLED=TRUE are returned, ordered by FORMULANAME.
     */
    private static List<CustomFormula> loadFormulasFromDatabase() {
        return DatabaseServer.getInstance().runAndWait(() -> DatabaseServer.getInstance().getJdbcTemplate().queryForList(
                "SELECT * FROM CUSTOMFORMULA WHERE ENABLED=TRUE ORDER BY FORMULANAME",
                (set, rowNum) -> {
                    int formulaId = set.getInt("ID");
                    String name = set.getString("FORMULANAME");
                    String description = set.getString("FORMULADESCRIPTION");
                    String equation = set.getString("EQUATION");
                    String variableList = set.getString("VARIABLELIST");
                    Timestamp lastModified = set.getTimestamp("LASTMODIFIED");

                    var formula = new CustomFormula();
                    formula.setId(formulaId);
                    formula.setName(name);
                    formula.setDescription(description);
                    formula.setEquation(equation);
                    var variables = new ArrayList<String>();
                    // The comma list is split and each piece trimmed. For example "x, y ,z"
                    // becomes [x, y, z]. String.split keeps inner empty pieces ("a,,b" gives a,
                    // "", b) and drops trailing ones ("a,b," gives a, b).
                    var array = variableList.split(",");
                    for (String variable : array) {
                        variables.add(variable.trim());
                    }
                    formula.setVariableList(variables);
                    // The SQL timestamp is read as an instant and turned into a LocalDateTime in
                    // the JVM's default time zone.
                    formula.setLastModified(LocalDateTime.ofInstant(lastModified.toInstant(), ZoneId.systemDefault()));
                    return formula;
                }
        ));
    }

    /**
     * Computes results live for a single statistics subject under a filter set. Only a
     * PlayerStatisticsReport or a GroupStatistics is accepted, and any other type yields an empty
     * list.
     */
    public static List<CustomFormula2> calculateFormulaResults(PlayerStatistics subjectparam, FilterSet filterSet, TableType tableType) {
        PlayerStatisticsReport subject = null;
        if (subjectparam instanceof PlayerStatisticsReport) {
            subject = (PlayerStatisticsReport) subjectparam;
        }
        GroupStatistics opgroup = null;
        if (subject == null && subjectparam instanceof GroupStatistics) {
            opgroup = (GroupStatistics) subjectparam;
        }

        if (subject == null && opgroup == null) {
            return Collections.emptyList();
        }
        if (opgroup != null) {
            // A group is rewrapped as a report from its subject, time, tournament flag and stats,
            // so the rest of the method handles only one type.
            subject = new PlayerStatisticsReport(opgroup.getSubject().getSubject(), opgroup.getTime(), opgroup.isTournament(), opgroup.getStats());
        }

        boolean isTournament = subject.isTournament();
        Player player = subject.getSubject().getPlayer();
        String playerName = player.getName();
        boolean isDummyPlayer = false;
        SeatedPlayer seatedPlayer = null;
        // For the placeholder name "dummy player", the first hero found on the same poker network
        // is used. If no hero matches, seatedPlayer stays null and isDummyPlayer stays false, and
        // processing still goes on.
        if (playerName.equals("dummy player")) {
            List<SeatedPlayer> heroes = DatabaseServer.getInstance().runAndWait(PlayerQueries::findHeroes);
            // Find the hero on the same poker network
            for (final SeatedPlayer temp : heroes) {
                if (temp.getPokerNetwork().equals(player.getPokerNetwork())) {
                    temp.getSeat();
                    seatedPlayer = temp;
                    isDummyPlayer = true;
                    seatedPlayer.getPlayer();
                    break;
                }
            }
        } else {
            // A non-positive id means the player has no stored row. In that case the method gives
            // an empty list instead of computing.
            int playerId = DatabaseServer.getInstance().runAndWait(() -> PlayerQueries.findPlayerId(player.getPokerNetwork(), player.getName()));
            if (playerId <= 0) {
                Log.error("Player not found for custom results: " + player.getName());
                return Collections.emptyList();
            }
            seatedPlayer = DatabaseServer.getInstance().runAndWait(() -> PlayerQueries.findPlayerById(playerId));
        }

        List<Filter> criteria = filterSet.getCriteria();
        boolean fastFold = false;
        // Both arrays start as every enum constant. With no size or game filter, the first
        // constant of each enum is used further down.
        TableSize[] tableSizes = new TableSize[TableSize.values().length];
        int index = 0;
        for (TableSize tableSize : TableSize.values()) {
            tableSizes[index++] = tableSize;
        }
        GameType[] gameTypes = new GameType[GameType.values().length];
        index = 0;
        for (GameType gameType : GameType.values()) {
            gameTypes[index++] = gameType;
        }
        PokerNetwork pokerNetwork = subject.getSubject().getPokerNetwork();
        ChipType chipType = ChipType.CASH;
        // Criteria are applied in list order, so a later criterion of the same kind overrides an
        // earlier one. A network criterion that does not list the subject's network ends the
        // method with an empty list.
        for (Filter criterion : criteria) {
            if (criterion instanceof PokerNetworkCriterion) {
                final PokerNetworkCriterion networkCriterion = (PokerNetworkCriterion) criterion;
                final PokerNetwork[] pokerNetworks = networkCriterion.getPokerNetworks();
                boolean found = false;
                for (PokerNetwork network : pokerNetworks) {
                    if (network == pokerNetwork) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return Collections.emptyList();
                }
            } else if (criterion instanceof ChipTypeFilter) {
                final ChipTypeFilter chipTypeFilter = (ChipTypeFilter) criterion;
                chipType = chipTypeFilter.getChipType();
            } else if (criterion instanceof TournamentFilter) {
                final TournamentFilter tournamentFilter = (TournamentFilter) criterion;
                tournamentFilter.getTournaments()[0].isMultiDay();
            } else if (criterion instanceof FastFoldFilter) {
                final FastFoldFilter fastFoldFilter = (FastFoldFilter) criterion;
                // The fast-fold flag is taken from the filter's enabled state and passed to the
                // processor.
                fastFold = fastFoldFilter.getEnabled();
            } else if (criterion instanceof TableSizeFilter) {
                final TableSizeFilter tableSizeFilter = (TableSizeFilter) criterion;
                tableSizes = tableSizeFilter.getSizes();
            } else if (criterion instanceof GameTypeFilter) {
                final GameTypeFilter gameTypeFilter = (GameTypeFilter) criterion;
                gameTypes = gameTypeFilter.getGameTypes();
            }
        }

        List<CustomFormula2> results = new ArrayList<>();
        CustomFormulaProcessor processor = CustomFormulaProcessor.getInstance();
        try {

            // find first valid filter setting
            TableSize tableSize = TableSize.SIX_PLAYERS;
            // SIX_PLAYERS and NO_LIMIT_TEXAS_HOLDEM only take effect when a filter supplied a null
            // or empty array. Otherwise the first element wins, and any further sizes or games in
            // the filter are not used.
            if (tableSizes != null && tableSizes.length > 0) {
                tableSize = tableSizes[0];
            }
            GameType game = GameType.NO_LIMIT_TEXAS_HOLDEM;
            if (gameTypes != null && gameTypes.length > 0) {
                game = gameTypes[0];
            }

            // The whole result comes from one processor call. If it throws, nothing has been added
            // and the caller gets an empty list.
            results.addAll(processor.calculateResults(subject, seatedPlayer, isDummyPlayer, fastFold, isTournament, game, tableSize, tableType));
        } catch (final Exception ex) {
            Log.error("Error processing custom formulas", ex);
        }
        return results;
    }

    /**
     * Computes live results for one player by database id through CustomFormulaProcessor, then
     * merges duplicates. The arguments are forwarded in the processor's own order, which differs
     * from this signature, so any change must keep the two aligned.
     */
    public static List<CustomFormula2> queryFormulaResults
            (long playerViewId, boolean isTournament, Player player, boolean playMoney, boolean zoomPoker, TableSize tableSize, boolean anyTableSize,
             GameType gameType, PokerNetwork network, String name, boolean fastFold, boolean MTTFilter) {
        if (stale) {
            reloadFormulas();
        }

        // With no enabled formulas there is nothing to compute, so the database is not queried for
        // the player.
        if (cachedFormulas.isEmpty()) {
            return emptyResults;
        }

        int playerId = PlayerQueries.findPlayerId(player.getPokerNetwork(), player.getName());
        if (playerId <= 0) {
            return emptyResults;
        }

        // process formulas
        List<CustomFormula2> results = new ArrayList<>();

        try {
            results = CustomFormulaProcessor.getInstance().calculateFormulas(network, playMoney, playerId, gameType, tableSize, playerViewId, zoomPoker, name, fastFold, MTTFilter, anyTableSize);
        } catch (final Exception ex) {
            Log.error("Error processing custom formula results: " + ex.getMessage());
        }
        // If the processor failed, results is still the empty list created above, and
        // mergeDuplicateResults turns it into a new empty list.
        return mergeDuplicateResults(results);
    }


    /**
     * Reads precomputed results for a player from the tournament or ring-game summary table, one
     * query per cached formula. Players in a hero group are instead computed live by
     * queryFormulaResults.
     */
    public static List<CustomFormula2> getStoredFormulaResults(
            boolean tournament,
            boolean playMoney,
            Player player,
            boolean anonymous,
            boolean zoomPoker,
            TableSize tableSize,
            boolean anyTableSize,
            GameType gameType,
            PokerNetwork network) {

        if (stale) {
            reloadFormulas();
        }

        if (cachedFormulas.isEmpty()) {
            return emptyResults;
        }


        final int playerId = PlayerQueries.findPlayerId(player.getPokerNetwork(), player.getName());
        if (playerId <= 0) {
            return emptyResults;
        }

        if (HeroGroupResolver.findHeroGroup(playerId) != null) {
            // The mapping to the live query's arguments is positional. The tournament flag becomes
            // the view id (0 or -1) and isTournament, and playMoney goes into playMoney.
            // Changing either signature means rechecking this order.
            return queryFormulaResults(tournament ? 0l : -1L, tournament, player, playMoney, zoomPoker, tableSize, anyTableSize, gameType, network, null, false, false);
        }

        List<CustomFormula2> results = new ArrayList<CustomFormula2>();
        // The tournament flag alone picks the table. Both tables have the same columns, so one SQL
        // shape serves both.
        String tableName = tournament ?
                "CFTOURNAMENTPLAYERSUMMARY" :
                "CFRINGGAMEPLAYERSUMMARY";
        List<Object> parameters = new ArrayList<>();

        // Optional clauses are appended in a fixed order that the parameter list below must
        // follow. Example: with anyTableSize false and network null, six values are bound: formula
        // id, player id, max players, game type id, zoom flag and play-money flag.
        String sql = "SELECT * FROM " + tableName + " WHERE customformulaid = ? AND playerid = ? ";
        if (!anyTableSize) {
            sql += "AND tableSize=? ";
        }
        if (network != null) {
            sql += "AND casinoid=? ";
        }
        // Each query filters on a single customformulaid, so the ORDER BY has no effect inside one
        // query. The merge step sorts by id afterwards.
        sql += "AND gametypeid=? AND iszoompoker=? AND isplaymoney=? ORDER BY customformulaid DESC";

        final JdbcTemplate connection = getConnection();
        // One query per cached formula. The parameter list is cleared each time and rebuilt in the
        // same order as the SQL clauses.
        for (final CustomFormula customFormula : cachedFormulas) {
            int formulaId = customFormula.getId();
            parameters.clear();
            parameters.add(formulaId);
            parameters.add(playerId);
            if (!anyTableSize) {
                // Table size is stored as its maximum player count, matching what the save methods
                // write.
                parameters.add(tableSize.maxPlayers());
            }
            if (network != null) {
                parameters.add(network.getId());
            }
            parameters.add(gameType.getId());
            parameters.add(zoomPoker);
            // The playMoney flag is bound to ISPLAYMONEY, following the order of the SQL above.
            parameters.add(playMoney);
            final Object[] queryParams = parameters.toArray(new Object[0]);
            final List<CustomFormula2> connectionResults = connection.queryForList(sql, new CustomFormulaRowMapper(player, formulaNamesById), queryParams);
            if (connectionResults != null && !connectionResults.isEmpty()) {
                results.addAll(connectionResults);
            }
        }
        return mergeDuplicateResults(results);
    }

    /**
     * Collapses results that share a formula id into one entry whose weight is the mean of theirs,
     * rounded to 3 decimals with HALF_EVEN. Example: weights 1.0, 0.0 and 0.0 for one id sum to
     * 1.0, and dividing by 3 gives 0.333. Ids seen once keep their weight unrounded.
     */
    static List<CustomFormula2> mergeDuplicateResults(final List<CustomFormula2> results) {
        if (results == null || results.isEmpty()) {
            // Null or empty input gives a new mutable list, never the input itself.
            return new ArrayList<CustomFormula2>();
        }
        // The caller's list is sorted in place. List.sort is stable, so the first result for each
        // id in the original order is the one kept.
        results.sort(Comparator.comparingInt(CustomFormula2::getId));
        final List<CustomFormula2> mergedResults = new ArrayList<CustomFormula2>();
        final Map<Integer, CustomFormula2> idToResultMap = new HashMap<Integer, CustomFormula2>();
        final Map<Integer, Integer> idsCounts = new HashMap<Integer, Integer>();
        for (final CustomFormula2 result : results) {
            final int id = result.getId();
            final CustomFormula2 existing = idToResultMap.get(id);
            if (existing != null) {
                // The kept object is changed in place, so the caller's result objects carry summed
                // and then averaged weights afterwards.
                existing.setWeight(existing.getWeight() + result.getWeight());
            } else {
                mergedResults.add(result);
                idToResultMap.put(id, result);
            }
            idsCounts.merge(id, 1, Integer::sum);
        }
        for (final CustomFormula2 result : mergedResults) {
            int resultId = result.getId();
            final int units = idsCounts.get(resultId);
            if (units > 1) {
                // The sum becomes a BigDecimal before dividing, so the rounding is exact to 3
                // places before the value goes back to a double.
                final BigDecimal weight = (BigDecimal.valueOf(result.getWeight()).divide(BigDecimal.valueOf(units), 3, RoundingMode.HALF_EVEN));
                result.setWeight(weight.doubleValue());
            }
        }
        return mergedResults;
    }

    /**
     * A null id inserts a new formula row. Any other id updates that row, and if no row matches,
     * nothing changes and true is still returned. Database errors are not caught here, so true
     * means only that both calls returned.
     */
    public static boolean saveFormula(Integer id, String name, String description, String equation, String variableList) {
        JdbcTemplate connection = getConnection();
        // Locale.ENGLISH keeps upper-casing independent of the default locale. For example, 'i'
        // always becomes 'I'.
        name = name.toUpperCase(Locale.ENGLISH);
        if (id != null) {
            String sql = "UPDATE customformula SET formulaname = ?, formuladescription = ?, equation = ?, variablelist = ? WHERE ID = ?";
            connection.executeUpdate(sql, name, description, equation, variableList, id);
            Log.info("Formula updated: " + name + ", " + description + ", " + equation + ", " + variableList);
        } else {
            String sql = "INSERT INTO customformula (formulaname, formuladescription, equation, variablelist) VALUES (?, ?, ?, ?)";
            connection.executeUpdate(sql, name, description, equation, variableList);
            Log.info("Formula inserted: " + name + ", " + description + ", " + equation + ", " + variableList);
        }
        return true;
    }

    /**
     * A null or negative id deletes nothing and returns false. Stored results in both summary
     * tables are removed before the definition, so no result is left under an id whose definition
     * is gone.
     */
    public static boolean deleteFormula(Integer id) {
        if (id != null && id >= 0) {
            JdbcTemplate connection = getConnection();
            connection.executeUpdate("DELETE FROM CFRINGGAMEPLAYERSUMMARY WHERE customformulaid = ?", id);
            connection.executeUpdate("DELETE FROM CFTOURNAMENTPLAYERSUMMARY WHERE customformulaid = ?", id);
            connection.executeUpdate("DELETE FROM customformula WHERE ID = ?", id);
            return true;
        }
        return false;
    }

    /**
     * The update binds RESULT first and then the seven key columns. Its argument order differs
     * from the insert below.
     */
    @Language("SQL")
    private static final String updateRingGameResultSql = "UPDATE CFRINGGAMEPLAYERSUMMARY SET RESULT = ?, UPDATED = CURRENT_TIMESTAMP WHERE CUSTOMFORMULAID = ? AND PLAYERID = ? AND ISPLAYMONEY = ? AND ISZOOMPOKER = ? AND TABLESIZE = ? AND GAMETYPEID = ? AND CASINOID = ?";
    @Language("SQL")
    private static final String insertRingGameResultSql = "INSERT INTO CFRINGGAMEPLAYERSUMMARY (CUSTOMFORMULAID, PLAYERID, ISPLAYMONEY, ISZOOMPOKER, TABLESIZE, GAMETYPEID, PLAYERNAME, CASINOID, ISHERO, RESULT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Saves one ring-game result as an upsert: first the row for this formula, player, money,
     * zoom, size, game and network key is updated, and a new row is inserted only when none
     * matched. The anonymous flag is written to ISHERO.
     */
    public static void saveRingGameResult(CustomFormula2 result) {
        JdbcTemplate connection = getConnection();

        Player player = result.getPlayer();
        // A player without a positive id gets a warning and is skipped, so no row is written for
        // them.
        int playerId = findPlayerId(player);
        if (playerId <= 0) {
            Log.warning("CustomFormulaManager saveRingGameFormulaResult: Player not found: " + player);
            return;
        }
        int updateCount = connection.executeUpdate(
                updateRingGameResultSql,
                result.getWeight(),             // RESULT
                result.getId(),                 // CUSTOMFORMULAID
                playerId,                       // PLAYERID
                result.isPlayMoney(),           // ISPLAYMONEY
                result.isZoomPoker(),           // ISZOOMPOKER
                result.getTableSize().maxPlayers(),   // TABLESIZE
                result.getGameType().getId(),   // GAMETYPEID
                result.getNetwork().getId()     // CASINOID
        );
        // Zero affected rows means this key combination has never been stored. The insert also
        // fills PLAYERNAME and ISHERO, which the update leaves unchanged.
        if (updateCount == 0) {
            // Insert newly seen player
            connection.executeUpdate(
                    insertRingGameResultSql,
                    // (CUSTOMFORMULAID, PLAYERID, ISPLAYMONEY, ISZOOMPOKER, TABLESIZE, GAMETYPEID, PLAYERNAME, CASINOID, ISHERO, RESULT)
                    result.getId(),             // CUSTOMFORMULAID
                    playerId,                   // PLAYERID
                    result.isPlayMoney(),       // ISPLAYMONEY
                    result.isZoomPoker(),       // ISZOOMPOKER
                    result.getTableSize().maxPlayers(),// TABLESIZE
                    result.getGameType().getId(),   // GAMETYPEID
                    result.getPlayer().getName(),       // PLAYERNAME
                    result.getNetwork().getId(),         // CASINOID
                    result.isAnonymous(),       // ISHERO
                    result.getWeight()           // RESULT
            );
        }
    }


    /**
     * These statements match the ring-game ones column for column and differ only in the table.
     */
    @Language("SQL")
    private static String insertTournamentResultSql = "INSERT INTO CFTOURNAMENTPLAYERSUMMARY (CUSTOMFORMULAID, PLAYERID, ISPLAYMONEY, ISZOOMPOKER, TABLESIZE, GAMETYPEID, PLAYERNAME, CASINOID, ISHERO, RESULT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    @Language("SQL")
    private static String updateTournamentResultSql = "UPDATE CFTOURNAMENTPLAYERSUMMARY SET RESULT = ?, UPDATED = CURRENT_TIMESTAMP WHERE CUSTOMFORMULAID = ? AND PLAYERID = ? AND ISPLAYMONEY = ? AND ISZOOMPOKER = ? AND TABLESIZE = ? AND GAMETYPEID = ? AND CASINOID = ?";

    /**
     * Tournament counterpart of saveRingGameResult, with the same update-then-insert sequence and
     * the same handling of an unknown player.
     */
    public static void saveTournamentResult(CustomFormula2 result) {
        JdbcTemplate connection = getConnection();
        Player player = result.getPlayer();
        int playerId = findPlayerId(player);
        if (playerId <= 0) {
            Log.warning("CustomFormulaManager saveTournamentFormulaResult: Player not found: " + player);
            return;
        }
        int updateCount = connection.executeUpdate(
                updateTournamentResultSql,
                result.getWeight(),             // RESULT
                result.getId(),                 // CUSTOMFORMULAID
                playerId,                       // PLAYERID
                result.isPlayMoney(),           // ISPLAYMONEY
                result.isZoomPoker(),           // ISZOOMPOKER
                result.getTableSize().maxPlayers(),   // TABLESIZE
                result.getGameType().getId(),   // GAMETYPEID
                result.getNetwork().getId()     // CASINOID
        );
        if (updateCount == 0) {
            // Insert newly seen player
            connection.executeUpdate(
                    insertTournamentResultSql,
                    // (CUSTOMFORMULAID, PLAYERID, ISPLAYMONEY, ISZOOMPOKER, TABLESIZE, GAMETYPEID, PLAYERNAME, CASINOID, ISHERO, RESULT)
                    result.getId(),             // CUSTOMFORMULAID
                    playerId,                   // PLAYERID
                    result.isPlayMoney(),       // ISPLAYMONEY
                    result.isZoomPoker(),       // ISZOOMPOKER
                    result.getTableSize().maxPlayers(),// TABLESIZE
                    result.getGameType().getId(),   // GAMETYPEID
                    result.getPlayer().getName(),       // PLAYERNAME
                    result.getNetwork().getId(),         // CASINOID
                    result.isAnonymous(),       // ISHERO
                    result.getWeight()           // RESULT
            );
        }
    }


    /**
     * Collects the ids of players whose formula results need computing. A player is included for
     * any cached formula that has no stored row for them, or whose stored row was updated before
     * the player's LASTSEEN.
     */
    public static List<Integer> getPlayersToProcess(TableType tableType) {
        if (stale) reloadFormulas();
        if (cachedFormulas.isEmpty()) return Collections.emptyList();
        final JdbcTemplate connection = getConnection();
        List<Integer> query = null;
        // The map works as a set. A player who qualifies for several formulas, or through both
        // queries, is listed once.
        final Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        for (final Integer formulaId : cachedFormulas.stream().map(CustomFormula::getId).toList()) {
            if (TableType.RING_GAMES == tableType) {
                // Players with HUD summary rows but no stored result for this formula, which
                // covers new players and newly added formulas.
                query = connection.queryForList("SELECT distinct playerid FROM ringgameplayerhudsummary WHERE playerid NOT IN (SELECT DISTINCT playerid FROM cfringgameplayersummary WHERE customformulaid = ?) ORDER BY playerid DESC", new ObjectRowMapper(), formulaId);
            } else {
                query = connection.queryForList("SELECT distinct playerid FROM tournamentplayerhudsummary WHERE playerid NOT IN (SELECT DISTINCT playerid FROM cftournamentplayersummary WHERE customformulaid = ?) ORDER BY playerid DESC", new ObjectRowMapper(), formulaId);
            }
            if (query != null) {
                for (final Integer playerId : query) {
                    map.put(playerId, true);
                }
            }
            if (TableType.RING_GAMES == tableType) {
                // Players seen again after their stored result for this formula was last updated.
                query = connection.queryForList("select p.playerid from PLAYER p inner join CFRINGGAMEPLAYERSUMMARY cfr on p.playerid=cfr.playerid where cfr.customformulaid = ? and p.LASTSEEN > cfr.updated", new ObjectRowMapper(), formulaId);
            } else {
                query = connection.queryForList("select p.playerid from PLAYER p inner join CFTOURNAMENTPLAYERSUMMARY ctps on p.playerid=ctps.playerid where ctps.customformulaid = ? and p.LASTSEEN > ctps.updated", new ObjectRowMapper(), formulaId);
            }
            if (query != null) {
                for (final Integer playerId : query) {
                    map.put(playerId, true);
                }
            }
        }
        // The keys follow HashMap order, so the descending ORDER BY of the queries is not kept in
        // the returned list.
        final List<Integer> result = new ArrayList<Integer>(map.keySet());
        Log.info(tableType.toString() + " players to be processed for custom formulas: " + result.size());
        return result;
    }

    /**
     * Returns one row per key combination in the player's HUD summary table. These are the same
     * columns that the save methods use as result keys.
     */
    public static List<PlayerTableInfo> findHudSummaries(final int playerId, final boolean isTournament) {
        return getConnection().queryForList(
                "SELECT playerid, isplaymoney, iszoompoker, tablesize, gametypeid, playername, casinoid FROM "
                        + (isTournament ? "TOURNAMENTPLAYERHUDSUMMARY" : "RINGGAMEPLAYERHUDSUMMARY") + " WHERE playerId = ?",
                new PlayerRowMapper(isTournament),
                playerId);
    }

    /**
     * Looks up the player's database id through runAndWait. If the lookup throws, the error is
     * logged and 0 is returned. Callers treat any non-positive value as "not found".
     */
    private static int findPlayerId(Player player) {
        int playerId = 0;
        try {
            playerId = DatabaseServer.getInstance().runAndWait(() -> PlayerQueries.findPlayerId(player.getPokerNetwork(), player.getName()));
        } catch (final Exception ex) {
            Log.error("CustomFormulaManager: Error finding player ID: " + player + ", error: " + ex.getMessage());
        }
        if (playerId <= 0) {
            Log.warning("CustomFormulaManager: Player not found: " + player);
        }
        return playerId;
    }
}
