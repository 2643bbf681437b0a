/*
 * Decides which sessions in a table column are statistical outliers and builds translated reasons
 * for each. findOutliers walks the model rows from last to first and gathers, for each row, the
 * indices of up to twenty later rows that hold finite numbers. It flags the row when its value
 * lies outside two sample standard deviations of those values. outlierReasons then reuses the same
 * window of rows to compare duration and hand pace against their averages. The records list and
 * the model must share row order, because model values and session records are both looked up by
 * the same index.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.database.customformulas.SessionDatabase.SessionRecord;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;

import javax.swing.table.TableModel;

import org.joda.time.Duration;

/**
 * Flags which sessions in a session table are outliers, and explains why.
 *
 * <p>A session is an outlier when its value in a statistics column lies more than two sample
 * standard deviations from the mean of the values in up to twenty rows after it in the model.
 * At least five such rows are needed before anything is flagged. The explanation also names
 * an unusually long session, an unusual hand pace and the sleep and mood check-ins.
 */
final class SessionOutliers {

    /** How many standard deviations from the mean a value has to lie to be flagged. */
    static final double SIGMA_LIMIT = 2.0;

    /** The most following rows the baseline averages. */
    static final int MAX_WINDOW = 20;

    /** Fewer following rows than this and nothing is flagged. */
    static final int MIN_SAMPLES = 5;

    /** How much longer, faster or slower than the baseline is worth mentioning. */
    private static final double RATIO_THRESHOLD = 1.5;

    private SessionOutliers() {}

    /**
     * Flags the rows of {@code model} whose value in {@code column} is an outlier.
     *
     * @param records one record per model row, in model row order
     * @param model the session table's model
     * @param columnNames the value format of each column
     * @param column the statistics column to examine
     * @return one JSON object per flagged row: the {@code key} of the row, whether the value is
     *         {@code high}, and a {@code why} list of explanations
     */
    static JsonArray findOutliers(List<SessionRecord> records, TableModel model,
                                  String[] columnNames, int column,
                                  IntFunction<String> keyFunction) {
        JsonArray outliers = new JsonArray();
        int rows = records.size();
        // Each row is compared with the rows after it; rows with too few of them are skipped.
        for (int row = rows - 1; row >= 0; row--) {
            // Cells that are empty, non-numeric, NaN or infinite make the row unflaggable and are
            // skipped.
            Double value = asFiniteDouble(model.getValueAt(row, column));
            if (value == null) {
                continue;
            }
            // Only rows with a finite value enter the window, so a gap does not count toward the
            // twenty and the window may reach further down the table.
            List<Integer> window = new ArrayList<>();
            for (int newer = row + 1; newer < rows && window.size() < MAX_WINDOW; newer++) {
                if (asFiniteDouble(model.getValueAt(newer, column)) != null) {
                    window.add(newer);
                }
            }
            // Five or more samples also keep the n - 1 divisor in standardDeviation at four or
            // more.
            if (window.size() < MIN_SAMPLES) {
                continue;
            }
            double[] samples = window.stream()
                    .mapToDouble(newer -> asFiniteDouble(model.getValueAt(newer, column)))
                    .toArray();
            double mean = mean(samples);
            double stdDev = standardDeviation(samples, mean);
            // A zero deviation means every baseline value is equal, so nothing is flagged.
            // Example: baseline 10, 12, 8, 10, 10 gives mean 10 and deviation about 1.41, so the
            // limit is about 2.83; a value of 14 (off by 4) is flagged high, while 12 is not.
            if (stdDev <= 0 || Math.abs(value - mean) <= SIGMA_LIMIT * stdDev) {
                continue;
            }
            JsonObject flag = new JsonObject();
            flag.addProperty("key", keyFunction.apply(row));
            flag.addProperty("high", value > mean);
            // The mean is shown in the column's own format, so a money column reports a rounded
            // money amount.
            flag.add("why", outlierReasons(records, row, window, value > mean,
                    formatValue(columnNames[column], mean)));
            outliers.add(flag);
        }
        return outliers;
    }

