/*
 * Change listener that recolours a toggle button's text on each state change. The text is white
 * when selected on macOS, black when selected elsewhere, and black whenever unselected.
 */
package com.ixmemex.evlador.replayer;

import java.awt.Color;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.SystemUtils;

/**
 * Highlights active control tool buttons
 */
public class ToggleButtonColorListener implements ChangeListener {

    @Override
    public void stateChanged(ChangeEvent e) {
        // The cast means this listener only works on JToggleButton sources; any other source
        // throws ClassCastException.
        JToggleButton toggleButton = (JToggleButton) e.getSource();
        if (toggleButton.isSelected()) {
            if (SystemUtils.IS_OS_MAC) {
                toggleButton.setForeground(Color.WHITE);
            } else {
                toggleButton.setForeground(Color.BLACK);
            }
        } else {
            toggleButton.setForeground(Color.BLACK);
        }
    }

}
