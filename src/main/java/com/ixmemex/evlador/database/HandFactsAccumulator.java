/*
 * Accumulates totals over a stream of fact rows without keeping them in memory: take-in in cents,
 * take-in in hundredths of a big blind, rake paid, and one running count per HandPlayerFact in a
 * flat array. On the first row, column positions are resolved from the result-set metadata, and
 * those cached positions are reused for every later row. Fact values come either from packed
 * bitmask columns or from one column per fact, depending on the constructor flag. Values can be
 * scaled by row ordinal. The getters are meant to be read after all rows have been handled.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.google.common.collect.Maps;
import com.evlador.db.ColumnNamesRowHandler;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Row handler that accumulates fact totals on the fly as rows stream in — no intermediate list allocation.
 */
public class HandFactsAccumulator extends ColumnNamesRowHandler {


    /**
     * When applyScaling is set, values from rows whose ordinal is above scaleThreshold are
     * multiplied by scaleFactor before being added to any total.
     */
    private final boolean applyScaling;
    private final double scaleFactor;
    private final int scaleThreshold;

    // Flat array for fact accumulation. Index matches HandPlayerFact ordinal.
    private final double[] factValues = new double[HandPlayerFact.values().length];
    /**
     * Becomes true once a fact value has been added, which happens on the first handled row
     * whenever facts exist; getFactTotals returns an empty map while it is false, unless in
     * big-blind mode.
     */
    private boolean hasFactValues;

    /**
     * Positions of the per-fact columns, built on the first unpacked row; -1 marks a fact whose
     * column is absent, so that fact adds 0 on every row.
     */
    private int[] columnIndexes;

    /**
     * totalTakeInBigBlinds holds hundredths of a big blind, not whole big blinds.
     */
    private double totalTakeInCents = 0;
    private double totalTakeInBigBlinds = 0;
    private double totalRakePaid = 0;

    /**
     * Maps each upper-cased column label to its 1-based JDBC position; it is filled once, from
     * metadata, on the first row.
     */
    private final Map<String, java.lang.Integer> columnIndexByName = new HashMap<>();

    /** Comma-separated packed fact column names: factspacked1 to factspacked5. */
    public static final String PACKED_COLUMN_LIST = buildPackedColumnList();

    /**
     * Cached because values() builds a new array on each call, and the per-row loops would
     * otherwise allocate one per row.
     */
    private static final HandPlayerFact[] FACTS = HandPlayerFact.values();

    private final boolean usePackedFacts;
    /**
     * In big-blind mode the raw TAKEINBIGBLINDS values are summed unscaled into totalBigBlinds and
     * are turned into hundredths only when read.
     */
    private boolean useBigBlindTotals;
    private double totalBigBlinds;
    /**
     * Holds the packed words of the current row and is overwritten on each row;
     * packedColumnIndexes holds their positions, resolved on the first packed row.
     */
    private final long[] packedWords = new long[FactTotalsReader.PACKED_COLUMN_COUNT];
    private int[] packedColumnIndexes;

    public HandFactsAccumulator(boolean applyScaling, double scaleFactor, int scaleThreshold) {
        this(applyScaling, scaleFactor, scaleThreshold, false);
    }

    public HandFactsAccumulator(boolean applyScaling, double scaleFactor, int scaleThreshold, boolean usePackedFacts) {
        this.applyScaling = applyScaling;
        this.scaleFactor = scaleFactor;
        this.scaleThreshold = scaleThreshold;
        this.usePackedFacts = usePackedFacts;
    }

    /**
     * Creates an unscaled handler that sums the raw big-blind take-in. Its fact totals are
     * reported even when no fact values were read.
     */
    public static HandFactsAccumulator forBigBlindTotals() {
        // Scaling is off, so each row adds its values exactly as read.
        HandFactsAccumulator h = new HandFactsAccumulator(false, 1.0, 0, false);
        h.useBigBlindTotals = true;
        return h;
    }

