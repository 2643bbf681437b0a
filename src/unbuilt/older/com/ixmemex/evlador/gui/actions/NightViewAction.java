/*
 * Toggle action for night view. It keeps its on or off state in the "actionConstants.selected"
 * action value, stores that state in Preferences, and asks ThemeManager to enable or disable the
 * night theme to match.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NightViewAction extends AbstractAction {

  public NightViewAction() {
    super(Messages2.getMessage("menu.view.nightview") + ": (experimental)");
    // Seeds the toggle state from the saved preference, so the initial state matches the last
    // stored choice.
    putValue("actionConstants.selected", Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE));
    putValue(SHORT_DESCRIPTION, Messages2.getMessage("menu.view.nightview.tooltip"));
  }

  public void actionPerformed(ActionEvent e) {
    // The stored value is used as it stands, not inverted here, so the key must already hold the
    // new state when the action fires.
    boolean toggleValue = (Boolean) getValue("actionConstants.selected");
    // The preference is saved before the theme is switched.
    Preferences.setBoolean(UserDefaults.NIGHT_VIEW_MODE, toggleValue);
    setNightView(toggleValue);
  }

  private void setNightView(boolean selected) {
    if (selected) {
      ThemeManager.getInstance().enableNightView();
    } else {
      ThemeManager.getInstance().disableNightView();
    }
  }
}
