/*
 * Action with a fixed English label that shows a HandHistoryTester built lazily on first use and
 * reused after that; both methods synchronize on the action, so only one tester is ever created.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.HandHistoryTester;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HandHistoryTesterAction extends AbstractAction {

    private HandHistoryTester tester = null;

    public HandHistoryTesterAction() {
        super("Hand History Tester");
    }

    public synchronized void actionPerformed(ActionEvent e) {
        getTester().show();
    }

    private synchronized HandHistoryTester getTester() {
        if (tester == null) {
            tester = new HandHistoryTester();
        }

        return tester;
    }
}
