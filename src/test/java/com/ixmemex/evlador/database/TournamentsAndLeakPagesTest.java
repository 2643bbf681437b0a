/*
 * Imports five hand histories once, before any test, into a database started in a temporary
 * folder, and every test then reads that shared database. The audit test writes its CSV into the
 * same folder and imports it through the audit parser. The summary, leak pages and mucked cards
 * window fill their Swing components off the calling thread, so the helpers poll labels or list
 * models every 100 ms, for up to 300 tries, before asserting. The summary form and the mucked
 * cards list are private, so they are reached by reflection.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.DatabaseSummaryAction;
import com.ixmemex.evlador.gui.actions.MuckedCardsWindowAction;
import com.ixmemex.evlador.gui.actions.leakdetectors.LeakDetector;
import com.ixmemex.evlador.gui.actions.leakdetectors.PocketPairsLeakAction;
import com.ixmemex.evlador.gui.actions.leakdetectors.SuitedConnectorsAction;
import com.ixmemex.evlador.gui.forms.DatabaseSummaryForm;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.muckedhands.ContentListModel;
import com.ixmemex.evlador.gui.muckedhands.MuckedCardsWindow;
import com.ixmemex.evlador.gui.tables.BalanceBarLabel;
import com.ixmemex.evlador.gui.tables.PercentBarLabel;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsAuditParser;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.TableHands;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.web.LeakDetectorPage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableType;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.loader.HandImportChainTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A database holding a won pocket pair, a suited connector that called a raise and three
 * tournament hands of two tournaments: the PokerStars audit import, the database summary, the
 * pocket pairs and suited connectors leak pages and the mucked cards window read it.
 */
class TournamentsAndLeakPagesTest {

    /**
     * Cash hand where the hero's pocket nines go all-in and win at showdown: 4.01 collected
     * against 2.00 put in, so 2.01 net, which is 100.5 big blinds of 0.02.
     */
    private static final String PAIR_WON = String.join("\n",
            "PokerStars Hand #208976543220:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 13:00:00 CET [2020/01/15 7:00:00 ET]",
            "Table 'Aase III' 6-max Seat #4 is the button",
            "Seat 1: Player1 ($2.00 in chips)", "Seat 2: Player2 ($2.00 in chips)", "Seat 4: Gandalf77 ($2.00 in chips)",
            "Player1: posts small blind $0.01", "Player2: posts big blind $0.02", "*** HOLE CARDS ***",
            "Dealt to Gandalf77 [9s 9h]", "Gandalf77: raises $0.04 to $0.06", "Player1: folds", "Player2: calls $0.04",
            "*** FLOP *** [9c 7d 2h]", "Player2: bets $0.10", "Gandalf77: raises $0.20 to $0.30", "Player2: calls $0.20",
            "*** TURN *** [9c 7d 2h] [Kd]", "Player2: checks", "Gandalf77: bets $1.64 and is all-in",
            "Player2: calls $1.64 and is all-in", "*** RIVER *** [9c 7d 2h Kd] [3s]", "*** SHOW DOWN ***",
            "Gandalf77: shows [9s 9h] (three of a kind, Nines)", "Player2: shows [Kh Qh] (a pair of Kings)",
            "Gandalf77 collected $4.01 from pot", "*** SUMMARY ***", "Total pot $4.01 | Rake $0", "Board [9c 7d 2h Kd 3s]",
            "Seat 1: Player1 (small blind) folded before Flop",
            "Seat 2: Player2 (big blind) showed [Kh Qh] and lost with a pair of Kings",
            "Seat 4: Gandalf77 (button) showed [9s 9h] and won ($4.01) with three of a kind, Nines", "");

    /**
     * Cash hand where the hero's suited connector in the big blind calls a raise to 0.06 and folds
     * the flop, losing 0.06, which is 3 big blinds.
     */
    private static final String CONNECTOR_CALLED = String.join("\n",
            "PokerStars Hand #208976543221:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 13:01:00 CET [2020/01/15 7:01:00 ET]",
            "Table 'Aase III' 6-max Seat #1 is the button",
            "Seat 1: Player1 ($2.00 in chips)", "Seat 2: Player2 ($2.00 in chips)", "Seat 4: Gandalf77 ($4.01 in chips)",
            "Player2: posts small blind $0.01", "Gandalf77: posts big blind $0.02", "*** HOLE CARDS ***",
            "Dealt to Gandalf77 [8h 7h]", "Player1: raises $0.04 to $0.06", "Player2: folds", "Gandalf77: calls $0.04",
            "*** FLOP *** [Ah Kc 2d]", "Gandalf77: checks", "Player1: bets $0.08", "Gandalf77: folds",
            "Uncalled bet ($0.08) returned to Player1", "Player1 collected $0.13 from pot", "*** SUMMARY ***",
            "Total pot $0.13 | Rake $0", "Board [Ah Kc 2d]", "Seat 1: Player1 (button) collected ($0.13)",
            "Seat 2: Player2 (small blind) folded before Flop", "Seat 4: Gandalf77 (big blind) folded on the Flop", "");

