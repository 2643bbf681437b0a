package com.ixmemex.evlador.jna;

import com.evlador.parser.logger.Log;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.awt.Window;

import org.apache.commons.lang3.SystemUtils;

/**
 * Brings one of our windows to the front, and lets another process (the Electron shell) take the
 * foreground on Windows.
 *
 * <p>On Windows a plain {@code toFront} is often not enough, because the operating system refuses
 * to hand the foreground to a process that does not own it. {@link #bring(Window)} therefore
 * attaches to the input queue of the current foreground thread before raising the window. On
 * macOS the process is activated through {@link MacDock#activate()} first.
 */
public final class Foreground {
    private Foreground() {}

    /**
     * Lets {@code processId} bring itself to the foreground via {@code AllowSetForegroundWindow}.
     * Does nothing outside Windows or for a non-positive process id.
     */
    public static void allow(long processId) {
        // Only Windows has AllowSetForegroundWindow; elsewhere the call is skipped before any
        // native library is loaded.
        if (! SystemUtils.IS_OS_WINDOWS) return;
        // A process id of zero or below names no real process, so no grant is attempted.
        if (processId <= 0) return;

        try {
            User32Extra user32 = Native.load("user32", User32Extra.class, W32APIOptions.DEFAULT_OPTIONS);
            // The id is narrowed to int for the DWORD parameter; ids above Integer.MAX_VALUE would
            // wrap.
            user32.AllowSetForegroundWindow((int) processId);
        } catch (RuntimeException | java.lang.UnsatisfiedLinkError e) {
            // Without the grant the shell simply does not come forward; log and carry on.
            Log.warning("Could not let the shell come forward: " + e);
        }
    }

    /**
     * Raises window: native help first on Windows or macOS, then always toFront, even when the
     * native step failed or was skipped.
     */
    public static void bring(Window window) {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                bringOnWindows(window);
            } else if (SystemUtils.IS_OS_MAC) {
                MacDock.activate();
            }
        } catch (RuntimeException | java.lang.UnsatisfiedLinkError e) {
            // An inability to raise a window must never take anything else down with it.
            Log.warning("Could not bring a window forward: " + e);
        }

        // Runs outside the try, so the plain AWT request still happens after any native failure.
        window.toFront();
    }

    /**
     * Temporarily attaches our input queue to the thread that owns the foreground window, so that
     * {@code SetForegroundWindow} is allowed to bring our window to the top, and detaches again
     * afterwards.
     */
    private static void bringOnWindows(Window window) {
        Pointer windowPointer = Native.getWindowPointer(window);
        // Before the peer is realised there is no handle to raise, so only the toFront in bring
        // applies.
        if (windowPointer == null) return; // the native window does not exist yet

        WinDef.HWND ours = new WinDef.HWND(windowPointer);
        User32 user32 = User32.INSTANCE;

        WinDef.HWND theirs = user32.GetForegroundWindow();
        // No foreground window yields thread 0, which below disables the input attachment.
        int theirThread = theirs == null ? 0 : user32.GetWindowThreadProcessId(theirs, null);
        int ourThread = Kernel32.INSTANCE.GetCurrentThreadId();

        // Attaching to our own thread is pointless, and thread 0 is not a thread, so both cases
        // skip AttachThreadInput.
        boolean attached = theirThread != 0
                && theirThread != ourThread
                && user32.AttachThreadInput(new WinDef.DWORD(ourThread), new WinDef.DWORD(theirThread), true);

        try {
            user32.SetForegroundWindow(ours);
            user32.BringWindowToTop(ours);
        } finally {
            // Detach only when the attach succeeded; the finally keeps the two queues from staying
            // joined if raising throws.
            if (attached) {
                user32.AttachThreadInput(new WinDef.DWORD(ourThread), new WinDef.DWORD(theirThread), false);
            }
        }
    }

    /**
     * {@code AllowSetForegroundWindow}, which the JNA platform {@code User32} mapping is called
     * without here, so it is mapped by hand.
     */
    interface User32Extra extends StdCallLibrary {
        boolean AllowSetForegroundWindow(int processId);
    }
}
