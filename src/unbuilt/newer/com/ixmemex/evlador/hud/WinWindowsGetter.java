/*
 * Lists top-level Windows windows through JNA's User32.EnumWindows. getWindows keeps titled,
 * visible windows that have bounds and a resolvable executable path, and can leave out windows
 * with the topmost style. getTableWindows keeps only topmost windows of the current process that
 * are not at the minimized position. Bounds come from DWM or GetWindowRect, chosen by a
 * preference. Each callback returns true to keep enumerating and logs and swallows per-window
 * exceptions. Results are immutable snapshots.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.jna.win.DwmApiUtils;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.process.ProcessService;
import com.ixmemex.evlador.util.NativeWindowUtils;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class WinWindowsGetter extends PlatformWindowSource {

    WinWindowsGetter() {}

    /**
     * The native pointer value of the window handle, used as the window's numeric id in
     * WindowInfo.
     */
    private static long getHandleValue(WinDef.HWND lastHandle) {
        return Pointer.nativeValue(lastHandle.getPointer());
    }

    private static boolean isOffscreen(Rectangle bounds) {
        // Windows moves minimized windows to (-32000, -32000), so these coordinates identify a
        // minimized window.
        return bounds.x == -32000 && bounds.y == -32000;
    }

    public static ImmutableList<WindowInfo> getWindows(boolean includeToolbarWindows) {
        final List<WindowInfo> windowInfos = new ArrayList<>();
        // Returning true from the callback continues the enumeration. Every exit path returns
        // true, so each top-level window is visited.
        User32.INSTANCE.EnumWindows((final WinDef.HWND lastHandle, final Pointer data) -> {
            try {
                final char[] windowNameBuffer = new char[512];
                // GetWindowText returns 0 when there is no title or the call fails. Titles longer
                // than the 512-character buffer are truncated.
                if (User32.INSTANCE.GetWindowText(lastHandle, windowNameBuffer, 512) == 0) {
                    return true;
                }
                // Native.toString stops at the first NUL character, and trim removes surrounding
                // spaces, so a blank title is treated as no title.
                final String windowName = Native.toString(windowNameBuffer).trim();
                if (windowName.isEmpty()) {
                    return true;
                }
                if (!User32.INSTANCE.IsWindowVisible(lastHandle)) {
                    return true;
                }
                if (!includeToolbarWindows && isToolWindow(lastHandle)) {
                    return true;
                }
                final Rectangle bounds = getWindowBounds(lastHandle);
                if (bounds == null) {
                    return true;
                }

                final long handleValue = getHandleValue(lastHandle);
                final int processId = NativeWindowUtils.getProcessId(lastHandle);
                final String fullPath = ProcessService.getInstance().getExecutablePath(processId);
                // Windows whose process path cannot be resolved are left out of the result.
                if (fullPath != null) {
                    windowInfos.add(new WindowInfo(processId, handleValue, windowName, bounds, fullPath));
                }
            } catch (Exception e) {
                Log.error("Error in WinWindowsGetter.getWindows() enumerator callback");
                Log.error(e);
            }
            return true;
        }, null);

        return ImmutableList.copyOf(windowInfos);
    }

    @Nullable
    private static Rectangle getWindowBounds(WinDef.HWND lastHandle) {
        // The preference is read again for each window, so a change takes effect during a running
        // enumeration.
        if (Preferences.getBoolean(UserDefaults.HUD_USE_GET_DWM_API)) {
            return getDwmBounds(lastHandle);
        } else {
            return getRectBounds(lastHandle);
        }
    }

    @Nullable
    private static Rectangle getRectBounds(WinDef.HWND lastHandle) {
        final WinDef.RECT rect = new WinDef.RECT();
        if (!User32.INSTANCE.GetWindowRect(lastHandle, rect)) {
            return null;
        }
        // Converts edges to a size. For example, left 100 and right 900 give a width of 800.
        return new Rectangle(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    @Nullable
    private static Rectangle getDwmBounds(WinDef.HWND lastHandle) {
        final Rectangle rectangle = DwmApiUtils.getWindowBounds(lastHandle);
        if (rectangle == null) {
            return null;
        }
        return rectangle;
    }

    public static ImmutableList<WindowInfo> getTableWindows() {
        // Despite its name, this holds the current process id, which is compared with each
        // window's owning process id.
        final long handle = ProcessService.getInstance().getCurrentProcessId();
        final List<WindowInfo> windowInfos = new ArrayList<>();
        User32.INSTANCE.EnumWindows((final WinDef.HWND lastHandle, final Pointer data) -> {
            try {
                final char[] windowNameBuffer = new char[512];
                if (User32.INSTANCE.GetWindowText(lastHandle, windowNameBuffer, 512) == 0) {
                    return true;
                }
                final String windowName = Native.toString(windowNameBuffer).trim();
                if (windowName.isEmpty()) {
                    return true;
                }
                if (!User32.INSTANCE.IsWindowVisible(lastHandle)) {
                    return true;
                }
                // The reverse of getWindows' filter: only windows with the topmost style are kept.
                if (!isToolWindow(lastHandle)) {
                    return true;
                }
                final long handleValue = getHandleValue(lastHandle);
                final Rectangle bounds = getWindowBounds(lastHandle);
                if (bounds == null) {
                    return true;
                }

                final int processId = NativeWindowUtils.getProcessId(lastHandle);

                if (processId != handle) {
                    return true;
                }

                // Skips minimized windows. Here the executable path is stored without a null
                // check.
                if (!isOffscreen(bounds)) {
                    final String fullPath = ProcessService.getInstance().getExecutablePath(processId);
                    windowInfos.add(new WindowInfo(processId, handleValue, windowName, bounds, fullPath));
                }
            } catch (Exception e) {
                Log.error("Error in WinWindowsGetter.getWindows() enumerator callback");
                Log.error(e);
            }
            return true;
        }, null);

        return ImmutableList.copyOf(windowInfos);
    }

    /**
     * Tests only the WS_EX_TOPMOST bit (0x8) of the extended window style, with no other style
     * bits.
     */
    private static boolean isToolWindow(WinDef.HWND hwnd) {
        final int extendedStyle = User32.INSTANCE.GetWindowLong(hwnd, WinUser.GWL_EXSTYLE);
        // WS_EX_TOPMOST
        final int topmost = 0x8;
        return (extendedStyle & topmost) != 0;
    }

    /**
     * Prints every window getAllWindows returns, each on its own line, to standard output.
     */
    public static void main(String[] args) {
        final WinWindowsGetter getter = new WinWindowsGetter();
        for (WindowInfo allWindow : getter.getAllWindows()) {
            System.out.println("allWindow = " + allWindow);
        }
    }

    /**
     * Delegates to getWindows(false), so windows with the topmost style are excluded.
     */
    @Override
    public ImmutableList<WindowInfo> getAllWindows() {
        return getWindows(false);
    }
}
