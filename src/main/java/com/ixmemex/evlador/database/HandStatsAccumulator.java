/*
 * Sums per-row hand results from a result set: take in cents, take in big blinds, rake paid, and
 * one total for each HandPlayerFact. handleRow is called once per row with its index. On the first
 * call it builds a map from upper-cased column name to index, and every row looks up its columns
 * through that map. Each value passes through scaleValue before it is added, and the getters
 * return the running totals; getFactTotals returns the live map itself.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.google.common.collect.Maps;
import com.evlador.database.ColumnLabelRowHandler;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HandStatsAccumulator extends ColumnLabelRowHandler {

    private final boolean scaleByBlinds;
    private final double blindScaleFactor;
    private final int scaleFromIndex;
    /**
     * Empty until the first row; after any row it holds an entry for every HandPlayerFact, because
     * handleRow adds each one.
     */
    private final Map<HandPlayerFact, Double> factTotals = Maps.newEnumMap(HandPlayerFact.class);
    private double takeInCentsTotal = 0.0;
    private double takeInBigBlindsTotal = 0.0;
    private double rakeTotal = 0.0;
    private final Map<String, Integer> columnIndexByName = new HashMap<>();

    public HandStatsAccumulator(boolean scaleByBlinds, double blindScaleFactor, int scaleFromIndex) {
        this.scaleByBlinds = scaleByBlinds;
        this.blindScaleFactor = blindScaleFactor;
        this.scaleFromIndex = scaleFromIndex;
    }

    @Override
    protected boolean handleRow(ResultSet rs, int rowIndex) throws SQLException {
        if (columnIndexByName.isEmpty()) {
            loadColumnIndexes(rs);
        }

        takeInCentsTotal += scaleValue(rowIndex, rs.getLong(columnIndexByName.get("TAKEINCENTS")));
        // The big-blind figure is multiplied by 100 before it is summed, so 1.5 big blinds adds
        // 150.
        takeInBigBlindsTotal += scaleValue(rowIndex, 100.0 * rs.getDouble(columnIndexByName.get("TAKEINBIGBLINDS")));

        BigDecimal rakeAmount = rs.getBigDecimal("RAKEPAID");
        long rake = 0;
        // A null RAKEPAID counts as zero rake, and longValue drops any fractional part.
        if (rakeAmount != null) {
            rake = rakeAmount.longValue();
        }
        rakeTotal += scaleValue(rowIndex, rake);

        for (HandPlayerFact fact : HandPlayerFact.values()) {
            // Every fact's upper-cased column name must be present in the row; otherwise the map
            // lookup yields null and unboxing it throws.
            double value = rs.getInt(columnIndexByName.get(fact.getDatabaseColumnUpperCase()));
            addFactValue(rowIndex, fact, value);
        }
        return true;
    }

    private synchronized void loadColumnIndexes(ResultSet rs) throws SQLException {
        Map<String, Integer> columnIndexesByName = new HashMap<>();
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            String columnName = metaData.getColumnName(i).toUpperCase(Locale.ENGLISH);
            columnIndexesByName.put(columnName, i);
        }
        columnIndexByName.putAll(columnIndexesByName);
    }

    private void addFactValue(int rowIndex, HandPlayerFact factType, double factValue) {
        factValue = scaleValue(rowIndex, factValue);
        Double valueObj = factTotals.get(factType);
        if (valueObj != null) {
            valueObj += factValue;
        }
        else {
            valueObj = factValue;
        }
        factTotals.put(factType, valueObj);
    }

    private double scaleValue(int rowIndex, double value) {
        if (scaleByBlinds) {
            // Only rows strictly after scaleFromIndex are scaled. With scaleFromIndex 10 and
            // factor 0.5, row 10 adds 200 unchanged and row 11 adds 100.
            if (rowIndex > scaleFromIndex) {
                return value * blindScaleFactor;
            }
            return value;
        }
        return value;
    }

    public Map<HandPlayerFact, Double> getFactTotals() {
        return factTotals;
    }

    public double getRakeTotal() {
        return rakeTotal;
    }

    public double getTakeInCentsTotal() {
        return takeInCentsTotal;
    }

    public double getTakeInBigBlindsTotal() {
        return takeInBigBlindsTotal;
    }

}
