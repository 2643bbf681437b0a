/*
 * Handles the launcher's sign-in buttons and the FBCallback notifications. actionPerformed picks a
 * branch from the action command. "signin_normal" reads the sign-in form, hashes the password and
 * calls launcher.signin. "signin_facebook" only shows an error dialog. The callback methods log
 * each outcome: a successful login passes the FBUser to launcher.signin, and an error shows a
 * dialog on the Swing event thread.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.some.FBCallback;
import com.ixmemex.evlador.some.FBLocalServer;
import com.ixmemex.evlador.some.FBUser;
import com.ixmemex.evlador.some.FBUserFetcher;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.BrowserUtil;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class FacebookLoginHandler implements FBCallback, ActionListener {

  private final Launcher launcher;
  private FBLocalServer localServer;

  public FacebookLoginHandler(Launcher launcher) {
    this.launcher = launcher;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // A null event or a null command is ignored. A command that matches neither case leaves the
    // switch without doing anything.
    if (e == null || e.getActionCommand() == null) {
      return;
    }
    switch (e.getActionCommand()) {
      case "signin_normal":
        signInWithForm();
        break;
      case "signin_facebook":
        // The dialog uses a fixed English HTML message rather than a translation key, so this
        // branch never starts a sign-in.
        MessageDialogs.showError(launcher.getMainFrame(), "<html>Facebook login is currently unavailable.<br>Please login using the email address you have registered on<br>your Facebook account and request a password here:<br>https://www.sharkscope.com/#Forgotten-Password", "", Translations.get("button.ok"));
        break;
    }
  }

  private void signInWithForm() {
    String username = launcher.signInForm.getUsername();
    String password = launcher.signInForm.getPassword();
    // Only the hashed form of the password reaches launcher.signin; the plain text stays in this
    // local variable.
    String hashedPassword = SharkScopeController.hashCredential(password);
    launcher.signin(username, hashedPassword);
  }

  private void onCancel() {
  }

  private void startLocalServer() {
    localServer = FBLocalServer.getInstance();
    int port = 0;
    try {
      port = localServer.startServer(500, this);
    } catch (Exception e) {
      Log.error("External Facebook login local server startup error", e);
    }
    String url = FBUserFetcher.buildSigninUrl(port);
    BrowserUtil.openUrl(url);
  }

  @Override
  public void onLoginSuccess(FBUser user) {
    Log.info("Facebook Login OK: " + user.toString());
    // This uses the FBUser overload of signin, unlike the username and hashed-password overload
    // used by the form path.
    launcher.signin(user);
  }

  @Override
  public void onLoginError(String errorMsg) {
    Log.error("Facebook error: " + errorMsg);
    // invokeLater puts the dialog on the Swing event thread whatever thread delivered the
    // callback. The dialog's owner comes from Launcher.getInstance() rather than the launcher
    // field.
    SwingUtilities.invokeLater(() -> MessageDialogs.showError(Launcher.getInstance().getMainFrame(), Translations.get("signin.facebook.signing.error.loggedout"), "", Translations.get("button.ok")));
  }

  @Override
  public void onTimeout() {
    // A timeout is only logged; the user sees no dialog.
    Log.warning("Facebook signin server timed out, no signin detected.");
  }
}
