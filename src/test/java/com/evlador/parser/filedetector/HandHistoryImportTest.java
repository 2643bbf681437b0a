/*
 * Runs hand history files through the import path end to end. write puts a text into the JUnit
 * temporary folder as UTF-8, NetworkAndCharsetDetector picks the network and charset, and that
 * network's FileDetector parses either hands, through parseFile, or tournament summaries. The
 * assertions check parsed values and the take that TakeCalculator computes. Cash amounts are in
 * cents and tournament chip counts are multiplied by 100. One test installs the global
 * ParserErrorReporter listener and must remove it again.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.parsingsupport.exceptions.ParserError;
import com.evlador.parser.parsingsupport.exceptions.ParserErrorReporter;
import com.evlador.parser.summary.TakeCalculator;
import com.evlador.parser.util.UnicodeReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Files go the way GameProducer takes them: network and charset detection, the network's detector,
 * the summary check, then the file parser or the tournament summary parser.
 */
public class HandHistoryImportTest {

    /**
     * A 6-max cash hand with four seated players, one of them sitting out, that reaches showdown
     * after a river raise. The damaged-hand test derives copies from it by replacing its hand
     * number and flop text, so both must stay as they are.
     */
    private static final String STARS_CASH = String.join("\n",
            "PokerStars Hand #208976543210:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]",
            "Table 'Aase III' 6-max Seat #4 is the button",
            "Seat 1: Player1 ($2.00 in chips)",
            "Seat 2: Player2 ($1.74 in chips)",
            "Seat 4: Hero ($2.00 in chips)",
            "Seat 5: Player5 ($3.12 in chips) is sitting out",
            "Player1: posts small blind $0.01",
            "Player2: posts big blind $0.02",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Ah Kd]",
            "Hero: raises $0.04 to $0.06",
            "Player1: folds",
            "Player2: calls $0.04",
            "*** FLOP *** [2c 7d Jh]",
            "Player2: checks",
            "Hero: bets $0.08",
            "Player2: calls $0.08",
            "*** TURN *** [2c 7d Jh] [9s]",
            "Player2: checks",
            "Hero: checks",
            "*** RIVER *** [2c 7d Jh 9s] [Ac]",
            "Player2: bets $0.20",
            "Hero: raises $0.40 to $0.60",
            "Player2: calls $0.40",
            "*** SHOW DOWN ***",
            "Hero: shows [Ah Kd] (a pair of Aces)",
            "Player2: mucks hand",
            "Hero collected $1.45 from pot",
            "*** SUMMARY ***",
            "Total pot $1.49 | Rake $0.04",
            "Board [2c 7d Jh 9s Ac]",
            "Seat 1: Player1 (small blind) folded before Flop",
            "Seat 2: Player2 (big blind) mucked [Qs Qd]",
            "Seat 4: Hero (button) showed [Ah Kd] and won ($1.45) with a pair of Aces",
            "Seat 5: Player5 is sitting out");

    /**
     * A tournament hand in which the hero busts in third after an all-in. The prize check below
     * depends on its "in 3rd place" text.
     */
    public static final String STARS_TOURNAMENT = String.join("\n",
            "PokerStars Hand #208976543999: Tournament #2800000000, $1.98+$0.22 USD Hold'em No Limit - Level IV (50/100) - 2020/01/15 12:44:56 CET [2020/01/15 6:44:56 ET]",
            "Table '2800000000 1' 9-max Seat #2 is the button",
            "Seat 1: Player1 (3000 in chips)",
            "Seat 2: Hero (2500 in chips)",
            "Seat 3: Player3 (1500 in chips)",
            "Player1: posts the ante 10",
            "Hero: posts the ante 10",
            "Player3: posts the ante 10",
            "Player3: posts small blind 50",
            "Player1: posts big blind 100",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Ac Ad]",
            "Hero: raises 2390 to 2490 and is all-in",
            "Player3: folds",
            "Player1: calls 2390",
            "*** FLOP *** [Kc 8h 3s]",
            "*** TURN *** [Kc 8h 3s] [2d]",
            "*** RIVER *** [Kc 8h 3s 2d] [7c]",
            "*** SHOW DOWN ***",
            "Player1: shows [Kh Ks] (three of a kind, Kings)",
            "Hero: shows [Ac Ad] (a pair of Aces)",
            "Player1 collected 5060 from pot",
            "Hero finished the tournament in 3rd place",
            "*** SUMMARY ***",
            "Total pot 5060 | Rake 0",
            "Board [Kc 8h 3s 2d 7c]",
            "Seat 1: Player1 (big blind) showed [Kh Ks] and won (5060) with three of a kind, Kings",
            "Seat 2: Hero (button) showed [Ac Ad] and lost with a pair of Aces",
            "Seat 3: Player3 (small blind) folded before Flop");

    /**
     * A fresh temporary folder for each test, which write fills.
     */
    @TempDir
    Path dir;

    @Test
    void pokerStarsCashAndTournamentHands() throws IOException {
        // The file starts with a byte order mark and holds both hands separated by blank lines.
        // Both must be found, the cash hand first.
        List<Hand> hands = parseFile(write("stars.txt", "\uFEFF" + STARS_CASH + "\n\n\n" + STARS_TOURNAMENT + "\n\n\n"), PokerNetwork.POKER_STARS);
        assertEquals(2, hands.size());

        Hand cash = hands.get(0);
        assertEquals(208976543210L, cash.getHandNumber());
        assertEquals("Aase III", cash.getTableName());
        assertFalse(cash.isTournament());
        assertEquals("USD", cash.getCurrency());
        // 12:34:56 CET in the header becomes 11:34:56 UTC.
        assertEquals("2020-01-15T11:34:56.000Z", cash.getStartTime().toString());
        assertEquals(TableSize.SIX_PLAYERS, cash.getTableDeclaration().getTableSize());
        assertEquals(GameType.NO_LIMIT_TEXAS_HOLDEM, cash.getGameType());
        // Cash amounts are in cents, so $0.01 and $0.02 become 1 and 2.
        assertEquals(1, cash.getTableDeclaration().getSmallBlind());
        assertEquals(2, cash.getBigBlindAmount());
        // Four seats are taken, so the array holds Player1, Player2, Hero and Player5 in seat
        // order. Index 1 is Player2 with $1.74, and index 3 is the sitting-out Player5.
        assertEquals(4, cash.getSeatPlayer().length);
        assertEquals(174, cash.getSeatPlayer()[1].getStackSize());
        assertTrue(cash.getSeatPlayer()[3].isSittingOut());
        // The player who is sitting out is not counted.
        assertEquals(3, cash.getPlayerCount());
        assertEquals("Hero", cash.getHero().getName());
        // Blinds are not among the preflop actions. A raise is recorded with its total (6) and a
        // call with what it adds (4).
        assertEquals("[RAISES_TO Hero 6, FOLDS Player1 0, CALLS Player2 4]", describe(cash.getPreflopActions()));
        assertEquals("[CHECKS Player2 0, BETS Hero 8, CALLS Player2 8]", describe(cash.getFlopActions()));
        // The showdown's show and muck are appended to the river actions.
        assertEquals("[BETS Player2 20, RAISES_TO Hero 60, CALLS Player2 40, SHOWS Hero 0, MUCKS Player2 0]", describe(cash.getRiverActions()));
        assertEquals("2c 7d Jh 9s Ac", Cards.join(cash.getBoard(), " "));
        // Player2's cards appear only in the summary line and are still mapped to him.
        assertEquals(new Cards("Qs", "Qd"), cash.getCardsMap().get(player(cash, "Player2")));
        assertEquals("Ah Kd", Cards.join(cash.getHeroHoleCards(), " "));
        Result won = cash.getResultDeclarations().get(0);
        // The first result declaration is the hero's 145 cents, with the description from the
        // showdown line.
        assertEquals("Hero 145 a pair of Aces", won.getPlayer() + " " + won.getAmount() + " " + won.getDescription());
        // Rake 4 and the pot of 149 including it come from the summary's "Total pot" line.
        assertEquals(4, cash.getRake());
        assertEquals(149, cash.getTotalPotIncludingRake());
        // The hero put in 6 + 8 + 60 = 74 cents and collected 145, so his take is 71.
        assertEquals(145 - 74, new TakeCalculator(cash, cash.getHero()).getTakeForPlayer());

        Hand tournament = hands.get(1);
        assertTrue(tournament.isTournament());
        assertEquals("2800000000", tournament.getTournament().getTournamentNumber());
        // The space in the table name "2800000000 1" becomes a dash.
        assertEquals("2800000000-1", tournament.getTableName());
        // Only the $1.98 part of the buy-in is kept, in cents. Position 3 comes from the "finished
        // the tournament in 3rd place" line.
        assertEquals(198L, tournament.getProperties().get(GameProperties.Key.TOURNAMENT_BUY_IN));
        assertEquals(3L, tournament.getProperties().get(GameProperties.Key.TOURNAMENT_HERO_POSITION));
        // Tournament chips are multiplied by 100: the small blind of 50 becomes 5000 and the ante
        // of 10 becomes 1000.
        assertEquals(5000, tournament.getTableDeclaration().getSmallBlind());
        assertEquals(1000, tournament.getTableDeclaration().getAnte());
        // Antes are kept with the blinds, one per seated player.
        assertEquals(3, tournament.getBlindsAndAntes().stream().filter(a -> a.getActionType() == PlayerActionType.POSTS_ANTE).count());
        PlayerAction shove = tournament.getPreflopActions().get(0);
        // The hero's raise is flagged all-in. Player1's call, third after the fold, leaves him
        // chips and is not flagged.
        assertTrue(shove.isAllIn());
        assertFalse(tournament.getPreflopActions().get(2).isAllIn());
        assertEquals(new Cards("Kh", "Ks"), tournament.getCardsMap().get(player(tournament, "Player1")));
        assertEquals(506000, tournament.getResultDeclarations().get(0).getAmount());
        // The summary's "Rake 0" gives no rake.
        assertEquals(0, tournament.getRake());
        // The hero loses his whole stack of 2500 chips, a 10 ante plus 2490, which is -250000
        // after multiplying by 100.
        assertEquals(-250000, new TakeCalculator(tournament, tournament.getHero()).getTakeForPlayer());
        // a finish with a prize keeps the amount received
        String paid = STARS_TOURNAMENT.replace("in 3rd place", "in 3rd place and received $12.50.");
        // $12.50 is stored as 1250. findFileDetectorFor chooses the detector from the text alone,
        // without a file.
        assertEquals(1250L, FileDetector.findFileDetectorFor(paid).parse(paid).get(0).getProperties().get(GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON));

        // a hand pasted as text takes the same parser
        assertEquals(208976543210L, FileDetector.findFileDetectorFor(STARS_CASH).parse(STARS_CASH).get(0).getHandNumber());
    }

    @Test
    void pokerStarsTournamentSummary() throws IOException {
        // Named and written as a tournament summary file, so isTournamentSummaryFile must return
        // true and the summary parser, not the hand parser, takes it.
        File file = write("TS20200115 T2800000000.txt", String.join("\n",
                "PokerStars Tournament #2800000000, No Limit Hold'em",
                "Buy-In: $1.98/$0.22 USD",
                "4 players",
                "Total Prize Pool: $7.92 USD",
                "Tournament started 2020/01/15 12:00:00 CET [2020/01/15 6:00:00 ET]",
                "  1: Player1 (Germany), $4.75 (60%)",
                "  2: Hero (Netherlands), $3.17 (40%)",
                "  3: Player3 (Canada), ",
                "  4: Player4 (Brazil), ",
                "You finished in 2nd place.",
                ""));
        NetworkAndCharsetDetector detected = NetworkAndCharsetDetector.detect(file);
        FileDetector fileDetector = detected.getDetectedPokerNetwork().getFileDetector();
        assertTrue(fileDetector.isTournamentSummaryFile(file, detected.getDetectedCharset()));
        List<TournamentSummary> summaries = new ArrayList<>();
        try (Reader reader = new UnicodeReader(new FileInputStream(file), detected.getDetectedCharset())) {
            // parseAll reports each summary through the callback, and this file holds exactly one.
            fileDetector.createTournamentSummaryParser(file, reader).parseAll(summaries::add);
        }
        assertEquals(1, summaries.size());
        TournamentSummary summary = summaries.get(0);
        assertEquals("2800000000", summary.getTournamentNumber());
        // The buy-in line splits into 198 without rake and 22 of rake, which add up to the hero's
        // stake of 220.
        assertEquals(198, summary.getBuyInExcludingRake());
        assertEquals(22L, summary.getRake());
        assertEquals(220, summary.getHeroTotalStake());
        // The entrant count comes from the "4 players" line, and the prize pool of $7.92 is stored
        // as 792.
        assertEquals(4, summary.getTotalEntrants());
        assertEquals(792, summary.getPrizePool());
        assertEquals("Hero", summary.getHero().getName());
        assertEquals(2, summary.getHeroPosition());
        // The hero's prize for 2nd place is $3.17. The unpaid places 3 and 4 still appear among
        // the four player results.
        assertEquals(317, summary.getHeroWinningsExcludingBounties());
        assertEquals("USD", summary.getCurrency());
        assertEquals(GameType.NO_LIMIT_TEXAS_HOLDEM, summary.getGameType());
        // 12:00:00 CET becomes 11:00:00 UTC, as with hand times.
        assertEquals("2020-01-15T11:00:00.000Z", summary.getStartDate().toString());
        assertEquals(4, summary.getPlayerResults().size());
        // The winner's $4.75, in cents.
        assertEquals(475, summary.getPlayerResults().get(0).getResult());
    }

    @Test
    void handsOf888WinamaxAndGG() throws IOException {
        Hand _888 = parseFile(write("888.txt", String.join("\n",
                "#Game No : 1234567890",
                "***** 888poker Hand History for Game 1234567890 *****",
                "$0.01/$0.02 Blinds No Limit Holdem - *** 14 05 2020 11:22:33",
                "Table Athens 6 Max (Real Money)",
                "Seat 1 is the button",
                "Total number of players : 3",
                "Seat 1: Player1 ( $2 )",
                "Seat 2: Player2 ( $1.95 )",
                "Seat 4: Hero ( $2 )",
                "Player2 posts small blind [$0.01]",
                "Hero posts big blind [$0.02]",
                "** Dealing down cards **",
                "Dealt to Hero [ Ah, Kd ]",
                "Player1 raises [$0.06]",
                "Player2 folds",
                "Hero raises [$0.16]",
                "Player1 calls [$0.12]",
                "** Dealing flop ** [ 2c, 7d, Jh ]",
                "Hero bets [$0.20]",
                "Player1 folds",
                "** Summary **",
                "Hero did not show his hand",
                "Hero collected [ $0.36 ]")), PokerNetwork._888_POKER).get(0);
        assertEquals(1234567890L, _888.getHandNumber());
        // Only the table's name is kept, without the "6 Max (Real Money)" suffix.
        assertEquals("Athens", _888.getTableName());
        assertEquals(195, _888.getSeatPlayer()[1].getStackSize());
        // The hero's raise of $0.16 comes on top of his $0.02 big blind and is recorded as a raise
        // to 18. Player1's call of 12 brings him from 6 to 18 as well.
        assertEquals("[RAISES_TO Player1 6, FOLDS Player2 0, RAISES_TO Hero 18, CALLS Player1 12]", describe(_888.getPreflopActions()));
        // the bet nobody called comes back
        assertEquals("[BETS Hero 20, FOLDS Player1 0, BETS Hero -20]", describe(_888.getFlopActions()));
        // The pot is the 1 small blind plus 18 from each of the two players who stayed, 37 in all.
        // Hero collected 36, which leaves 1 as rake.
        assertEquals(37, _888.getTotalPotIncludingRake());
        assertEquals(1, _888.getRake());
        // Hero put in 18 and got 36 back, and his flop bet of 20 was returned, so his take is 18.
        assertEquals(18, new TakeCalculator(_888, _888.getHero()).getTakeForPlayer());

        Hand winamax = parseFile(write("winamax.txt", String.join("\n",
                "Winamax Poker - Tournament \"Monster Stack\" buyIn: 0.90\u20ac + 0.10\u20ac level: 3 - HandId: #123456789-45-1580000000 - Holdem no limit (5/20/40) - 2020/01/26 12:34:56 UTC",
                "Table: 'Monster Stack(123456789)#005' 6-max (real money) Seat #1 is the button",
                "Seat 1: Player1 (2000)",
                "Seat 2: Hero (1500)",
                "Seat 3: Player3 (2500)",
                "*** ANTE/BLINDS ***",
                "Player1 posts ante 5",
                "Hero posts ante 5",
                "Player3 posts ante 5",
                "Hero posts small blind 20",
                "Player3 posts big blind 40",
                "Dealt to Hero [Qs Qh]",
                "*** PRE-FLOP ***",
                "Player1 folds",
                "Hero raises 80 to 120",
                "Player3 calls 80",
                "*** FLOP *** [2c 7d Jh]",
                "Hero bets 150",
                "Player3 raises 300 to 450",
                "Hero calls 300",
                "*** TURN *** [2c 7d Jh][4s]",
                "Hero checks",
                "Player3 checks",
                "*** RIVER *** [2c 7d Jh 4s][9d]",
                "Hero checks",
                "Player3 checks",
                "*** SHOW DOWN ***",
                "Hero shows [Qs Qh] (One pair : Queens)",
                "Player3 shows [Jc Ts] (One pair : Jacks)",
                "Hero collected 1155 from pot",
                "*** SUMMARY ***",
                "Total pot 1155 | No rake",
                "Board: [2c 7d Jh 4s 9d]",
                "Seat 2: Hero (small blind) showed [Qs Qh] and won 1155 with One pair : Queens",
                "Seat 3: Player3 (big blind) showed [Jc Ts] and lost with One pair : Jacks")), PokerNetwork.WINAMAX_POKER).get(0);
        assertTrue(winamax.isTournament());
        assertEquals("123456789", winamax.getTournament().getTournamentNumber());
        // The expected number equals 123456789 × 10,000,000 + 45, matching the first two parts of
        // the HandId.
        assertEquals(1234567890000045L, winamax.getHandNumber());
        // Only the 0.90 part of the buy-in is kept, in cents.
        assertEquals(90L, winamax.getProperties().get(GameProperties.Key.TOURNAMENT_BUY_IN));
        // Tournament chips are again multiplied by 100: the big blind of 40 is 4000 and the ante
        // of 5 is 500.
        assertEquals(4000, winamax.getBigBlindAmount());
        assertEquals(500, winamax.getTableDeclaration().getAnte());
        // The flop raise is recorded with its total of 450 chips, and the call with the 300 it
        // adds.
        assertEquals("[BETS Hero 15000, RAISES_TO Player3 45000, CALLS Hero 30000]", describe(winamax.getFlopActions()));
        assertEquals("2c 7d Jh 4s 9d", Cards.join(winamax.getBoard(), " "));
        assertEquals(new Cards("Jc", "Ts"), winamax.getCardsMap().get(player(winamax, "Player3")));
        // The 1155 chips collected, multiplied by 100. "No rake" gives a rake of 0.
        assertEquals(115500, winamax.getResultDeclarations().get(0).getAmount());
        assertEquals(0, winamax.getRake());

        Hand gg = parseFile(write("gg.txt", String.join("\n",
                "Poker Hand #HD1234567890: Hold'em No Limit ($0.05/$0.10) - 2021/03/01 18:04:05",
                "Table 'NLHWhite12' 6-max Seat #3 is the button",
                "Seat 1: 4a7c2f1e ($10.40 in chips)",
                "Seat 3: Hero ($10 in chips)",
                "Seat 5: 9b8d7e6f ($12.15 in chips)",
                "9b8d7e6f: posts small blind $0.05",
                "4a7c2f1e: posts big blind $0.10",
                "*** HOLE CARDS ***",
                "Dealt to 4a7c2f1e ",
                "Dealt to Hero [Td Tc]",
                "Dealt to 9b8d7e6f ",
                "Hero: raises $0.20 to $0.30",
                "9b8d7e6f: folds",
                "4a7c2f1e: calls $0.20",
                "*** FLOP *** [Th 6s 2d]",
                "4a7c2f1e: bets $0.40",
                "Hero: raises $1.20 to $1.60",
                "4a7c2f1e: calls $1.20",
                "*** TURN *** [Th 6s 2d] [Kc]",
                "4a7c2f1e: checks",
                "Hero: bets $8.10 and is all-in",
                "4a7c2f1e: folds",
                "Uncalled bet ($8.10) returned to Hero",
                "*** SHOWDOWN ***",
                "Hero collected $3.70 from pot",
                "*** SUMMARY ***",
                "Total pot $3.85 | Rake $0.15 | Jackpot $0 | Bingo $0 | Fortune $0 | Tax $0",
                "Board [Th 6s 2d Kc]",
                "Seat 1: 4a7c2f1e (big blind) folded on the Turn",
                "Seat 3: Hero (button) won ($3.70)",
                "Seat 5: 9b8d7e6f (small blind) folded before Flop")), PokerNetwork.GGPOKER).get(0);
        // The "HD" prefix of the hand id is dropped.
        assertEquals(1234567890L, gg.getHandNumber());
        // Hero is found even though "Dealt to" lines without cards come before and after his.
        assertEquals("Hero", gg.getHero().getName());
        assertEquals(1040, gg.getSeatPlayer()[0].getStackSize());
        // The returned all-in bet appears after the fold as a negative bet of the same 810.
        assertEquals("[CHECKS 4a7c2f1e 0, BETS Hero 810, FOLDS 4a7c2f1e 0, BETS Hero -810]", describe(gg.getTurnActions()));
        // The all-in flag stays on the bet even though the bet is returned.
        assertTrue(gg.getTurnActions().get(1).isAllIn());
        assertEquals("Th 6s 2d Kc", Cards.join(gg.getBoard(), " "));
        assertEquals(15, gg.getRake());
        assertEquals(385, gg.getTotalPotIncludingRake());
        // Hero and the big blind each put in 30 preflop and 160 on the flop, 190 each, and with
        // the 5 small blind the pot is 385. Hero collected 385 - 15 rake = 370, so his take is 370
        // - 190.
        assertEquals(370 - 190, new TakeCalculator(gg, gg.getHero()).getTakeForPlayer());
    }

    @Test
    void fileOfNoKnownNetworkIsRejected() throws IOException {
        // A header of a network that none of the detectors know.
        String fullTilt = "Full Tilt Poker Game #33728803759: Table Fjord (6 max) - $0.05/$0.10 - No Limit Hold'em - 12:00:00 ET - 2014/01/15";
        // Both the file-based detection and the text-based lookup answer null rather than
        // throwing.
        assertNull(NetworkAndCharsetDetector.detect(write("fulltilt.txt", fullTilt)));
        assertNull(FileDetector.findFileDetectorFor(fullTilt));
    }

    @Test
    void damagedHandIsReportedAndTheRestParsed() throws IOException {
        // The second hand's flop lists only two cards. It and the third hand get their own
        // numbers, so the hands can be told apart in the results.
        String damaged = STARS_CASH.replace("208976543210", "208976543211").replace("[2c 7d Jh]", "[2c 7d]");
        String third = STARS_CASH.replace("208976543210", "208976543212");
        File file = write("damaged.txt", STARS_CASH + "\n\n" + damaged + "\n\n" + third);
        List<ParserError> errors = new ArrayList<>();
        // The error listener is static and shared, so it is removed in finally even when an
        // assertion fails, keeping it from catching the errors of later tests.
        ParserErrorReporter.setErrorListener(errors::add);
        try {
            List<Hand> hands = parseFile(file, PokerNetwork.POKER_STARS);
            // The damaged hand is skipped, while the hands before and after it are still parsed.
            assertEquals(Arrays.asList(208976543210L, 208976543212L), hands.stream().map(Hand::getHandNumber).collect(Collectors.toList()));
        } finally {
            ParserErrorReporter.setErrorListener(null);
        }
        // Exactly one error, naming the file, its network, the last good hand and the damaged
        // hand's number.
        assertEquals(1, errors.size());
        ParserError error = errors.get(0);
        assertEquals(file.getAbsolutePath(), error.getFilename());
        assertEquals(PokerNetwork.POKER_STARS, error.getPokerNetwork());
        assertEquals(208976543210L, error.getPreviousHand().getHandNumber());
        assertTrue(error.getError().contains("208976543211"), error.getError());
    }

    /**
     * Writes the text as UTF-8 bytes, so a byte order mark in the text ends up in the file.
     */
    private File write(String name, String text) throws IOException {
        Path path = dir.resolve(name);
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
        return path.toFile();
    }

    /**
     * Asserts the detected network, and that the file is not taken for a tournament summary,
     * before parsing. Hands are added to the list as the parser reports them.
     */
    private static List<Hand> parseFile(File file, PokerNetwork expected) throws IOException {
        NetworkAndCharsetDetector detected = NetworkAndCharsetDetector.detect(file);
        assertEquals(expected, detected.getDetectedPokerNetwork());
        FileDetector fileDetector = detected.getDetectedPokerNetwork().getFileDetector();
        assertFalse(fileDetector.isTournamentSummaryFile(file, detected.getDetectedCharset()));
        List<Hand> hands = new ArrayList<>();
        try (Reader reader = new UnicodeReader(new FileInputStream(file), detected.getDetectedCharset())) {
            // createFileParser takes the reader first, while createTournamentSummaryParser takes
            // the file first.
            fileDetector.createFileParser(reader, file).parse(hands::add);
        }
        return hands;
    }

    /**
     * A new Player built from the hand's network and the name, used as the key into the hand's
     * card map.
     */
    private static Player player(Hand hand, String name) {
        return new Player(hand.getPokerNetwork(), name);
    }

    /**
     * Formats each action as type, player and amount, so a whole street compares as one string.
     */
    private static String describe(List<PlayerAction> actions) {
        return actions.stream().map(a -> a.getActionType() + " " + a.getPlayer() + " " + a.getAmount()).collect(Collectors.toList()).toString();
    }
}
