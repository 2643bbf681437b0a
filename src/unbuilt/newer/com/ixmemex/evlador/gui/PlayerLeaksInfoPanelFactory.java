/*
 * Builds PlayerLeaksInfoPanel objects. A null group count yields the no-argument panel; otherwise
 * all four values go to the full constructor, with the count moved to third position.
 */
package com.ixmemex.evlador.gui;

/**
 * Creates PlayerLeaksInfoPanel instances.
 */
public class PlayerLeaksInfoPanelFactory {

    public PlayerLeaksInfoPanel createPanel(Integer totalGroupCount, Boolean canClaimHands, Boolean hasHeroGroup, String heroGroupName) {
        if (totalGroupCount == null) {
            return new PlayerLeaksInfoPanel();
        }

        return new PlayerLeaksInfoPanel(canClaimHands, hasHeroGroup, totalGroupCount, heroGroupName);
    }

    public PlayerLeaksInfoPanel createEmptyPanel() {
        return new PlayerLeaksInfoPanel();
    }
}
