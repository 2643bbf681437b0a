/*
 * Shows a warning dialog the first time a LoginElsewhereEvent arrives on the event bus and ignores
 * later events.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.event.LoginElsewhereEvent;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.google.common.eventbus.Subscribe;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AccountLoggedInElsewhereListener {

    private boolean handled = false;

    @Subscribe
    public void handleLoggedInElsewhere(LoginElsewhereEvent event) {
        // the warning is only shown once
        if (handled) {
            return;
        }

        // The dialog runs on the Swing event thread; with a null parent it is centred on screen.
        SwingUtilities.invokeLater(() -> {
            JOptionPane.showMessageDialog(null, Messages2.getMessage("sharkscope.accountisloggedinelsewhere"), AppSettings.APP_NAME, JOptionPane.WARNING_MESSAGE);
        });
        // Set once the dialog is queued, not when the user closes it.
        handled = true;
    }

}
