/*
 * Window-menu action, bound to the platform shortcut plus M, that iconifies the main frame. It
 * also disables itself and the zoom action through ActionRegistry; ToggleMainWindowAction
 * re-enables both when it restores the window.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class MinimizeWindowAction extends AbstractAction
{

    public MinimizeWindowAction()
    {
        super(Translations.translate("menu.window.minimize"));
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        Launcher.getInstance().getMainFrame().setExtendedState(Frame.ICONIFIED);
        // Both classes must be registered, since setActionEnabled throws for a class missing from
        // the registry.
        ActionRegistry.setActionEnabled(MinimizeWindowAction.class, false);
        ActionRegistry.setActionEnabled(ZoomAction.class, false);
    }

}