    /**
     * Audit CSV with three tournaments; the amounts are in dollars, and the assertions read the
     * stored buy-ins and prizes back in cents.
     */
    private static final String AUDIT = String.join("\n",
            "\"Playing History Audit 'Gandalf77' from 2020/01/01 to 2020/02/28\"",
            "\"Generated 2020/03/01\"",
            "\"Date/Time\",\"Action\",\"Table Name / Player / Tournament #\",\"Game\",\"Currency\",\"Amount\",\"T Money\"",
            "\"2020/01/16 6:00 AM\",\"Tournament Registration\",\"2800000101\",\"NL Hold'em Buy-In: 10/1\",\"USD\",\"-11.00\",\"0\"",
            "\"2020/01/16 6:10 AM\",\"Tournament Rebuy\",\"2800000101\",\"NL Hold'em Buy-In: 10/1\",\"USD\",\"-10.00\",\"0\"",
            "\"2020/01/16 8:10 AM\",\"Tournament Won\",\"2800000101\",\"NL Hold'em Buy-In: 10/1\",\"USD\",\"55.00\",\"0\"",
            "\"2020/01/17 6:00 AM\",\"Tournament Registration\",\"2800000102\",\"PL Hold'em Buy-In: 5/0.50\",\"USD\",\"-5.50\",\"0\"",
            "\"2020/01/17 7:00 AM\",\"Tournament Addon\",\"2800000102\",\"PL Hold'em Buy-In: 5/0.50\",\"USD\",\"-5.00\",\"0\"",
            "\"2020/01/17 7:30 AM\",\"Tournament Addon\",\"2800000102\",\"PL Hold'em Buy-In: 5/0.50\",\"USD\",\"-5.00\",\"0\"",
            "\"2020/02/01 6:00 AM\",\"Tournament Registration\",\"2800000103\",\"NL Hold'em Buy-In: 2/0.20\",\"USD\",\"-2.20\",\"0\"",
            "");

    /**
     * Builds a tournament hand where the hero folds on the button; the hand number, tournament
     * number and time are parameters so that each call yields a distinct hand.
     */
    private static String tournamentHand(long number, String tournament, String time) {
        return String.join("\n",
                "PokerStars Hand #" + number + ": Tournament #" + tournament + ", $1.98+$0.22 USD Hold'em No Limit - Level I (10/20) - 2020/01/15 " + time + " CET [2020/01/15 6:00:00 ET]",
                "Table '" + tournament + " 1' 9-max Seat #2 is the button",
                "Seat 1: Player1 (1500 in chips)", "Seat 2: Gandalf77 (1500 in chips)", "Seat 3: Player3 (1500 in chips)",
                "Player3: posts small blind 10", "Player1: posts big blind 20", "*** HOLE CARDS ***",
                "Dealt to Gandalf77 [5c 2d]", "Gandalf77: folds", "Player3: folds", "Uncalled bet (10) returned to Player1",
                "Player1 collected 20 from pot", "*** SUMMARY ***", "Total pot 20 | Rake 0",
                "Seat 1: Player1 (big blind) collected (20)", "Seat 2: Gandalf77 (button) folded before Flop (didn't bet)",
                "Seat 3: Player3 (small blind) folded before Flop", "");
    }

    /**
     * Set by the setup so that the audit test can write its CSV next to the database.
     */
    private static Path folder;

    @BeforeAll
    static void importTheHandsIntoANewDatabase() throws Exception {
        folder = DatabaseJobsTest.startTheDatabaseIn(Files.createTempDirectory("evlador-tournaments"));
        // Two hands share tournament 2800000000 and one is in 2800000001, giving three tournament
        // hands and five hands in all.
        for (String text : List.of(PAIR_WON, CONNECTOR_CALLED, tournamentHand(208976544000L, "2800000000", "12:10:00"),
                tournamentHand(208976544001L, "2800000000", "12:15:00"), tournamentHand(208976544010L, "2800000001", "13:10:00"))) {
            // Each text is parsed by the detector chosen for it, and its first hand is inserted on
            // the database server's thread; runAndWait blocks until the insert is done.
            DatabaseServer.getInstance().runAndWait(() -> BaseTable.getOrInsertHand(FileDetector.findFileDetectorFor(text).parse(text).get(0)));
        }
    }

