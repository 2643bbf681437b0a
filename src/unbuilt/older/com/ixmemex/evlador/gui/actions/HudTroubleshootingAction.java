/*
 * Help menu entry that opens the HUD troubleshooting guide in the browser through the UrlAction
 * base class.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Messages2;

public class HudTroubleshootingAction extends UrlAction {

  /**
   * The URL is read once, when the class is initialised, from the "hud_troubleshooting_guide_url"
   * configuration property.
   */
  private static final String troubleshootingUrl = AppConfig.getProperty("hud_troubleshooting_guide_url");

  public HudTroubleshootingAction() {
    super(Messages2.getMessage("menu.help.hudtroubleshooting"), troubleshootingUrl);
  }

}
