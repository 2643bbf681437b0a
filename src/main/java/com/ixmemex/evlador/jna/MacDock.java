package com.ixmemex.evlador.jna;

import com.evlador.parser.logger.Log;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.commons.lang3.SystemUtils;

/**
 * Takes the Java process out of the macOS Dock, and activates it when a window has to be brought
 * forward. All AppKit calls are queued on the main dispatch queue.
 */
public final class MacDock {
    /**
     * {@code NSApplicationActivationPolicyAccessory}: the application is no longer represented in
     * the Dock.
     */
    private static final long NS_APPLICATION_ACTIVATION_POLICY_ACCESSORY = 1L;

    /**
     * Callbacks handed to {@code dispatch_async_f} are kept here until they have run, so they
     * cannot be garbage collected while the queue still holds them.
     */
    private static final Set<Work> PENDING = ConcurrentHashMap.newKeySet();

    private MacDock() {}

    /**
     * Demotes the process to an accessory application and logs whether AppKit accepted it.
     */
    public static void leave() {
        // setActivationPolicy: must run on the AppKit main thread, so it is queued rather than
        // called here.
        onMainThread(objc -> {
            Pointer application = application(objc);

            // The BOOL reply comes back as a byte; any non-zero value means AppKit accepted the
            // policy.
            boolean accepted = 0 != objc.objc_msgSend(application,
                    objc.sel_registerName("setActivationPolicy:"), NS_APPLICATION_ACTIVATION_POLICY_ACCESSORY);

            Log.info("Electron shell: Java left the Dock (" + (accepted ? "accessory" : "refused") + ")");
        });
    }

    /**
     * Activates the process, ignoring other applications.
     */
    public static void activate() {
        // Queued asynchronously, so activation may happen after bring has already called toFront.
        onMainThread(objc -> {
            // YES
            objc.objc_msgSend(application(objc), objc.sel_registerName("activateIgnoringOtherApps:"), 1);
        });
    }

    private static Pointer application(ObjC objc) {
        return objc.objc_msgSend(objc.objc_getClass("NSApplication"), objc.sel_registerName("sharedApplication"));
    }

    /**
     * Callback type for dispatch_async_f; its single argument is the context, passed as null
     * below.
     */
    interface Work extends Callback {
        void invoke(Pointer ignored);
    }

    interface ObjC extends Library {
        Pointer objc_getClass(String className);

        Pointer sel_registerName(String selectorName);

        Pointer objc_msgSend(Pointer receiver, Pointer selector);

        /**
         * Overload for selectors taking one integer argument and returning a BOOL.
         */
        byte objc_msgSend(Pointer receiver, Pointer selector, long argument);
    }

    /**
     * Queues {@code work} on the main dispatch queue through {@code dispatch_async_f} instead of
     * running it on the calling thread. Does nothing outside macOS.
     */
    private static void onMainThread(Consumer<ObjC> work) {
        if (! SystemUtils.IS_OS_MAC) return;

        try {
            ObjC objc = Native.load("objc", ObjC.class);
            NativeLibrary system = NativeLibrary.getInstance("System");

            // The address of this global is the main dispatch queue that dispatch_async_f expects.
            Pointer mainQueue = system.getGlobalVariableAddress("_dispatch_main_q");

            // The array lets the lambda refer to itself, so it can remove its own entry from
            // PENDING once it has run.
            Work[] holder = new Work[1];
            holder[0] = ignored -> {
                try {
                    work.accept(objc);
                } finally {
                    // Removed in finally so a throwing task still releases its callback.
                    PENDING.remove(holder[0]);
                }
            };
            // Added before queueing; otherwise the callback could be collected before the main
            // queue runs it.
            PENDING.add(holder[0]);

            system.getFunction("dispatch_async_f")
                    .invoke(new Object[] { mainQueue, null, holder[0] });
        } catch (RuntimeException | java.lang.UnsatisfiedLinkError e) {
            // Load or lookup failures are only logged, so callers never see an exception from
            // here.
            Log.warning("Electron shell: AppKit call failed: " + e);
        }
    }
}
