/*
 * When a TableResizedEvent is posted on the event bus, shows a warning dialog once, on the Swing
 * event thread. The dialog offers to buy, and choosing the first option opens the purchase URL in
 * a browser.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.event.TableResizedEvent;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.google.common.eventbus.Subscribe;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static com.ixmemex.evlador.translations.Translations.getMessage;

public class SharkScopeUpgradePrompt {

    /**
     * A plain field read and written on the posting thread; once true, later events are ignored
     * for the life of this instance.
     */
    private boolean upgradePromptShown = false;

    @Subscribe
    public void onTrialLimitReached(TableResizedEvent evt) {
        if (upgradePromptShown) {
            return;
        }

        // The dialog is queued to the event dispatch thread, so this method returns before the
        // user answers.
        SwingUtilities.invokeLater(() -> {
            String buyNow = getMessage("sharkscope.upgradenow");
            String cancel = getMessage("button.cancel");
            int choice = JOptionPane.showOptionDialog(
                    null,
                    getMessage("sharkscope.trialimportlimitreached", 100),
                    AppSettings.APP_NAME,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new Object[] {buyNow, cancel},
                    buyNow);

            // Index 0 is buyNow in the options array; cancelling or closing the dialog returns
            // another value, so nothing opens.
            if (choice == 0) {
                BrowserLauncher.open(AppSettings.getBuyUrl());
            }
        });

        // Set right after queuing rather than after the dialog closes, so events that arrive while
        // it is open don't queue a second dialog.
        upgradePromptShown = true;
    }

}
