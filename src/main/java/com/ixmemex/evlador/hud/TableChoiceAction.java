/*
 * Menu action for one recent table: it keeps the table key and, when chosen, passes that key to
 * overrideTable on the TableHud held by the listener's HudPanel.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.TableKey;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TableChoiceAction extends AbstractAction {
        final TableKey tableKey;
        final RecentTablesMenuListener listener;

        TableChoiceAction(RecentTablesMenuListener listener, String title, TableKey tableKey) {
            super(title);
            this.listener = listener;
            this.tableKey = tableKey;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            listener.hudPanel.table.overrideTable(tableKey);
        }
    }
