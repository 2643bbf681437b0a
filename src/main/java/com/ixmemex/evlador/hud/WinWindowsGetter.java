/*
 * Windows implementation that lists top-level windows through JNA calls to User32 EnumWindows.
 * enumerateWindows collects titled, visible windows that have bounds and a process name known to
 * ProcessMonitor, and skips topmost windows unless tool windows are requested. getPokerWindows
 * instead collects only the topmost windows of this JVM's own process that are not at the
 * minimized position. Bounds come from the DWM API or GetWindowRect, depending on a preference.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.jna.win.DwmApiUtils;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.process.ProcessMonitor;
import com.ixmemex.evlador.util.WindowsHelper;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinDef.RECT;
import com.sun.jna.platform.win32.WinUser;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class WinWindowsGetter extends WindowManager {

    WinWindowsGetter() {
    }

    /**
     * @param hwnd windows handle
     * @return HWND value as a long
     */
    private static long getHandleValue(final HWND hwnd) {
        // The numeric address of the handle's pointer serves as the window id.
        return Pointer.nativeValue(hwnd.getPointer());
    }

    private static boolean isMinimizedPosition(final Rectangle bounds) {
        // Windows parks minimized top-level windows at (-32000, -32000).
        return (bounds.x == -32000) && (bounds.y == -32000);
    }

    public static ImmutableList<OsWindow> enumerateWindows(final boolean includeToolWindows) {
        final List<OsWindow> x = new ArrayList<>();

        // The callback returns true on every path, including errors, so enumeration never stops
        // early.
        User32.INSTANCE.EnumWindows((hwnd, arg) -> {
            try {

                // Titles longer than the 512-character buffer are truncated.
                final char[] titleChars = new char[512];
                final int nameLength = User32.INSTANCE.GetWindowText(hwnd, titleChars, 512);
                if (nameLength == 0) {
                    // ignore windows with no titles
                    return true;
                }
                final String title = Native.toString(titleChars).trim();
                if (title.isEmpty()) {
                    // ignore windows with no titles
                    return true;
                }

                if (!User32.INSTANCE.IsWindowVisible(hwnd)) {
                    return true;
                }

                // includeToolWindows only decides whether topmost windows are skipped.
                if (!includeToolWindows && isTopmost(hwnd)) {
                    return true;
                }

                final Rectangle bounds = getBounds(hwnd);
                if (bounds == null) {
                    // ignore these
                    return true;
                }

                final long id = getHandleValue(hwnd);
                final int pid = WindowsHelper.getProcessId(hwnd);
                final String processName = ProcessMonitor.getInstance().getProcessName(pid);
                // Windows whose process name ProcessMonitor cannot supply are dropped.
                if (processName != null) {
                    x.add(new OsWindow(pid, id, title, bounds, processName));
                }
                return true; // return true to continue
            } catch (Exception e) {
                Log.error("Error in WinWindowsGetter.getWindows() enumerator callback");
                Log.error(e);
                return true;
            }
        }, null);


        return ImmutableList.copyOf(x);
    }

    @Nullable
    private static Rectangle getBounds(final HWND hwnd) {
        // The HUD_USE_GET_DWM_API preference picks the DWM bounds or the plain window rectangle;
        // either may be null.
        if (Preferences.getBoolean(UserDefaults.HUD_USE_GET_DWM_API)) {
            return getDwmBounds(hwnd);
        } else {
            return getRectBounds(hwnd);
        }
    }

    @Nullable
    private static Rectangle getRectBounds(final HWND hwnd) {
        final RECT rect = new RECT();
        if (!User32.INSTANCE.GetWindowRect(hwnd, rect)) {
            return null;
        }
        // Converts the edge coordinates of RECT into x, y, width and height.
        return new Rectangle(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    @Nullable
    private static Rectangle getDwmBounds(final HWND hwnd) {
        return DwmApiUtils.getWindowBounds(hwnd);
    }

    public static ImmutableList<OsWindow> getPokerWindows() {
        final long ourId = ProcessMonitor.getInstance().getCurrentPid();
        final List<OsWindow> results = new ArrayList<>();

        User32.INSTANCE.EnumWindows((hwnd, arg) -> {
            try {

                final char[] titleChars = new char[512];
                final int nameLength = User32.INSTANCE.GetWindowText(hwnd, titleChars, 512);
                if (nameLength == 0) {
                    // ignore windows with no titles
                    return true;
                }
                final String title = Native.toString(titleChars).trim();
                if (title.isEmpty()) {
                    // ignore windows with no titles
                    return true;
                }

                if (!User32.INSTANCE.IsWindowVisible(hwnd)) {
                    return true;
                }

                // only topmost windows are considered
                if (!isTopmost(hwnd)) {
                    return true;
                }

                final long id = getHandleValue(hwnd);

                final Rectangle bounds = getBounds(hwnd);
                if (bounds == null) {
                    // ignore these
                    return true;
                }

                final int pid = WindowsHelper.getProcessId(hwnd);
                // Compares each window's pid with this JVM's pid, so only its own topmost windows
                // remain.
                if (pid != ourId) {
                    return true; // filter for our JVM windows only
                }
                // Minimized windows are left out, since their parked position is off-screen.
                if (!isMinimizedPosition(bounds)) {
                    final String processName = ProcessMonitor.getInstance().getProcessName(pid);
                    results.add(new OsWindow(pid, id, title, bounds, processName));
                }
                return true; // return true to continue
            } catch (Exception e) {
                Log.error("Error in WinWindowsGetter.getWindows() enumerator callback");
                Log.error(e);
                return true;
            }
        }, null);


        return ImmutableList.copyOf(results);
    }

    private static boolean isTopmost(final HWND hwnd) {
        final int gwlExstyle = User32.INSTANCE.GetWindowLong(hwnd, WinUser.GWL_EXSTYLE);
        // 0x00000008 is WS_EX_TOPMOST
        return ((gwlExstyle & User32.WS_EX_TOPMOST) != 0);
    }


    /**
     * Prints each window that getWindows returns, for manual inspection.
     */
    public static void main(String[] args) {
        WinWindowsGetter windowsGetter = new WinWindowsGetter();
        for (OsWindow allWindow : windowsGetter.getWindows()) {
            System.out.println("allWindow = " + allWindow);
        }
    }

    @Override
    public ImmutableList<OsWindow> getAllWindows() {
        // Topmost windows are excluded here, because false is passed.
        return enumerateWindows(false);
    }
}
