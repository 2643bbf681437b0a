/*
 * Shows a context menu on the players summary table. On a popup trigger it finds the row under the
 * pointer and adjusts the selection. It then builds a menu with a Link entry and, when the
 * conditions hold, an Unlink entry. Both actions hold this listener and reach the summary through
 * its summary field.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PlayersSummaryTableMouseListener extends MouseAdapter {
    /**
     * Package-visible so that the menu actions can reach the summary through the listener.
     */
    final PlayersSummary summary;

    PlayersSummaryTableMouseListener(PlayersSummary summary) {
        super();
        this.summary = summary;
    }

    /**
     * Both press and release are handled because isPopupTrigger is true on press on some platforms
     * and on release on others.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
    }

    private void showPopupMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        // rowAtPoint returns a view index, and the table's selection model also works in view
        // indexes, so no conversion to model indexes is needed.
        int viewRowAtPoint = summary.table.rowAtPoint(e.getPoint());
        // A click below the last row gives -1, and no menu is shown.
        if (viewRowAtPoint < 0) {
            return;
        }
        // Right-clicking an unselected row selects just that row; clicking inside an existing
        // selection leaves it so the menu acts on all of it.
        if (!summary.table.isRowSelected(viewRowAtPoint)) {
            summary.table.getSelectionModel().setSelectionInterval(viewRowAtPoint, viewRowAtPoint);
        }
        SeatedPlayer seatedPlayer = summary.table.getSelectedItem();
        if (seatedPlayer == null) {
            return;
        }

        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new PlayersSummaryLinkAction(this, Translations.get("playerlinks.menu.link")));
        String playerName = seatedPlayer.getName();
        // The cached player is looked up by name now and stored in the Unlink action, so the
        // action uses the player found at menu time.
        HeroGroupResolver.CachedPlayer cachedPlayer = HeroGroupResolver.findCachedPlayer(playerName);
        // Unlink is offered only when a single row is selected and the player is in the hero group
        // cache.
        if (cachedPlayer != null && summary.table.getSelectedRowCount() == 1) {
            popupMenu.add(new PlayersSummaryUnlinkAction(this, Translations.get("playerlinks.menu.unlink"), cachedPlayer));
        }
        // The menu is placed at the event's coordinates, taken as relative to the table.
        popupMenu.show(summary.table, e.getX(), e.getY());
    }
}
