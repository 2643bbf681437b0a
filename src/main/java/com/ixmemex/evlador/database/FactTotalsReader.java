package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.google.common.collect.Maps;
import com.evlador.db.RowCallbackHandler;
import com.evlador.parser.logger.Log;

import java.sql.ResultSet;
import java.sql.SQLException;

/// Sums the packed per-hand player facts and the money columns of the rows it is given into a [HandStatistics].
///
/// Rows read with [#SELECT_LIST] are unpacked fact by fact, using each fact's packed column and field mask.
/// A row with a NULL packed column is skipped entirely, and the skipped rows are reported once.
public final class FactTotalsReader implements RowCallbackHandler {

    /// The columns [#processRow] expects, in this order.
    public static final String SELECT_LIST =
            "factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, takeincents, takeinbigblinds, rakepaid";

    /// Selects only the rows whose packed fact columns are all populated.
    public static final String FACTS_NOT_NULL_FILTER = """
            factspacked1 IS NOT NULL AND factspacked2 IS NOT NULL \
            AND factspacked3 IS NOT NULL AND factspacked4 IS NOT NULL AND factspacked5 IS NOT NULL""";

    /**
     * Array positions follow enum ordinal order, so the three parallel arrays below line up by
     * index with this one.
     */
    private static final HandPlayerFact[] FACTS = HandPlayerFact.values();

    /// The number of `factspacked` columns at the start of [#SELECT_LIST].
    static final int PACKED_COLUMN_COUNT = 5;

    /// For each fact, the zero-based index of the packed column that holds it.
    static final int[] PACKED_COLUMN_INDEX = new int[FACTS.length];

    /// For each fact, its bit mask within its packed column.
    static final long[] FACT_MASKS = new long[FACTS.length];

    static {
        for (int i = 0; i < FACTS.length; i++) {
            int column = FACTS[i].getPackedFactColumnNumber();
            // Fails at class load, so a fact mapped outside factspacked1..5 stops every use of
            // this reader rather than being silently miscounted.
            if (column < 1 || column > PACKED_COLUMN_COUNT) {
                throw new IllegalStateException(FACTS[i].name() + " maps to factspacked" + column
                        + " but only factspacked1..5 exist. Widen SELECT_LIST and PACKED_COLUMN_COUNT together with the schema.");
            }
            // Columns are numbered from 1 in the enum but used as zero-based array indexes here.
            PACKED_COLUMN_INDEX[i] = column - 1;
            FACT_MASKS[i] = FACTS[i].getFieldMask();
        }
    }

    /// How many rows have each fact set.
    private final long[] factCounts = new long[FACTS.length];

    /// The packed columns of the current row, reused for every row.
    private final long[] packedValues = new long[PACKED_COLUMN_COUNT];

    private long totalTakeInCents;

    private long totalRakePaid;

    private double totalTakeInBigBlinds;

    /// How many rows had a NULL packed column,
    /// and whether that has been logged yet.
    private int nullRowCount;
    private boolean nullRowWarned;

    @Override
    public boolean processRow(ResultSet rs) throws SQLException {
        for (int column = 0; column < PACKED_COLUMN_COUNT; column++) {
            // JDBC columns are 1-based, so packed column 0 is result column 1.
            packedValues[column] = rs.getLong(column + 1);
            if (rs.wasNull()) {
                // This hand has no stored facts: leave it out of every total.
                nullRowCount++;
                // Returning true keeps reading; the row's money columns are skipped too, so the
                // totals stay consistent with the fact counts.
                return true;
            }
        }

        for (int i = 0; i < FACTS.length; i++) {
            // A fact counts as set if any bit of its mask is set in its packed column.
            if ((packedValues[PACKED_COLUMN_INDEX[i]] & FACT_MASKS[i]) != 0) {
                factCounts[i]++;
            }
        }

        // Columns 6 to 8 are the money columns of SELECT_LIST; reordering that list must change
        // these indexes.
        totalTakeInCents += rs.getLong(6);
        totalTakeInBigBlinds += rs.getDouble(7);
        totalRakePaid += rs.getLong(8);

        return true;
    }

    /// Returns the totals of the rows read so far, first logging any skipped rows.
    public HandStatistics buildTotals() {
        warnAboutNullRows();

        var facts = Maps.<HandPlayerFact, Integer>newEnumMap(HandPlayerFact.class);
        for (int i = 0; i < FACTS.length; i++) {
            // Counts are narrowed to int; a count above Integer.MAX_VALUE would wrap.
            facts.put(FACTS[i], (int) factCounts[i]);
        }
        return new HandStatistics(facts, totalTakeInBigBlinds, totalTakeInCents, totalRakePaid);
    }

    /// Logs the skipped rows, once.
    private void warnAboutNullRows() {
        // The flag makes repeated buildTotals calls log only once, even if more NULL rows are read
        // in between.
        if (nullRowCount > 0 && !nullRowWarned) {
            nullRowWarned = true;
            Log.warning(nullRowCount + " hand(s) have no stored statistics — their factspacked columns are NULL, "
                    + "which means an import was interrupted part-way. They are left out of these totals entirely. "
                    + "Reimporting those hand histories will restore them.");
        }
    }
}
