/*
 * Builds a popup menu of recently seen tables each time the choose-table button is pressed and
 * opens it under the button. Each entry carries a TableChoiceAction for one table key.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shows the tables seen lately under the choose-table button; picking one makes the panel's HUD
 * follow that table.
 */
class RecentTablesMenuListener extends MouseAdapter {

    final HudPanel hudPanel;
    private final JButton button;

    RecentTablesMenuListener(HudPanel hudPanel, JButton button) {
        this.hudPanel = hudPanel;
        this.button = button;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A fresh menu per press, so it lists the recent tables known at that moment.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem title = new JMenuItem(Messages2.getMessage("hud.choosetable"));
        // A disabled first item acts as the menu's heading and cannot be picked.
        title.setEnabled(false);
        menu.add(title);
        for (TableKey table : Services.getInstance().getAppRegistry().getRecentTables().keySet()) {
            // Each action gets this listener, whose package-visible hudPanel field it can reach,
            // and the table's key.
            menu.add(new JMenuItem(new TableChoiceAction(this, table.getTableName(), table)));
        }
        // JPopupMenu.show fails on an invoker that is not on screen, so the menu is skipped then;
        // otherwise it opens at the button's left edge, one button height down.
        if (button.isDisplayable() && button.isShowing()) {
            menu.show(button, 0, button.getBounds().height);
        }
    }
}
