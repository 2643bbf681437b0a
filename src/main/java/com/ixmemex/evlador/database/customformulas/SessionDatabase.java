/*
 * Reads and edits the Session, SessionCheckin and hand tables. Recent sessions are loaded with
 * totals computed by correlated subqueries, check-in answers are stored per session and key, and
 * rename, merge, split and clear work by rewriting session ids. Hands in no session are cut into
 * sittings by gaps longer than the preferred inactivity break, and buildSession turns a sitting
 * into a new session row. Every move of hands goes through moveHands, which updates the sessionid
 * column in all four hand tables at once.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.RingGameHandRowMapper;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

/**
 * The stored playing sessions: the session history with its totals, the check-in answers, the edits
 * (rename, merge, split, clear) and the cutting of hands that are in no session into sessions by
 * the breaks in play. Hands with a session id of 0 or less are in no session. Runs on the database
 * thread.
 */
public final class SessionDatabase extends DatabaseSupport {

    /** The check-in questions a session can store an answer for. */
    public static final Set<String> CHECKIN_KEYS = Set.of("sleep", "mood", "goal", "location");

    /** The break in play that ends a sitting when the user set no inactivity reset. */
    private static final int DEFAULT_BREAK_MINUTES = 60;

    /**
     * These are all the tables whose sessionid moveHands rewrites; a hand table left out of this
     * list would keep rows pointing at merged or deleted sessions.
     */
    private static final String[] SESSION_TABLES = {"RingGameHeroHand", "RingGamePlayerHand", "TournamentHeroHand", "TournamentPlayerHand"};

    private SessionDatabase() {
    }

    /** One session with its totals; the rates are computed from the totals. */
    public static class SessionRecord {
        private final int id;
        private final String name;
        private final Timestamp start;
        private final Timestamp end;
        /**
         * Counts ring game plus tournament hands; getBbPer100 subtracts tournamentHandCount to get
         * the ring game hands.
         */
        private final long handCount;
        private final long tournamentHandCount;
        private final long tournamentCount;
        /**
         * Holds ring game cents plus tournament profit, as loadRecentSessions builds it; netCents
         * returns the same value.
         */
        private final long dollarsWon;
        private final Map<String, String> checkin;
        private final Timestamp date;
        private final double bigBlindsWon;
        private final long tournamentProfit;
        private final long tournamentCost;

        /**
         * @param start  the first hand's time
         * @param end    the last hand's time
         * @param date   when the session was recorded
         */
        public SessionRecord(int id, String name, Timestamp start, Timestamp end, long handCount, long tournamentHandCount,
                             long tournamentCount, long dollarsWon, Map<String, String> checkin, Timestamp date,
                             double bigBlindsWon, long tournamentProfit, long tournamentCost) {
            this.id = id;
            this.name = name;
            this.start = start;
            this.end = end;
            this.handCount = handCount;
            this.tournamentHandCount = tournamentHandCount;
            this.tournamentCount = tournamentCount;
            this.dollarsWon = dollarsWon;
            this.checkin = checkin;
            this.date = date;
            this.bigBlindsWon = bigBlindsWon;
            this.tournamentProfit = tournamentProfit;
            this.tournamentCost = tournamentCost;
        }

        public int getId() {
            return id;
        }

        public int id() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Timestamp getStart() {
            return start;
        }

        public Timestamp getStartTime() {
            return start;
        }

        public Timestamp startTime() {
            return start;
        }

        public Timestamp getEnd() {
            return end;
        }

        public Timestamp endTime() {
            return end;
        }

        public Timestamp getDate() {
            return date;
        }

        public Timestamp getRecordedTime() {
            return date;
        }

        public long getHandCount() {
            return handCount;
        }

        public long handCount() {
            return handCount;
        }

        public long getTournamentHandCount() {
            return tournamentHandCount;
        }

        public long getTournamentCount() {
            return tournamentCount;
        }

        public long getDollarsWon() {
            return dollarsWon;
        }

        public long netCents() {
            return dollarsWon;
        }

        public Map<String, String> getCheckin() {
            return checkin;
        }

        public double getBigBlindsWon() {
            return bigBlindsWon;
        }

