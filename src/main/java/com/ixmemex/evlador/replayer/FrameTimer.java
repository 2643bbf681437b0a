/*
 * Advances the replay one stage per timer tick, one second apart, repainting the panel each time.
 * Once the model's stage reaches the number of actions, it asks the controller to pause instead.
 * The timer registers itself as its own listener, so every tick goes through actionPerformed into
 * advanceFrame.
 */
package com.ixmemex.evlador.replayer;

import com.google.common.base.Preconditions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Timer controlling playback of the hand
*/
public class FrameTimer extends Timer implements ActionListener {
    private final HandReplayerController controller;
    private final HandReplayerPanel panel;
    private final HandReplayerModel playback;

    public FrameTimer(HandReplayerController controller, HandReplayerPanel panel) {
        // The listener is added after super because this cannot be passed into the super call.
        super(1000, null);
        this.controller = controller;
        this.panel = panel;
        this.addActionListener(this);
        this.playback = panel.getModel();
    }

    @Override
    public synchronized void actionPerformed(ActionEvent actionEvent) {
        advanceFrame();
    }

    private void advanceFrame() {
        final List<?> actions = playback.getActions();
        final int stage = playback.getStage();
        // Stage runs from 0 to actions.size(), so the tick that finds stage equal to the size
        // pauses instead of stepping.
        if (stage < actions.size()) {
            Preconditions.checkState(SwingUtilities.isEventDispatchThread());
            playback.setStage(stage + 1);
            panel.repaint();
        } else {
            controller.pause();
        }
    }

}
