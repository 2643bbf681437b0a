/*
 * Walks the input once, keeping a running summary per year in a map and replacing it with a merged
 * one each time another entry for that year arrives. The merged summaries are then sorted by date.
 * The running hand count carries the weight forward, so averaging the running value with each new
 * entry equals averaging all entries of the year, apart from integer truncation in the long value.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.model.DateSummary;
import com.ixmemex.evlador.model.GameDate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Rolls a set of date summaries up into one summary per calendar year,
 * keyed by January 1st of that year.
 *
 * <p>Totals are summed; the two ratio values are averages of the finer-grained values,
 * weighted by the number of hands behind each.
 */
public final class YearlyAggregator {

    private YearlyAggregator() {
    }

    public static List<DateSummary> aggregateByYear(List<DateSummary> monthly) {
        Map<Integer, DateSummary> byYear = new LinkedHashMap<Integer, DateSummary>();
        for (DateSummary month : monthly) {
            int year = month.getDate().getDate().getYear();
            // Every entry of a year maps to the same January 1st date, so entries are grouped by
            // year alone, whatever their month or day.
            GameDate yearDate = new GameDate(new org.joda.time.LocalDate(year, 1, 1));
            DateSummary existing = byYear.get(year);
            if (existing == null) {
                byYear.put(year, new DateSummary(yearDate, month.getHandCount(), month.getWinCount(),
                        month.getBigBlindsWon100(), month.getTotalAmount(), month.getPostflopAggression()));
                continue;
            }
            // Hands are summed first because the new total is the divisor for both weighted
            // averages below.
            long hands = existing.getHandCount() + month.getHandCount();
            long wins = existing.getWinCount() + month.getWinCount();
            double totalAmount = existing.getTotalAmount() + month.getTotalAmount();
            long bbWon100 = weightedLong(existing.getBigBlindsWon100(), existing.getHandCount(),
                    month.getBigBlindsWon100(), month.getHandCount(), hands);
            double aggression = weightedDouble(existing.getPostflopAggression(), existing.getHandCount(),
                    month.getPostflopAggression(), month.getHandCount(), hands);
            byYear.put(year, new DateSummary(yearDate, hands, wins, bbWon100, totalAmount, aggression));
        }
        List<DateSummary> result = new ArrayList<DateSummary>(byYear.values());
        result.sort(Comparator.comparing(DateSummary::getDate));
        return result;
    }

    private static long weightedLong(long a, long hA, long b, long hB, long hands) {
        // Integer division truncates: 10 over 100 hands and 20 over 300 hands give 7000 / 400 =
        // 17, not 17.5. Zero total hands gives 0 instead of dividing by zero.
        return hands == 0 ? 0 : (a * hA + b * hB) / hands;
    }

    private static double weightedDouble(double a, long hA, double b, long hB, long hands) {
        return hands == 0 ? 0.0 : (a * hA + b * hB) / (double) hands;
    }

}
