/*
 * Turns one PokerStars hand, given as its lines, into a Hand through a HandBuilder. The first line
 * goes through parseHeader, which subclasses replace. Each later line is then matched against the
 * patterns in a fixed order: street markers, table, seats, summary lines, player actions, hole
 * cards, returns, collections, tournament results and bounties. The table line passes the header's
 * stakes to the builder, so the header must be read first. Currency, build() and the tournament
 * record come last.
 */
package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.HandBountyInfo;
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

import java.io.File;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evlador.parser.parsingsupport.HandBuilder.cardArray;
import static com.evlador.parser.parsingsupport.HandBuilder.cents;

/**
 * Parses PokerStars hand histories, e.g.
 * <pre>
 * PokerStars Hand #208976543210:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]
 * Table 'Aase III' 6-max Seat #4 is the button
 * Seat 1: Player1 ($2.00 in chips)
 * Player1: posts small blind $0.01
 * *** HOLE CARDS ***
 * Dealt to Hero [Ah Kd]
 * Hero: raises $0.04 to $0.06
 * *** FLOP *** [2c 7d Jh]
 * Uncalled bet ($0.20) returned to Hero
 * Hero collected $0.30 from pot
 * *** SUMMARY ***
 * Total pot $0.31 | Rake $0.01
 * </pre>
 * Other networks that write hands in this layout extend it and read their own first line.
 */
public class PokerStarsHandParser extends HandHistoryParser {

    /**
     * For "PokerStars Hand #208976543210:  Hold'em No Limit ($0.01/$0.02 USD) - ...", the groups
     * give the hand number, "Hold'em No Limit", "$0.01" and "$0.02". The currency code and any
     * "{...}" block are skipped. In a tournament, group 2 is the number, and the lazy group 3 ends
     * at the first space after the comma; the rest of the game text falls into group 4.
     */
    private static final Pattern HEADER = Pattern.compile("Hand #(\\d+): +(?:\\{[^}]*\\} +)?(?:Tournament #(\\d+), (.*?) +)?(\\S[^(]*?) +(?:- [^(]*)?\\(([^/)]+)/([^/)\\s]+)(?: [A-Z]{3})?\\)");
    /**
     * The groups are the table name, the optional seat count and the button seat.
     */
    private static final Pattern TABLE = Pattern.compile("^Table '(.*)' (?:(\\d+)-max )?.*?Seat #(\\d+) is the button");
    /**
     * Group 4 holds what follows the stack, such as "is sitting out". Summary seat lines have no
     * "in chips", so they never match here.
     */
    private static final Pattern SEAT = Pattern.compile("^Seat (\\d+): (.+) \\((\\S+) in chips[^)]*\\)(.*)$");
    /**
     * The amount may sit in brackets, as in "Receives Cashout ($10.50)". For a raise, the first
     * word group keeps "raises $0.04 to", so the amount taken is the total, $0.06.
     */
    private static final Pattern ACTION = Pattern.compile("^(posts small blind|posts big blind|posts the ante|posts small & big blinds|posts straddle|bets|calls|raises \\S+ to|Receives Cashout|Pays Cashout Risk) \\(?([^\\s)]+)(.*)$");
    private static final Pattern DEALT = Pattern.compile("^Dealt to (.+?) \\[(.+)\\]$");
    private static final Pattern UNCALLED = Pattern.compile("^Uncalled bet \\((\\S+)\\) returned to (.+)$");
    /**
     * Main and side pots match alike, so each share is collected on its own line.
     */
    private static final Pattern COLLECTED = Pattern.compile("^(.+) collected (\\S+) from (?:side |main )?pot");
    private static final Pattern SHOWS = Pattern.compile("^shows \\[(.+?)\\](?: \\((.*)\\))?");
    private static final Pattern MUCKED = Pattern.compile("^Seat \\d+: (.+?) (?:\\(.*\\) )?mucked \\[(.+)\\]");
    private static final Pattern TOTAL_POT = Pattern.compile("^Total pot (\\S+)");
    /**
     * Matches every "| Name amount" part of the total-pot line, whatever the fee is called.
     */
    private static final Pattern FEE = Pattern.compile("\\| \\w+ (\\S+)");
    /**
     * Takes only the last bracket on a line. For "*** TURN *** [2c 7d Jh] [Qs]", it gives "Qs".
     */
    private static final Pattern BOARD = Pattern.compile("\\[([^\\]]+)\\]$");
    /**
     * For "Hero finished the tournament in 2nd place and received $5.35.", the groups are Hero, 2
     * and "$5.35"; the closing period is left out. A winner's line fills group 4 instead of groups
     * 2 and 3.
     */
    private static final Pattern FINISHED = Pattern.compile("^(.+) (?:finished the tournament in (\\d+)\\D* place(?: and received (\\S*\\d)\\.?)?|wins the tournament and receives (\\S+) )");
    private static final Pattern BOUNTY = Pattern.compile("^(.+) wins (?:the )?(\\S+) (?:bounty )?for eliminating");

