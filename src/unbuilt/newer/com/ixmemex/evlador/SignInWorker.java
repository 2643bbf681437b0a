/*
 * Signs in to SharkScope off the event thread. The FBUser constructor builds a session-token
 * login; the other constructor uses a username and password. doInBackground configures
 * SharkScopeController with one of these and calls performSignIn. done runs on the Swing event
 * thread and calls get to surface any failure. On success it tells the launcher; on failure it
 * maps the root cause to a message and code, then returns to the sign-in panel.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.sharkscopeui.SignInWaitPanel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeException;
import com.ixmemex.evlador.some.FBUser;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Throwables;
import com.evlador.parser.logger.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

/**
 * A raw SwingWorker: doInBackground always returns null, and only success or an exception matters.
 */
public class SignInWorker extends SwingWorker {

  private final SignInWaitPanel busyController;
  private final Launcher launcher;
  private final String username;
  private final String password;
  private final String sessionToken;
  private final boolean useSessionLogin;
  private final AtomicBoolean signedIn;

  public SignInWorker(Launcher launcher, SignInWaitPanel busyController, FBUser user) {
    this.signedIn = new AtomicBoolean(false);
    this.launcher = launcher;
    this.busyController = busyController;
    // The username joins the login prefix and the user id with an underscore: a prefix "p" and an
    // id "42" give "p_42". The password stays null.
    this.username = user.getLoginPrefix() + "_" + user.getUserId();
    this.password = null;
    this.sessionToken = user.getAccessToken();
    this.useSessionLogin = true;
  }

  public SignInWorker(Launcher launcher, SignInWaitPanel busyController, String username, String password) {
    this.signedIn = new AtomicBoolean(false);
    this.launcher = launcher;
    this.busyController = busyController;
    this.username = username;
    this.password = password;
    this.sessionToken = null;
    this.useSessionLogin = false;
  }

  @Override
  protected Object doInBackground() {
    SharkScopeController ssc = SharkScopeController.getInstance();
    // useSessionLogin, fixed by the constructor used, chooses between credential login and token
    // login before performSignIn.
    if (!useSessionLogin) {
      ssc.withLogin(username, password);
    } else {
      ssc.withToken(sessionToken);
    }
    // Exceptions thrown here are wrapped by SwingWorker in an ExecutionException, which done
    // receives from get.
    ssc.performSignIn();
    return null;
  }

  @Override
  protected void done() {
    Log.info("done signing in");
    try {
      get();
      signedIn.set(true);
      launcher.signedIn();
    } catch (ExecutionException e) {
      // getRootCause follows the cause chain to its innermost throwable, so wrapped network errors
      // still match the instanceof checks below.
      Throwable rootCause = Throwables.getRootCause(e);
      String message = rootCause.getMessage();
      if (rootCause instanceof SharkScopeException) {
        SharkScopeException sse = (SharkScopeException) rootCause;
        int code = sse.getCode();
        // For SharkScope errors, the password field is cleared unless the code is -1.
        showError(message, code, code != -1);
      } else if (rootCause instanceof UnknownHostException) {
        // Each non-SharkScope branch passes its own fixed negative code to setError. Only the
        // final fallback clears the password.
        showError(Translations.get("signin.unknownhost", message), -10000, false);
      } else if (rootCause instanceof SocketTimeoutException) {
        showError(Translations.get("signin.timeout"), -20000, false);
      } else {
        Log.error("Sign-in error");
        Log.error(e);
        // The fallback shows the wrapper's message, not rootCause's.
        showError(e.getMessage(), -30000, true);
      }
    } catch (InterruptedException e) {
      // ignored
    }
  }

  private void showError(String message, int code, boolean resetPassword) {
    // The busy indicator is stopped before the form is shown again.
    busyController.getBusyLabel().setBusy(false);
    launcher.signInForm.setError(message, code);
    if (resetPassword) {
      launcher.signInForm.clearPassword();
    }
    // The stored SharkScope password preference is cleared on every failure, whatever
    // resetPassword says.
    Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, "");
    // The card layout switches back to "signInPanel" before the input field takes focus.
    launcher.getMainFrameController().getCardLayout().show(launcher.getMainFrameController().getCardPanel(), "signInPanel");
    launcher.signInForm.requestInputFocus();
  }

}
