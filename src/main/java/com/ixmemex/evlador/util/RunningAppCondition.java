/*
 * Process-table check for PlatformClientChecker: the client goes into a one-element set for
 * ProcessTracker's findProcesses, and a non-empty result means running.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.process.ProcessTracker;

import java.util.Collections;

class RunningAppCondition extends PlatformClientChecker {

    @Override
    public boolean isClientRunning(PokerRoomClient client) {
        // A client counts as running if any running process matches it.
        return !ProcessTracker.getInstance().findProcesses(Collections.singleton(client)).isEmpty();
    }
}
