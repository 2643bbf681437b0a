/*
 * Gives each choice for the hero statistics display a resource key and shows it as the text that
 * Messages2 returns for that key.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.translations.Messages2;

public enum HeroStatsPreference {
  DONT_SHOW("preferences.hud.dontshow"),
  ALL_TIME("preferences.hud.alltimestatistics"),
  CURRENT_SESSION("preferences.hud.currentsessionandtabletournamentstatistics"),
  CURRENT_TABLE("preferences.hud.currenttable");

  private final String resourceKey;

  HeroStatsPreference(String resourceKey) {
    this.resourceKey = resourceKey;
  }

  @Override
  public String toString() {
    // The lookup runs on every call, so any display of a constant shows its looked-up text rather
    // than its name.
    return Messages2.getMessage(resourceKey);
  }
}
