/*
 * Adapts the older BroadcastChecker to the shared dialog by passing its markRead as the callback
 * that OK calls with the message id.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.update.BroadcastChecker;
import com.ixmemex.evlador.update.BroadcastMessage;

/**
 * The vendor message dialog of the older broadcast checker.
 */
public class BroadcastDialog extends BroadcastMessageDialog {

    public BroadcastDialog(BroadcastChecker checker, BroadcastMessage message) {
        super(message, checker::markRead);
    }
}
