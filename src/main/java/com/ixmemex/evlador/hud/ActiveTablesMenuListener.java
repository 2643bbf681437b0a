/*
 * On each press of the choose-table button, builds a new popup with a disabled heading and one
 * item per table tracked by the services manager's counters. Each item carries an
 * ActiveTableMenuAction that points back to this listener.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.PokerTable;
import com.ixmemex.evlador.services.ServicesManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import static com.ixmemex.evlador.translations.Translations.translate;

class ActiveTablesMenuListener extends MouseAdapter {

    final JButton button;
    final HudControlBar controlBar;

    ActiveTablesMenuListener(HudControlBar controlBar, JButton button) {
        this.controlBar = controlBar;
        this.button = button;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(HudControlBar.createDisabledMenuItem(translate("hud.activetables")));

        Map<PokerTable, Long> tables = ServicesManager.getInstance().getCounters().getTables();
        // Items follow the map's key iteration order; an empty map leaves only the heading.
        for (PokerTable pokerTable : tables.keySet()) {
            String title = pokerTable.getName();
            menu.add(new JMenuItem(new ActiveTableMenuAction(this, title, pokerTable)));
        }

        // The popup opens just below the button, and only while the button is on screen, since
        // show needs the invoker's screen location.
        if (button.isDisplayable() && button.isShowing()) {
            menu.show(button, 0, button.getBounds().height);
        }
    }

}
