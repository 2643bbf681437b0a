/*
 * Runs a sign-in on a SwingWorker background thread and reports the outcome on the Swing event
 * thread. One constructor takes a username and password; the other takes a user object whose
 * access token is used instead, and useToken records which one was used. doInBackground configures
 * the shared SharkScopeService for that mode and calls signIn. done then either announces success
 * to the event bus and the launcher, or turns the failure into a message and a code and returns
 * the window to the sign-in card.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandFinishedEvent;
import com.ixmemex.evlador.gui.sharkscopeui.SignInWaitPanel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeException;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.some.FBUser;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Throwables;
import com.evlador.parser.logger.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

public class SignInWorker extends SwingWorker {
    private final AtomicBoolean signedIn = new AtomicBoolean(false);
    private final SignInWaitPanel view;
    private final String username;
    private final String password;
    private final String token;
    /**
     * True only after the FBUser constructor, where password is null; false after the credential
     * constructor, where token is null.
     */
    private final boolean useToken;
    private final Launcher launcher;

    public SignInWorker(Launcher launcher, SignInWaitPanel forgotPasswordForm, String username, String password) {
        this.launcher = launcher;
        this.view = forgotPasswordForm;
        this.username = username;
        this.password = password;
        this.token = null;
        useToken = false;
    }

    public SignInWorker(Launcher launcher, SignInWaitPanel forgotPasswordForm, FBUser user) {
        this.launcher = launcher;
        this.view = forgotPasswordForm;
        // The username joins first and last name with an underscore: first name "A" and last name
        // "B" give "A_B".
        this.username = user.getFirstName() + "_" + user.getLastName();
        this.password = null;
        this.token = user.getAccessToken();
        useToken = true;
    }

    @Override
    protected Object doInBackground() {
        SharkScopeService sharkScopeService = SharkScopeService.getInstance();
        if (!useToken) {
            sharkScopeService.withCredentials(username, password);
        } else {
            sharkScopeService.withUsername(token);
        }
        // Any exception from signIn escapes doInBackground; SwingWorker stores it, and get() in
        // done rethrows it wrapped in an ExecutionException.
        sharkScopeService.signIn();
        return null;
    }

    @Override
    protected void done() {
        Log.info("done signing in");
        try {
            get();
            // WelcomePanel subscribes to HandFinishedEvent and refreshes its permission display,
            // so the event is posted only once sign-in has succeeded.
            AppEventBus.getInstance().post(new HandFinishedEvent());
            signedIn.set(true);
            // The launcher shows the main panel, or the desktop gate when the account has no
            // access, and marks SharkScope enabled.
            launcher.signedIn();
        } catch (ExecutionException e) {
            // getRootCause follows the cause chain to its end, so a wrapped failure is still
            // matched below: an ExecutionException wrapping a RuntimeException wrapping an
            // UnknownHostException resolves to the UnknownHostException.
            Throwable rootCause = Throwables.getRootCause(e);
            String text = rootCause.getMessage();
            if (rootCause instanceof SharkScopeException) {
                int code = ((SharkScopeException) rootCause).getCode();
                // Only code -1 keeps the typed password; any other service code clears it.
                boolean resetPassword = code != -1;
                showError(text, code, resetPassword);
            } else if (rootCause instanceof UnknownHostException) {
                // Network failures get fixed negative codes and leave the typed password in the
                // form.
                showError(Messages2.getMessage("signin.unknownhost", text), SharkScopeException.ERROR_CODE_NEG_10000, false);
            } else if (rootCause instanceof SocketTimeoutException) {
                showError(Messages2.getMessage("signin.timeout"), SharkScopeException.ERROR_CODE_NEG_20000, false);
            } else {
                Log.error("Sign-in error");
                Log.error(e);
                // Unexpected errors log the full exception and show the message of the
                // ExecutionException itself, with the password cleared.
                showError(e.getMessage(), SharkScopeException.ERROR_CODE_NEG_30000, true);
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Stops the busy indicator, shows the message and code on the sign-in form and clears its
     * password when asked. It then blanks the stored password preference, switches the card layout
     * to "signInPanel" and finally focuses the form's input field, which is visible by then.
     */
    private void showError(String text, int code, boolean resetPassword) {
        view.getBusyLabel().setBusy(false);
        launcher.signInForm.showErrorMessage(text, code);
        if (resetPassword) {
            launcher.signInForm.clearPassword();
        }
        // The stored password is blanked on every failure, even when the form keeps the typed
        // password.
        Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, "");
        launcher.getMainFrameController().getCardLayout().show(
                launcher.getMainFrameController().getCardPanel(),
                "signInPanel");
        launcher.signInForm.focusInputField();
    }
}
