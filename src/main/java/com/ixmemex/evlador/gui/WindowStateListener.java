/*
 * Saves a frame's size and location under a key and restores them when the listener is
 * constructed. The constructor restores the size first, which packs the frame, and then the
 * location. componentResized and componentMoved save the current size or location, except while
 * the frame is maximized both ways, so the stored normal bounds are not replaced by maximized
 * ones.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.preferences.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

public class WindowStateListener extends ComponentAdapter {

    private final JFrame frame;

    private final String windowKey;

    public WindowStateListener(final JFrame frame, final String windowKey, final Point defaultWindowLocation) {
        this.frame = frame;
        this.windowKey = windowKey;
        restoreWindowSize();
        restoreWindowLocation(defaultWindowLocation);
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        if (frame.getExtendedState() != Frame.MAXIMIZED_BOTH) {
            Preferences.getInstance().setWindowSize(windowKey, frame.getSize());
        }
    }

    @Override
    public void componentMoved(final ComponentEvent e) {
        if (frame.getExtendedState() != Frame.MAXIMIZED_BOTH) {
            Preferences.getInstance().setWindowLocation(windowKey, frame.getLocation());
        }
    }

    private void restoreWindowSize() {
        final Dimension prefWindowSize = Preferences.getInstance().getWindowSize(windowKey);
        if (prefWindowSize != null) {
            frame.setPreferredSize(prefWindowSize);
        }
        // pack() runs even without a saved size, so the frame has its layout size before it is
        // positioned.
        frame.pack();
    }

    private void restoreWindowLocation(final Point defaultWindowLocation) {
        final Point prefWindowLocation = Preferences.getInstance().getWindowLocation(windowKey);
        if (prefWindowLocation != null) {
            frame.setLocation(prefWindowLocation);
            WindowHelper.keepOnScreen(frame);
        } else {
            // With no saved location, a null default lets WindowHelper choose the position;
            // otherwise the given point is used.
            if (defaultWindowLocation == null) {
                WindowHelper.positionWindow(frame);
            } else {
                frame.setLocation(defaultWindowLocation);
            }
        }
        WindowHelper.keepOnScreen(frame);
    }

}
