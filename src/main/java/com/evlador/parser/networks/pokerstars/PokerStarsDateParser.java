/*
 * Turns PokerStars time stamps into UTC instants. parseDate scans a hand or summary line for every
 * date-time, prefers the one tagged ET, and otherwise reads the first one found as ET.
 * parseAuditDate reads one cell of the audit. Both read the text as New York time and then move
 * the zone to UTC, which keeps the same instant.
 */
package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.parsingsupport.exceptions.ParserException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PokerStars writes its times in Eastern Time (ET), in hand histories and summaries next to the
 * player's own time zone, e.g. "2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]". The results are
 * in UTC.
 */
public class PokerStarsDateParser {

    private static final DateTimeZone EASTERN = DateTimeZone.forID("America/New_York");
    /**
     * The groups are the date, the time and the zone word after it, which may follow an opening
     * bracket. A dash between date and time is also accepted.
     */
    private static final Pattern DATE = Pattern.compile("(\\d{4}/\\d{1,2}/\\d{1,2})\\s*-?\\s*(\\d{1,2}:\\d{2}:\\d{2})\\s*\\(?(\\w+)?");
    private static final DateTimeFormatter HAND_FORMAT = DateTimeFormat.forPattern("yyyy/M/d H:mm:ss").withZone(EASTERN);
    /**
     * An audit cell may use a 12-hour clock with AM or PM, which is why the locale is English, or
     * a 24-hour clock with or without seconds.
     */
    private static final DateTimeFormatter AUDIT_FORMAT = new DateTimeFormatterBuilder()
            .append(null, new DateTimeParser[]{
                    DateTimeFormat.forPattern("yyyy/M/d h:mm a").getParser(),
                    DateTimeFormat.forPattern("yyyy/M/d H:mm:ss").getParser(),
                    DateTimeFormat.forPattern("yyyy/M/d H:mm").getParser()})
            .toFormatter().withLocale(Locale.ENGLISH).withZone(EASTERN);

    /**
     * A date of the playing history audit's Date/Time column, e.g. "2020/01/15 6:34 PM".
     */
    public DateTime parseAuditDate(String text) {
        return AUDIT_FORMAT.parseDateTime(text.trim()).withZone(DateTimeZone.UTC);
    }

    /**
     * The ET time of a hand history or summary line; a line with one time only is read as ET.
     */
    public DateTime parseDate(String line) {
        Matcher matcher = DATE.matcher(line);
        String first = null;
        while (matcher.find()) {
            String dateTime = matcher.group(1) + " " + matcher.group(2);
            // For "2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]", the CET match is skipped. The
            // ET match is read as 6:34:56 in New York, which gives 11:34:56 UTC in January.
            if ("ET".equals(matcher.group(3))) {
                return HAND_FORMAT.parseDateTime(dateTime).withZone(DateTimeZone.UTC);
            }
            // Only the first untagged time is kept as the fallback; later untagged ones are
            // ignored.
            first = first == null ? dateTime : first;
        }
        if (first == null) {
            throw new ParserException("No date in: " + line);
        }
        return HAND_FORMAT.parseDateTime(first).withZone(DateTimeZone.UTC);
    }
}
