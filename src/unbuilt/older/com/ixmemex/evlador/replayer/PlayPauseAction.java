/*
 * Play/pause toggle for a replayer panel. It keeps its own playing flag and copies it into
 * SELECTED_KEY so toggle buttons bound to the action show the state. Each press flips between
 * stop2 and start4.
 */
package com.ixmemex.evlador.replayer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PlayPauseAction extends AbstractAction {

    private final HandReplayerPanel controller;
    private boolean playing = false;

    public PlayPauseAction(HandReplayerPanel controller) {
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent evt) {
        toggle();
    }

    public void toggle() {
        if (playing) {
            stop2();
        }
        else {
            start4();
        }
    }

    public void start4() {
        ReplayerPanel replayerView = controller.getReplayerView();
        // With no loaded state, start returns early and playing stays false.
        if (replayerView.getState().getState() == null) {
            return;
        }
        // If the replay is already at its end, it rewinds first so play starts over from the
        // beginning.
        if (replayerView.getState().isAtEnd()) {
            replayerView.getState().goToStart();
        }
        controller.getController().start();
        playing = true;
        // SELECTED_KEY is set only after the controller has started, keeping the button in step
        // with the flag.
        putValue(SELECTED_KEY, true);
    }

    public void stop2() {
        controller.getController().stop();
        playing = false;
        putValue(SELECTED_KEY, false);
    }

}
