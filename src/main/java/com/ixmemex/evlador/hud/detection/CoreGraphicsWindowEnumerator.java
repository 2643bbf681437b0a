/*
 * Lists on-screen macOS windows through JNA bindings to CoreGraphics and CoreFoundation and turns
 * them into OsWindow values. getAllWindows fetches the window-info array, walks it by index and
 * hands each dictionary to readWindow. readWindow reads the layer, owner PID, window number, owner
 * name, title and bounds through the readIntKey, readStringKey and readBounds helpers, and drops
 * any entry where a read fails. The dictionary keys are CFString pointers created once, when Keys
 * is first used. If loading CoreGraphics or the first native call throws, an empty list is
 * returned, and isAvailable reports whether both libraries load.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists all on-screen windows on macOS by means of the CoreGraphics and CoreFoundation API.
 */
public final class CoreGraphicsWindowEnumerator implements WindowSource {

    // typedef uint32_t kCGWindowListOption;
    private static final int OPTION_ON_SCREEN_ONLY = 1 << 0;
    /**
     * Combined with OPTION_ON_SCREEN_ONLY by bitwise OR in getAllWindows; the sum goes in as the
     * option argument of CGWindowListCopyWindowInfo.
     */
    private static final int OPTION_EXCLUDE_DESKTOP_ELEMENTS = 1 << 4;

    // enum CFNumberType:
    //   kCFNumberSInt32Type   = 3
    //   kCFNumberFloat64Type  = 6
    private static final int CFNUMBER_SINT32 = 3;
    /**
     * The integer code goes with an IntByReference and the float code with a DoubleByReference;
     * the requested type has to match the size of the reference's memory, or the written value
     * would not fit.
     */
    private static final int CFNUMBER_FLOAT64 = 6;

    // kCFStringEncodingUTF8 = 0x08000100
    private static final int CFSTRING_ENCODING_UTF8 = 0x08000100;

    // CGWindow* are part of the CoreGraphics.framework, CF* are part of the CoreFoundation.framework
    public interface CoreGraphics extends Library {
        /**
         * The library is loaded when INSTANCE is first read. A load failure is thrown from there,
         * and getAllWindows and isAvailable catch it as a Throwable.
         */
        CoreGraphics INSTANCE = Native.load("CoreGraphics", CoreGraphics.class);

        /**
         * Returns a CFArray of per-window dictionaries that the caller owns and must release with
         * CFRelease.
         */
        Pointer CGWindowListCopyWindowInfo(int option, int relativeToWindow);
    }

    public interface CoreFoundation extends Library {
        CoreFoundation INSTANCE = Native.load("CoreFoundation", CoreFoundation.class);

        NativeLong CFArrayGetCount(Pointer anArray);

        /**
         * Values fetched from the array or from dictionaries are not owned by the caller, so none
         * of them is released; only the array from the copy call is.
         */
        Pointer CFArrayGetValueAtIndex(Pointer theArray, NativeLong idx);

        Pointer CFDictionaryGetValue(Pointer theDict, Pointer key);

        /**
         * Used only by cfString, to build the Keys constants once.
         */
        Pointer CFStringCreateWithCString(Pointer allocator, String cStr, int encoding);

        // Returns false if the string could not be converted into the buffer
        boolean CFStringGetCString(Pointer theString, byte[] buffer, NativeLong bufferSize, int encoding);

        /**
         * Counts UTF-16 code units; readStringKey multiplies this count by four to size its UTF-8
         * buffer.
         */
        NativeLong CFStringGetLength(Pointer theString);

        /**
         * The overloads differ only in the reference that receives the value; JNA passes each
         * reference as a pointer to native memory of that reference's size.
         */
        boolean CFNumberGetValue(Pointer number, int theType, IntByReference valuePtr);

        boolean CFNumberGetValue(Pointer number, int theType, LongByReference valuePtr);

        boolean CFNumberGetValue(Pointer number, int theType, DoubleByReference valuePtr);

        void CFRelease(Pointer cf);
    }

    // Dictionary keys of the window info entries
    private static final class Keys {
        // Read as kCFNumberSInt32Type
        static final Pointer OWNER_PID = cfString("kCGWindowOwnerPID");

        // Read as a UTF-8 string
        static final Pointer OWNER_NAME = cfString("kCGWindowOwnerName");

