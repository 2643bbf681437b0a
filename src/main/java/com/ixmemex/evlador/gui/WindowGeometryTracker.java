/*
 * Restores a frame's size and position from preferences under windowKey when the tracker is built.
 * Once registered as a component listener on the frame, it saves the size and location back
 * whenever they change. The constructor does not register itself, so the caller has to add it for
 * saving to happen.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.preferences.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

public class WindowGeometryTracker extends ComponentAdapter {

    private final JFrame frame;
    private final String windowKey;

    public WindowGeometryTracker(JFrame frame, String windowKey, Point fallbackLocation) {
        this.frame = frame;
        this.windowKey = windowKey;
        applyStoredSize();
        restoreLocation(fallbackLocation);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Skipped while the frame is maximized, so the stored geometry stays that of the normal
        // window.
        if (frame.getExtendedState() != Frame.MAXIMIZED_BOTH) {
            Preferences.getInstance().setWindowSize(windowKey, frame.getSize());
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        if (frame.getExtendedState() != Frame.MAXIMIZED_BOTH) {
            Preferences.getInstance().setWindowLocation(windowKey, frame.getLocation());
        }
    }

    private void applyStoredSize() {
        Dimension storedSize = Preferences.getInstance().getWindowSize(windowKey);
        if (storedSize != null) {
            // Setting the preferred size before pack() makes the frame take the stored size;
            // without one, pack() sizes it to its contents.
            frame.setPreferredSize(storedSize);
        }
        frame.pack();
    }

    /**
     * A stored location wins, otherwise the fallback, otherwise WindowUtils chooses a position; in
     * every case the frame is then kept on screen.
     */
    private void restoreLocation(Point fallbackLocation) {
        Point storedLocation = Preferences.getInstance().getWindowLocation(windowKey);
        if (storedLocation != null) {
            frame.setLocation(storedLocation);
            WindowUtils.keepWindowOnScreen(frame);
        } else if (fallbackLocation == null) {
            WindowUtils.positionWindow(frame);
        } else {
            frame.setLocation(fallbackLocation);
        }
        WindowUtils.keepWindowOnScreen(frame);
    }
}
