/*
 * Groups summary records by time period and builds the filter that selects one period's
 * tournaments. aggregateByYear merges per-date records into one record per calendar year.
 * createFilter maps a period kind and a period value to the matching filter class.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.filter.DayFilter;
import com.ixmemex.evlador.filter.HourFilter;
import com.ixmemex.evlador.filter.MonthCriterion;
import com.ixmemex.evlador.filter.TimePeriodFilter;
import com.ixmemex.evlador.filter.WeekFilter;
import com.ixmemex.evlador.filter.WeekdayFilter;
import com.ixmemex.evlador.filter.YearFilter;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.util.DateFormatter2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.LocalDate;

public final class TimePeriodAggregator {

    private TimePeriodAggregator() {
    }

    /**
     * Each record's period must be a GameDate. The first record of a year creates a record dated 1
     * January of that year, and later records of the same year are added to it field by field. For
     * example, 2021-03-05 with profit 10 and 2021-07-01 with profit -4 give one record for
     * 2021-01-01 with profit 6. An empty list gives an empty list.
     */
    public static List<SummaryRecord> aggregateByYear(List<SummaryRecord> records) {
        var map = new LinkedHashMap<Integer, SummaryRecord>();
        for (var record : records) {
            int year = ((GameDate) record.getPeriod()).getDate().getYear();
            var found = map.get(year);
            if (found == null) {
                map.put(year, new SummaryRecord(new GameDate(new LocalDate(year, 1, 1)), record.getEntrants(), record.getBuyIn(), record.getProfit(), record.getPlayed(), record.getItm()));
            } else {
                map.put(year, new SummaryRecord(found.getPeriod(),
                        found.getEntrants() + record.getEntrants(),
                        found.getBuyIn() + record.getBuyIn(),
                        found.getProfit() + record.getProfit(),
                        found.getPlayed() + record.getPlayed(),
                        found.getItm() + record.getItm()
                ));
            }
        }
        // Sorting by period puts the years in ascending order whatever the input order.
        final var results = new ArrayList<>(map.values());
        results.sort(Comparator.comparing(SummaryRecord::getPeriod));
        return results;
    }

    /**
     * start must be a GameDate for every kind except HOUR, which takes an Integer hour.
     */
    public static TimePeriodFilter createFilter(TimePeriod timePeriod, Object start) {
        return switch (timePeriod) {
            case DAY ->     new DayFilter(DateFormatter2.dayOf(toLocalDate(start)));
            case WEEK ->    new WeekFilter(DateFormatter2.weekOf(toLocalDate(start).toDateTimeAtStartOfDay()));
            case MONTH ->   new MonthCriterion(DateFormatter2.monthOf(toLocalDate(start).toDateTimeAtStartOfDay()));
            case YEAR ->    new YearFilter(toLocalDate(start).getYear());
            case WEEKDAY -> new WeekdayFilter(DateFormatter2.weekdayOf(toLocalDate(start).toDateTimeAtStartOfDay()));
            case HOUR ->    new HourFilter((Integer) start);
        };
    }

    private static LocalDate toLocalDate(Object object) {
        var gameDate = (GameDate) object;
        return gameDate.getDate();
    }
}
