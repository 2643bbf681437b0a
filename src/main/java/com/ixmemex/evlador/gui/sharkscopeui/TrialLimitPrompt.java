/*
 * Guava EventBus subscriber that shows an upgrade dialog the first time a trial import limit event
 * arrives, and opens the upgrade page in a browser if the user picks the upgrade option.
 */
package com.ixmemex.evlador.gui.sharkscopeui;

import com.ixmemex.evlador.event.TrialImportLimitEvent;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.google.common.eventbus.Subscribe;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TrialLimitPrompt {

    /**
     * Once set, this instance ignores all later limit events.
     */
    private boolean trialLimitShown = false;

    @Subscribe
    public void onImportLimitReached(TrialImportLimitEvent event) {
        if (trialLimitShown) {
            return;
        }

        // The dialog is queued on the Swing event thread. The flag is set right after queuing, so
        // a second event returns early even if the first dialog has not appeared yet.
        SwingUtilities.invokeLater(() -> {
            String upgrade = Translations.translate("sharkscope.upgradenow");
            String cancel = Translations.translate("button.cancel");
            int choice = JOptionPane.showOptionDialog(null,
                Translations.translate("sharkscope.trialimportlimitreached", 100),
                AppConstants.APP_TITLE,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                new Object[]{upgrade, cancel},
                upgrade);

            // showOptionDialog returns the chosen option's index. Upgrade is index 0, which equals
            // YES_OPTION; Cancel gives 1 and closing gives -1.
            if (choice == JOptionPane.YES_OPTION) {
                BrowserUtil.openUrl(AppConstants.getUpgradeUrl());
            }
        });

        trialLimitShown = true;
    }
}
