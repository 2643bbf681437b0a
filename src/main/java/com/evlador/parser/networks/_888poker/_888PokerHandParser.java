/*
 * Turns one 888poker hand's lines into a Hand in a single pass. Each line is tested against the
 * header, stakes, table, button, seat, board and summary shapes in a fixed order, and any other
 * line starting with a known player name goes to action(). The stakes line must come before the
 * table line, because table() needs the game type and blinds read from it. The summary marker
 * switches action parsing to shows, mucks and collections. After the loop, tournament hands lose
 * their currency, the builder completes the hand, and tournaments get a Tournament.
 */
package com.evlador.parser.networks._888poker;

import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.HandCurrency;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;
import com.evlador.parser.model.Tournament;
import com.evlador.parser.networks.SmallStakesCheckerSelector;
import com.evlador.parser.parsingsupport.GameTypes;
import com.evlador.parser.parsingsupport.HandBuilder;
import com.evlador.parser.parsingsupport.HandHistoryParser;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.File;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evlador.parser.parsingsupport.HandBuilder.cardArray;
import static com.evlador.parser.parsingsupport.HandBuilder.cents;

/**
 * Parses 888poker hand histories, e.g.
 * <pre>
 * #Game No : 1234567890
 * ***** 888poker Hand History for Game 1234567890 *****
 * $0.01/$0.02 Blinds No Limit Holdem - *** 14 05 2020 11:22:33
 * Table Athens 6 Max (Real Money)
 * Seat 2 is the button
 * Seat 1: Player1 ( $2 )
 * Player5 posts small blind [$0.01]
 * ** Dealing down cards **
 * Dealt to Hero [ Ah, Kd ]
 * Player2 raises [$0.06]
 * ** Dealing flop ** [ 2c, 7d, Jh ]
 * ** Summary **
 * Hero shows [ Ah, Kd ]
 * Hero collected [ $0.33 ]
 * </pre>
 * Amounts in brackets are what the action puts in. The text gives neither uncalled bets, nor the
 * pot, nor the rake; they follow from the bets and the amounts collected.
 */
public class _888PokerHandParser extends HandHistoryParser {

    /**
     * Matches both header forms, "#Game No : 1234567890" and "Hand History for Game 1234567890",
     * capturing the digits.
     */
    private static final Pattern HAND_NUMBER = Pattern.compile("Game (?:No : )?(\\d+)");
    /**
     * Anchored at line start; for "$0.01/$0.02 Blinds No Limit Holdem - *** 14 05 2020 11:22:33"
     * the groups are "$0.01", "$0.02", "No Limit Holdem" and a day-first timestamp read as UTC.
     */
    private static final Pattern STAKES = Pattern.compile("^(\\S+)/(\\S+) Blinds (.+?) - \\*\\*\\* (\\d{2} \\d{2} \\d{4} \\d{2}:\\d{2}:\\d{2})");
    private static final Pattern TABLE = Pattern.compile("^Table (.+?) (\\d+) Max");
    /**
     * For "Tournament #123456789 $0.90 + $0.10 - Table #1 9 Max" the groups are "123456789",
     * "$0.90 + $0.10", "1" and "9"; the hash before the table id is optional.
     */
    private static final Pattern TOURNAMENT_TABLE = Pattern.compile("^Tournament #(\\d+) (.*?) - Table #?(\\S+) (\\d+) Max");
    private static final Pattern BUTTON = Pattern.compile("^Seat (\\d+) is the button");
    /**
     * The greedy name group backtracks to the last " ( ", so names with spaces still parse; "Seat
     * 1: Player1 ( $2 )" gives 1, "Player1" and "$2".
     */
    private static final Pattern SEAT = Pattern.compile("^Seat (\\d+): (.+) \\( (.+) \\)$");
    private static final Pattern AMOUNT = Pattern.compile("\\[([^\\]]+)\\]");
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("dd MM yyyy HH:mm:ss").withZone(DateTimeZone.UTC);

    public _888PokerHandParser(Reader reader, File file) {
        super(reader, file, PokerNetwork._888_POKER);
    }

    @Override
    protected boolean isHandStart(String line) {
        // && binds tighter than ||, so a line starts a hand either by starting with "#Game No :",
        // or by starting with "*****" and also naming the hand history.
        return line.startsWith("#Game No :") || line.startsWith("*****") && line.contains("Hand History for Game");
    }