        public long getTournamentProfit() {
            return tournamentProfit;
        }

        public long getTournamentCost() {
            return tournamentCost;
        }

        /** Big blinds won per 100 ring game hands; null without ring game hands. */
        public Double getBbPer100() {
            // E.g. 250 hands, 50 of them tournament hands, and 12.5 big blinds won give 12.5 * 100
            // / 200 = 6.25.
            final long ringHands = handCount - tournamentHandCount;
            return ringHands == 0 ? null : bigBlindsWon * 100 / ringHands;
        }

        /** The tournament profit over the buy-ins; null without buy-ins. */
        public Double getRoi() {
            // The result is a fraction, not a percentage: a profit of 500 over a cost of 2000
            // gives 0.25.
            return tournamentCost == 0 ? null : (double) tournamentProfit / tournamentCost;
        }
    }

    /** A sitting: hands in no session played without a break longer than the session break. */
    public static class HandRecord {
        /**
         * Both ends are hand start times, and buildSession treats both as inclusive, so a one-hand
         * sitting has equal start and end.
         */
        private final Timestamp start;
        private final Timestamp end;

        public HandRecord(Timestamp start, Timestamp end) {
            this.start = start;
            this.end = end;
        }

        public Timestamp getStart() {
            return start;
        }

        public Timestamp getEnd() {
            return end;
        }
    }

    /** A sitting of imported hands, cut into a session after the first import. */
    public static final class ImportedHand extends HandRecord {
        /**
         * findUnassignedGroups builds only this subtype, which the cast in findImportedHands
         * relies on.
         */
        public ImportedHand(Timestamp start, Timestamp end) {
            super(start, end);
        }
    }

    // =========================================
    // Session history
    // =========================================

    private static final String SESSION_SELECT = "SELECT s.sessionid, s.name, s.starttime,"
            + " (SELECT COUNT(*) FROM RingGameHeroHand f WHERE f.sessionid = s.sessionid) AS ringHands,"
            + " (SELECT SUM(takeInCents) FROM RingGameHeroHand f WHERE f.sessionid = s.sessionid) AS ringCents,"
            + " (SELECT SUM(takeInBigBlinds) FROM RingGameHeroHand f WHERE f.sessionid = s.sessionid) AS ringBigBlinds,"
            + " (SELECT MIN(startTime) FROM RingGameHeroHand f WHERE f.sessionid = s.sessionid) AS ringStart,"
            + " (SELECT MAX(startTime) FROM RingGameHeroHand f WHERE f.sessionid = s.sessionid) AS ringEnd,"
            + " (SELECT COUNT(*) FROM TournamentHeroHand f WHERE f.sessionid = s.sessionid) AS tournamentHands,"
            + " (SELECT COUNT(DISTINCT tournamentid) FROM TournamentHeroHand f WHERE f.sessionid = s.sessionid) AS tournaments,"
            + " (SELECT MIN(startTime) FROM TournamentHeroHand f WHERE f.sessionid = s.sessionid) AS tournamentStart,"
            + " (SELECT MAX(startTime) FROM TournamentHeroHand f WHERE f.sessionid = s.sessionid) AS tournamentEnd,"
            + " (SELECT SUM(t.heroTotalWon - t.buyin) FROM Tournament t WHERE t.tournamentid IN"
            + " (SELECT f.tournamentid FROM TournamentHeroHand f WHERE f.sessionid = s.sessionid)) AS profit,"
            + " (SELECT SUM(t.buyin) FROM Tournament t WHERE t.tournamentid IN"
            + " (SELECT f.tournamentid FROM TournamentHeroHand f WHERE f.sessionid = s.sessionid)) AS cost"
            + " FROM Session s WHERE (EXISTS (SELECT 1 FROM RingGameHeroHand f WHERE f.sessionid = s.sessionid)"
            + " OR EXISTS (SELECT 1 FROM TournamentHeroHand f WHERE f.sessionid = s.sessionid))"
            + " ORDER BY s.starttime DESC, s.sessionid DESC FETCH FIRST ? ROWS ONLY";

