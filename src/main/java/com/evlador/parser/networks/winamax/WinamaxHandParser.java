/*
 * Turns one Winamax hand, given as its lines, into a Hand through a HandBuilder. The first line
 * gives the hand number, the time, the game and the stakes, and shows whether the hand is a
 * tournament. The table line then passes the stakes to the builder and gives the tournament
 * number. Later lines are read as streets, seats, summary totals, hole cards, collections and
 * actions. Winamax writes actions as "name verb" without a colon, so player names are found by
 * matching them against the seated players rather than by a pattern.
 */
package com.evlador.parser.networks.winamax;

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

import java.io.File;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evlador.parser.parsingsupport.HandBuilder.cardArray;
import static com.evlador.parser.parsingsupport.HandBuilder.cents;

/**
 * Parses Winamax hand histories, e.g.
 * <pre>
 * Winamax Poker - CashGame - HandId: #5813548-1087-1493137264 - Holdem no limit (0.01€/0.02€) - 2017/04/25 16:21:04 UTC
 * Table: 'Nice 05' 6-max (real money) Seat #3 is the button
 * Seat 1: Player1 (2€)
 * *** ANTE/BLINDS ***
 * Player1 posts small blind 0.01€
 * Dealt to Hero [Ah Kd]
 * *** PRE-FLOP ***
 * Player3 raises 0.04€ to 0.06€
 * *** FLOP *** [2c 7d Jh]
 * Player3 collected 0.20€ from pot
 * *** SUMMARY ***
 * Total pot 0.20€ | Rake 0.01€
 * </pre>
 * Tournament hands name the tournament and its buy-in in the first line and give the ante first
 * in the stakes, e.g. (5/10/20); the tournament number is in the table name, e.g.
 * 'Freeroll(123456789)#005'. The hand number is the HandId's table number and hand count, e.g.
 * 5813548 and 1087 give 58135480001087.
 */
public class WinamaxHandParser extends HandHistoryParser {

    public static final String HAND_START = "Winamax Poker - ";

    /**
     * The groups are the table number, the hand count, the game text, the bracketed stakes, the
     * date-time and the zone word after it, which may be empty.
     */
    private static final Pattern HEADER = Pattern.compile("HandId: #(\\d+)-(\\d+)-\\d+ - (.+?) \\(([^)]+)\\) - (\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}) ?(\\w*)");
    private static final Pattern TOURNAMENT = Pattern.compile("Tournament \"(.*?)\"");
    private static final Pattern TABLE = Pattern.compile("^Table: '(.*)' (?:(\\d+)-max )?.*?Seat #(\\d+) is the button");
    /**
     * Takes the digits that stand in brackets just before "#". For 'Freeroll(123456789)#005', it
     * gives 123456789.
     */
    private static final Pattern TOURNAMENT_NUMBER = Pattern.compile("\\((\\d+)\\)#");
    /**
     * Only the first value in the brackets is the stack. "(2€, 5€ bounty)" gives 2€.
     */
    private static final Pattern SEAT = Pattern.compile("^Seat (\\d+): (.+) \\(([^(),]+)(?:,[^()]*)?\\)$");
    private static final Pattern BOARD = Pattern.compile("\\[([^\\]]+)\\]$");
    private static final Pattern COLLECTED = Pattern.compile("^(.+) collected (\\S+) from ");
    /**
     * A "No rake" line leaves group 2 null, which gives a rake of 0.
     */
    private static final Pattern TOTAL_POT = Pattern.compile("^Total pot (\\S+) \\| (?:Rake (\\S+)|No rake)");
    private static final Pattern SHOWS = Pattern.compile("^shows \\[(.+?)\\](?: \\((.*)\\))?");
    /**
     * A raise keeps "raises 0.04€ to" as the verb, so the amount taken is the total, 0.06€.
     */
    private static final Pattern AMOUNTS = Pattern.compile("^(posts small blind|posts big blind|posts ante|bets|calls|raises \\S+ to) (\\S+)");

    public WinamaxHandParser(Reader reader, File file) {
        super(reader, file, PokerNetwork.WINAMAX_POKER);
    }

    @Override
    protected boolean isHandStart(String line) {
        return line.startsWith(HAND_START);
    }

