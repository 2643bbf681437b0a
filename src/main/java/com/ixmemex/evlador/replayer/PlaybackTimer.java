/*
 * Swing timer that steps the replay forward one stage per second and pauses the controller once
 * the last stage is shown. Because it registers itself as its own listener, each tick runs
 * advanceFrame on the event dispatch thread.
 */
package com.ixmemex.evlador.replayer;

import com.google.common.base.Preconditions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class PlaybackTimer extends Timer implements ActionListener {

    private final HandReplayerController controller;
    private final ReplayerPanel replayPanel;
    private final Replayer replayModel;

    public PlaybackTimer(HandReplayerController controller, ReplayerPanel replayPanel) {
        // 1000 ms delay with no listener yet; this is added right after, since it cannot be passed
        // to super.
        super(1000, null);
        this.controller = controller;
        this.replayPanel = replayPanel;
        addActionListener(this);
        replayModel = replayPanel.getState();
    }

    @Override
    public synchronized void actionPerformed(ActionEvent event) {
        advanceFrame();
    }

    private void advanceFrame() {

        List<ReplayerAction> actions = replayModel.getActions();

        int stage = replayModel.getStage();
        // A stage equal to the action count means every step is shown; with 12 actions, stage 12
        // pauses instead of advancing.
        if (stage < actions.size()) {
            Preconditions.checkState(SwingUtilities.isEventDispatchThread());
            replayModel.setStage(stage + 1);
            replayPanel.repaint();
        }
        else {
            controller.pause();
        }
    }
}
