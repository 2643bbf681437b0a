/*
 * Shows a single warning dialog the first time a login-elsewhere event arrives; the same instance
 * ignores every later event.
 */
package com.ixmemex.evlador.gui.sharkscopeui;

import com.ixmemex.evlador.event.LoginElsewhereEvent;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.eventbus.Subscribe;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class LoggedInElsewhereAlert {

    /**
     * Guards against repeated dialogs and is never reset.
     */
    private boolean shown = false;

    @Subscribe
    @SuppressWarnings("unused")
    public void onLoginEvent(LoginElsewhereEvent event) {
        if (shown) {
            return;
        }
        // The dialog appears later on the Swing event thread, but the flag below is set at once,
        // before it shows.
        SwingUtilities.invokeLater(() -> {
            String upgradeNow = Translations.translate("sharkscope.upgradenow");
            String cancel = Translations.translate("button.cancel");
            JOptionPane.showMessageDialog(null,
                    Translations.translate("sharkscope.accountisloggedinelsewhere"),
                    AppConstants.APP_NAME,
                    JOptionPane.WARNING_MESSAGE
            );
        });
        shown = true;
    }

}
