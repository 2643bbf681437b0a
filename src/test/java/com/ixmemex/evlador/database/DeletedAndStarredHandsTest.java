/*
 * Imports three cash hands and three tournament hands into a fresh database, then deletes, stars
 * and resets them through the same queries and action the menus use. Hands 208976544100 and
 * 208976544101 belong to tournament 2800000100, and 208976544200 belongs to 2800000200. The
 * @BeforeAll keeps each parsed hand and its database id by hand number. Every test works on hands
 * of its own, so the tests do not depend on each other's order. Rows are checked with
 * HandImportChainTest.count.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.gui.actions.ResetDeletedHandsAction;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.awaitValue;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static com.ixmemex.evlador.loader.HandImportChainTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Cash and tournament hands in a fresh database (and a home folder of its own for the deleted
 * hands list): the row menu's delete hand, delete tournament and star, and File → Reset deleted
 * hands.
 */
class DeletedAndStarredHandsTest {

    /**
     * Parsed hands by hand number, kept so a deleted hand can be offered for import again.
     */
    private static final Map<Long, Hand> hands = new HashMap<>();
    /**
     * The id getOrInsertHand returned for each hand number; in a fresh database every one of them
     * gets an id.
     */
    private static final Map<Long, Integer> ids = new HashMap<>();

    /**
     * A three-player cash hand in which everyone folds to Hero's big blind; only the hand number
     * changes between calls.
     */
    private static String cashHand(long number) {
        return String.join("\n",
                "PokerStars Hand #" + number + ":  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]",
                "Table 'Aase III' 6-max Seat #1 is the button",
                "Seat 1: Player1 ($2.00 in chips)", "Seat 2: Player2 ($2.00 in chips)", "Seat 4: Hero ($2.00 in chips)",
                "Player2: posts small blind $0.01", "Hero: posts big blind $0.02", "*** HOLE CARDS ***", "Dealt to Hero [7c 2d]",
                "Player1: folds", "Player2: folds", "Uncalled bet ($0.01) returned to Hero", "Hero collected $0.02 from pot",
                "*** SUMMARY ***", "Total pot $0.02 | Rake $0", "Seat 1: Player1 (button) folded before Flop (didn't bet)",
                "Seat 2: Player2 (small blind) folded before Flop", "Seat 4: Hero (big blind) collected ($0.02)", "");
    }

    /**
     * A three-player tournament hand for the given tournament number, with the table named after
     * the tournament; Hero folds on the button.
     */
    private static String tournamentHand(long number, String tournament) {
        return String.join("\n",
                "PokerStars Hand #" + number + ": Tournament #" + tournament + ", $1.98+$0.22 USD Hold'em No Limit - Level I (10/20) - 2020/01/15 12:44:56 CET [2020/01/15 6:44:56 ET]",
                "Table '" + tournament + " 1' 9-max Seat #2 is the button",
                "Seat 1: Player1 (1500 in chips)", "Seat 2: Hero (1500 in chips)", "Seat 3: Player3 (1500 in chips)",
                "Player3: posts small blind 10", "Player1: posts big blind 20", "*** HOLE CARDS ***", "Dealt to Hero [5c 2d]",
                "Hero: folds", "Player3: folds", "Uncalled bet (10) returned to Player1", "Player1 collected 20 from pot",
                "*** SUMMARY ***", "Total pot 20 | Rake 0", "Seat 1: Player1 (big blind) collected (20)",
                "Seat 2: Hero (button) folded before Flop (didn't bet)", "Seat 3: Player3 (small blind) folded before Flop", "");
    }

    @BeforeAll
    static void importTheHandsIntoANewDatabase() throws Exception {
        // the deleted hands list is kept in the program's data folder, ~/.evlador
        Path home = Files.createTempDirectory("evlador-home");
        Files.createDirectory(home.resolve(".evlador"));
        // user.home is changed for the rest of this JVM, so the deleted-hands file ends up under
        // the temporary home.
        System.setProperty("user.home", home.toString());
        startTheDatabaseIn(Files.createTempDirectory("evlador-db"));
        for (String text : List.of(cashHand(208976543301L), cashHand(208976543302L), cashHand(208976543303L),
                tournamentHand(208976544100L, "2800000100"), tournamentHand(208976544101L, "2800000100"),
                tournamentHand(208976544200L, "2800000200"))) {
            Hand hand = FileDetector.findFileDetectorFor(text).parse(text).get(0);
            hands.put(hand.getHandNumber(), hand);
            // Each hand is inserted on the server thread, and the returned id is stored under the
            // hand's number.
            ids.put(hand.getHandNumber(), DatabaseServer.getInstance().runAndWait(() -> BaseTable.getOrInsertHand(hand)));
        }
    }

