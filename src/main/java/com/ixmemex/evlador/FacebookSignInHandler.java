/*
 * Handles the sign-in form's button commands and the callbacks of the local Facebook sign-in
 * server. The credential command reads the form, hashes the password and hands both to the
 * launcher, while the Facebook command shows a warning dialog. On the callback side, a received
 * user goes to the launcher's user-based signin, an error shows a dialog and a timeout is only
 * logged. startLocalServer starts the local server with this object as its callback, then opens
 * the browser at a sign-in address built from the server's port.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.some.FBLocalServer;
import com.ixmemex.evlador.some.FBSignInCallback;
import com.ixmemex.evlador.some.FBUser;
import com.ixmemex.evlador.some.FBUserInfoFetcher;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

class FacebookSignInHandler implements FBSignInCallback, ActionListener {
    private final Launcher launcher;
    private FBLocalServer localServer;

    public FacebookSignInHandler(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null event or command returns early, because switching on a null String throws
        // NullPointerException.
        if (e == null || e.getActionCommand() == null) {
            return;
        }
        // Any other command matches no case and is ignored.
        switch (e.getActionCommand()) {
            case "signin_facebook": {
                DialogUtils.showWarningDialog(launcher.getMainFrame(),
                        "<html>Facebook login is currently unavailable.<br>" +
                                "Please login using the email address you have registered on<br>" +
                                "your Facebook account and request a password here:<br>" +
                                "https://www.sharkscope.com/#Forgotten-Password",
                        "",
                        Messages2.getMessage("button.ok"));
                break;
            }
            case "signin_normal": {
                signInWithCredentials();
                break;
            }
        }
    }

    private void signInWithCredentials() {
        String username = launcher.signInForm.getUsername();
        // The password is hashed with hashKey before it leaves this class, so launcher.signin
        // receives the hashed value and not the typed text.
        String password = SharkScopeService.hashKey(launcher.signInForm.getPassword());
        launcher.signin(username, password);
    }

    private void onCancel() {
    }

    private void startLocalServer() {
        localServer = FBLocalServer.getInstance();
        int port = 0;
        try {
            // If startServer throws, the error is logged and port stays 0, and the browser still
            // opens with a URL built from port 0.
            port = localServer.startServer(500, this);
        } catch (Exception error) {
            Log.error("Facebook listening local server startup failed", error);
        }
        BrowserLauncher.open(FBUserInfoFetcher.buildSigninUrl(port));
    }


    @Override
    public void onUserReceived(FBUser fbUser) {
        Log.info("Facebook Login OK: " + fbUser.toString());
        // Hands the user to the FBUser overload of signin, not the username and password one.
        launcher.signin(fbUser);
    }

    @Override
    public void onError(String uri) {
        Log.error("Facebook error: " + uri);
        // invokeLater puts the dialog on the Swing event thread, whichever thread reports the
        // error.
        SwingUtilities.invokeLater(() -> DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
                Messages2.getMessage("signin.facebook.signing.error.loggedout"),
                "",
                Messages2.getMessage("button.ok")));
    }

    @Override
    public void onCancelled() {
        // A timeout only logs a warning: no dialog is shown and the launcher is not called.
        Log.warning("Facebook signin server timed out, no signin detected.");
    }
}
