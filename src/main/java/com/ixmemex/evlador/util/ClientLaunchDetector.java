/*
 * Picks how a client launch is detected: WindowsLaunchDetector on Windows and TrackedItemFilter on
 * every other system, both answering isClientLaunched.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.loader.PokerRoomClient;

import org.apache.commons.lang3.SystemUtils;

public abstract class ClientLaunchDetector {
    public static ClientLaunchDetector forCurrentPlatform() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new WindowsLaunchDetector();
        } else {
            return new TrackedItemFilter();
        }
    }

    public abstract boolean isClientLaunched(PokerRoomClient client);
}