    /**
     * Merges a ring game bound with a tournament bound. A session with hands of only one kind has
     * a null MIN or MAX for the other kind, so the non-null one wins, and two nulls give null.
     */
    private static Timestamp earlier(Timestamp a, Timestamp b) {
        return a == null ? b : b == null ? a : a.before(b) ? a : b;
    }

    private static Timestamp later(Timestamp a, Timestamp b) {
        return a == null ? b : b == null ? a : a.after(b) ? a : b;
    }

    /** The newest sessions that hold hands, newest first, with their check-in answers. */
    public static List<SessionRecord> loadRecentSessions(int limit) {
        // Only hero hand tables are summed, only sessions holding at least one hero hand are
        // listed, and the limit fills the FETCH FIRST placeholder. Profit and cost count each
        // tournament the session's hands touch in full, so a tournament spread over two sessions
        // is counted in both.
        final List<SessionRecord> sessions = getConnection().queryForList(SESSION_SELECT, (rs, i) -> {
            final int id = rs.getInt("sessionid");
            final long ringHands = rs.getLong("ringHands");
            final long tournamentHands = rs.getLong("tournamentHands");
            // JDBC getLong returns 0 for SQL NULL, so a session without tournaments adds no profit
            // and no cost.
            final long profit = rs.getLong("profit");
            // dollarsWon is the ring game cents plus the tournament profit. The check-in map
            // starts empty and is filled in the loop below.
            return new SessionRecord(id, rs.getString("name"),
                    earlier(rs.getTimestamp("ringStart"), rs.getTimestamp("tournamentStart")),
                    later(rs.getTimestamp("ringEnd"), rs.getTimestamp("tournamentEnd")),
                    ringHands + tournamentHands, tournamentHands, rs.getLong("tournaments"),
                    rs.getLong("ringCents") + profit, Map.of(), rs.getTimestamp("starttime"),
                    rs.getDouble("ringBigBlinds"), profit, rs.getLong("cost"));
        }, limit);
        // Check-ins are read with one extra query per session after the list query returns. Each
        // record is rebuilt because its fields are final.
        final List<SessionRecord> result = new ArrayList<>();
        for (SessionRecord r : sessions) {
            result.add(new SessionRecord(r.id, r.name, r.start, r.end, r.handCount, r.tournamentHandCount, r.tournamentCount,
                    r.dollarsWon, loadCheckins(r.id), r.date, r.bigBlindsWon, r.tournamentProfit, r.tournamentCost));
        }
        return result;
    }

    public static List<SessionRecord> recentSessions(int limit) {
        return loadRecentSessions(limit);
    }

    public static List<SessionRecord> findLastSessions(int count) {
        return loadRecentSessions(count);
    }

    /** The hero's hands of the session, ring game or tournament, newest first. */
    public static FutureTask<List<HandRecord2>> sessionHandsQuery(int sessionId, boolean tournaments) {
        // Ring game rows select isRunItTwice and a constant -1 tournament id, and tournament rows
        // select the real tournamentid. The one row mapper, told the kind by its flag, therefore
        // always finds a tournamentid column.
        final String sql = "SELECT casinoid, isplaymoney, gameid, gametypeid, positionid, downcards, board, startTime, takeInCents,"
                + " takeInBigBlinds, allInStreetId, equityPercentage, equityValueDiffInCents, star, rakePaid, isInvalid, invalidReason, "
                + (tournaments ? "tournamentid FROM TournamentHeroHand" : "isRunItTwice, -1 AS tournamentid FROM RingGameHeroHand")
                + " f WHERE f.sessionid = ? ORDER BY startTime DESC";
        return getConnection().queryListAsync("sessionHands", sql, new RingGameHandRowMapper(tournaments), sessionId);
    }

    // =========================================
    // Check-in
    // =========================================

    public static Map<String, String> loadCheckins(int sessionId) {
        // The LinkedHashMap keeps the ORDER BY name order of the answers; if a name came back
        // twice, the last answer read would win.
        final Map<String, String> answers = new LinkedHashMap<>();
        getConnection().query("SELECT name, answer FROM SessionCheckin WHERE sessionid = ? ORDER BY name",
                rs -> {
                    answers.put(rs.getString(1), rs.getString(2));
                    return true;
                }, sessionId);
        return answers;
    }