    @AfterAll
    static void stopTheDatabase() {
        // Blocks until the database service has fully terminated, so that the next test class can
        // start its own.
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void theAuditStoresEveryTournamentWithItsGameAndCountsWhatItStored() throws Exception {
        Path audit = Files.writeString(folder.resolve("audit.csv"), AUDIT);

        // The parser returns how many tournaments it stored, here one for each distinct tournament
        // number in the CSV; the notification callback is ignored.
        assertEquals(3, new PokerStarsAuditParser(notification -> { }).importAudit(audit.toString()));

        // count runs the query and returns its single number, so here it reads the stored game
        // type id, which comes from the Game column ("PL" against "NL").
        assertEquals(GameType.POT_LIMIT_HOLDEM.getId(), count("SELECT gametypeid FROM Tournament WHERE tournamentNumber='2800000102'"));
        assertEquals(GameType.NO_LIMIT_TEXAS_HOLDEM.getId(), count("SELECT gametypeid FROM Tournament WHERE tournamentNumber='2800000103'"));
        // buy-in and rebuy, and the prize
        assertEquals(2100, count("SELECT buyin FROM Tournament WHERE tournamentNumber='2800000101'"));
        // 55.00 won, stored in cents.
        assertEquals(5500, count("SELECT heroTotalWon FROM Tournament WHERE tournamentNumber='2800000101'"));
        // buy-in and both addons
        assertEquals(1550, count("SELECT buyin FROM Tournament WHERE tournamentNumber='2800000102'"));
    }

    @Test
    void theDatabaseSummaryCountsHands() throws Exception {
        DatabaseSummaryAction action = new DatabaseSummaryAction();
        // actionPerformed runs on the event thread because it builds the form; the form's values
        // load afterwards, so await polls them.
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
        // The form is kept in a private field, so it is read by reflection.
        Field field = DatabaseSummaryAction.class.getDeclaredField("summaryForm");
        field.setAccessible(true);
        DatabaseSummaryForm form = (DatabaseSummaryForm) field.get(action);

        // The three tournament hands imported by the setup; no play money tournament was imported,
        // so the play money count is zero.
        assertEquals("3", await(form.getTournamentsCashValue()));
        assertEquals("0", await(form.getTournamentsPlayMoneyValue()));
        assertEquals("3", await(form.getTournamentsTotal()));
        // Five hands: two cash hands and three tournament hands.
        assertEquals("5", await(form.getGrandTotal()));
        assertFalse(DatabaseServer.getInstance().runAndWait(TournamentQueries::hasPlayMoneyTournaments));
    }

    @Test
    void thePocketPairsAndSuitedConnectorsPagesShowUnderEachHeaderItsFigure() throws Exception {
        // render needs a BalanceBarLabel to appear before it returns, and only one is expected;
        // 100.5 big blinds is formatted from hundredths as 10050.
        List<JLabel> pairs = render(new PocketPairsLeakAction(null));
        // the pair won 100.5 big blinds in its one hand
        assertEquals(NumberFormats.getTwoDecimalNumberFormat().format(10050), only(pairs, BalanceBarLabel.class).getText());

        List<JLabel> connectors = render(new SuitedConnectorsAction(null));
        // Three percent bars are shown, and the third holds the share of raises called: one out of
        // one, so 100 percent.
        List<JLabel> bars = of(connectors, PercentBarLabel.class);
        assertEquals(3, bars.size());
        // it called the one raise it faced, and lost 3 big blinds
        assertEquals(NumberFormats.getIntegerPercentFormat(true).format(100), bars.get(2).getText());
        // Posted 0.02 and called 0.04 more: 0.06 lost, or 3 big blinds, formatted from hundredths
        // as -300.
        assertEquals(NumberFormats.getTwoDecimalNumberFormat().format(-300), only(connectors, BalanceBarLabel.class).getText());
    }

    @Test
    void aLeakPageScanWhoseFilterWasReplacedLeavesThePageIdle() {
        // The page's scan does nothing until finishScan is called, so the test controls when the
        // scan result arrives.
        ScanPage page = new ScanPage();
        page.applyFilter(FilterSet.empty());
        // Starts a ring-game scan under the first filter; loadFindings is empty, so the scan stays
        // open.
        page.request("{\"type\":\"run\",\"tableType\":\"ringgames\"}");
        // another filter is chosen before the scan of the first one ends
        page.applyFilter(FilterSet.empty().withCriterion(new DateRangeFilter(DateRange.TODAY)));
        // The result arrives after the filter was replaced, so it belongs to a scan of a filter
        // that no longer applies.
        page.finishScan();

        // A ready message returns the page's state as JSON; it must be idle rather than waiting
        // for, or showing, the result of the earlier scan.
        JsonObject state = JsonParser.parseString(page.request("{\"type\":\"ready\"}")).getAsJsonObject();
        assertEquals("idle", state.get("state").getAsString());
    }

    /** A leak page whose scan ends when the test says so. */
    private static final class ScanPage extends LeakDetectorPage {
        ScanPage() {
            // The two strings are the page's id and title as the superclass takes them; this page
            // is only used by the test above.
            super("scanLeakDetector", "Scan");
        }

        /**
         * Makes the protected message handler reachable from the test; it returns the reply as
         * JSON text.
         */
        String request(String message) {
            return handleMessage(message);
        }

        void finishScan() {
            sendResult(new JsonObject());
        }

        /**
         * Left empty so that starting a scan loads nothing and sends no result of its own.
         */
        @Override
        protected void loadFindings(FilterSet filter, TableType tableType) {
        }

        @Override
        protected String getDescription() {
            return "";
        }

        /**
         * The test never shows the page in Swing, so no screen is built.
         */
        @Override
        protected AbstractTabPanel createSwingScreen() {
            return null;
        }
    }

    @Test
    void theMuckedCardsWindowListsTheLatestHandsWithEveryShownHand() throws Exception {
        // Opens the window on the event thread; its hand list then loads in the background.
        SwingUtilities.invokeAndWait(() -> new MuckedCardsWindowAction().actionPerformed(null));
        // The list model is private to the window, so it is read by reflection from the shared
        // instance.
        Field field = MuckedCardsWindow.class.getDeclaredField("hands");
        field.setAccessible(true);
        ContentListModel<TableHands> list = (ContentListModel<TableHands>) field.get(MuckedCardsWindow.getInstance());
        // Waits up to 30 seconds, 100 ms at a time, for the first rows to appear.
        for (int i = 0; i < 300 && list.getSize() == 0; i++) {
            Thread.sleep(100);
        }
        List<TableHands> rows = list.snapshot();
        // every hand, newest first, with the hero's cards; the villain's only where he showed them
        assertEquals(5, rows.size());
        // Only the hero's cards are known in the connector hand, because the raiser won without a
        // showdown.
        assertEquals(Map.of("Gandalf77", new Cards("8h", "7h")), rows.get(0).getPlayerCards());
        // Both players showed at the showdown of the pair hand, so both hands of cards are listed.
        assertEquals(Map.of("Gandalf77", new Cards("9s", "9h"), "Player2", new Cards("Kh", "Qh")), rows.get(1).getPlayerCards());
        // Take-in is net: 4.01 collected less 2.00 put in gives 201 cents.
        assertEquals(201, rows.get(1).getTakeInCents());
    }

    private static String await(JLabel label) throws Exception {
        // While loading, a summary label shows "..."; this waits up to 30 seconds for a value, and
        // after that returns whatever text is there.
        for (int i = 0; i < 300 && "...".equals(label.getText()); i++) {
            Thread.sleep(100);
        }
        return label.getText();
    }

    /** The labels of the detector's ring-game page once its rows are in. */
    private static List<JLabel> render(LeakDetector detector) throws Exception {
        // The detector must have a filter before it renders; the empty set filters nothing.
        detector.setFilter(FilterSet.empty());
        // A one-element array, because the panel is created inside the lambda and read after it.
        LeakDetectorPanel[] panel = new LeakDetectorPanel[1];
        // The panel is built and rendered on the event thread, because both touch Swing
        // components.
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new LeakDetectorPanel(detector, true, false, null);
            detector.render(panel[0], TableType.RING_GAMES);
        });
        List<JLabel> labels = new ArrayList<>();
        // The rows fill in asynchronously; a BalanceBarLabel is taken as the sign that they are
        // in, so this waits for up to 30 seconds.
        for (int i = 0; i < 300 && of(labels, BalanceBarLabel.class).isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                labels.clear();
                // Collects the labels afresh on each try, on the event thread, so the list
                // reflects the panel's current components.
                labels.addAll(find(panel[0].getComponent(), JLabel.class));
            });
        }
        return labels;
    }

    /**
     * Keeps the labels of the given class, subclasses included, in their original order.
     */
    private static List<JLabel> of(List<JLabel> labels, Class<? extends JLabel> type) {
        return labels.stream().filter(type::isInstance).toList();
    }

    /**
     * Fails the test unless exactly one label of that class is present.
     */
    private static JLabel only(List<JLabel> labels, Class<? extends JLabel> type) {
        List<JLabel> found = of(labels, type);
        assertEquals(1, found.size());
        return found.get(0);
    }
}
