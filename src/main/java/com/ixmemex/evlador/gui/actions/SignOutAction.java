package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.SettingsChangedEvent;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sign-out variants for the SharkScope account; they differ in whether the stored password is
 * cleared.
 */
public class SignOutAction extends AbstractAction {
    public SignOutAction() {
        super(Translations.translate("menu.sharkscope.signout"));
    }

    public void actionPerformed(ActionEvent e) {
        signout();
    }

    public static void signout() {
        // Listeners are notified before the password is cleared, so any that read preferences
        // straight away still see the old value.
        AppEventBus.getInstance().post(new SettingsChangedEvent());
        // purge the password from preferences
        Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, "");

        if (AppConstants.useSignInPanel) {
            Launcher.getInstance().showSignInPanel();
            // The panel is shown before the view is updated, so the update sees the sign-in state.
            Launcher.getInstance().getMainFrameController().setSharkScopeCategoriesVisible(false, true);
        }
    }

    /** True when the SharkScope failure means the stored credentials are no
     * longer valid. */
    public static boolean invalidatesStoredCredentials(Throwable error) {
        // Only these two SharkScope failure types count as rejected credentials; any other error
        // leaves the account in place.
        return error instanceof com.ixmemex.evlador.sharkscope.SharkScopeRequestException
            || error instanceof com.ixmemex.evlador.sharkscope.SharkScopeError;
    }

    /**
     * The SharkScope session expired. Unlike {@link #signout()} this preserves the
     * stored credentials.
     */
    public static void signoutExpiredSession() {
        AppEventBus.getInstance().post(new SettingsChangedEvent());

        if (AppConstants.useSignInPanel) {
            Launcher.getInstance().showSignInPanel();
            Launcher.getInstance().getMainFrameController().setSharkScopeCategoriesVisible(false, true);
        }
    }

    /** Abandon the stored account after it has been rejected. Shows the sign-in
     * panel when it is in use; otherwise turns off automatic leak detection and
     * shows an error dialog. */
    public static void signoutInvalidCredentials() {
        AppEventBus.getInstance().post(new SettingsChangedEvent());
        // purge the password from preferences
        Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, "");

        if (AppConstants.useSignInPanel) {
            Launcher.getInstance().showSignInPanel();
            Launcher.getInstance().getMainFrameController().setSharkScopeCategoriesVisible(false, true);
        } else {
            // Without a sign-in panel, leak detection is turned off so it stops querying with the
            // rejected account.
            Preferences.setBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS, false);
            MessageDialogs.showError(
                Launcher.getInstance().getMainFrame().getContentPane(),
                Translations.translate("playersummary.sharkscope.account.error"),
                "",
                Translations.translate("button.ok"));
        }
    }
}
