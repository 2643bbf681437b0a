/*
 * Keeps named custom date intervals and a current-session interval in one shared instance, and
 * stores the named intervals in a user preference. The constructor reads the preference once.
 * putInterval and removeInterval change only memory, so save must be called to persist them. Each
 * entry is written as label, start millis and end millis separated by commas and followed by the
 * separator string, so labels must not contain a comma or that separator. The current session
 * lives only in memory.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class CustomDateRanges {

    private static final CustomDateRanges instance;

    static {
        instance = new CustomDateRanges();
    }

    /**
     * Volatile, so a session set on one thread is visible to readers on other threads.
     */
    private volatile Interval currentSession = null;
    private final Map<String, Interval> customIntervals = new HashMap<>();

    private CustomDateRanges() {
        // Field initializers, including separator, run before this constructor body, so load can
        // use them.
        load();
    }

    public static CustomDateRanges getInstance() {
        return instance;
    }

    public Interval getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(Interval currentSession) {
        this.currentSession = currentSession;
    }

    public Interval getInterval(String label) {
        return customIntervals.get(label);
    }

    public void putInterval(String label, Interval interval) {
        customIntervals.put(label, interval);
    }

    public void removeInterval(String label) {
        customIntervals.remove(label);
    }

    public static String getCustomLabel() {
        return Translations.translate("filter.range.custom");
    }

    public static Interval getPreviousMonthInterval() {
        // On 15 March this gives 1 February 00:00 to 1 March 00:00. Joda intervals exclude their
        // end, so the range is exactly the previous calendar month.
        DateTime start = new DateTime().minusMonths(1).withDayOfMonth(1).withTimeAtStartOfDay();
        DateTime end = new DateTime().withDayOfMonth(1).withTimeAtStartOfDay();
        return new Interval(start, end);
    }

// -------------------------- Persistence --------------------------

    private void load() {
        String str = Preferences.getString(UserDefaults.DATE_RANGE_CUSTOM);
        // A null or blank preference means nothing was saved, and the map stays empty.
        if (!StringUtils.isNotBlank(str)) {
            return;
        }

        // String.split drops the trailing empty piece left by the last separator, so no empty
        // entry is read.
        String[] segments = str.split(separator);
        boolean corrupted = false;
        for (String segment : segments) {
            try {
                String[] fields = segment.split(",");
                String label = fields[0];
                // A missing field, a non-numeric value or an end before the start throws here and
                // is caught below.
                DateTime start = new DateTime(Long.parseLong(fields[1]));
                DateTime end = new DateTime(Long.parseLong(fields[2]));
                Interval interval = new Interval(start, end);
                customIntervals.put(label, interval);
            } catch (Exception e) {
                // An unreadable entry is skipped; once all entries are read, the preference is
                // rewritten with only the readable ones.
                Log.error("Custom date range filter intervals corrupted: " + e.getMessage() + ", re-saving intervals.");
                corrupted = true;
            }
        }
        if (corrupted) {
            save();
        }
    }

    public void save() {
        StringBuilder buf = new StringBuilder();
        // HashMap order is unspecified, so the order of saved entries can differ between saves;
        // load does not depend on that order.
        for (String label : customIntervals.keySet()) {
            buf.append(label);
            buf.append(",");
            Interval interval = customIntervals.get(label);
            buf.append(interval.getStart().toDateTime().getMillis());
            buf.append(",");
            buf.append(interval.getEnd().toDateTime().getMillis());
            buf.append(separator);
        }
        Preferences.setString(UserDefaults.DATE_RANGE_CUSTOM, buf.toString());
    }

    private final String separator = "::-c-1::";

    /**
     * Puts two sample intervals and saves, then removes them one at a time with a save after each,
     * printing both lookups every time; a removed label prints null.
     */
    public static void main(String[] args) {
        CustomDateRanges ranges = CustomDateRanges.getInstance();
        ranges.putInterval("test1", getPreviousMonthInterval());
        DateTime start = new DateTime().withDayOfMonth(1);
        DateTime end = new DateTime().withDayOfMonth(1).plusDays(10);
        Interval interval = new Interval(start, end);
        ranges.putInterval("2test2", interval);
        ranges.save();
        System.out.println("-----");
        System.out.println(ranges.getInterval("test1"));
        System.out.println(ranges.getInterval("2test2"));
        ranges.removeInterval("test1");
        ranges.save();
        System.out.println("-----");
        System.out.println(ranges.getInterval("test1"));
        System.out.println(ranges.getInterval("2test2"));
        ranges.removeInterval("2test2");
        ranges.save();
        System.out.println("-----");
        System.out.println(ranges.getInterval("test1"));
        System.out.println(ranges.getInterval("2test2"));
        System.out.println("-----");
        ranges.setCurrentSession(interval);
        ranges.save();
        System.out.println(ranges.getCurrentSession());
        System.out.println(ranges.getInterval("test1"));
        System.out.println(ranges.getInterval("2test2"));
    }

}