    @Override
    protected Hand parseHand(List<String> lines, String text) {
        HandBuilder builder = new HandBuilder(PokerNetwork._888_POKER, text);
        Hand hand = builder.hand();
        // The number is read from the first line only; if that line has none, the whole hand is
        // rejected with ParserException.
        Matcher number = HAND_NUMBER.matcher(lines.get(0));
        if (!number.find()) {
            throw new ParserException("No game number");
        }
        hand.setHandNumber(Long.parseLong(number.group(1)));
        GameType gameType = null;
        long first = 0;
        long second = 0;
        String tournamentNumber = null;
        String buyIn = null;
        boolean summary = false;
        for (String line : lines) {
            Matcher m;
            String name;
            // Requiring five asterisks keeps the "** Dealing" and "** Summary **" lines, which
            // start with only two, out of this branch.
            if (line.startsWith("*****")) {
                hand.setFastFold(line.contains("Snap Poker"));
            } else if ((m = STAKES.matcher(line)).find()) {
                first = cents(m.group(1));
                second = cents(m.group(2));
                gameType = GameTypes.find(m.group(3));
                hand.setStartTime(DATE.parseDateTime(m.group(4)));
                // Set from the stakes line for every hand; tournament hands have it cleared after
                // the loop.
                hand.setCurrency(HandCurrency.of(PokerNetwork._888_POKER, line, false, false));
            } else if ((m = TOURNAMENT_TABLE.matcher(line)).find()) {
                tournamentNumber = m.group(1);
                buyIn = m.group(2);
                hand.setTableType(TableType.TOURNAMENTS);
                hand.setTableName(tournamentNumber + "-" + m.group(3));
                table(builder, gameType, m.group(4), first, second, line);
                // The selector's switch always has a checker for 888poker, so this lookup is never
                // null.
                hand.getProperties().put(GameProperties.Key.TOURNAMENT_BUY_IN,
                        SmallStakesCheckerSelector.getSmallStakesChecker(PokerNetwork._888_POKER).getBuyInCents(line));
            } else if ((m = TABLE.matcher(line)).find()) {
                hand.setTableName(m.group(1));
                table(builder, gameType, m.group(2), first, second, line);
            } else if ((m = BUTTON.matcher(line)).find()) {
                builder.button(Integer.parseInt(m.group(1)));
            } else if ((m = SEAT.matcher(line)).find()) {
                builder.seat(Integer.parseInt(m.group(1)), m.group(2), cents(m.group(3)), false);
            } else if (line.startsWith("** Dealing flop **")) {
                // Everything from the first '[' goes to cardArray; a line without '[' makes
                // substring(-1) throw StringIndexOutOfBoundsException.
                builder.flop(cardArray(line.substring(line.indexOf('['))));
            } else if (line.startsWith("** Dealing turn **")) {
                builder.turn(cardArray(line.substring(line.indexOf('[')))[0]);
            } else if (line.startsWith("** Dealing river **")) {
                builder.river(cardArray(line.substring(line.indexOf('[')))[0]);
            } else if (line.startsWith("** Summary **")) {
                // From here on, action lines are read as shows, mucks and collections instead of
                // betting actions.
                summary = true;
                builder.showdown();
            } else if (line.startsWith("Dealt to ") && (name = builder.findPlayerName(line.substring(9), " [")) != null) {
                builder.hero(name, cardArray(line.substring(9 + name.length())));
            } else if ((name = builder.findPlayerName(line, " ")) != null) {
                // Strips the name and the space after it, so "Player2 raises [$0.06]" passes
                // "raises [$0.06]"; lines for which findPlayerName returns null are ignored.
                action(builder, name, line.substring(name.length() + 1), summary);
            }
        }
        if (hand.isTournament()) {
            hand.setCurrency(null);
        }
        builder.build();
        if (hand.isTournament()) {
            hand.setTournament(new Tournament(tournamentNumber, buyIn, gameType, hand.getTableDeclaration().getTableSize(), hand.getStartTime()));
        }
        return hand;
    }

    private static void table(HandBuilder builder, GameType gameType, String size, long first, long second, String line) {
        // A table line that comes before any stakes line leaves gameType null and aborts the hand.
        if (gameType == null) {
            throw new ParserException("No game and stakes");
        }
        builder.hand().setPlayMoney(line.contains("(Play Money)"));
        builder.stakes(gameType, TableSize.valueOf(Integer.parseInt(size)), first, second);
    }

    /**
     * Only the first bracketed text is read; verbs matching no branch fall through and are
     * ignored, and every builder call here passes all-in as false.
     */
    private static void action(HandBuilder builder, String name, String action, boolean summary) {
        Matcher bracket = AMOUNT.matcher(action);
        String inBrackets = bracket.find() ? bracket.group(1) : null;
        // In the summary, only shows, mucks and collected are recognised; all other summary lines
        // are ignored.
        if (summary) {
            if (action.startsWith("shows")) {
                builder.shows(name, cardArray(inBrackets), null);
            } else if (action.startsWith("mucks")) {
                builder.mucks(name, inBrackets == null ? cardArray("") : cardArray(inBrackets));
            } else if (action.startsWith("collected")) {
                builder.collect(name, cents(inBrackets), null);
            }
        } else if (action.startsWith("posts small blind")) {
            builder.post(name, PlayerActionType.POSTS_SMALL_BLIND, cents(inBrackets), false);
        } else if (action.startsWith("posts big blind")) {
            builder.post(name, PlayerActionType.POSTS_BIG_BLIND, cents(inBrackets), false);
        } else if (action.startsWith("posts ante")) {
            builder.post(name, PlayerActionType.POSTS_ANTE, cents(inBrackets), false);
        } else if (action.startsWith("posts dead blind")) {
            // "[$0.01 + $0.02]": the dead small blind, then the live big blind
            String[] parts = inBrackets.split("\\+");
            // Splitting "$0.01 + $0.02" on the plus gives "$0.01 " as dead money and " $0.02" as
            // the live big blind; with no plus, only the dead money is recorded.
            builder.deadMoney(name, cents(parts[0]));
            if (parts.length > 1) {
                builder.post(name, PlayerActionType.POSTS_BIG_BLIND, cents(parts[1]), false);
            }
        } else if (action.startsWith("folds")) {
            builder.fold(name);
        } else if (action.startsWith("checks")) {
            builder.check(name);
        } else if (action.startsWith("calls")) {
            builder.call(name, cents(inBrackets), false);
        } else if (action.startsWith("bets")) {
            builder.bet(name, cents(inBrackets), false);
        } else if (action.startsWith("raises")) {
            // The bracket holds what the raise puts in, so it is passed as a raise-by amount
            // rather than as a RAISES_TO total.
            builder.raiseBy(name, cents(inBrackets), false);
        }
    }
}
