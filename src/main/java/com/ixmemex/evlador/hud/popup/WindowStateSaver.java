/*
 * Component listener that stores a frame's size in preferences on every resize and its location on
 * every move, both under one window key. It receives events only after being added to the frame
 * with addComponentListener.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.preferences.Preferences;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

class WindowStateSaver extends ComponentAdapter {
    private final JFrame frame;
    private final String windowKey;

    public WindowStateSaver(JFrame frame, String windowKey) {
        this.frame = frame;
        this.windowKey = windowKey;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        Preferences.getInstance().setWindowSize(windowKey, frame.getSize());
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        Preferences.getInstance().setWindowLocation(windowKey, frame.getLocation());
    }
}
