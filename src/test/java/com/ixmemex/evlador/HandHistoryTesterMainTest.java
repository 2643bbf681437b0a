/*
 * Checks the hand history tester's own start-up path end to end on a display: its main builds the
 * window, the test pastes a PokerStars cash hand into the text area and presses Replayer, then
 * polls the replayer on the event thread until the seats fill. All Swing work runs through
 * invokeAndWait or invokeLater, so a hung event thread shows up as a timeout rather than as a
 * wrong answer.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.replayer.HandReplayerModel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.database.DatabaseJobsTest.STARS_CASH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The hand history tester, started as its users start it: a PokerStars hand pasted into its window
 * opens in the replayer, which shows its players and keeps the event thread answering.
 */
class HandHistoryTesterMainTest {

    @Test
    void aPastedPokerStarsHandOpensInTheReplayer() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        // Both properties must be set before main runs, so that the program's settings and files
        // land in a new temporary home.
        System.setProperty("appName", "evlador");
        System.setProperty("user.home", Files.createTempDirectory("evlador-user").toString());
        HandHistoryTesterMain.main(new String[0]);
        // An empty task queued after main's own tasks returns only once those have run, so the
        // tester's frame exists before the search below.
        SwingUtilities.invokeAndWait(() -> { });
        List<Component> parts = new ArrayList<>();
        // Pasting and clicking run in one event-thread task, so the click sees the text already
        // set in every text area found.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if ("Hand History Tester".equals(frame.getTitle())) {
                    parts.addAll(find(frame, Component.class));
                }
            }
            for (Component part : parts) {
                if (part instanceof JTextArea) {
                    ((JTextArea) part).setText(STARS_CASH);
                }
            }
            for (Component part : parts) {
                if (part instanceof AbstractButton && "Replayer".equals(((AbstractButton) part).getText())) {
                    ((AbstractButton) part).doClick();
                }
            }
        });
        assertTrue(HandReplayerFrame.getInstance().isVisible());
        HandReplayerModel replayer = HandReplayerFrame.getInstance().getReplayOptions();
        List<String> players = new ArrayList<>();
        // The loop stops at the first non-empty answer; at most 50 tries of 200 ms each, so
        // roughly ten seconds of sleeping before the assertion below compares an empty list.
        for (int tries = 0; players.isEmpty() && tries < 50; tries++) {
            Thread.sleep(200);
            // a hung event thread (the stand-alone main never started the database) fails here
            FutureTask<List<String>> seated = new FutureTask<>(() -> seatedPlayers(replayer));
            SwingUtilities.invokeLater(seated);
            // get throws TimeoutException if the event thread has not run the task within 20
            // seconds, which fails the test at once.
            players = seated.get(20, TimeUnit.SECONDS);
        }
        assertEquals(List.of("Player1", "Player2", "Hero"), players);
    }

    private static List<String> seatedPlayers(HandReplayerModel replayer) {
        List<String> names = new ArrayList<>();
        // While the replayer has no hand the loop body never runs and the list comes back empty,
        // which makes the caller try again; seats 1 to 10 are read in order, so names keep seat
        // order.
        for (int seat = 1; replayer.getHand() != null && seat <= 10; seat++) {
            if (replayer.getPlayerAt(seat) != null) {
                names.add(replayer.getPlayerAt(seat).getName());
            }
        }
        return names;
    }
}
