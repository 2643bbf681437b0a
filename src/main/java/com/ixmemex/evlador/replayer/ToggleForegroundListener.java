/*
 * Sets a toggle button's text colour on every state change: white when selected on macOS, black in
 * every other case.
 */
package com.ixmemex.evlador.replayer;

import java.awt.Color;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.SystemUtils;

public class ToggleForegroundListener implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent event) {
        // The source is cast, so the listener must only be attached to JToggleButtons or the cast
        // throws ClassCastException.
        JToggleButton jb = (JToggleButton) event.getSource();
        if (jb.isSelected() && SystemUtils.IS_OS_MAC) {
            jb.setForeground(Color.WHITE);
        }
        else {
            jb.setForeground(Color.BLACK);
        }
    }
}
