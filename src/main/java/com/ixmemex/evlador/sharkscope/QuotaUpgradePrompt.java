/*
 * Guava EventBus subscriber that offers an upgrade dialog the first time an account event shows no
 * remaining searches, unless the account is standalone. The dialog is shown on the Swing event
 * thread. The instance's upgradePrompted flag then stops any further prompts for as long as the
 * instance lives.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.google.common.eventbus.Subscribe;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class QuotaUpgradePrompt {

    private boolean upgradePrompted = false;

    @Subscribe
    public void onQuotaChanged(SharkScopeAccount sharkScopeAccount) {
        if (upgradePrompted) {
            return;
        }
        if (sharkScopeAccount.getRemainingSearches() > 0) {
            return;
        }
        if (sharkScopeAccount.isStandAlone()) {
            return;
        }

        // showOptionDialog returns 0 only for the first option, "upgrade now"; cancelling or
        // closing the dialog returns another value, so the browser is not opened.
        SwingUtilities.invokeLater(() -> {
            Object[] options = {getMessage("sharkscope.upgradenow"), getMessage("button.cancel")};
            int answer = JOptionPane.showOptionDialog(null, getMessage("sharkscope.dailysearchesquotausedup"), AppSettings.APP_NAME, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            if (answer == 0) {
                BrowserLauncher.open(AppSettings.getBuyUrl());
            }
        });
        // Set as soon as the dialog is queued, not after it is answered, so events that arrive
        // while it is open do not queue a second dialog.
        upgradePrompted = true;
    }

}
