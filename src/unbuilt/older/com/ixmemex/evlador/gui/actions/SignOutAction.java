/*
 * Signs the user out of SharkScope. Both entry points post a HandStartedEvent, clear the stored
 * password and, when AppSettings reports SharkScope authentication, show the sign-in panel and
 * mark the main frame controller as signed out.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandStartedEvent;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SignOutAction extends AbstractAction {

  public SignOutAction() {
    super(Messages2.getMessage("menu.sharkscope.signout"));
  }

  public void actionPerformed(ActionEvent e) {
    signout();
  }

  /**
   * Shared by the menu action and any caller of this static method. When SHARKSCOPE_AUTHENTICATED
   * is false, only the event and the password reset happen.
   */
  public static void signout() {
    AppEventBus.getInstance().post(new HandStartedEvent());
    Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, "");
    if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
      Launcher.getInstance().showSignInPanel();
      Launcher.getInstance().getMainFrameController().setSignedIn(false, true);
    }
  }

  /**
   * Same as signout when authenticated. Otherwise it also switches off automatic leak detector
   * calculations and shows an account error warning over the main frame's content pane.
   */
  public static void signoutInvalidCredentials() {
    AppEventBus.getInstance().post(new HandStartedEvent());
    Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, "");
    if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
      Launcher.getInstance().showSignInPanel();
      Launcher.getInstance().getMainFrameController().setSignedIn(false, true);
    } else {
      Preferences.setBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS, false);
      DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame().getContentPane(),
          Messages2.getMessage("playersummary.sharkscope.account.error"), "", Messages2.getMessage("button.ok"));
    }
  }

}
