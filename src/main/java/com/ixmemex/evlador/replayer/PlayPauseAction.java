/*
 * Toggles timer playback through the controller's playback controller. It keeps its own playing
 * flag and the SELECTED_KEY value in step, so bound toggle buttons show the current state.
 */
package com.ixmemex.evlador.replayer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Toggles timer-driven playback of the replayed hand
 */
public class PlayPauseAction extends AbstractAction {
    private final HandReplayerController controller;
    private boolean playing = false;

    public PlayPauseAction(HandReplayerController controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        togglePlayback();
    }

    public void togglePlayback() {
        if (playing) {
            stopPlayback();
        } else {
            startPlayback();
        }
    }

    public void startPlayback() {
        HandReplayerPanel panel = controller.getReplayerPanel();
        // Returning here leaves playing and SELECTED_KEY unchanged, so the next toggle tries to
        // start again.
        if (panel.getModel().getHandData() == null) {
            return; // nothing loaded yet
        }
        // When playback starts from the last stage it rewinds first, so the hand is replayed
        // rather than the timer pausing on its first tick.
        if (panel.getModel().isAtEnd()) {
            panel.getModel().goToStart();
        }
        controller.getPlaybackController().start();
        playing = true;
        putValue(SELECTED_KEY, true);
    }

    public void stopPlayback() {
        controller.getPlaybackController().stop();
        playing = false;
        putValue(SELECTED_KEY, false);
    }
}
