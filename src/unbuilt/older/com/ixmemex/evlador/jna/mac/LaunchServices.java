/*
 * Asks Launch Services whether an application can be found, wrapping the native call in an
 * autorelease pool.
 */
package com.ixmemex.evlador.jna.mac;

import org.rococoa.cocoa.foundation.NSAutoreleasePool;

public class LaunchServices {

    private static final int kLSApplicationNotFoundErr = -10814;

    public static boolean isInstalled(String bundleId) {
        NSAutoreleasePool pool = NSAutoreleasePool.new_();
        try {
            final CFStringRef cfBundleId = CFStringRef.toCFString(bundleId);
            final Carbon.FSRef fsRef = new Carbon.FSRef();
            // The string goes in the name slot, the third argument, with the creator and bundle-ID
            // slots null.
            final int result = Carbon.INSTANCE.LSFindApplicationForInfo(null, null, cfBundleId, fsRef, null);

            // A not-found code gives false, any other nonzero status throws, and zero gives true.
            if (result == kLSApplicationNotFoundErr) {
                return false;
            } else if (result != 0) {
                throw new RuntimeException("An error occurred: LaunchServices unexpectedly returned " + result);
            }

            return true;
        } finally {
            pool.drain();
        }
    }

}