    /** Stores the trimmed answer; a blank answer removes it. */
    public static void saveCheckin(int sessionId, String key, String value) {
        // Deleting before inserting leaves at most one row per session and key, and a null or
        // blank value leaves none.
        getConnection().executeUpdate("DELETE FROM SessionCheckin WHERE sessionid = ? AND name = ?", sessionId, key);
        if (value != null && !value.isBlank()) {
            getConnection().executeUpdate("INSERT INTO SessionCheckin (sessionid, name, answer) VALUES (?, ?, ?)",
                    sessionId, key, value.trim());
        }
    }

    // =========================================
    // Edits
    // =========================================

    public static void renameSession(int sessionId, String name) {
        getConnection().executeUpdate("UPDATE Session SET name = ? WHERE sessionid = ?", name, sessionId);
    }

    private static void moveHands(int toSessionId, String condition, Object... parameters) {
        // The target id goes first because the SET placeholder comes before the condition's
        // placeholders. E.g. moveHands(5, "sessionid = ?", 3) runs SET sessionid = ? WHERE
        // sessionid = ? with (5, 3) on each table.
        final Object[] values = new Object[parameters.length + 1];
        values[0] = toSessionId;
        System.arraycopy(parameters, 0, values, 1, parameters.length);
        for (String table : SESSION_TABLES) {
            getConnection().executeUpdate("UPDATE " + table + " SET sessionid = ? WHERE " + condition, values);
        }
    }

    private static void deleteSession(int sessionId) {
        // Check-ins are removed before the session row so that no answers remain under a removed
        // session id.
        getConnection().executeUpdate("DELETE FROM SessionCheckin WHERE sessionid = ?", sessionId);
        getConnection().executeUpdate("DELETE FROM Session WHERE sessionid = ?", sessionId);
    }

    /** Moves the hands of the session into the other session and drops the emptied session. */
    public static void mergeSessions(int sessionId, int intoSessionId) {
        // The hands move first, then the Tournament rows, and only then is the emptied session
        // deleted. The two ids must differ: with equal ids the hands stay put, but the session row
        // and its check-ins are deleted.
        moveHands(intoSessionId, "sessionid = ?", sessionId);
        getConnection().executeUpdate("UPDATE Tournament SET sessionid = ? WHERE sessionid = ?", intoSessionId, sessionId);
        deleteSession(sessionId);
    }

    /** The start time of the stored hand, or null. */
    public static Instant handTime(int gameId) {
        // The result is null when no Hand row has the game id or its time is null; if several rows
        // match, the first one read is used.
        final List<Timestamp> times = getConnection().queryForList("SELECT starttime FROM Hand WHERE gameid = ?",
                (rs, i) -> rs.getTimestamp(1), gameId);
        return times.isEmpty() || times.get(0) == null ? null : times.get(0).toInstant();
    }

    /** Moves the hands of the session played from the given time on into a new session. */
    public static void splitSession(int sessionId, Instant from) {
        // The new session starts at the split time itself, and the condition is >=, so hands at
        // exactly that time move. If no hands are that late, the new session stays empty and
        // loadRecentSessions never lists it.
        final Timestamp start = Timestamp.from(from);
        final int newSessionId = insertSession(start);
        moveHands(newSessionId, "sessionid = ? AND startTime >= ?", sessionId, start);
    }

    /** Puts the hands of the session in no session and drops it. */
    public static void clearSession(int sessionId) {
        // Session id 0 puts the hands back among those in no session, so findUnassignedGroups will
        // cut them into sittings again.
        moveHands(0, "sessionid = ?", sessionId);
        getConnection().executeUpdate("UPDATE Tournament SET sessionid = 0 WHERE sessionid = ?", sessionId);
        deleteSession(sessionId);
    }

    private static int insertSession(Timestamp start) {
        final String sql = "INSERT INTO Session (starttime) VALUES (?)";
        // The key the database generates for the inserted row becomes the new session id.
        return getConnection().updateAndGetKey(sql, con -> {
            final PreparedStatement statement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            statement.setTimestamp(1, start);
            return statement;
        });
    }

