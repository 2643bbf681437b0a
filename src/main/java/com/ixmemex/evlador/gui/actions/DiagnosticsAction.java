/*
 * Shows or toggles the diagnostics view by one of two routes. When the DIAGNOSTICS web-screen flag
 * is on, it uses a single lazily created DiagnosticsPage frame. When the flag is off, it flips
 * visibility on the DiagnosticsState controller. show() only ever brings the view up, while the
 * action, bound to the menu shortcut modifier plus 3, toggles it.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.diagnostics.DiagnosticsState;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.web.DiagnosticsPage;
import com.ixmemex.evlador.web.WebScreen;
import com.ixmemex.evlador.web.WebScreenFlags;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class DiagnosticsAction extends AbstractAction {

    public DiagnosticsAction() {
        super(Translations.get("menu.help.diagnostics"));
        // getMenuShortcutKeyMaskEx picks the platform's menu modifier, Command on macOS and
        // Control elsewhere.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    /**
     * One page shared by every action instance and by show(), created at most once under the class
     * lock.
     */
    private static DiagnosticsPage diagnosticsFrame = null;

    private synchronized static JFrame getDiagnosticsFrame() {
        // The flag is checked on each call, so turning it off sends later calls to the controller
        // route even if a page already exists.
        if (!WebScreenFlags.isEnabled(WebScreen.DIAGNOSTICS)) {
            return null;
        }

        if (diagnosticsFrame == null) {
            diagnosticsFrame = new DiagnosticsPage();
        }
        return diagnosticsFrame.show();
    }

    public static void show() {
        final JFrame frame = getDiagnosticsFrame();
        if (frame != null) {
            frame.setState(Frame.NORMAL);
            frame.setVisible(true);
            frame.toFront();
        } else {
            // With no frame available, showing only ever shows the diagnostics window and never
            // hides it.
            DiagnosticsState.getInstance().setVisible(true);
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        final JFrame frame = getDiagnosticsFrame();
        if (frame != null) {
            // A minimized frame counts as hidden, so the toggle restores it instead of hiding it.
            final boolean visible = frame.isVisible() && frame.getState() != Frame.ICONIFIED;
            if (visible) {
                frame.setVisible(false);
            } else {
                frame.setState(Frame.NORMAL);
                frame.setVisible(true);
                frame.toFront();
            }
        } else {
            final DiagnosticsState controller = DiagnosticsState.getInstance();
            final boolean oldValue = controller.isVisible();
            // A minimized window is always shown again; otherwise this toggles the current
            // state.
            final boolean newValue = controller.isMinimized() || !oldValue;
            controller.setVisible(newValue);
        }
    }
}
