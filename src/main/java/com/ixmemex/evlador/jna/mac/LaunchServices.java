package com.ixmemex.evlador.jna.mac;

import com.evlador.parser.logger.Log;

public class LaunchServices {
    // If the application can't be found, LSFindApplicationForInfo returns kLSApplicationNotFoundErr.
    private static final int kLSApplicationNotFoundErr = -10814;

    public static boolean isInstalled(String name) {
        try {
            CFStringRef appName = CFStringRef.toCFString(name);
            Carbon.FSRef appRef = new Carbon.FSRef();
            // Look up the application by name; the FSRef receives the result.
            int result = Carbon.INSTANCE.LSFindApplicationForInfo(null, null, appName, appRef, null);
            // The not-found code is a firm answer, so no fallback is tried.
            if (result == kLSApplicationNotFoundErr) {
                return false;
            } else if (result == 0) {
                return true;
            } else { // A different error occurred
                // Any other code is thrown so the catch below answers through Spotlight instead.
                throw new RuntimeException("LaunchServices unexpectedly returned " + result);
            }
        } catch (Throwable t) {
            // Launch Services is unavailable or failed: fall back to Spotlight.
            if (!launchServicesFailureLogged) {
                // Not atomic: two threads failing at once may each log the warning.
                launchServicesFailureLogged = true;
                Log.warning("LaunchServices lookup failed (" + t
                        + "). Falling back to Spotlight for app-installation checks.");
            }
            return SpotlightFallback.INSTANCE.isInstalled(name);
        }
    }

    /**
     * Lazy holder so the fallback is only created on the path where LaunchServices fails.
     */
    private static final class SpotlightFallback {
        /**
         * Created on first use of this holder, so a Spotlight probe exists only after a Launch
         * Services failure.
         */
        static final SpotlightAppInstallationProbe INSTANCE = new SpotlightAppInstallationProbe();
    }

    /**
     * Set true on the first fallback invocation so the warning is logged once per process.
     */
    private static volatile boolean launchServicesFailureLogged = false;
}
