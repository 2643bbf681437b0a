/*
 * Factory for a flat, icon-only close button that hides and disposes the window containing it, so
 * one method serves any window the button is placed in; the night colours are applied only when
 * dark mode was on at class load.
 */
package com.ixmemex.evlador.gui.toolbar;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.NotNull;

public class WindowCloseButton {

    private static final boolean darkMode = ThemeManager.getInstance().isNightViewMode();

    @NotNull
    public static JButton createCloseButton() {
        JButton closeButton = WindowHelper.createFlatButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The window is looked up from the event source at click time rather than captured
                // at creation, so the button must sit inside a window when it is clicked.
                Window w = SwingUtilities.getWindowAncestor((Component) e.getSource());
                w.setVisible(false);
                w.dispose();
            }
        });
        closeButton.setIcon(Icons.cancelIcon);
        closeButton.setRolloverIcon(Icons.cancelRolloverIcon);
        closeButton.setPressedIcon(Icons.cancelPressedIcon);
        // Clearing the text leaves the cancel icons for the normal, rollover and pressed states as
        // the only content.
        closeButton.setText(null);

        if (darkMode) {
            closeButton.setBackground(AppConstants.NIGHT_BACKGROUND);
            closeButton.setForeground(AppConstants.NIGHT_FOREGROUND);
        }

        return closeButton;
    }
}
