/*
 * Caches the result of a one-time Cocoa probe. On non-Mac systems the answer is false and no probe
 * runs. Otherwise the first caller creates and drains an autorelease pool, and that outcome is
 * stored for every later call.
 */
package com.ixmemex.evlador.jna.mac;

import com.evlador.parser.logger.Log;

import org.apache.commons.lang3.SystemUtils;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;

/**
 * Checks once whether the Rococoa native bindings can be used on this JVM, so that
 * Cocoa-dependent features can fall back instead of failing.
 */
public final class RococoaMacNative {

    /**
     * Null until the probe has run. Volatile so that the unsynchronized fast-path read sees the
     * value set inside the lock.
     */
    private static volatile Boolean usable;

    private RococoaMacNative() {
    }

    public static boolean isAvailable() {
        if (!SystemUtils.IS_OS_MAC) {
            return false;
        }
        Boolean cached = usable;
        if (cached != null) {
            return cached;
        }
        synchronized (RococoaMacNative.class) {
            // Checked again under the lock so that concurrent first callers run probe only once.
            if (usable != null) {
                return usable;
            }
            usable = probe();
            return usable;
        }
    }

    private static boolean probe() {
        NSAutoreleasePool pool = null;
        try {
            pool = NSAutoreleasePool.new_();
            return true;
        } catch (Throwable e) {
            Log.warning("Rococoa native bindings are unavailable on this JVM ("
                    + e.getClass().getSimpleName() + ": " + e.getMessage()
                    + "). This usually means bundled JNI libraries do not match the JVM CPU architecture. "
                    + "macOS features that rely on Cocoa will use fallbacks.");
            return false;
        } finally {
            if (pool != null) {
                try {
                    pool.drain();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
