/*
 * Picks the running-client check by OS: Windows gets RunningClientFilter, and every other OS gets
 * RunningAppCondition.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.loader.PokerRoomClient;
import org.apache.commons.lang3.SystemUtils;

public abstract class PlatformClientChecker {

    public abstract boolean isClientRunning(PokerRoomClient client);

    public static PlatformClientChecker create() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new RunningClientFilter();
        } else {
            return new RunningAppCondition();
        }
    }

}
