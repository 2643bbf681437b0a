/*
 * Gives each status bar information choice a resource key and shows it as the text that Messages2
 * returns for that key.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.translations.Messages2;

public enum StatusBarInfo {
  DONT_SHOW("preferences.general.menubar.dontshow"),
  SESSION_WINNINGS_HANDS_PLAYED("preferences.general.menubar.sessionwinningshandsplayed"),
  HANDS_PLAYED("preferences.general.menubar.handsplayed"),
  TOURNAMENTS_PLAYED("preferences.general.menubar.tournamentsplayed");

  private final String resourceKey;

  StatusBarInfo(String resourceKey) {
    this.resourceKey = resourceKey;
  }

  @Override
  public String toString() {
    // The lookup runs on every call, so lists and combo boxes show the looked-up text rather than
    // the constant name.
    return Messages2.getMessage(resourceKey);
  }
}
