/*
 * Window-menu action, bound to the platform shortcut plus 2, that shows or hides the mucked cards
 * window. It takes the window from MuckedCardsWindow.getInstance and flips its current visibility
 * on each trigger.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.muckedcards.MuckedCardsWindow;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class MuckedCardsWindowAction extends AbstractAction
{

    public MuckedCardsWindowAction()
    {
        super(Translations.translate("menu.window.muckedcardswindow"));
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    public void actionPerformed(ActionEvent event)
    {
        MuckedCardsWindow muckedCardsWindow = MuckedCardsWindow.getInstance();
        // Example: a hidden window becomes visible, and the next trigger hides it again.
        muckedCardsWindow.setVisible(!muckedCardsWindow.isVisible());
    }

}
