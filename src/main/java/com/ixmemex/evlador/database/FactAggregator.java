package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.google.common.collect.Maps;
import com.evlador.db.RowCallbackHandler;
import com.evlador.parser.logger.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Folds result-set rows into per-group totals.
 *
 * <p>Each row carries the group key in the leading columns, followed by any
 * extra values, the hand's start time, the fact columns and the three money
 * columns. Rows are collapsed straight into {@link Group}s.
 *
 * <p>Two calling conventions are supported. A query that puts the group key
 * first in its ORDER BY gets contiguous groups, which are closed in order, so
 * it can be <em>paged</em>: groups outside the requested window are closed
 * without being retained. An unordered result just uses {@link #groups()} to
 * fold everything together.
 */
public final class FactAggregator implements RowCallbackHandler {

    /**
     * The statistics columns selected after the group key and extra values.
     */
    public static final String SELECT_COLUMNS =
            "startTime, factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, " +
            "takeincents, takeinbigblinds, rakepaid";

    private static final int PACKED_COLUMN_COUNT = 5;

    /** The hand-start time, every fact column and the money columns. */
    public static final String COLUMN_LIST = buildColumnList();

    private static String buildColumnList() {
        StringBuilder columns = new StringBuilder("startTime, ");
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            columns.append(fact.getDatabaseColumn()).append(", ");
        }
        return columns.append("takeincents, takeinbigblinds, rakepaid").toString();
    }

    /**
     * Number of trailing columns after the group key and extras.
     * <p>
     * Column order in the packed-flag layout:
     * <pre>
     * [keys...] [extras...] [startTime] [factspacked1..5] [takeincents] [takeinbigblinds] [rakepaid]
     * </pre>
     */
    private static final int EXTRA_COLUMN_COUNT = PACKED_COLUMN_COUNT + 4;

    private static final HandPlayerFact[] FACTS = HandPlayerFact.values();

    /** The key, extra values and accumulated totals of one group. */
    public static final class Group {
        private final Object[] keys;
        private final Object[] values;
        private Timestamp startTime;
        private final long[] factCounts = new long[FACTS.length];
        private long takeInCents;
        private long rakePaid;
        private double takeInBigBlinds;

        private Group(Object[] keys, Object[] values) {
            this.keys = keys;
            this.values = values;
        }

        public Object getKey(int index) {
            return keys[index];
        }

        public Object getValue(int index) {
            return values[index];
        }

        public int getKeyInt(int index) {
            return ((Number) keys[index]).intValue();
        }

        public int getValueInt(int index) {
            return ((Number) values[index]).intValue();
        }

        /** Time of the most recent hand folded into this group, or null if unknown. */
        public DateTime getStartTime() {
            return startTime == null ? null : new DateTime(startTime.getTime());
        }

        /** Packages these totals as {@link HandStatistics}. */
        public HandStatistics toHandStats() {
            EnumMap<HandPlayerFact, Integer> counts = Maps.newEnumMap(HandPlayerFact.class);
            for (int i = 0; i < FACTS.length; i++) {
                // Counts are narrowed from long to int; totals beyond the int range wrap.
                counts.put(FACTS[i], (int) factCounts[i]);
            }
            return new HandStatistics(counts, takeInBigBlinds, takeInCents, rakePaid);
        }

        /** Packages these totals as {@link HandFacts}. */
        public HandFacts toStatistics() {
            EnumMap<HandPlayerFact, Integer> counts = Maps.newEnumMap(HandPlayerFact.class);
            for (int i = 0; i < FACTS.length; i++) {
                counts.put(FACTS[i], (int) factCounts[i]);
            }
            // HandFacts takes big blinds in hundredths, truncated toward zero: 12.345 becomes
            // 1234.
            return new HandFacts(counts, takeInCents, rakePaid, (long) (100.0 * takeInBigBlinds));
        }
    }

    private final int keyColumnCount;
    private final int aggregateColumnCount;
    private final boolean paged;
    private final int offset;
    private final int limit;
    private final boolean wholeSet;

    private final Map<List<Object>, Group> groupsByKey = new LinkedHashMap<>();
    private final List<Group> pagedGroups = new ArrayList<>();

    private Group currentGroup;
    private List<Object> currentKey;
    private int pageGroupCount;
    /** The current row's five packed-flag columns. */
    private final long[] factFlags = new long[PACKED_COLUMN_COUNT];

    /** Rows carrying no stored statistics, left out of the groups. */
    private int nullStatsRows;
    private boolean warned;

    private FactAggregator(int keyColumnCount, int aggregateColumnCount, boolean paged, int offset,
                           int limit, boolean wholeSet) {
        this.keyColumnCount = keyColumnCount;
        this.aggregateColumnCount = aggregateColumnCount;
        this.paged = paged;
        this.offset = offset;
        this.limit = limit;
        this.wholeSet = wholeSet;
    }

    /** Groups an unordered result set; fetch them with {@link #groups()}. */
    public static FactAggregator createGrouped(int keyColumnCount, int aggregateColumnCount) {
        // Integer.MAX_VALUE as the limit means no window. Only paged mode consults offset and
        // limit.
        return new FactAggregator(keyColumnCount, aggregateColumnCount, false, 0, Integer.MAX_VALUE, false);
    }

    /**
     * Groups an unordered result set whose fact columns already hold totals,
     * reading them directly instead of the packed flag columns.
     * Fetch the result with {@link #groups()}.
     */
    public static FactAggregator createTotals(int keyColumnCount, int aggregateColumnCount) {
        return new FactAggregator(keyColumnCount, aggregateColumnCount, false, 0, Integer.MAX_VALUE, true);
    }

    /**
     * Pages groups out of a result set ordered by the group key. Fetch them with
     * {@link #pagedGroups()}.
     */
    public static FactAggregator createPaged(int keyColumnCount, int aggregateColumnCount, int offset,
                                             int limit) {
        return new FactAggregator(keyColumnCount, aggregateColumnCount, true, offset, limit, false);
    }

    /**
     * Reads one row, which must follow the column layout described on the class. Returning false
     * tells the reader to stop fetching; only paged mode does that, once its page is full.
     */
    @Override
    public boolean processRow(ResultSet resultSet) throws SQLException {
        // Rows without stored packed statistics are counted and skipped. Totals
        // mode reads no packed flags, so the check is skipped there.
        if (!wholeSet && readFactFlags(resultSet)) {
            nullStatsRows++;
            return true;
        }

        // Key columns are 1-based and come first. Arrays.asList wraps the array in a list whose
        // equals and hashCode compare element by element, so it can serve as a map key.
        Object[] keys = new Object[keyColumnCount];
        for (int i = 0; i < keyColumnCount; i++) {
            keys[i] = resultSet.getObject(i + 1);
        }
        List<Object> groupKey = Arrays.asList(keys);

        Group group;
        if (paged) {
            // In paged mode a change of key closes the previous group. The first row has no
            // previous group, so nothing is closed on it.
            if (currentKey == null || !currentKey.equals(groupKey)) {
                // Closing a group is only correct if its rows arrive contiguously,
                // i.e. only if the query leads its ORDER BY with the group key.
                // A group reappearing after it closed means that guarantee is gone.
                if (currentKey != null && !advancePage()) {
                    return false;
                }
                // groupsByKey keeps every group seen in paged mode, including ones outside the
                // window. That is what allows a reappearing key to be detected.
                if (groupsByKey.containsKey(groupKey)) {
                    throw new SQLException(
                            "Group " + groupKey + " reappeared after closing — the query has lost the "
                            + "ORDER BY that makes groups contiguous, and pagination built on it would "
                            + "produce wrong pages.");
                }
                currentKey = groupKey;
                currentGroup = createGroup(resultSet, keys);
                groupsByKey.put(groupKey, currentGroup);
            }
            group = currentGroup;
        } else {
            group = groupsByKey.get(groupKey);
            if (group == null) {
                group = createGroup(resultSet, keys);
                groupsByKey.put(groupKey, group);
            }
        }

        accumulate(resultSet, group);
        return true;
    }

    private Group createGroup(ResultSet resultSet, Object[] keys) throws SQLException {
        // Extra values are read only from a group's first row. Later rows of the same group are
        // assumed to carry the same extras.
        Object[] values = new Object[aggregateColumnCount];
        for (int i = 0; i < aggregateColumnCount; i++) {
            values[i] = resultSet.getObject(keyColumnCount + i + 1);
        }
        return new Group(keys, values);
    }

    /**
     * Caches one row's five packed flag columns and reports whether any of
     * them is NULL, i.e. whether the row carries no stored statistics.
     */
    private boolean readFactFlags(ResultSet resultSet) throws SQLException {
        // Layout offsets, for example with 2 key columns and 1 extra: startTime is column 4 and
        // the packed flags are columns 5 to 9.
        int packedOffset = keyColumnCount + aggregateColumnCount + 1; // startTime, then packed columns
        for (int i = 0; i < PACKED_COLUMN_COUNT; i++) {
            factFlags[i] = resultSet.getLong(packedOffset + 1 + i);
            if (resultSet.wasNull()) {
                return true;
            }
        }
        return false;
    }

    private void accumulate(ResultSet resultSet, Group group) throws SQLException {
        int packedOffset = keyColumnCount + aggregateColumnCount + 1; // startTime, then packed columns
        // Continuing that example, takeincents is column 10, takeinbigblinds column 11 and
        // rakepaid column 12.
        int takeInCentsOffset = packedOffset + PACKED_COLUMN_COUNT + 1;

        Timestamp startTime = resultSet.getTimestamp(packedOffset);
        // Keeps the latest start time seen. NULL start times never replace a known one.
        if (startTime != null && (group.startTime == null || startTime.after(group.startTime))) {
            group.startTime = startTime;
        }
        // Totals mode expects the COLUMN_LIST layout, with one column per HandPlayerFact in enum
        // order in place of the packed flags. So the money columns move to packedOffset +
        // FACTS.length + 1.
        if (wholeSet) {
            // One column per fact, then the money columns
            int totalsOffset = packedOffset + FACTS.length + 1;
            for (int i = 0; i < FACTS.length; i++) {
                // getInt returns 0 for a SQL NULL, so a NULL total adds nothing.
                group.factCounts[i] += resultSet.getInt(packedOffset + 1 + i);
            }
            group.takeInCents += resultSet.getLong(totalsOffset);
            group.takeInBigBlinds += resultSet.getDouble(totalsOffset + 1);
            group.rakePaid += resultSet.getLong(totalsOffset + 2);
            return;
        }

        // Each fact is counted at most once per row, when its bit is set in its packed column. The
        // column index and bit mask come from FactTotalsReader, per fact ordinal.
        for (int i = 0; i < FACTS.length; i++) {
            if ((factFlags[FactTotalsReader.PACKED_COLUMN_INDEX[i]] & FactTotalsReader.FACT_MASKS[i]) != 0) {
                group.factCounts[i]++;
            }
        }
        group.takeInCents += resultSet.getLong(takeInCentsOffset);
        group.takeInBigBlinds += resultSet.getDouble(takeInCentsOffset + 1);
        group.rakePaid += resultSet.getLong(takeInCentsOffset + 2);
    }

    /**
     * Closes currentGroup. Example: with offset 2 and limit 3, groups 1 and 2 are dropped and
     * groups 3 to 5 are kept. Closing group 5 fills the page, so this returns false.
     */
    private boolean advancePage() {
        pageGroupCount++;
        if (pageGroupCount > offset && pagedGroups.size() < limit) {
            pagedGroups.add(currentGroup);
        }
        // Once the page is full, ask the reader to stop fetching rows.
        return pagedGroups.size() < limit;
    }

    /** All groups, in first-seen order. */
    public List<Group> groups() {
        if (paged) {
            throw new IllegalStateException("paged aggregation exposes pagedGroups()");
        }
        warnAboutIncompleteRows();
        return new ArrayList<>(groupsByKey.values());
    }

    /** Only the groups requested by the page window. */
    public List<Group> pagedGroups() {
        if (!paged) {
            throw new IllegalStateException("unordered aggregation exposes groups()");
        }
        // The warning is issued at most once per aggregator, however many times the groups are
        // fetched.
        warnAboutIncompleteRows(); // before closing the last page
        // The final group has no following key to close it, so it is closed here. Clearing
        // currentKey makes a second call return the same list without closing the group again.
        if (currentKey != null) {
            // The last group seen is still open; close it now.
            advancePage();
            currentKey = null;
        }
        return new ArrayList<>(pagedGroups);
    }

    /**
     * Logs once how many rows were skipped for lacking stored statistics.
     */
    private void warnAboutIncompleteRows() {
        if (nullStatsRows > 0 && !warned) {
            warned = true;
            Log.warning(nullStatsRows + " hand(s)"
                    + " have no stored statistics — their factspacked columns are NULL, which means "
                    + "an import was interrupted part-way. They are left out of these totals entirely. "
                    + "Reimporting those hand histories will restore them.");
        }
    }
}
