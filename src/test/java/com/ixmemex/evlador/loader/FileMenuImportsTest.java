/*
 * Imports through the File menu's three routes and checks the rows they leave in the database. The
 * database and the loader are started once for the class and shut down after all its tests, loader
 * first. Every test writes its inputs under the shared root, starts its dialog or importer on the
 * event thread, lets SwingDriver pick files or close the result dialog, and counts rows with
 * HandImportChainTest.count. Where rows are written in the background, the check polls with
 * awaitValue instead of reading once.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.gui.forms.AddHandHistoryFileDialog;
import com.ixmemex.evlador.importing.HandHistoryImporter;
import com.ixmemex.evlador.importing.PokerCraftImporter;
import com.ixmemex.evlador.services.Services;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.answer;
import static com.ixmemex.evlador.SwingDriver.awaitValue;
import static com.ixmemex.evlador.SwingDriver.choose;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.onEdt;
import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static com.ixmemex.evlador.loader.HandImportChainTest.count;
import static com.ixmemex.evlador.loader.HandImportChainTest.fileRecord;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The File menu's imports, from their dialogs and workers on screen (xvfb-run) to the Derby
 * database in a temporary folder, with the loader running: Add hand history files, Import (of an
 * exported folder) and Poker craft.
 */
class FileMenuImportsTest {

    /**
     * A GGPoker cash hand for the PokerCraft test; a second hand is made from it by renaming
     * HD1234567890 to HD1234567891, and the two are looked up as game numbers 1234567890 and
     * 1234567891.
     */
    private static final String GG_HAND = String.join("\n",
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
            "4a7c2f1e: folds",
            "Uncalled bet ($0.20) returned to Hero",
            "*** SHOWDOWN ***",
            "Hero collected $0.25 from pot",
            "*** SUMMARY ***",
            "Total pot $0.25 | Rake $0 | Jackpot $0 | Bingo $0 | Fortune $0 | Tax $0",
            "Seat 1: 4a7c2f1e (big blind) folded before Flop",
            "Seat 3: Hero (button) won ($0.25)",
            "Seat 5: 9b8d7e6f (small blind) folded before Flop");

    /**
     * Shared by all tests: db holds the database, and each test writes under its own names, so
     * their files don't mix.
     */
    private static Path root;

    @BeforeAll
    static void startTheDatabaseAndTheLoader() throws Exception {
        // Skips the whole class, database included, when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        root = Files.createTempDirectory("evlador-menu-imports");
        startTheDatabaseIn(Files.createDirectory(root.resolve("db")));
        Services.getInstance().getLoader().start();
    }

    @AfterAll
    static void stopTheLoaderAndTheDatabase() {
        Services.getInstance().getLoader().stop();
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void addHandHistoryFilesImportsAPokerStarsFileAndRefusesOneOfNoKnownNetwork() throws Exception {
        // The game number is changed to 208976543220 because the folder import below stores the
        // unchanged CASH_HAND_1, and the count must see only this file's hand.
        File stars = write("added/HH20200116 Aase III.txt", HandImportChainTest.CASH_HAND_1.replace("208976543210", "208976543220"));
        File other = write("added/fulltilt.txt", "Full Tilt Poker Game #33728803759: Table Fjord (6 max) - $0.05/$0.10 - No Limit Hold'em - 12:00:00 ET - 2014/01/15");
        AddHandHistoryFileDialog dialog = onEdt(() -> new AddHandHistoryFileDialog(null));

        // Uses invokeLater rather than invokeAndWait, since the click opens a modal file chooser
        // that choose must answer from this thread.
        SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class).stream().filter(b -> "Choose Files...".equals(b.getText())).findFirst().orElseThrow().doClick());
        choose(stars, other);
        // fileRecord turns positive once the file's hands are stored, so the count below reads a
        // finished import.
        awaitValue(() -> fileRecord(stars) > 0);
        assertEquals(1, count("SELECT COUNT(*) FROM Hand WHERE gamenumber=?", 208976543220L));
        // The dialog reports one line per chosen file, in order, naming the detected network or
        // refusing the file.
        assertEquals("Added HH20200116 Aase III.txt (PokerStars)\nfulltilt.txt is not a recognised hand history file\n",
                onEdt(() -> find(dialog, JTextArea.class).get(0).getText()));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    @Test
    void importOfAnExportedFolderStoresItsHandsAndTournamentSummaries() throws Exception {
        // The trailing empty element makes the file end in a blank line after the third hand.
        write("exported/handhistory_1.txt", String.join("\n\n", HandImportChainTest.CASH_HAND_1,
                HandImportChainTest.CASH_HAND_2, HandImportChainTest.TOURNAMENT_HAND, ""));
        write("exported/tournamentsummary_1.txt", HandImportChainTest.TOURNAMENT_SUMMARY);

        SwingUtilities.invokeAndWait(() -> HandHistoryImporter.start(null, root.resolve("exported").toFile()));
        String shown = answer("Close");
        // Two files are expected: the hand history and the tournament summary.
        assertTrue(shown.contains("Completed 2 of 2 files"), shown);
        // 792 is the $7.92 prize pool without its decimal point, 4 is the number of players, and 3
        // is the place the summary gives Hero.
        awaitValue(() -> count("SELECT COUNT(*) FROM Tournament WHERE tournamentNumber=? AND entries=4 AND prizePool=792 AND heroRanking=3",
                "2800000000") == 1);
        awaitValue(() -> count("SELECT COUNT(*) FROM Hand WHERE gamenumber IN (?, ?, ?)", 208976543210L, 208976543211L, 208976543999L) == 3);
    }

    @Test
    void pokerCraftZipOfGGPokerHandsIsImported() throws Exception {
        File zip = root.resolve("pokercraft.zip").toFile();
        // Closing the stream before the import starts completes the zip file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("GG20210301-1804 - NLHWhite12.txt"));
            // Both hands go into one entry, separated by two blank lines, which is why the message
            // counts 1 entry for 2 hands.
            out.write((GG_HAND + "\n\n\n" + GG_HAND.replace("HD1234567890", "HD1234567891") + "\n").getBytes(StandardCharsets.UTF_8));
        }

        SwingUtilities.invokeAndWait(() -> PokerCraftImporter.start(null, zip));
        String shown = answer("Close");
        assertTrue(shown.contains("2 hands and 0 tournament summaries added from 1 entries read"), shown);
        assertEquals(2, count("SELECT COUNT(*) FROM Hand WHERE gamenumber IN (?, ?)", 1234567890L, 1234567891L));
    }

    private static File write(String name, String text) throws Exception {
        Path path = root.resolve(name);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, text, StandardCharsets.UTF_8).toFile();
    }
}
