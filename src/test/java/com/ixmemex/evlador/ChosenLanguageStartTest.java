/*
 * The @BeforeAll step stores German as the overridden locale, starts Main on a background thread,
 * and clicks through the start dialogs by their German labels until the main frame shows. Every
 * test then reuses that one running program through the Launcher singleton. Swing state is read
 * only on the event thread, through invokeAndWait or SwingDriver helpers, with one-element arrays
 * carrying results out of the lambdas.
 */
package com.ixmemex.evlador;

import com.evlador.ui.sourcelist.SourceListGroup;
import com.ixmemex.evlador.gui.actions.ActionLookup;
import com.ixmemex.evlador.gui.actions.HelpAction;
import com.ixmemex.evlador.gui.actions.RefreshAction;
import com.ixmemex.evlador.gui.help.HelpBubbleDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.translations.Translations;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Starts the program in this test's JVM, with a home folder in a temporary folder, as a user who
 * chose Deutsch on the Language page before quitting: the start passes the trial offer and the
 * disclaimer and opens the main window, whose menus read in German.
 */
class ChosenLanguageStartTest {

    @BeforeAll
    static void startAfterChoosingGerman() throws Exception {
        // A failed assumption in @BeforeAll skips every test of the class instead of failing them.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        // The temporary home is set before the locale is stored and before the program starts, so
        // both use it and not the real home folder.
        System.setProperty("user.home", Files.createTempDirectory("evlador-user").toString());
        System.setProperty("appName", "evlador");
        Preferences.setString(UserDefaults.OVERRIDDEN_LOCALE, OverriddenLocale.fromLocale(Locale.GERMAN).getTag());
        // Main runs on its own thread so this one can answer the dialogs it opens. As a daemon
        // thread, it cannot keep the JVM alive after the tests.
        Thread start = new Thread(() -> Main.main(new String[0]), "start");
        start.setDaemon(true);
        start.start();
        // The buttons are found by their German labels, in the order the dialogs appear: the trial
        // offer first, then the disclaimer.
        SwingDriver.click(Translations.translate(Locale.GERMAN, "registration.usetrial"));
        SwingDriver.click(Translations.translate(Locale.GERMAN, "disclaimer.acceptandcontinue"));
        SwingDriver.waitFor(() -> {
            JFrame frame = Launcher.getInstance().getMainFrame();
            return frame != null && frame.isShowing();
        });
    }

    @Test
    void theNextStartAfterALanguageChoiceOpensTheMainWindow() throws Exception {
        JFrame frame = Launcher.getInstance().getMainFrame();
        assertTrue(frame != null && frame.isShowing());
        String[] fileMenu = new String[1];
        // The menu bar is read on the event thread, and the array carries the text out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> fileMenu[0] = frame.getJMenuBar().getMenu(0).getText());
        assertEquals("Datei", fileMenu[0], "the menus read in German");
        List<String> groups = SwingDriver.onEdt(() -> Launcher.getInstance().getMainFrameController()
                .getSourceList().getModel().getGroups().stream().map(SourceListGroup::getTitle).toList());
        assertTrue(groups.containsAll(List.of("Turniere", "Cashgames")), "the page list's headings read in German: " + groups);
    }

    @Test
    void refreshIsEnabledOnARefreshablePageOnly() throws Exception {
        boolean[] enabled = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            MainWindow window = Launcher.getInstance().getMainFrameController();
            window.selectScreen("recentTournamentsSummary");
            // RefreshAction's enabled state follows the selected screen, so it is read right after
            // each selectScreen, inside the same event-thread task.
            enabled[0] = ActionLookup.get(RefreshAction.class).isEnabled();
            window.selectScreen("ringGameRecentHandsSummary");
            enabled[1] = ActionLookup.get(RefreshAction.class).isEnabled();
        });
        assertTrue(enabled[0], "Recent tournaments can be refreshed");
        assertFalse(enabled[1], "Recent hands says it cannot");
    }

    @Test
    void helpForThisPageShowsATextInEachBubbleOfTheStatisticsPages() throws Exception {
        for (String page : List.of("detailedStatistics.TOURNAMENTS", "tournamentRecentHandsSummary", "tournamentGameHandTypesSummary",
                "tournamentGameHandTypesMatrixSummary", "tournamentPlayerSummary", "tournamentPositionSummary", "customChart.TOURNAMENTS",
                "detailedStatistics.RING_GAMES", "ringGameRecentHandsSummary", "ringGameHandTypesSummary",
                "ringGameHandTypesMatrixSummary", "ringGamePlayerSummary", "ringGamePositionSummary", "customChart.RING_GAMES")) {
            SwingUtilities.invokeAndWait(() -> {
                Launcher.getInstance().getMainFrameController().selectScreen(page);
                new HelpAction().actionPerformed(null);
            });
            int bubbles = 0;
            // The first bubble is awaited, then each later one is looked up right after the
            // previous one is closed. The loop ends when no visible bubble remains.
            for (HelpBubbleDialog bubble = SwingDriver.awaitValue(() -> SwingDriver.find(HelpBubbleDialog.class, Window::isVisible));
                    bubble != null; bubble = SwingDriver.find(HelpBubbleDialog.class, Window::isVisible)) {
                String text = SwingDriver.find(bubble, JLabel.class).get(0).getText();
                // A text containing ??? marks a key missing from the bundle.
                assertFalse(text.contains("???"), page + " asks for a text the bundle lacks: " + text);
                SwingUtilities.invokeAndWait(SwingDriver.find(bubble, JButton.class).get(0)::doClick);
                // An empty task queued after the click runs only once the events the click queued
                // have run, so the next bubble is shown before it is looked up.
                SwingUtilities.invokeAndWait(() -> { });
                bubbles++;
            }
            assertTrue(bubbles > 1, page + " shows its bubbles one after another");
        }
    }

    @Test
    void aListedLanguageWithoutABundleHasNoTranslationsInsteadOfFailing() {
        assertTrue(Translations.hasTranslation(Locale.GERMAN, "menu.file"));
        // Polish is listed but has no bundle of its own, so the lookup answers false instead of
        // throwing.
        assertFalse(Translations.hasTranslation(new Locale("pl"), "menu.file"), "polski has no bundle of its own");
    }
}
