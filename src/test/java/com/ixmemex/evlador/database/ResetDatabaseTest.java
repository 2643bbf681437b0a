/*
 * Runs File → Reset database across two starts. A child JVM with its own user.home and preference
 * root runs FirstRun: it stores a hand and a custom formula, prints what it sees, and confirms the
 * reset, which quits that program. This JVM then points its properties at the same folders and
 * runs the start-up steps in the Launcher's order: reset if requested, check and start the
 * database, then restore the formulas. HAND is package-private; DatabaseBackupRestoreTest reuses
 * it with the hand number replaced.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.SwingDriver;
import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.customformulas.CustomFormulaBackup;
import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.ixmemex.evlador.gui.actions.ResetDatabaseAction;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * File → Reset database: a first run (a JVM of its own, as the action quits the program) holds a
 * hand and a custom formula and confirms the reset; the next start, run here as the Launcher runs
 * it, deletes the database, makes a new one from the schema and puts the custom formulas back.
 */
class ResetDatabaseTest {

    /**
     * A two-player cash hand, number 208976543210, in which Player1 folds the small blind to
     * Hero's big blind.
     */
    static final String HAND = String.join("\n",
            "PokerStars Hand #208976543210:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]",
            "Table 'Aase III' 6-max Seat #4 is the button",
            "Seat 1: Player1 ($2.00 in chips)",
            "Seat 4: Hero ($2.00 in chips)",
            "Player1: posts small blind $0.01",
            "Hero: posts big blind $0.02",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Ah Kd]",
            "Player1: folds",
            "Uncalled bet ($0.01) returned to Hero",
            "Hero collected $0.02 from pot",
            "*** SUMMARY ***",
            "Total pot $0.02 | Rake $0",
            "Seat 1: Player1 (small blind) folded before Flop",
            "Seat 4: Hero (big blind) collected ($0.02)",
            "");

    @AfterAll
    static void stopTheDatabase() {
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void fileResetDatabaseGivesANewEmptyDatabaseAtTheNextStartWithTheCustomFormulasPutBack() throws Exception {
        // The display check runs in this JVM, but it is the child that shows and clicks the
        // confirmation dialogs.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        Path home = Files.createTempDirectory("evlador-home");
        Path out = home.resolve("first-run.txt");
        // The child uses Surefire's test class path when that property is set, and this JVM's
        // java.class.path otherwise.
        Process firstRun = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home.resolve("prefs"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                FirstRun.class.getName()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // waitFor gives false if the child is still running after two minutes, which fails the
        // test.
        assertTrue(firstRun.waitFor(2, TimeUnit.MINUTES));
        // The child exits with 1 only when FirstRun's 60-second wait ends, so exit code 0 means
        // the program quit before that.
        assertEquals(0, firstRun.exitValue(), Files.readString(out));
        // The printed counts show that the child stored one hand and one formula before the reset.
        assertTrue(Files.readString(out).contains("SEEN hands=1 formulas=1"), Files.readString(out));

        // The next start, as Launcher.init runs it.
        System.setProperty("user.home", home.toString());
        // Both properties are set to the child's folders before Preferences is read, so the flag
        // the child's reset left behind is visible here.
        System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
        assertTrue(Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP));
        DatabaseChecker checker = new DatabaseChecker();
        // The order matters: the old database is deleted first, then a new one is made from the
        // schema, and only then are the formulas put back.
        checker.resetDatabaseIfRequired();
        checker.checkAndStartDatabase(null, null);
        CustomFormulaBackup.restoreAfterReset();

        assertEquals(DatabaseChecker.fetchLatestSchemaVersion(), DatabaseServer.getInstance().getSchemaVersion());
        // The new database holds no hands.
        assertEquals(0, (int) DatabaseServer.getInstance().runAndWait(() -> DatabaseServer.getInstance().getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM hand")));
        // Name and equation of each formula are joined with a space; only the formula saved by the
        // child may be present.
        assertEquals(List.of("HALFVPIP VPIP_PRC / 2"), CustomFormulaManager.getFormulas().stream().map(f -> f.getName() + " " + f.getEquation()).toList());
        // The flag is cleared, so a later start does not reset the database again.
        assertEquals(false, Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP));
    }

    /** The first run: a hand and a custom formula stored, then File → Reset database confirmed twice. */
    public static final class FirstRun {
        /**
         * The child's database goes in a "database" folder under the user.home this JVM was
         * started with.
         */
        public static void main(String[] args) throws Exception {
            Path folder = Files.createDirectories(Path.of(System.getProperty("user.home"), "database"));
            Preferences.setString(UserDefaults.DATABASE_LOCATION, folder.toString());
            new DatabaseChecker().checkAndStartDatabase(null, null);
            // Saves the HALFVPIP formula with equation VPIP_PRC / 2, which the parent expects back
            // after the reset.
            CustomFormulaManager.saveFormula(null, "HALFVPIP", "Half the VPIP", "VPIP_PRC / 2", "VPIP_PRC");
            Hand hand = FileDetector.findFileDetectorFor(HAND).parse(HAND).get(0);
            DatabaseServer server = DatabaseServer.getInstance();
            server.runAndWait(() -> BaseTable.getOrInsertHand(hand));
            // The parent looks for this exact line, with the hand and formula counts read after
            // both were stored.
            System.out.println("SEEN hands=" + server.runAndWait(() -> server.getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM hand"))
                    + " formulas=" + CustomFormulaManager.getFormulas().size());

            // Shown with invokeLater so this thread can click the two confirmation buttons that
            // follow.
            SwingUtilities.invokeLater(() -> new ResetDatabaseAction().confirmReset(null));
            SwingDriver.click(Translations.translate("resetdatabase.confirmation.resetdatabase"));
            // The second confirmation's label takes the application name as its argument.
            SwingDriver.click(Translations.translate("resetdatabase.secondconfirmation.exitpokercopilot", AppConstants.appName));
            Thread.sleep(60_000); // the action quits the program well before this
            // Reached only if the program was not quit within 60 seconds; exit code 1 then fails
            // the parent's exit-value check.
            System.exit(1);
        }
    }
}