    @AfterAll
    static void stopTheDatabase() {
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void aDeletedHandLeavesTheDatabaseAndIsNotImportedAgain() throws Exception {
        int id = ids.get(208976543301L);
        DatabaseServer.getInstance().runAndWait(() -> HandQueries.deleteHand(id));

        // The deleted hand's rows must be gone from the hand, its history text and both hero and
        // player hand tables.
        for (String table : List.of("Hand", "HandHistoryText", "RingGameHeroHand", "RingGamePlayerHand")) {
            assertEquals(0, count("SELECT COUNT(*) FROM " + table + " WHERE gameid=?", id), table);
        }
        // The deleted hand's number is added to the list of deleted hands.
        assertTrue(HandQueries.loadDeletedHandNumbers(false).containsKey(208976543301L));
        DatabaseServer.getInstance().runAndWait(() -> BaseTable.getOrInsertHand(hands.get(208976543301L)));
        // Inserting the same parsed hand again stores no row, because its number is on the deleted
        // list.
        assertEquals(0, count("SELECT COUNT(*) FROM Hand WHERE gamenumber=?", 208976543301L));
    }

    @Test
    void aDeletedTournamentTakesItsHandsAlong() throws Exception {
        // count returns a single int, here the tournament's id rather than a row count.
        int tournamentId = count("SELECT tournamentid FROM Tournament WHERE tournamentNumber=?", "2800000100");
        DatabaseServer.getInstance().runAndWait(() -> TournamentQueries.deleteTournament(tournamentId));

        assertEquals(0, count("SELECT COUNT(*) FROM Tournament WHERE tournamentid=?", tournamentId));
        for (String table : List.of("Hand", "HandHistoryText", "TournamentHeroHand", "TournamentPlayerHand")) {
            // Both of the tournament's hand ids are bound to the two IN placeholders.
            assertEquals(0, count("SELECT COUNT(*) FROM " + table + " WHERE gameid IN (?, ?)",
                    ids.get(208976544100L), ids.get(208976544101L)), table);
        }
        // the other tournament keeps its hand
        assertEquals(1, count("SELECT COUNT(*) FROM Hand WHERE gameid=?", ids.get(208976544200L)));
    }

    @Test
    void aStarredHandIsMarkedUntilItIsUnstarred() throws Exception {
        int id = ids.get(208976543302L);
        // updateStarred returns nothing, so the lambda returns null to fit runAndWait.
        DatabaseServer.getInstance().runAndWait(() -> { HandQueries.updateStarred(true, id); return null; });
        assertEquals(1, count("SELECT star FROM RingGameHeroHand WHERE gameid=?", id));
        // Starring marks all three player rows of the hand as well as the hero row.
        assertEquals(3, count("SELECT COUNT(*) FROM RingGamePlayerHand WHERE star=1 AND gameid=?", id));

        DatabaseServer.getInstance().runAndWait(() -> { HandQueries.updateStarred(false, id); return null; });
        assertEquals(0, count("SELECT star FROM RingGameHeroHand WHERE gameid=?", id));
    }

    @Test
    void resetDeletedHandsEmptiesTheListOfDeletedHands() throws Exception {
        int id = ids.get(208976543303L);
        DatabaseServer.getInstance().runAndWait(() -> HandQueries.deleteHand(id));
        // Deleting a hand writes the deleted-hands file; a non-empty file is the precondition for
        // the reset below.
        assertTrue(AppConstants.deletedHandsFile.length() > 0);

        // invokeLater instead of invokeAndWait: the action shows dialogs, and this thread has to
        // stay free to click them.
        SwingUtilities.invokeLater(() -> new ResetDeletedHandsAction().actionPerformed(null));
        // The translated OK confirms the reset; the plain "OK" after it closes the message that
        // follows.
        click(Translations.translate("button.ok"));
        click("OK");

        // The reset removes the file itself, not only its contents.
        assertFalse(AppConstants.deletedHandsFile.exists());
        assertTrue(HandQueries.loadDeletedHandNumbers(false).isEmpty());
    }

    /** Clicks the showing button with this text once it appears, and waits for it to go. */
    private static void click(String text) throws Exception {
        // awaitValue keeps calling find until it returns a showing button whose text is exactly
        // this text.
        AbstractButton button = awaitValue(() -> find(AbstractButton.class, b -> text.equals(b.getText())));
        // The click runs on the event dispatch thread, and the call blocks until it has been
        // handled.
        SwingUtilities.invokeAndWait(button::doClick);
        // Polls every 50 ms until the button is no longer showing, so the next click cannot hit a
        // button of this dialog.
        while (button.isShowing()) {
            Thread.sleep(50);
        }
    }
}