        // Read as a UTF-8 string
        static final Pointer WINDOW_NAME = cfString("kCGWindowName");

        // Read as kCFNumberSInt32Type
        static final Pointer WINDOW_NUMBER = cfString("kCGWindowNumber");

        // A dictionary holding the X, Y, Width and Height values of the window
        static final Pointer WINDOW_BOUNDS = cfString("kCGWindowBounds");

        // Read as kCFNumberSInt32Type; the window's layer level
        static final Pointer WINDOW_LAYER = cfString("kCGWindowLayer");

        // Keys of the kCGWindowBounds dictionary
        static final Pointer BOUNDS_X = cfString("X");
        static final Pointer BOUNDS_Y = cfString("Y");
        static final Pointer BOUNDS_WIDTH = cfString("Width");
        static final Pointer BOUNDS_HEIGHT = cfString("Height");
    }

    @Override
    public ImmutableList<OsWindow> getAllWindows() {
        final Pointer windowList;
        try {
            // Only this call is guarded. Errors from the later CoreFoundation calls propagate to
            // the caller, after the finally block has released the array.
            windowList = CoreGraphics.INSTANCE.CGWindowListCopyWindowInfo(
                    OPTION_ON_SCREEN_ONLY | OPTION_EXCLUDE_DESKTOP_ELEMENTS,
                    0); // kCGNullWindowID
        } catch (final Throwable t) {
            // Native library unavailable or symbols missing: degrade to an empty list
            Log.warning("CGWindowListCopyWindowInfo failed (" + t.getMessage() + "). Window enumeration will return empty.");
            return ImmutableList.of();
        }

        // A null array has nothing to release, so this check returns before the try whose finally
        // calls CFRelease.
        if (windowList == null) {
            return ImmutableList.of();
        }

        try {
            // CFIndex is a native long, which is why the count comes back as a NativeLong.
            final long windowCount = CoreFoundation.INSTANCE.CFArrayGetCount(windowList).longValue();

            // Capacity hint only; entries that readWindow rejects leave the list shorter than the
            // count.
            final List<OsWindow> windows = new ArrayList<>((int) windowCount);

            for (long index = 0; index < windowCount; index++) {
                final Pointer windowInfo = CoreFoundation.INSTANCE.CFArrayGetValueAtIndex(windowList, new NativeLong(index));
                if (windowInfo == null) {
                    continue;
                }

                final OsWindow window = readWindow(windowInfo);
                if (window != null) {
                    windows.add(window);
                }
            }

            // The list is copied before the finally releases the array. The OsWindow values hold
            // only Java strings, ints and a Rectangle, so nothing in them refers to released
            // native memory.
            return ImmutableList.copyOf(windows);
        } finally {
            // Runs both on success and when the loop throws, balancing the ownership taken by the
            // copy call.
            CoreFoundation.INSTANCE.CFRelease(windowList);
        }
    }

    /**
     * Returns null as soon as any check fails. A window is kept only if it is on layer 0, has a
     * PID, a window number, an owner name and a non-empty title, and has bounds with positive
     * width and height.
     */
    private static OsWindow readWindow(final Pointer windowInfo) {
        // Only normal-layer windows
        final Integer layer = readIntKey(windowInfo, Keys.WINDOW_LAYER);
        if (layer == null || layer != 0) {
            return null;
        }

        final Integer pid = readIntKey(windowInfo, Keys.OWNER_PID);
        if (pid == null) {
            return null;
        }

        final Integer windowNumber = readIntKey(windowInfo, Keys.WINDOW_NUMBER);
        if (windowNumber == null) {
            return null;
        }

        final String processName = readStringKey(windowInfo, Keys.OWNER_NAME);
        if (processName == null) {
            return null;
        }

        // Windows without a title are skipped
        final String title = readStringKey(windowInfo, Keys.WINDOW_NAME);
        if (title == null || title.isEmpty()) {
            return null;
        }

        final Rectangle boundingBox = readBounds(windowInfo);
        // Bounds are rounded first, so a width of 0.4 becomes 0 and the window is rejected here.
        if (boundingBox == null || boundingBox.width <= 0 || boundingBox.height <= 0) {
            return null;
        }

        return new OsWindow(pid, windowNumber, title, boundingBox, processName);
    }

