/*
 * Reads GGPoker hands, which follow the PokerStars layout except for the first line. Only the
 * hand-start test and the header are replaced here. The inherited hand loop reads everything else,
 * including the cashout action lines and the summary's list of fees. parseHeader sets the hand
 * number, the fast-fold flag and the UTC start time on the hand, and returns the game, the stakes
 * and the tournament fields.
 */
package com.evlador.parser.networks.ggpoker;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks.pokerstars.PokerStarsHandParser;
import com.evlador.parser.parsingsupport.GameTypes;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import java.io.File;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evlador.parser.parsingsupport.HandBuilder.cents;

/**
 * Parses GGPoker hand histories. They are laid out as PokerStars ones; the first line differs, e.g.
 * <pre>
 * Poker Hand #RC1234567890: Hold'em No Limit ($0.01/$0.02) - 2021/01/01 12:34:56
 * Poker Hand #TM1234567890: Tournament #123456789, Bounty Hunters $5.40 Hold'em No Limit - Level10(250/500(60)) - 2021/01/01 12:34:56
 * </pre>
 * the summary gives every fee, "Total pot $0.12 | Rake $0 | Jackpot $0 | Bingo $0 | Fortune $0 | Tax $0",
 * and a player who cashes out "Receives Cashout ($10.50)" or "Pays Cashout Risk ($2.00)". Times are UTC.
 * Rush &amp; Cash hands (RC) are fast fold.
 */
public class GGHandParser extends PokerStarsHandParser {

    public static final Pattern HAND_START = Pattern.compile("Poker Hand #[A-Z]{2,3}\\d+:");

    /**
     * Take "Poker Hand #TM1234567890: Tournament #123456789, Bounty Hunters $5.40 Hold'em No Limit
     * - Level10(250/500(60))". The groups are TM, 1234567890, 123456789, "Bounty Hunters $5.40
     * Hold'em No Limit", 250 and 500. Each stake group stops at a bracket, so the ante (60) is
     * left out.
     */
    private static final Pattern HEADER = Pattern.compile("^Poker Hand #([A-Z]+)(\\d+): (?:Tournament #(\\d+), )?(.+?) (?:- [^(]*)?\\(([^/()]+)/([^/()]+)");
    /**
     * Only the first date on the line is used; its month and day must have two digits.
     */
    private static final Pattern DATE = Pattern.compile("(\\d{4}/\\d{2}/\\d{2} \\d{1,2}:\\d{2}:\\d{2})");

    public GGHandParser(Reader reader, File file) {
        super(reader, file, PokerNetwork.GGPOKER);
    }

    @Override
    protected boolean isHandStart(String line) {
        return line.startsWith("Poker Hand #");
    }

    @Override
    protected Header parseHeader(Hand hand, String line) {
        Matcher matcher = HEADER.matcher(line);
        Matcher date = DATE.matcher(line);
        // Both the header and a date must be found, or the whole hand fails.
        if (!matcher.find() || !date.find()) {
            throw new ParserException("Unknown header");
        }
        hand.setHandNumber(Long.parseLong(matcher.group(2)));
        // Only the RC prefix marks a fast-fold hand; TM and any other prefix do not.
        hand.setFastFold(matcher.group(1).equals("RC"));
        hand.setStartTime(DateTimeFormat.forPattern("yyyy/MM/dd H:mm:ss").withZone(DateTimeZone.UTC).parseDateTime(date.group(1)));
        // For a tournament, the description is the whole game text of group 4. For a cash hand, it
        // stays null along with the tournament number.
        return new Header(GameTypes.find(matcher.group(4)), cents(matcher.group(5)), cents(matcher.group(6)), matcher.group(3),
                matcher.group(3) == null ? null : matcher.group(4));
    }
}
