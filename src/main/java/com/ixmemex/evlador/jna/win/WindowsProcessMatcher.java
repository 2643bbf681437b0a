/*
 * Base for checks that match a running process to a poker room client; checksMoreThanTheName
 * returns false unless overridden.
 */
package com.ixmemex.evlador.jna.win;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.process.ProcessInfo2;

public abstract class WindowsProcessMatcher {

    public abstract boolean match(ProcessInfo2 processInfo2, PokerRoomClient pokerRoomClient);

    public boolean checksMoreThanTheName(PokerRoomClient pokerRoomClient) {
        return false;
    }

}