    // =========================================
    // Hands in no session
    // =========================================

    private static final String UNASSIGNED_TIMES = "SELECT startTime FROM RingGameHeroHand WHERE sessionid <= 0"
            + " UNION ALL SELECT startTime FROM TournamentHeroHand WHERE sessionid <= 0";

    public static long countHandsOutsideSessions() {
        // Counts hero ring game and hero tournament hands with no session. UNION ALL keeps every
        // row, so hands from both tables are all counted.
        return getConnection().queryForInt("SELECT COUNT(*) FROM (" + UNASSIGNED_TIMES + ") t");
    }

    public static int countUnassignedHands() {
        return (int) countHandsOutsideSessions();
    }

    private static long breakMillis() {
        // A preference of 0 or less falls back to 60 minutes. E.g. 30 gives 30 * 60_000 =
        // 1,800,000 ms, and the long literal makes the product a long.
        final int minutes = Preferences.getInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES);
        return (minutes > 0 ? minutes : DEFAULT_BREAK_MINUTES) * 60_000L;
    }

    /**
     * Cuts the first hands in no session (oldest first, at most the limit) into sittings wherever
     * the break between two hands is longer than the session break.
     */
    public static List<HandRecord> findUnassignedGroups(int handLimit) {
        // ORDER BY 1 sorts the single startTime column across both tables, oldest first. The limit
        // caps how many times are read, so a sitting can be cut off at the limit.
        final List<Timestamp> times = getConnection().queryForList(UNASSIGNED_TIMES + " ORDER BY 1 FETCH FIRST ? ROWS ONLY",
                (rs, i) -> rs.getTimestamp(1), handLimit);
        final long breakMillis = breakMillis();
        final List<HandRecord> groups = new ArrayList<>();
        Timestamp start = null;
        Timestamp last = null;
        for (Timestamp time : times) {
            // Only a gap longer than the break cuts; a gap exactly equal keeps the hands together.
            // E.g. with 60 minutes and hands at 10:00, 10:50 and 12:00, the 70-minute gap closes
            // the sitting 10:00 to 10:50, and 12:00 opens the next one.
            if (last != null && time.getTime() - last.getTime() > breakMillis) {
                groups.add(new ImportedHand(start, last));
                // Clearing start makes the current hand open the next sitting in the step below.
                start = null;
            }
            if (start == null) {
                start = time;
            }
            last = time;
        }
        // The last sitting is still open after the loop; with no times at all, start stays null
        // and the list is empty.
        if (start != null) {
            groups.add(new ImportedHand(start, last));
        }
        return groups;
    }

    /** Every sitting of the hands in no session. */
    public static List<ImportedHand> findImportedHands() {
        final List<ImportedHand> sittings = new ArrayList<>();
        // Integer.MAX_VALUE reads every hand in no session; the cast holds because
        // findUnassignedGroups only builds ImportedHand.
        for (HandRecord group : findUnassignedGroups(Integer.MAX_VALUE)) {
            sittings.add((ImportedHand) group);
        }
        return sittings;
    }

    /** The sittings in the order they were played. */
    public static List<ImportedHand> orderHands(List<ImportedHand> hands) {
        final List<ImportedHand> ordered = new ArrayList<>(hands);
        // The copy is sorted by start time, so the caller's list keeps its order.
        ordered.sort(Comparator.comparing(HandRecord::getStart));
        return ordered;
    }

    /** Makes a session of the sitting: a new session row that the sitting's hands are moved into. */
    public static void buildSession(HandRecord sitting) {
        // The new session starts at the sitting's first hand. Every hand in no session whose time
        // lies in the closed range moves, in all four tables, so player-table rows in that range
        // move as well, although only hero times formed the sitting.
        final int sessionId = insertSession(sitting.getStart());
        moveHands(sessionId, "sessionid <= 0 AND startTime >= ? AND startTime <= ?", sitting.getStart(), sitting.getEnd());
    }

    public static void assignToSession(ImportedHand sitting) {
        buildSession(sitting);
    }
}