    /**
     * Kept separately because subclasses pass their own network, and both the builder and the
     * currency need it.
     */
    private final PokerNetwork pokerNetwork;

    public PokerStarsHandParser(Reader reader, File file) {
        this(reader, file, PokerNetwork.POKER_STARS);
    }

    protected PokerStarsHandParser(Reader reader, File file, PokerNetwork pokerNetwork) {
        super(reader, file, pokerNetwork);
        this.pokerNetwork = pokerNetwork;
    }

    /**
     * What the first line of a hand tells besides the hand number and time, which are set on the
     * hand.
     */
    protected static class Header {
        private final GameType gameType;
        private final long first;
        private final long second;
        private final String tournamentNumber;
        private final String tournamentDescription;

        /**
         * The game, the stakes as written (see HandBuilder.stakes), and for a tournament its number and
         * description, else nulls.
         */
        public Header(GameType gameType, long first, long second, String tournamentNumber, String tournamentDescription) {
            this.gameType = gameType;
            this.first = first;
            this.second = second;
            this.tournamentNumber = tournamentNumber;
            this.tournamentDescription = tournamentDescription;
        }
    }

    @Override
    protected boolean isHandStart(String line) {
        // Any of the detector's known file starts opens a hand.
        for (String start : PokerStarsFileDetector.HAND_HISTORY_FILE_STARTS) {
            if (line.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    protected Header parseHeader(Hand hand, String line) {
        Matcher matcher = HEADER.matcher(line);
        if (!matcher.find()) {
            throw new ParserException("Unknown header");
        }
        hand.setHandNumber(Long.parseLong(matcher.group(1)));
        // A fresh date parser is made for each hand; it prefers the ET time on the line.
        hand.setStartTime(new PokerStarsDateParser().parseDate(line));
        hand.setFastFold(line.startsWith("PokerStars Zoom "));
        String tournamentNumber = matcher.group(2);
        if (tournamentNumber != null) {
            // The buy-in is always read with the PokerStars checker, from the whole first line.
            hand.getProperties().put(GameProperties.Key.TOURNAMENT_BUY_IN,
                    SmallStakesCheckerSelector.getSmallStakesChecker(PokerNetwork.POKER_STARS).getBuyInCents(line));
        }
        // Joining group 3 and group 4 with a space gives back the text between the tournament
        // number and the stakes, which the split regex groups had cut in two.
        return new Header(GameTypes.find(matcher.group(4)), cents(matcher.group(5)), cents(matcher.group(6)), tournamentNumber,
                tournamentNumber == null ? null : matcher.group(3) + " " + matcher.group(4));
    }

    @Override
    protected Hand parseHand(List<String> lines, String text) {
        HandBuilder builder = new HandBuilder(pokerNetwork, text);
        Hand hand = builder.hand();
        // The header must come before the loop, because the table line uses its game and stakes.
        Header header = parseHeader(hand, lines.get(0));
        boolean tournament = header.tournamentNumber != null;
        if (tournament) {
            hand.setTableType(TableType.TOURNAMENTS);
        }
        // Once the summary marker is seen, the flag stays set. Every later line that is not a
        // marker, table or seat line is then read only as a summary line.
        boolean summary = false;
        for (String line : lines.subList(1, lines.size())) {
            Matcher m;
            String name;
            if (line.startsWith("*** ")) {
                summary |= line.startsWith("*** SUMMARY");
                // A "*** FIRST ..." marker means the board was run more than once.
                hand.setRunItTwice(hand.isRunItTwice() || line.startsWith("*** FIRST "));
                // Second and third boards are skipped, so only the first board is kept.
                if (line.startsWith("*** SECOND ") || line.startsWith("*** THIRD ")) {
                    continue;
                }
                m = BOARD.matcher(line);
                // The check uses contains rather than startsWith, so "*** FIRST FLOP ***" is also
                // read as the flop.
                if (line.contains("FLOP ***") && m.find()) {
                    builder.flop(cardArray(m.group(1)));
                } else if (line.contains("TURN ***") && m.find()) {
                    // The turn and river lines repeat the earlier board in an earlier bracket;
                    // only the last bracket is read, so its first card is the new one.
                    builder.turn(cardArray(m.group(1))[0]);
                } else if (line.contains("RIVER ***") && m.find()) {
                    builder.river(cardArray(m.group(1))[0]);
                } else if (line.startsWith("*** SHOW")) {
                    builder.showdown();
                }
            } else if ((m = TABLE.matcher(line)).find()) {
                // A tournament table reads "<tournament> <table>"; the program names it "<tournament>-<table>".
                hand.setTableName(tournament ? m.group(1).replaceFirst(" ", "-") : m.group(1));
                hand.setPlayMoney(line.contains("(Play Money)"));
                // Without an "N-max" the size is UNKNOWN; "6-max" gives TableSize.valueOf(6).
                TableSize tableSize = m.group(2) == null ? TableSize.UNKNOWN : TableSize.valueOf(Integer.parseInt(m.group(2)));
                builder.stakes(header.gameType, tableSize, header.first, header.second);
                builder.button(Integer.parseInt(m.group(3)));
            } else if ((m = SEAT.matcher(line)).find()) {
                // A seat counts as out when its trailing text says it is sitting out or out of the
                // hand.
                builder.seat(Integer.parseInt(m.group(1)), m.group(2), cents(m.group(3)),
                        m.group(4).contains("sitting out") || m.group(4).contains("out of hand"));
            } else if (summary) {
                if ((m = MUCKED.matcher(line)).find()) {
                    builder.cards(m.group(1), cardArray(m.group(2)));
                } else if ((m = TOTAL_POT.matcher(line)).find()) {
                    builder.totalPot(cents(m.group(1)));
                    long fees = 0;
                    // Every fee counts as rake. "Total pot $0.12 | Rake $0.01 | Jackpot $0.02"
                    // gives a rake of 3 cents.
                    for (Matcher fee = FEE.matcher(line); fee.find(); ) {
                        fees += cents(fee.group(1));
                    }
                    builder.rake(fees);
                }
            } else if ((name = builder.findPlayerName(line, ": ")) != null) {
                action(builder, name, line.substring(name.length() + 2));
            } else if ((m = DEALT.matcher(line)).find()) {
                builder.hero(m.group(1), cardArray(m.group(2)));
            } else if ((m = UNCALLED.matcher(line)).find()) {
                builder.uncalledBet(m.group(2), cents(m.group(1)));
            } else if ((m = COLLECTED.matcher(line)).find()) {
                builder.collect(m.group(1), cents(m.group(2)), null);
            } else if ((m = FINISHED.matcher(line)).find()) {
                // Results are stored only for the hero, matched by exact name; other players'
                // finishes are ignored.
                if (hand.getHero() != null && hand.getHero().getName().equals(m.group(1))) {
                    String received = m.group(3) != null ? m.group(3) : m.group(4);
                    // A winner's line has no place group, so it counts as 1st place; with no
                    // amount, the winnings are 0.
                    hand.getProperties().put(GameProperties.Key.TOURNAMENT_HERO_POSITION, m.group(2) != null ? Long.parseLong(m.group(2)) : 1L);
                    hand.getProperties().put(GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON, received != null ? cents(received) : 0L);
                }
            } else if ((m = BOUNTY.matcher(line)).find()) {
                hand.getBounties().add(new HandBountyInfo(builder.player(m.group(1)), cents(m.group(2))));
            }
        }
        // The currency is worked out from the first line, the play-money flag and whether the hand
        // is a tournament.
        hand.setCurrency(HandCurrency.of(pokerNetwork, lines.get(0), hand.isPlayMoney(), tournament));
        builder.build();
        // The Tournament takes the table size and start time already set on the hand, so it is
        // created last.
        if (tournament) {
            hand.setTournament(new Tournament(header.tournamentNumber, header.tournamentDescription, header.gameType,
                    hand.getTableDeclaration().getTableSize(), hand.getStartTime()));
        }
        return hand;
    }

    private static void action(HandBuilder builder, String name, String action) {
        // Every action records whether the line also says "and is all-in".
        boolean allIn = action.contains("and is all-in");
        Matcher m = ACTION.matcher(action);
        if (m.find()) {
            // A line such as "checks" or "folds" has no amount and matches none of the pattern's
            // words, so it falls to the branches below.
            long amount = cents(m.group(2));
            switch (m.group(1)) {
                case "posts small blind":
                    builder.post(name, PlayerActionType.POSTS_SMALL_BLIND, amount, allIn);
                    break;
                case "posts big blind":
                    builder.post(name, PlayerActionType.POSTS_BIG_BLIND, amount, allIn);
                    break;
                case "posts the ante":
                    builder.post(name, PlayerActionType.POSTS_ANTE, amount, allIn);
                    break;
                case "posts straddle":
                    builder.post(name, PlayerActionType.STRADDLES, amount, allIn);
                    break;
                case "posts small & big blinds":
                    // the big blind is live, the small blind is dead money
                    long bigBlind = Math.min(amount, builder.bigBlind());
                    // Posting $0.03 with a big blind of $0.02 gives a live big blind of 2 cents
                    // and 1 cent of dead money. The min keeps the live part no larger than the big
                    // blind.
                    builder.post(name, PlayerActionType.POSTS_BIG_BLIND, bigBlind, allIn);
                    builder.deadMoney(name, amount - bigBlind);
                    break;
                case "bets":
                    builder.bet(name, amount, allIn);
                    break;
                case "calls":
                    builder.call(name, amount, allIn);
                    break;
                case "Receives Cashout":
                    // A cashout counts as money collected from the pot, labelled "Cashout".
                    builder.collect(name, amount, "Cashout");
                    break;
                case "Pays Cashout Risk":
                    // The risk payment is collected as a negative amount, so it lowers the
                    // player's result.
                    builder.collect(name, -amount, "Cashout Risk");
                    break;
                default:
                    // Only the raise pattern reaches this default; the amount is the total raised
                    // to, and " cap" marks a capped raise.
                    builder.raiseTo(name, amount, allIn, action.contains(" cap"));
                    break;
            }
        } else if (action.startsWith("folds")) {
            builder.fold(name);
        } else if (action.startsWith("checks")) {
            builder.check(name);
        } else if ((m = SHOWS.matcher(action)).find()) {
            builder.shows(name, cardArray(m.group(1)), m.group(2));
        } else if (action.startsWith("mucks")) {
            builder.mucks(name, new Card[0]);
        }
    }
}
