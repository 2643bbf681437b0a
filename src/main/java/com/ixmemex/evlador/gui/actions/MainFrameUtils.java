/*
 * Package-private helpers for actions: one looks up the current filter from the main frame's
 * source list, and the other restores a minimised frame and brings it to the front.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.filter.FilterState;

import java.awt.Frame;

import javax.swing.JFrame;

final class MainFrameUtils {

    private MainFrameUtils() {
    }

    static FilterState getFilter() {
        // Returns null while the launcher or its main frame controller is absent, so callers must
        // accept a null filter.
        if (Launcher.getInstance() != null && Launcher.getInstance().getMainFrameController() != null) {
            return Launcher.getInstance().getMainFrameController().getSourceListController().getFilterSource();
        }
        return null;
    }

    /**
     * Returns whether a frame was shown, so that callers can fall back to another window when
     * given null.
     */
    static boolean restoreAndShow(final JFrame frame) {
        if (frame != null) {
            frame.setState(Frame.NORMAL);
            frame.setVisible(true);
            frame.toFront();
            return true;
        }
        return false;
    }
}
