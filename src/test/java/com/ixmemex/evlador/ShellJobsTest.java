/*
 * Sets up one home for all tests: user.home and the preferences root point into a temporary
 * folder, the ServicesStandIn server is started, the log is written to the program's log file, and
 * the database is checked and started in a folder under that home. The tests then open the log
 * viewer twice and count viewers showing a fresh line, run a new user's licence check and the
 * features check and look for both in the log, and run the two development dumps with System.out
 * captured.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.gui.actions.DumpDatabaseTablesAction;
import com.ixmemex.evlador.gui.actions.DumpSystemInternalsAction;
import com.ixmemex.evlador.gui.actions.OpenLogViewerAction;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.evlador.parser.logger.Log;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.click;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Jobs of the program's shell, in a home and database of their own with the log written as Main
 * writes it: the log viewer, the background checks at start (against the services stand-in) and
 * the development menu's dumps.
 */
class ShellJobsTest {

    /**
     * Set once in the setup and shared by all tests; the log file and database live under it.
     */
    private static Path home;
    private static File log;
    /**
     * Base address of the running ServicesStandIn server, used to match the analytics URL in the
     * log.
     */
    private static String standIn;

    @BeforeAll
    static void startWithAHomeALogAndADatabase() throws Exception {
        home = Files.createTempDirectory("evlador-home");
        // These properties must be set before anything reads the home or preferences, hence first
        // in the setup.
        System.setProperty("user.home", home.toString());
        System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
        standIn = "http://localhost:" + StandInServices.get().port() + "/";
        // The log file path comes from AppConstants, so it is under the new home only if that
        // constant is read after user.home is set above.
        log = new File(AppConstants.LOG_FILE_PATH);
        Log.getInstance().addFileLogWriter(log);
        Preferences.setString(UserDefaults.DATABASE_LOCATION, Files.createDirectories(home.resolve("database")).toString());
        // Runs once for the class, so every test shares one running database.
        new DatabaseChecker().checkAndStartDatabase(null, null);
    }

    @Test
    void menuHelpOpenLogViewerShowsTheLogsLines() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        waitFor(() -> Launcher.getInstance().getMainFrame() != null); // the viewer opens beside the main window
        Log.info("A line for the log viewer");
        SwingUtilities.invokeAndWait(() -> new OpenLogViewerAction().actionPerformed(null));
        // waitFor gives 1 once exactly one viewer shows the line, or null after a minute, which
        // fails this equality.
        assertEquals(1, waitFor(() -> logViewersShowingTheLine(1)));
        // A second open must add a second showing viewer, so the count has to reach 2.
        SwingUtilities.invokeAndWait(() -> new OpenLogViewerAction().actionPerformed(null)); // opened again
        assertEquals(2, waitFor(() -> logViewersShowingTheLine(2)));
    }

    /** How many showing text areas hold the line, once they are this many; else null. */
    private static Integer logViewersShowingTheLine(int expected) throws Exception {
        // A one-element array, because the predicate lambda cannot change a local int.
        int[] count = new int[1];
        // The predicate counts each matching area, and ++count[0] < 0 is never true, so find never
        // stops early and every showing area is counted.
        find(JTextArea.class, area -> area.getText().contains("INFO   : [main] A line for the log viewer") && ++count[0] < 0);
        // Returning null for any other count keeps waitFor polling; with two viewers and expected
        // 2 this gives 2.
        return count[0] == expected ? count[0] : null;
    }

    /** A new user's licence check sends the first-usage event; the start's features check follows. */
    @Test
    void firstUsageAnalyticsAndTheFeaturesCheckReachTheStandInWithTheInstallationId() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        // The licence check runs on its own thread because it waits on the trial dialog that this
        // thread then clicks.
        Thread licenceCheck = new Thread(() -> new LicenseManager().checkLicenseStatus(null));
        licenceCheck.start();
        assertTrue(click(Translations.translate("registration.usetrial")), "the trial offer a new user sees");
        // Waits at most ten seconds for the check to finish; the log assertions below are what
        // decide the test.
        licenceCheck.join(10_000);
        FeaturesChecker.checkFeatures();

        String id = AppDiagnostics.getInstanceId();
        // The id is returned only once the features line is in the log, so assertNotNull fails
        // after a minute of polling.
        assertNotNull(waitFor(() -> logText().contains("Features check done: " + id + ": <TRIAL") ? id : null), logText());
        // Pattern.quote keeps the "?" and dots in the URL and id literal; the match needs the
        // analytics address, cid set to the id, ea=firstUsage and a succeeded ending.
        assertTrue(Pattern.compile("Connection to " + Pattern.quote(standIn + "api/analytics?")
                + ".*&cid=" + Pattern.quote(id) + ".*&ea=firstUsage.* succeeded").matcher(logText()).find(), logText());
    }

    @Test
    void theDevelopmentMenusDumpsPrintWhatTheyName() throws Exception {
        // An empty preferences file under the home gives the system internals dump a known path to
        // list.
        Files.createDirectories(home.resolve("Library/Preferences"));
        Files.writeString(home.resolve("Library/Preferences/com.example.plist"), "");
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is restored in the finally block, so a throwing action does not leave later
        // output captured.
        System.setOut(new PrintStream(out, true));
        try {
            new DumpDatabaseTablesAction().actionPerformed(null);
            new DumpSystemInternalsAction().actionPerformed(null);
        } finally {
            System.setOut(console);
        }
        String printed = out.toString();
        // (?m) lets ^ match at the start of any line, so the table line can be anywhere in the
        // dump.
        assertTrue(Pattern.compile("(?m)^HAND uses \\d").matcher(printed).find(), printed);
        assertTrue(Pattern.compile("(?m)^PLAYER uses \\d").matcher(printed).find(), printed);
        assertTrue(printed.contains("Preferences files\n==============================\n"
                + home.resolve("Library/Preferences/com.example.plist") + "\n"), printed);
        assertTrue(printed.contains("Applications\n=============================="), printed);
    }

    private static String logText() {
        try {
            return Files.readString(log.toPath());
        } catch (Exception e) {
            // Any read failure becomes unchecked, so logText can be called inside lambdas and
            // assertion messages.
            throw new IllegalStateException(e);
        }
    }
}
