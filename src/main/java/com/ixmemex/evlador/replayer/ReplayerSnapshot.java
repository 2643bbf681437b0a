/*
 * Renders a replayer panel to an image at the fixed frame size in WIDTH and HEIGHT; both overloads
 * first force the panel to that size and lay it out, then ask the panel for its image.
 */
package com.ixmemex.evlador.replayer;

import java.awt.image.BufferedImage;

/**
 * Paints a replayer panel that is not on screen into a video frame of the recorder's size.
 */
public final class ReplayerSnapshot {

    static final int WIDTH = 794;
    static final int HEIGHT = 550;

    private ReplayerSnapshot() {
    }

    /** Call on the event thread. */
    public static BufferedImage takeSnapshot(HandReplayerPanel panel) {
        // Resizing only on a mismatch skips the layout pass on repeated frames, and doLayout after
        // setSize places the children at the new size before the image is taken.
        if (panel.getWidth() != WIDTH || panel.getHeight() != HEIGHT) {
            panel.setSize(WIDTH, HEIGHT);
            panel.doLayout();
        }
        return panel.toImage();
    }

    /** The same for 001's replayer panel, which its HandVideoRecorder records. Call on the event thread. */
    public static BufferedImage takeSnapshot(ReplayerPanel panel) {
        if (panel.getWidth() != WIDTH || panel.getHeight() != HEIGHT) {
            panel.setSize(WIDTH, HEIGHT);
            panel.doLayout();
        }
        return panel.getImage();
    }
}