    private static String buildPackedColumnList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= FactTotalsReader.PACKED_COLUMN_COUNT; i++) {
            sb.append(i == 1 ? "" : ", ").append("factspacked").append(i);
        }
        return sb.toString();
    }

    @Override
    protected boolean handleRow(ResultSet rs, int ordinal) throws SQLException {
        // The map stays non-empty once filled, so metadata is read on the first row only.
        if (columnIndexByName.isEmpty()) {
            indexColumns(rs);
        }

        // Example with threshold 100 and factor 0.5: a take-in of 200 adds 200 at ordinal 100 and
        // 100 at ordinal 101.
        totalTakeInCents += scaled(ordinal, rs.getLong(columnIndexByName.get("TAKEINCENTS")));

        if (useBigBlindTotals) {
            totalBigBlinds += rs.getDouble(columnIndexByName.get("TAKEINBIGBLINDS"));
        } else {
            // The factor 100 stores hundredths: 1.5 big blinds adds 150 before scaling.
            totalTakeInBigBlinds += scaled(ordinal, 100 * rs.getDouble(columnIndexByName.get("TAKEINBIGBLINDS")));
        }

        // RAKEPAID may be null
        BigDecimal rakePaidBD = rs.getBigDecimal("RAKEPAID");
        // longValue drops any fraction, so a rake of 12.9 adds 12.
        long rakePaidLong = rakePaidBD != null ? rakePaidBD.longValue() : 0L;
        totalRakePaid += scaled(ordinal, rakePaidLong);


        if (usePackedFacts) {
            if (packedColumnIndexes == null) {
                packedColumnIndexes = new int[packedWords.length];
                for (int i = 0; i < packedWords.length; i++) {
                    String columnName = "FACTSPACKED" + (i + 1);
                    packedColumnIndexes[i] = columnIndexByName.get(columnName);
                }
            }

            for (int i = 0; i < packedWords.length; i++) {
                packedWords[i] = rs.getLong(packedColumnIndexes[i]);
            }

            for (int j = 0; j < FACTS.length; j++) {
                // Each fact is one bit: PACKED_COLUMN_INDEX picks the word holding it and
                // FACT_MASKS isolates the bit, so a set bit counts 1 for this row and a clear bit
                // counts 0.
                boolean smallFlag = (packedWords[FactTotalsReader.PACKED_COLUMN_INDEX[j]] & FactTotalsReader.FACT_MASKS[j]) != 0L;
                addFactValue(ordinal, j, smallFlag ? 1.0 : 0.0);
            }
        } else {
            if (columnIndexes == null) {
                columnIndexes = new int[FACTS.length];
                for (int i = 0; i < FACTS.length; i++) {
                    // Upper-case names are used to match the keys built in indexColumns.
                    columnIndexes[i] = columnIndexByName.getOrDefault(FACTS[i].getDatabaseColumnUpperCase(), -1);
                }
            }

            for (int j = 0; j < FACTS.length; j++) {
                addFactValue(ordinal, j, columnIndexes[j] < 0 ? 0.0 : rs.getInt(columnIndexes[j]));
            }
        }
        return true; // accumulate all rows
    }

    private synchronized void indexColumns(ResultSet rs) throws SQLException {
        // builds the index locally, then publishes all columns in one putAll
        Map<String, java.lang.Integer> local = new HashMap<>();
        ResultSetMetaData meta = rs.getMetaData();
        int count = meta.getColumnCount();
        for (int i = 1; i <= count; i++) {
            // A fixed locale keeps the upper-casing independent of the default locale, so keys
            // such as TAKEINCENTS match whatever case the driver reports.
            local.put(meta.getColumnName(i).toUpperCase(Locale.ENGLISH), i);
        }
        columnIndexByName.putAll(local);
    }

    private void addFactValue(int ordinal, int factOrdinal, double value) {
        factValues[factOrdinal] += scaled(ordinal, value);
        hasFactValues = true;
    }

    private double scaled(int ordinal, double value) {
        return applyScaling
                ? (ordinal > scaleThreshold ? value * scaleFactor : value)
                : value;
    }

    public Map<HandPlayerFact, Double> getFactTotals() {
        Map<HandPlayerFact, Double> result = Maps.newEnumMap(HandPlayerFact.class);
        // Every fact is copied, zeros included, so the map is either empty or holds all facts.
        if (hasFactValues || useBigBlindTotals) {
            for (int i = 0; i < FACTS.length; i++) {
                result.put(FACTS[i], factValues[i]);
            }
        }
        return result;
    }


    public double getTotalRakePaid() {
        return totalRakePaid;
    }

    public double getTotalTakeInCents() {
        return totalTakeInCents;
    }

    public double getTotalTakeInBigBlinds() {
        // Both branches return hundredths of a big blind; the big-blind path applies the factor
        // 100 here, once, to its raw sum.
        return useBigBlindTotals ? 100 * totalBigBlinds : totalTakeInBigBlinds;
    }
}
