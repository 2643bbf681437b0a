/*
 * Shows one Preferences window shared across the application. The frame is built lazily on first
 * request and kept in static fields, so every instance and every static entry point uses the same
 * window. showGeneralPreferences and showAlternatePreferences first make the window visible, then
 * select a node in the pane.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.AppBootstrap;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.preferences.PreferencesPane;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;

public class PreferencesAction extends AbstractAction {

    /**
     * Static, so all PreferencesAction instances share this frame; it stays null until getFrame
     * first builds it.
     */
    private static JFrame frame = null;
    private static PreferencesPane preferencesPanel = null;

    public PreferencesAction() {
        super(Messages2.getMessage("menu.preferences"));
        // Bound to comma with the platform's menu shortcut modifier, which is Command on macOS and
        // Control elsewhere.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    public static void showPreferences() {
        final JFrame frame1 = getFrame();
        // The frame is only positioned when hidden, so a window that is already open keeps its
        // current place and is just raised.
        if (!frame1.isVisible()) {
            if (SystemUtils.IS_OS_MAC) {
                // center the Preferences frame on the entire screen
                WindowUtils.centerOnScreen(frame1);
            } else {
                // center the Preferences frame on the Main Application window
                frame1.setLocationRelativeTo(Launcher.getInstance().getMainFrame());
            }
        }
        frame1.setVisible(true);
        frame1.toFront();
    }

    /**
     * Synchronized, so two callers racing on the first request cannot each build a frame.
     */
    public static synchronized JFrame getFrame() {
        if (frame == null) {
            createFrame();
        }
        return frame;
    }

    /**
     * Sets preferencesPanel before the frame, which the show methods below rely on once getFrame
     * has run.
     */
    private static void createFrame() {
        preferencesPanel = new PreferencesPane();
        frame = new JFrame(Messages2.getMessage("preferences.title"));
        WindowUtils.setWindowIcons(frame);
        WindowUtils.installCloseKeys(frame);
        frame.setContentPane(preferencesPanel.getComponent());
        frame.pack();
        // The minimum of 800 by 600 is applied after pack, so the user cannot shrink the window
        // below it even if the packed size is smaller.
        frame.setMinimumSize(new Dimension(800, 600));
    }

    /**
     * Standalone entry point that runs bootstrap and then shows the window on the event thread.
     */
    public static void main(String[] args) {
        System.setProperty("sharkscope", "true");
        AppBootstrap.init();
        SwingUtilities.invokeLater(PreferencesAction::showPreferences);
    }

    public static void showGeneralPreferences() {
        showPreferences();
        // Safe to dereference only because showPreferences has just gone through getFrame, which
        // creates the pane.
        preferencesPanel.selectHudGeneral();
    }

    public static void showAlternatePreferences() {
        showPreferences();
        preferencesPanel.selectPendingNode();
    }

    public void actionPerformed(ActionEvent e) {
        showPreferences();
    }
}
