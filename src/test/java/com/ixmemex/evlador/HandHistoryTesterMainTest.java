package com.ixmemex.evlador;

import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.replayer.HandReplayerModel;

import java.awt.Component;
import java.awt.Container;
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

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The hand history tester, started as its users start it: a PokerStars hand pasted into its window
 * opens in the replayer, which shows its players and keeps the event thread answering.
 */
class HandHistoryTesterMainTest {

    private static final String HAND = String.join("\n",
            "PokerStars Hand #208976543210:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]",
            "Table 'Aase III' 6-max Seat #4 is the button",
            "Seat 1: Player1 ($2.00 in chips)",
            "Seat 2: Player2 ($1.74 in chips)",
            "Seat 4: Hero ($2.00 in chips)",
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
            "Player2: folds",
            "Uncalled bet ($0.08) returned to Hero",
            "Hero collected $0.13 from pot",
            "*** SUMMARY ***",
            "Total pot $0.13 | Rake $0",
            "Board [2c 7d Jh]",
            "Seat 1: Player1 (small blind) folded before Flop",
            "Seat 2: Player2 (big blind) folded on the Flop",
            "Seat 4: Hero (button) collected ($0.13)",
            "");

    @Test
    void aPastedPokerStarsHandOpensInTheReplayer() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        System.setProperty("appName", "evlador");
        System.setProperty("user.home", Files.createTempDirectory("evlador-user").toString());
        HandHistoryTesterMain.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        List<Component> parts = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if ("Hand History Tester".equals(frame.getTitle())) {
                    collect(frame, parts);
                }
            }
            for (Component part : parts) {
                if (part instanceof JTextArea) {
                    ((JTextArea) part).setText(HAND);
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
        for (int tries = 0; players.isEmpty() && tries < 50; tries++) {
            Thread.sleep(200);
            // a hung event thread (the stand-alone main never started the database) fails here
            FutureTask<List<String>> seated = new FutureTask<>(() -> seatedPlayers(replayer));
            SwingUtilities.invokeLater(seated);
            players = seated.get(20, TimeUnit.SECONDS);
        }
        assertEquals(List.of("Player1", "Player2", "Hero"), players);
    }

    private static List<String> seatedPlayers(HandReplayerModel replayer) {
        List<String> names = new ArrayList<>();
        for (int seat = 1; replayer.getHand() != null && seat <= 10; seat++) {
            if (replayer.getPlayerAt(seat) != null) {
                names.add(replayer.getPlayerAt(seat).getName());
            }
        }
        return names;
    }

    private static void collect(Container container, List<Component> parts) {
        for (Component child : container.getComponents()) {
            parts.add(child);
            if (child instanceof Container) {
                collect((Container) child, parts);
            }
        }
    }
}