    /**
     * Reads the nested bounds dictionary; a missing dictionary or any missing value discards the
     * whole window.
     */
    private static Rectangle readBounds(final Pointer windowInfo) {
        final Pointer boundsDict = CoreFoundation.INSTANCE.CFDictionaryGetValue(windowInfo, Keys.WINDOW_BOUNDS);
        if (boundsDict == null) {
            return null;
        }

        final Double x = readDoubleKey(boundsDict, Keys.BOUNDS_X);
        final Double y = readDoubleKey(boundsDict, Keys.BOUNDS_Y);
        final Double width = readDoubleKey(boundsDict, Keys.BOUNDS_WIDTH);
        final Double height = readDoubleKey(boundsDict, Keys.BOUNDS_HEIGHT);
        // When all four values are present, each is rounded half up. For example, x 10.5 becomes
        // 11 and width 799.4 becomes 799.
        if (x == null || y == null || width == null || height == null) {
            return null;
        }

        // Round, don't truncate, fractional coordinates
        return new Rectangle(
                (int) Math.round(x),
                (int) Math.round(y),
                (int) Math.round(width),
                (int) Math.round(height));
    }

    /**
     * Null covers both an absent key and a number that CFNumberGetValue reports it cannot convert
     * exactly to a 32-bit integer.
     */
    private static Integer readIntKey(final Pointer dict, final Pointer key) {
        final Pointer number = CoreFoundation.INSTANCE.CFDictionaryGetValue(dict, key);
        if (number == null) {
            return null;
        }

        final IntByReference intByReference = new IntByReference();
        if (!CoreFoundation.INSTANCE.CFNumberGetValue(number, CFNUMBER_SINT32, intByReference)) {
            return null;
        }

        return intByReference.getValue();
    }

    /**
     * Same lookup as readIntKey but converts to a 64-bit float, so fractional bounds survive until
     * readBounds rounds them.
     */
    private static Double readDoubleKey(final Pointer dict, final Pointer key) {
        final Pointer number = CoreFoundation.INSTANCE.CFDictionaryGetValue(dict, key);
        if (number == null) {
            return null;
        }

        final DoubleByReference doubleByReference = new DoubleByReference();
        if (!CoreFoundation.INSTANCE.CFNumberGetValue(number, CFNUMBER_FLOAT64, doubleByReference)) {
            return null;
        }

        return doubleByReference.getValue();
    }

    private static String readStringKey(final Pointer dict, final Pointer key) {
        final Pointer string = CoreFoundation.INSTANCE.CFDictionaryGetValue(dict, key);
        if (string == null) {
            return null;
        }

        // Each UTF-16 unit needs at most three UTF-8 bytes, so four per unit plus one byte for the
        // terminator is enough. For example, a length of 10 gives a 41-byte buffer.
        final long maxEncodedLength = 4 * CoreFoundation.INSTANCE.CFStringGetLength(string).longValue() + 1;
        final byte[] result = new byte[(int) maxEncodedLength];
        // A false result makes the key count as missing, and readWindow then drops the window.
        if (!CoreFoundation.INSTANCE.CFStringGetCString(string, result, new NativeLong(result.length), CFSTRING_ENCODING_UTF8)) {
            return null;
        }

        // Stop at the first null terminator
        int size;
        // The buffer is usually larger than the text, so scanning to the first zero byte cuts off
        // the unused tail; if no zero byte is found, the whole buffer is decoded.
        for (size = 0; (size < result.length && result[size] != 0); ++size) {
        }

        return new String(result, 0, size, StandardCharsets.UTF_8);
    }

    /**
     * Pointer.NULL as the allocator selects the default CoreFoundation allocator. The returned
     * strings are used as lookup keys in CFDictionaryGetValue.
     */
    private static Pointer cfString(final String value) {
        return CoreFoundation.INSTANCE.CFStringCreateWithCString(Pointer.NULL, value, CFSTRING_ENCODING_UTF8);
    }

    /**
     * Whether the CoreGraphics/CoreFoundation native libraries can be loaded and
     * bound in this process.
     */
    public static boolean isAvailable() {
        try {
            // Reading both INSTANCE fields forces the libraries to load; a load failure surfaces
            // as an error and becomes false.
            return CoreGraphics.INSTANCE != null && CoreFoundation.INSTANCE != null;
        } catch (final Throwable t) {
            return false;
        }
    }
}