    /**
     * The explanations for one flagged session: the value against the mean, then a longer
     * session than usual, then a faster or slower hand pace than usual, then the sleep and
     * mood check-ins when they were filled in.
     *
     * @param window the rows whose values formed the baseline for {@code row}
     */
    private static JsonArray outlierReasons(List<SessionRecord> records, int row,
                                            List<Integer> window, boolean high,
                                            String meanAmount) {
        JsonArray reasons = new JsonArray();
        reasons.add(Translations.translate(high ? "sessionhistory.outlier.high"
                : "sessionhistory.outlier.low", meanAmount));
        SessionRecord session = records.get(row);
        Double minutes = durationMinutes(session);
        // Only window rows with both start and end count; if none do, mean returns 0 and the guard
        // below skips the duration reason.
        double meanMinutes = mean(window.stream()
                .map(index -> durationMinutes(records.get(index)))
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .toArray());
        // Example: with a baseline mean of 60 minutes, the session has to run longer than 90
        // minutes to be mentioned.
        if (minutes != null && meanMinutes > 0 && minutes > meanMinutes * RATIO_THRESHOLD) {
            reasons.add(Translations.translate("sessionhistory.outlier.longer",
                    formatMinutes(minutes), formatMinutes(meanMinutes)));
        }
        Double pace = handsPerHour(session);
        double meanPace = mean(window.stream()
                .map(index -> handsPerHour(records.get(index)))
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .toArray());
        // Example: with a baseline pace of 100 hands per hour, a pace above 150 counts as faster
        // and one below about 66.7 counts as slower; anything between adds nothing.
        if (pace != null && meanPace > 0) {
            if (pace > meanPace * RATIO_THRESHOLD) {
                reasons.add(Translations.translate("sessionhistory.outlier.faster",
                        Math.round(pace), Math.round(meanPace)));
            } else if (pace < meanPace / RATIO_THRESHOLD) {
                reasons.add(Translations.translate("sessionhistory.outlier.slower",
                        Math.round(pace), Math.round(meanPace)));
            }
        }
        // Sleep is shown through the table's rating formatter, while mood is shown as stored;
        // blank values add no reason.
        String sleep = session.getCheckin().get("sleep");
        if (sleep != null && !sleep.isBlank()) {
            reasons.add(Translations.translate("sessionhistory.outlier.sleep",
                    SessionHistoryScreen.SessionTableModel.formatCheckinRating(sleep)));
        }
        String mood = session.getCheckin().get("mood");
        if (mood != null && !mood.isBlank()) {
            reasons.add(Translations.translate("sessionhistory.outlier.mood", mood));
        }
        return reasons;
    }

    /** The value formatted as a table cell of the given format. */
    private static String formatValue(String format, double value) {
        JsonObject cell = new JsonObject();
        Number shown = switch (format) {
            // These formats show whole numbers, so the mean is rounded first; every other format
            // gets the raw double.
            case "money", "number", "signed", "percent" -> Math.round(value);
            default -> value;
        };
        TableJson.putCell(cell, 0, format, shown);
        // The cell was written at index 0, so its text is read back from key c0.
        return cell.get("c0").getAsString();
    }

    /** The numeric value of a table cell, or null when it is not a finite number. */
    private static Double asFiniteDouble(Object value) {
        // Boxed integers, longs and doubles are all accepted, because any Number is converted to a
        // double.
        return value instanceof Number number && Double.isFinite(number.doubleValue())
                ? number.doubleValue() : null;
    }

    /** How many minutes a session ran, or null when its start or end is missing. */
    private static Double durationMinutes(SessionRecord session) {
        // getTime gives milliseconds, so dividing by 60,000 gives fractional minutes.
        return session.getStart() != null && session.getEnd() != null
                ? (session.getEnd().getTime() - session.getStart().getTime()) / 60_000.0 : null;
    }

    /** The hand rate, or null when the session ran less than ten minutes. */
    private static Double handsPerHour(SessionRecord session) {
        Double minutes = durationMinutes(session);
        // Example: 150 hands over 90 minutes gives 150 × 60 / 90 = 100 hands per hour. Sessions
        // under ten minutes are left out, so a brief one cannot swing the average.
        return minutes == null || minutes < 10 ? null : session.getHandCount() * 60L / minutes;
    }

    /** A duration in minutes, formatted as a table cell. */
    private static String formatMinutes(double minutes) {
        JsonObject cell = new JsonObject();
        // Minutes are rounded to a whole number before they become a duration, so 89.6 minutes
        // shows as 90.
        TableJson.putCell(cell, 0, "item", Duration.standardMinutes(Math.round(minutes)));
        return cell.get("c0").getAsString();
    }

    private static double mean(double[] values) {
        if (values.length == 0) {
            // An empty array gives 0 rather than NaN, and the callers read 0 as "no baseline".
            return 0;
        }
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.length;
    }

    private static double standardDeviation(double[] values, double mean) {
        double sumOfSquares = 0;
        for (double value : values) {
            sumOfSquares += (value - mean) * (value - mean);
        }
        // Sample deviation with n - 1; findOutliers only calls it with at least five values.
        return Math.sqrt(sumOfSquares / (values.length - 1));
    }
}
