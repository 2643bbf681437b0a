/*
 * Drives the diagnostics window on a real display. It runs every check once with no poker client,
 * then starts a PokerStarsPlayerTableStandIn process in a second JVM and reruns the checks until
 * the room check passes. After that it requires a passed or failed result from each PokerStars
 * client check and reads the list row and details pane the window shows for one of them. runPass
 * waits for a full pass by listening for the change notice of the last task. The second test only
 * builds the zoom HUD check and reads it without running it.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.loader.pokerstars.PokerStarsZoomHudTask;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ChangeObserver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.LauncherTest.classPath;
import static com.ixmemex.evlador.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Window → Diagnostics: without a poker client the room check fails and the other checks run; once
 * a PokerStars client runs (the stand-in table), its client checks run, each showing passed or
 * failed with its fix in the details, and the checks after them still run.
 */
class DiagnosticsWindowTest {

    /**
     * Ids of the PokerStars client checks. With no client running they are absent from a pass's
     * results, and once a client runs each must end as passed or failed.
     */
    private static final Set<String> CLIENT_CHECKS = Set.of("PokerStarsSaveMyHandsEnabledTask",
            "PokerStarsHandHistoryInEnglishTask", "PokerStarsTournamentSummariesEnabledTask",
            "PokerStarsTournamentSummariesInEnglishTask", "PokerStarsPreferredSeatTask");

    @Test
    void pokerStarsClientChecksRunAndReportOnceTheClientRuns() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        // A temporary home folder, application name and preference root give the window and its
        // checks a fresh user profile. They are set before the window is first shown.
        Path home = Files.createTempDirectory("evlador-user");
        System.setProperty("appName", "evlador");
        System.setProperty("user.home", home.toString());
        System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
        SwingUtilities.invokeAndWait(() -> DiagnosticsState.getInstance().setVisible(true));
        DiagnosticsRunner runner = Services.getInstance().getDiagnostics();

        Map<String, DiagnosticStatus> without = runPass(runner);
        // With no client running, the room check fails and the client checks are left out entirely
        // rather than marked failed. HudDisabledTask still passes, which shows that the checks
        // after the room check ran.
        assertEquals(DiagnosticStatus.FAILED, without.get("PokerRoomRunningTask"));
        assertFalse(without.keySet().stream().anyMatch(CLIENT_CHECKS::contains), without.toString());
        assertEquals(DiagnosticStatus.PASSED, without.get("HudDisabledTask"));

        // Starts a second JVM with the test's own class path, running PokerTableStandIn with a
        // hands folder inside the temporary home. Its output is discarded, so no pipe is left for
        // the test to drain.
        Process table = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath(), "standin.PokerTableStandIn", home.resolve("hands").toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            Map<String, DiagnosticStatus> with = without;
            // Up to 30 passes one second apart, stopping at the first pass in which the room check
            // passes. If it never does, the loop simply ends and the client-check assertions below
            // fail.
            for (int i = 0; i < 30 && with.get("PokerRoomRunningTask") != DiagnosticStatus.PASSED; i++) {
                Thread.sleep(1000);
                with = runPass(runner);
            }
            for (String check : CLIENT_CHECKS) {
                assertTrue(Set.of(DiagnosticStatus.PASSED, DiagnosticStatus.FAILED).contains(with.get(check)), check + " " + with);
            }
            assertEquals(DiagnosticStatus.PASSED, with.get("HudDisabledTask"), "the checks after the client's ran");

            // Reads the window on the event thread. It takes the frame's first JList, finds the
            // row of the save-hands check, selects it, and renders that row's cell. Each label
            // gives its text, or "icon" and the icon's width when it carries an icon. The details
            // pane's text is added last, so it lands at index 3 only when the cell holds exactly
            // three labels.
            List<String> shown = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                @SuppressWarnings("unchecked")
                JList<Object> list = find(diagnosticsFrame(), JList.class).get(0);
                for (int row = 0; row < list.getModel().getSize(); row++) {
                    DiagnosticTask task = (DiagnosticTask) list.getModel().getElementAt(row);
                    if (task.getId().equals("PokerStarsSaveMyHandsEnabledTask")) {
                        list.setSelectedIndex(row);
                        Component cell = list.getCellRenderer().getListCellRendererComponent(list, task, row, false, false);
                        for (JLabel label : find((Container) cell, JLabel.class)) {
                            shown.add(label.getIcon() != null ? "icon " + label.getIcon().getIconWidth() : label.getText());
                        }
                        shown.add(find(diagnosticsFrame(), JEditorPane.class).get(0).getText());
                    }
                }
            });
            // the row: status icon, description, short result; then the details with the fix
            assertEquals("icon 16", shown.get(0));
            // Index 1, the description, is not checked. Index 2 is the short result, and the
            // details must contain the first fix step and its screenshot name.
            assertEquals(Messages2.getMessage("diagnostics.no"), shown.get(2));
            assertTrue(shown.get(3).contains(Messages2.getMessage("diagnostics.savinghandhistories.step1"))
                    && shown.get(3).contains("pokerstars_handhistoryoptions.png"), shown.get(3));
        } finally {
            // Runs in finally and waits for the second JVM to exit, so the table process never
            // outlives the test, even when an assertion fails.
            table.destroyForcibly().waitFor();
        }
    }

    @Test
    void zoomHudCheckNotPassedShowsNoAndItsConfigurePane() {
        // not run: its check asks the running clients; a check not passed reads the same
        DiagnosticTask task = new PokerStarsZoomHudTask();
        // A check that has not run reads the same as one that did not pass: "no", with a configure
        // component present.
        assertEquals(Messages2.getMessage("diagnostics.no"), task.getDetail());
        assertNotNull(task.getComponent());
    }

    /** Runs the checks once, as the window's refresh does; the status of each check shown after. */
    private static Map<String, DiagnosticStatus> runPass(DiagnosticsRunner runner) throws InterruptedException {
        // The tasks are taken before the pass, and the listener matches the last of them by
        // identity, so this relies on getAllTasks returning the same task objects on each call.
        List<DiagnosticTask> tasks = runner.getAllTasks();
        CountDownLatch done = new CountDownLatch(1);
        ChangeObserver<DiagnosticTask> last = (notifier, task) -> {
            if (task == tasks.get(tasks.size() - 1)) {
                done.countDown();
            }
        };
        // Added before the run so that the last notice cannot be missed, and removed afterwards so
        // that listeners from earlier passes do not pile up.
        runner.addListener(last);
        runner.runChecksNow();
        // await returns false after 60 seconds without the notice, which fails the test instead of
        // hanging it.
        assertTrue(done.await(60, TimeUnit.SECONDS), "the pass ran to its last check");
        runner.removeListener(last);
        // Collectors.toMap throws if two tasks share an id, so the ids must be unique.
        return runner.getAllTasks().stream().collect(Collectors.toMap(DiagnosticTask::getId, DiagnosticTask::getStatus));
    }

    private static Frame diagnosticsFrame() {
        // Finds the diagnostics window among all frames by its translated title. It must be
        // showing; otherwise the test fails with an AssertionError.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && Messages2.getMessage("diagnosticswindow.title").equals(frame.getTitle())) {
                return frame;
            }
        }
        throw new AssertionError("Window → Diagnostics is not showing");
    }
}
