/*
 * Window-menu action, labelled with the application name and bound to the platform shortcut plus
 * 1, that restores, hides or shows the main frame. It keeps the minimize and zoom actions enabled
 * only while the frame is on screen and not iconified.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class ToggleMainWindowAction extends AbstractAction
{
    public ToggleMainWindowAction()
    {
        super(AppConstants.APP_NAME);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    public void actionPerformed(ActionEvent e)
    {
        final JFrame frame = Launcher.getInstance().getMainFrame();
        // Example: after MinimizeWindowAction the state is ICONIFIED, so this branch restores
        // NORMAL and re-enables both actions that it disabled.
        if (frame.getExtendedState() == Frame.ICONIFIED)   // window is minimized
        {
            // restore window size
            Launcher.getInstance().getMainFrame().setExtendedState(Frame.NORMAL);
            ActionRegistry.setActionEnabled(MinimizeWindowAction.class, true);
            ActionRegistry.setActionEnabled(ZoomAction.class, true);
        }
        else
        {
            // Otherwise visibility flips: a shown frame is hidden and the two actions are disabled
            // with it. A hidden frame is shown and they are enabled again, since both are read
            // back from isVisible after the change.
            frame.setVisible(! frame.isVisible());
            ActionRegistry.setActionEnabled(MinimizeWindowAction.class, frame.isVisible());
            ActionRegistry.setActionEnabled(ZoomAction.class, frame.isVisible());
        }
    }

}
