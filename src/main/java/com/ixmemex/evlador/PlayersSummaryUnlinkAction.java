/*
 * A popup-menu action that passes the id of a hero-group cached player to the players summary so
 * it can undo that player's screen-name links. The player is captured when the menu is built.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.HeroGroupResolver;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The players popup's Unlink entry: takes the player's linked screen names apart. */
class PlayersSummaryUnlinkAction extends AbstractAction {
    final PlayersSummaryTableMouseListener mouseListener;
    /**
     * Fixed at construction, so the action keeps the player from the right-click even if the
     * selection changes before the action runs.
     */
    private final HeroGroupResolver.CachedPlayer cachedPlayer;

    PlayersSummaryUnlinkAction(PlayersSummaryTableMouseListener listener, String name, HeroGroupResolver.CachedPlayer cachedPlayer) {
        super(name);
        mouseListener = listener;
        this.cachedPlayer = cachedPlayer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mouseListener.summary.unlinkScreenNames(cachedPlayer.getId());
    }
}
