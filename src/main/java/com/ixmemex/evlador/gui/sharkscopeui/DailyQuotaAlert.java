/*
 * Shows a one-time warning dialog when a subscribed user-info event reports no remaining searches
 * and no stand-alone ticket, and offers to open the product website.
 */
package com.ixmemex.evlador.gui.sharkscopeui;

import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.google.common.eventbus.Subscribe;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DailyQuotaAlert {

    /**
     * Set as soon as the dialog is scheduled, so each instance warns at most once no matter how
     * many events follow.
     */
    private boolean shown = false;

    @Subscribe
    @SuppressWarnings("unused")
    public void onQuotaEvent(SharkScopeUserInfo userInfo) {
        if (shown) {
            return;
        }

        if (userInfo.getRemainingSearches() > 0) {
            return;
        }

        if (userInfo.hasStandAloneTicket()) {
            return;
        }

        // Builds and shows the dialog on the Swing event thread rather than on the thread that
        // delivers the event.
        SwingUtilities.invokeLater(() -> {
            String upgradeNow = Translations.translate("sharkscope.upgradenow");
            String cancel = Translations.translate("button.cancel");
            int result = JOptionPane.showOptionDialog(null,
                    Translations.translate("sharkscope.dailysearchesquotausedup"),
                    AppConstants.APP_NAME,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null, new Object[]{upgradeNow, cancel}, upgradeNow

            );
            // showOptionDialog returns the index of the clicked option. Index 0 is the upgrade
            // button and equals YES_OPTION, while closing the dialog returns -1.
            if (result == JOptionPane.YES_OPTION) {
                BrowserUtil.openUrl(AppConstants.getWebsiteUrl());
            }
        });
        shown = true;
    }

}
