package com.ixmemex.evlador.gui.actions;

/**
 * Opens the HUD guide: the HUD troubleshooting action under the name the navigation rail uses.
 */
public class HudGuideAction extends HudTroubleshootingAction {
}
