package com.ixmemex.evlador.jna.mac;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Collections;
import java.util.List;

import org.rococoa.ID;

/**
 * JNA binding to the Carbon framework; loading happens once when the interface is first used.
 */
public interface Carbon extends Library {

    Carbon INSTANCE = (Carbon) Native.loadLibrary("Carbon", Carbon.class);

    class OSType extends ID {
    }
    /**
     * Opaque file reference; only its 80 byte size matters, so the bytes are never read.
     */
    class FSRef extends Structure {

        public byte[] hidden = new byte[80];

        @Override
        protected List<String> getFieldOrder() {
            return Collections.singletonList("hidden");
        }
    }

    boolean FSEventStreamStart(FSEventStreamRef streamRef);

    void FSEventStreamStop(FSEventStreamRef streamRef);

    void FSEventStreamScheduleWithRunLoop(FSEventStreamRef streamRef, CFRunLoopRef runLoop, CFStringRef runLoopMode);

    CFRunLoopRef CFRunLoopGetCurrent();

    /**
     * Blocks the calling thread until CFRunLoopStop is called on its run loop.
     */
    void CFRunLoopRun();

    void CFRunLoopStop(CFRunLoopRef theRunLoop);

    /**
     * Returns 0 on success or an OSStatus error code; nulls may be passed for the unused inputs
     * and the optional URL.
     */
    int LSFindApplicationForInfo(
            // Input:
            OSType inCreator,
            CFStringRef inBundleID,
            CFStringRef inName,
            // Output:
            FSRef outAppRef,
            // Output: optional
            PointerByReference outAppURL);

    /**
    Gets notified of filesystem events.
    @param allocator an allocator
    @param callback the callback to call when an event occurs
    @param context the context
    @param pathsToWatch the paths to watch
    @param sinceWhen Event reference ID
    @param latency time to wait for new events, in seconds
    @param flags flags
    @return a stream reference
    */
    FSEventStreamRef FSEventStreamCreate(Pointer allocator, FSEventStreamCallback callback, Pointer context, CFArrayRef pathsToWatch, long sinceWhen, double latency, int flags);


    /**
     * Returns a new CFString the caller owns.
     */
    CFStringRef CFStringCreateWithCharacters(Void alloc, char[] chars, CFIndex numChars);


    /**
     * Called from native code; the callback object must stay strongly reachable while the stream
     * runs, or JNA may free it.
     */
    interface FSEventStreamCallback extends Callback {
        void invoke(FSEventStreamRef streamRef, Pointer clientCallBackInfo, NativeLong numEvents, Pointer eventPaths, Pointer eventFlags, Pointer eventIds);
    }
    CFArrayRef CFArrayCreate(CFAllocatorRef allocator, Pointer[] arrayRef, CFIndex cfIndex, Void callbackRef);

    /**
     * The class and kind of a Carbon event a handler is installed for.
     */
    class EventTypeSpec extends Structure {

        public int eventClass;
        public int eventKind;

        @Override
        protected List<String> getFieldOrder() {
            return List.of("eventClass", "eventKind");
        }
    }

    /**
     * Identifies a registered hot key; passed by value.
     */
    class EventHotKeyID extends Structure {

        public int signature;
        public int id;

        public static class ByValue extends EventHotKeyID implements Structure.ByValue {
        }

        @Override
        protected List<String> getFieldOrder() {
            return List.of("signature", "id");
        }
    }

    /**
     * Called from native code with the next handler, the event and the user data; returns an
     * OSStatus.
     */
    interface EventHandlerProcPtr extends Callback {
        int callback(Pointer nextHandler, Pointer eventRef, Pointer userData);
    }

    Pointer GetApplicationEventTarget();

    Pointer GetEventDispatcherTarget();

    int InstallEventHandler(Pointer target, EventHandlerProcPtr handler, int numTypes, EventTypeSpec[] typeList,
                            Pointer userData, PointerByReference handlerRef);

    int RegisterEventHotKey(int hotKeyCode, int hotKeyModifiers, EventHotKeyID.ByValue hotKeyID, Pointer target,
                            int options, PointerByReference hotKeyRef);

}
