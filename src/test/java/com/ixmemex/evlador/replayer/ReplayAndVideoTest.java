/*
 * Drives the hand replayer over a parsed cash hand and records every stage as a frame. It then
 * checks the model's pot and street at chosen stages, the movie file's atoms, the drawn table and
 * the hand text. A second test runs the model's HUD refresh timer listener by hand and checks that
 * it leaves the HUD off. Both tests parse the first hand of DatabaseJobsTest.STARS_CASH with the
 * detector chosen for that text.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Street;
import com.ixmemex.evlador.handtext.HandFormatter;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ixmemex.evlador.database.DatabaseJobsTest.STARS_CASH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The replayer steps through a hand, and recording writes each step as a frame of a QuickTime
 * movie, as the record hand action does.
 */
class ReplayAndVideoTest {

    @Test
    void theReplayerStepsThroughTheHandAndEachStepBecomesAFrame(@TempDir File folder) throws Exception {
        Hand hand = FileDetector.findFileDetectorFor(STARS_CASH).parse(STARS_CASH).get(0);
        HandReplayerPanel panel = new HandReplayerPanel();
        HandReplayerModel model = panel.getModel();
        model.loadHand(hand);
        // The action count is the last stage index; stage 0 comes before any action.
        int steps = model.getActionCount();
        assertTrue(steps > 0);

        File movie = new File(folder, "hand.mov");
        VideoRecorder recorder = new VideoRecorder(movie);
        // Stages run from 0 up to and including steps, so a hand with n actions gives n + 1
        // frames, and the last frame is held three times as long as the others.
        for (int stage = 0; stage <= steps; stage++) {
            model.setStage(stage);
            recorder.writeFrame(ReplayerSnapshot.takeSnapshot(panel), stage == steps ? 300 : 100);
        }
        recorder.close();

        // After the loop the model sits at the final stage, where the pot must equal the hand's
        // total including rake.
        assertEquals(hand.getTotalPotIncludingRake(), model.getTotalPot());
        assertTrue(model.findStageIndex(Street.FLOP) > 0);
        model.setStage(0);
        assertEquals(Street.PREFLOP, model.getCurrentStreet());
        assertTrue(model.getTotalPot() < hand.getTotalPotIncludingRake());
        // ISO-8859-1 maps each byte to exactly one char, so the binary file can be searched as
        // text for the atom names.
        String atoms = new String(Files.readAllBytes(movie.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(atoms.contains("mdat") && atoms.contains("moov"));

        // the table image from Resources is drawn: the middle of a frame is not the background
        BufferedImage frame = ReplayerSnapshot.takeSnapshot(panel);
        // Pixel (2, 2) is taken as the background colour, and the centre of the frame must differ
        // from it.
        assertNotEquals(frame.getRGB(2, 2), frame.getRGB(ReplayerSnapshot.WIDTH / 2, ReplayerSnapshot.HEIGHT / 2));
        // the hand text beside the replayer gives a win without a showdown no description
        assertFalse(HandFormatter.create(hand, false).toHtml().contains("null"));
    }

    @Test
    void theHudRefreshAfterLoadingLeavesAHudTheUserTurnedOffOff() throws Exception {
        Hand hand = FileDetector.findFileDetectorFor(STARS_CASH).parse(STARS_CASH).get(0);
        HandReplayerModel model = new HandReplayerPanel().getModel();
        model.loadHand(hand);
        assertFalse(model.isHudEnabled());

        // what the timer does 12 seconds after the hand was loaded
        model.new RefreshTimerListener().actionPerformed(new ActionEvent(new Timer(12000, null), 0, null));
        // Running an empty task on the event thread and waiting for it makes sure anything the
        // listener queued there has run before the check.
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(model.isHudEnabled());
    }
}
