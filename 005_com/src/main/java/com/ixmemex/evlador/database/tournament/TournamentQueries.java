package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.services.Services;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Queries on the stored tournaments (the Tournament table, alias f in filter clauses). All run on
 * the database thread.
 */
public final class TournamentQueries {

    private static final String TOURNAMENT_COLUMNS = "tournamentid, buyIn, casinoid, description, entries, gametypeid, "
            + "playerId, playerName, heroRanking, heroWinnings, heroBountiesWon, heroTotalWon, startTime, endTime, "
            + "tableSize, tournamentNumber, isplaymoney, iszoompoker, fpp, hands, prizePool, kindOverride, "
            + "sharkScopeFormatFlagsPacked";

    private TournamentQueries() {
    }

    /** The filter as a condition on the Tournament table. */
    public static String whereClause(FilterSet filterSet) {
        return filterSet.toSqlFor(TableType.TOURNAMENTS);
    }

    /** The values for the placeholders of {@link #whereClause(FilterSet)}, in order. */
    public static Object[] whereParameters(FilterSet filterSet) {
        return filterSet.paramsFor(TableType.TOURNAMENTS).toArray(new Object[0]);
    }

    /** The distinct numbers of entries of the stored tournaments; sizes of 0 or 1 are left out. */
    public static List<TournamentSize> sizesNeedingRefresh() {
        return getDatabase().queryForList(
                "SELECT DISTINCT entries FROM Tournament WHERE entries > 1 ORDER BY entries",
                (rs, i) -> TournamentSize.of(rs.getInt(1)));
    }

    /** {hero ranking, entries} of the tournament; {0, 0} when it is not stored. */
    public static int[] getEntriesRange(int tournamentId) {
        final List<int[]> found = getDatabase().queryForList(
                "SELECT heroRanking, entries FROM Tournament WHERE tournamentid = ?",
                (rs, i) -> new int[]{rs.getInt(1), rs.getInt(2)}, tournamentId);
        return found.isEmpty() ? new int[]{0, 0} : found.get(0);
    }

    /** The tournament with this number at the network, or null when none or several are stored. */
    public static Tournament findTournament(String tournamentNumber, PokerNetwork network) {
        final List<Tournament> found = queryTournaments("tournamentNumber = ? AND casinoid = ?",
                tournamentNumber, network.getId());
        return found.size() == 1 ? found.get(0) : null;
    }

    public static Tournament findByNumber(String tournamentNumber, PokerNetwork network) {
        return findTournament(tournamentNumber, network);
    }

    public static Tournament findTournamentByNumber(String tournamentNumber, PokerNetwork network) {
        return findTournament(tournamentNumber, network);
    }

    /** The stored tournament with this id, or null. */
    public static Tournament findTournament(int tournamentId) {
        return findById(tournamentId);
    }

    public static Tournament findById(long tournamentId) {
        final List<Tournament> found = queryTournaments("tournamentid = ?", tournamentId);
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean exists(int tournamentId) {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM Tournament WHERE tournamentid = ?", tournamentId) > 0;
    }

    /** The player name the hero used most often in the tournaments of the network, or null. */
    public static String heroNameForNetwork(PokerNetwork network) {
        final List<String> names = getDatabase().queryForList(
                "SELECT playerName FROM Tournament WHERE casinoid = ? AND playerName IS NOT NULL"
                        + " GROUP BY playerName ORDER BY COUNT(*) DESC FETCH FIRST 1 ROWS ONLY",
                (rs, i) -> rs.getString(1), network.getId());
        return names.isEmpty() ? null : names.get(0);
    }

    public static int countTournaments() {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM Tournament");
    }

    public static int countAll() {
        return countTournaments();
    }

    public static int countByChipType(ChipType chipType) {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM Tournament WHERE isplaymoney = ?",
                chipType == ChipType.PLAY_MONEY);
    }

    /** The number of stored tournament hands of the hero. */
    public static int countHands() {
        return getDatabase().queryForInt("SELECT COUNT(*) FROM TournamentHeroHand");
    }

    public static boolean hasPlayMoneyTournaments() {
        return countByChipType(ChipType.PLAY_MONEY) > 0;
    }

    /**
     * The totals of the filtered tournaments: the hero's net take in cents, the number played, the
     * return on the buy-ins, the smallest and largest single take, and the sum of the buy-ins. The
     * task runs when the caller puts it on the database queue.
     */
    public static FutureTask<Snapshot> fetchSummary(FilterSet filterSet) {
        final String sql = "SELECT COUNT(*), SUM(heroTotalWon - buyin), MIN(heroTotalWon - buyin),"
                + " MAX(heroTotalWon - buyin), SUM(buyin) FROM Tournament f WHERE " + whereClause(filterSet);
        final Object[] parameters = whereParameters(filterSet);
        return new FutureTask<>(() -> getDatabase().queryForMappedObject(sql, (rs, i) -> {
            final long take = rs.getLong(2);
            final long buyIns = rs.getLong(5);
            return new Snapshot<Void>(null, take, rs.getLong(1), buyIns == 0 ? 0.0 : (double) take / buyIns,
                    rs.getLong(3), rs.getLong(4), buyIns);
        }, parameters));
    }

    @SuppressWarnings("unchecked")
    private static List<Tournament> queryTournaments(String condition, Object... parameters) {
        return getDatabase().queryForList("SELECT " + TOURNAMENT_COLUMNS + " FROM Tournament WHERE " + condition,
                new TournamentRowMapper(), parameters);
    }

    private static JdbcTemplate getDatabase() {
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }
}