    @Override
    protected Hand parseHand(List<String> lines, String text) {
        HandBuilder builder = new HandBuilder(PokerNetwork.WINAMAX_POKER, text);
        Hand hand = builder.hand();
        String header = lines.get(0);
        Matcher matcher = HEADER.matcher(header);
        if (!matcher.find()) {
            throw new ParserException("Unknown header");
        }
        // The table number is shifted by seven digits and the hand count added. 5813548 and 1087
        // give 58135480001087.
        hand.setHandNumber(Long.parseLong(matcher.group(1)) * 10_000_000L + Long.parseLong(matcher.group(2)));
        // A zone word starting with "CE" (CET or CEST) is read as Paris time; anything else,
        // including no word, is read as UTC. The result is then given in UTC.
        hand.setStartTime(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")
                .withZone(matcher.group(6).startsWith("CE") ? DateTimeZone.forID("Europe/Paris") : DateTimeZone.UTC)
                .parseDateTime(matcher.group(5)).withZone(DateTimeZone.UTC));
        GameType gameType = GameTypes.find(matcher.group(3));
        // Only the last two values are used as stakes. "5/10/20" gives 10 and 20, dropping the
        // ante in front, and "0.01€/0.02€" gives 1 and 2.
        String[] stakes = matcher.group(4).split("/");
        long first = cents(stakes[stakes.length - 2]);
        long second = cents(stakes[stakes.length - 1]);
        Matcher tournamentName = TOURNAMENT.matcher(header);
        // A tournament is recognised only by a quoted Tournament name in the first line;
        // tournamentName keeps its match for the Tournament built at the end.
        boolean tournament = tournamentName.find();
        String tournamentNumber = null;
        if (tournament) {
            hand.setTableType(TableType.TOURNAMENTS);
            hand.getProperties().put(GameProperties.Key.TOURNAMENT_BUY_IN,
                    SmallStakesCheckerSelector.getSmallStakesChecker(PokerNetwork.WINAMAX_POKER).getBuyInCents(header));
        }
        boolean summary = false;
        for (String line : lines.subList(1, lines.size())) {
            Matcher m;
            String name;
            if (line.startsWith("*** ")) {
                // Once set, the flag sends every later line that is not a marker or table line to
                // the summary branch.
                summary |= line.startsWith("*** SUMMARY");
                m = BOARD.matcher(line);
                if (line.startsWith("*** FLOP") && m.find()) {
                    builder.flop(cardArray(m.group(1)));
                } else if (line.startsWith("*** TURN") && m.find()) {
                    builder.turn(cardArray(m.group(1))[0]);
                } else if (line.startsWith("*** RIVER") && m.find()) {
                    builder.river(cardArray(m.group(1))[0]);
                } else if (line.startsWith("*** SHOW DOWN")) {
                    builder.showdown();
                }
            } else if ((m = TABLE.matcher(line)).find()) {
                hand.setTableName(m.group(1));
                hand.setPlayMoney(line.contains("(play money)"));
                builder.stakes(gameType, m.group(2) == null ? TableSize.UNKNOWN : TableSize.valueOf(Integer.parseInt(m.group(2))), first, second);
                builder.button(Integer.parseInt(m.group(3)));
                // The tournament number stays null if the table name has no bracketed number
                // before a "#".
                Matcher number = TOURNAMENT_NUMBER.matcher(m.group(1));
                tournamentNumber = number.find() ? number.group(1) : null;
            } else if (!summary && (m = SEAT.matcher(line)).find()) {
                builder.seat(Integer.parseInt(m.group(1)), m.group(2), cents(m.group(3)), false);
            } else if (summary) {
                if ((m = TOTAL_POT.matcher(line)).find()) {
                    builder.totalPot(cents(m.group(1)));
                    builder.rake(m.group(2) == null ? 0 : cents(m.group(2)));
                }
            } else if (line.startsWith("Dealt to ") && (name = builder.findPlayerName(line.substring(9), " [")) != null) {
                builder.hero(name, cardArray(line.substring(9 + name.length())));
            } else if ((m = COLLECTED.matcher(line)).find() && builder.findPlayerName(line, " collected ") != null) {
                builder.collect(builder.findPlayerName(line, " collected "), cents(m.group(2)), null);
            } else if ((name = builder.findPlayerName(line, " ")) != null) {
                action(builder, name, line.substring(name.length() + 1));
            }
        }
        hand.setCurrency(HandCurrency.of(PokerNetwork.WINAMAX_POKER, header, hand.isPlayMoney(), tournament));
        builder.build();
        if (tournament) {
            // The Tournament takes the table size and start time already set on the hand, so it is
            // created last.
            hand.setTournament(new Tournament(tournamentNumber, tournamentName.group(1), gameType, hand.getTableDeclaration().getTableSize(), hand.getStartTime()));
        }
        return hand;
    }

    private static void action(HandBuilder builder, String name, String action) {
        // Every action records whether the line also says "and is all-in".
        boolean allIn = action.contains("and is all-in");
        Matcher m = AMOUNTS.matcher(action);
        if (m.find()) {
            long amount = cents(m.group(2));
            switch (m.group(1)) {
                case "posts small blind":
                    builder.post(name, PlayerActionType.POSTS_SMALL_BLIND, amount, allIn);
                    break;
                case "posts big blind":
                    builder.post(name, PlayerActionType.POSTS_BIG_BLIND, amount, allIn);
                    break;
                case "posts ante":
                    builder.post(name, PlayerActionType.POSTS_ANTE, amount, allIn);
                    break;
                case "bets":
                    builder.bet(name, amount, allIn);
                    break;
                case "calls":
                    builder.call(name, amount, allIn);
                    break;
                // Only the raise pattern reaches this default; Winamax raises are never marked as
                // capped.
                default:
                    builder.raiseTo(name, amount, allIn, false);
                    break;
            }
        } else if (action.startsWith("folds")) {
            builder.fold(name);
        } else if (action.startsWith("checks")) {
            builder.check(name);
        } else if ((m = SHOWS.matcher(action)).find()) {
            builder.shows(name, cardArray(m.group(1)), m.group(2));
        } else if (action.startsWith("mucks")) {
            builder.mucks(name, cardArray(""));
        }
    }
}
