/*
 * Keeps one shared set of named date intervals that the user saved as custom filter ranges, plus
 * the range currently selected. The constructor runs when the class creates its single instance
 * and reads the stored string from preferences into the map. After that, callers change the map
 * with put and remove, and those changes reach preferences only when saveRanges is called. The
 * selected range lives in memory only and is never written out. getLastMonthRange builds a fresh
 * interval from the current clock on each call.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class CustomDateRangeFilter {

    private static final CustomDateRangeFilter instance = new CustomDateRangeFilter();

    /**
     * Volatile so that a range set on one thread is seen by readers on other threads; it is null
     * until a range is set.
     */
    private volatile Interval currentRange = null;

    /**
     * Maps each name to its interval; putting a name twice keeps only the last interval. This map
     * is the only state that saveRanges writes.
     */
    private final Map<String, Interval> customRanges = new HashMap<String, Interval>();

    /**
     * Ends each saved entry. String.split reads it as a regular expression, so any new value must
     * contain no regex metacharacters or must be quoted.
     */
    private final String rangeSeparator = "::-c-1::";

    private CustomDateRangeFilter() {
        // Runs while the static instance is created, so preferences are read the first time the
        // class is used.
        loadRanges();
    }

    public static CustomDateRangeFilter getInstance() {
        return instance;
    }

    public Interval getCurrentRange() {
        return currentRange;
    }

    public void setCurrentRange(Interval currentRange) {
        this.currentRange = currentRange;
    }

    public Interval getCustomRange(String name) {
        return customRanges.get(name);
    }

    public void putCustomRange(String name, Interval interval) {
        customRanges.put(name, interval);
    }

    public void removeCustomRange(String name) {
        customRanges.remove(name);
    }

    public static String getCustomRangeLabel() {
        return Messages2.getMessage("filter.range.custom");
    }

    /**
     * Spans the whole of last month, e.g. called on 15 March it runs from the start of 1 February
     * up to, but not including, the start of 1 March.
     */
    public static Interval getLastMonthRange() {
        DateTime firstDayOfLastMonth = new DateTime().minusMonths(1).withDayOfMonth(1).withTimeAtStartOfDay();
        DateTime firstDayOfCurrentMonth = new DateTime().withDayOfMonth(1).withTimeAtStartOfDay();
        return new Interval(firstDayOfLastMonth, firstDayOfCurrentMonth);
    }

    private void loadRanges() {
        String savedRanges = Preferences.getString(UserDefaults.DATE_RANGE_CUSTOM);
        if (StringUtils.isNotBlank(savedRanges)) {
            boolean corrupted = false;
            // Each entry is a name, a start in millis and an end in millis, joined by commas. The
            // trailing separator that saveRanges writes leaves an empty last piece, which split
            // drops.
            for (String range : savedRanges.split(rangeSeparator)) {
                try {
                    // A missing field throws ArrayIndexOutOfBoundsException, a non-numeric field
                    // throws NumberFormatException, and an end before its start makes Interval
                    // throw IllegalArgumentException; the catch below handles all three.
                    String[] items1 = range.split(",");
                    String name = items1[0];
                    DateTime start = new DateTime(Long.parseLong(items1[1]));
                    DateTime end = new DateTime(Long.parseLong(items1[2]));
                    Interval interval = new Interval(start, end);
                    customRanges.put(name, interval);
                } catch (Exception e) {
                    // A bad entry is skipped; once all entries are read, the valid ones are
                    // saved back, overwriting the stored string and dropping the bad entries.
                    Log.error("Custom date range filter intervals corrupted: " + e.getMessage() + ", re-saving intervals.");
                    corrupted = true;
                }
            }
            if (corrupted) {
                saveRanges();
            }
        }
    }

    public void saveRanges() {
        // A map holding "A" from 1000 to 2000 millis produces "A,1000,2000" followed by the
        // separator, with one block per entry in the HashMap's iteration order. An empty map
        // stores an empty string, which loadRanges treats as blank and skips.
        StringBuilder savedRanges = new StringBuilder();
        for (String key : customRanges.keySet()) {
            savedRanges.append(key).append(",");
            Interval interval = customRanges.get(key);
            savedRanges.append(interval.getStart().toDateTime().getMillis()).append(",");
            savedRanges.append(interval.getEnd().toDateTime().getMillis()).append(rangeSeparator);
        }
        Preferences.setString(UserDefaults.DATE_RANGE_CUSTOM, savedRanges.toString());
    }

    /**
     * Puts two ranges and saves, then removes them one at a time, saving and printing after each
     * step, and finally sets the current range. The last save writes an empty map, because the
     * current range is not part of what gets stored.
     */
    public static void main(String[] args) {
        CustomDateRangeFilter filter = getInstance();

        filter.putCustomRange("test1", getLastMonthRange());
        DateTime start = new DateTime().withDayOfMonth(1);
        DateTime end = new DateTime().withDayOfMonth(1).plusDays(10);
        Interval interval = new Interval(start, end);
        filter.putCustomRange("2test2", interval);
        filter.saveRanges();
        System.out.println("-----");
        System.out.println(filter.getCustomRange("test1"));
        System.out.println((filter.getCustomRange("2test2")));

        filter.removeCustomRange("test1");
        filter.saveRanges();
        System.out.println("-----");

        System.out.println(filter.getCustomRange("test1"));
        System.out.println((filter.getCustomRange("2test2")));

        filter.removeCustomRange("2test2");
        filter.saveRanges();
        System.out.println("-----");

        System.out.println(filter.getCustomRange("test1"));
        System.out.println((filter.getCustomRange("2test2")));
        System.out.println("-----");

        filter.setCurrentRange(interval);
        filter.saveRanges();
        System.out.println((filter.getCurrentRange()));
        System.out.println(filter.getCustomRange("test1"));
        System.out.println((filter.getCustomRange("2test2")));


    }


}
