/*
 * Opens a hand history tester panel, creating it on first use and reusing that same panel on later
 * invocations.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.HandHistoryTesterPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class HandHistoryTesterAction extends AbstractAction {

    private HandHistoryTesterPanel tester = null;

    public HandHistoryTesterAction() {
        super("Hand History Tester");
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        getTester().open();
    }

    /**
     * Both methods synchronize on this action, so concurrent calls create at most one panel.
     */
    private synchronized HandHistoryTesterPanel getTester() {
        if (tester == null) {
            tester = new HandHistoryTesterPanel();
        }
        return tester;
    }

}
