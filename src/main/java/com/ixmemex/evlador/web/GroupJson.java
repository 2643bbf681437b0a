/*
 * Turns per-group win rates into the JSON table the pages draw, and sizes a bankroll from a win
 * rate and its spread. buildTable gives every group with hands a 95% range: the spread, shrunk by
 * the square root of the group's hundreds of hands. bankrollOf is a separate risk-of-ruin formula.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The results per group (stake level) as a table: each group's win rate with its 95% range, and
 * the bankroll a win rate needs.
 */
final class GroupJson {

    /** Standard errors for a 95% range. */
    private static final double Z = 1.96;

    /** Risk of ruin the bankroll is sized for. */
    private static final double RISK_OF_RUIN = 0.05;

    /** One group: its label, win rate in big blinds per 100 hands and hands seen. */
    record GroupRow(String label, double winRate, long hands) {
    }

    private GroupJson() {
    }

    /**
     * The table: one row per group with its win rate and the range the true win rate lies in,
     * from the spread of a win rate (big blinds per 100 hands) and the group's hands.
     */
    static JsonObject buildTable(List<GroupRow> rows, double spread) {
        JsonArray array = new JsonArray();
        for (GroupRow row : rows) {
            JsonObject json = new JsonObject();
            json.addProperty("label", row.label());
            json.addProperty("hands", row.hands());
            json.addProperty("handsText", NumberFormats.getIntegerDashFormat().format(row.hands()));
            json.add("winRate", JsonNumbers.of(row.winRate()));
            json.addProperty("winRateText", NumberFormats.getTwoDecimalNumberFormat().format(row.winRate()));
            if (row.hands() > 0) {
                // The error of a rate per 100 hands falls with the square root of the hundreds
                // played. With spread 80 and 10,000 hands the margin is 1.96 · 80 / 10 = 15.68, so
                // a win rate of 5 gives -10.68 to 20.68. Rows with no hands get no low or high at
                // all.
                double margin = Z * spread / Math.sqrt(row.hands() / 100.0);
                json.add("low", JsonNumbers.of(row.winRate() - margin));
                json.add("high", JsonNumbers.of(row.winRate() + margin));
            }
            array.add(json);
        }
        JsonObject table = new JsonObject();
        table.add("rows", array);
        return table;
    }

    /**
     * The bankroll in big blinds that keeps the risk of ruin at 5% for a win rate and spread per
     * 100 hands: spread² · ln(1 / risk) / (2 · win rate). Negative when the win rate is not above
     * zero.
     */
    static long bankrollOf(double winRate, double spread) {
        // The test is negated so that a NaN win rate also returns -1 and never reaches the
        // division.
        if (!(winRate > 0)) {
            return -1L;
        }
        // With spread 80 and win rate 5: 6400 · ln 20 / 10 ≈ 1917 big blinds.
        return Math.round(spread * spread * Math.log(1 / RISK_OF_RUIN) / (2 * winRate));
    }
}
