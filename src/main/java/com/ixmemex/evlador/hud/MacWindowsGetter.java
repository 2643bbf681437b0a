package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.hud.detection.AppleScriptSource;
import com.ixmemex.evlador.hud.detection.CoreGraphicsWindowEnumerator;
import com.ixmemex.evlador.hud.detection.WindowLineParser;
import com.ixmemex.evlador.process.ProcessMonitor;
import com.ixmemex.evlador.windowgetter.WindowGetter;
import com.ixmemex.evlador.windowgetter.WindowInfo;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class MacWindowsGetter extends WindowManager {
    /**
     * Each of these flags limits its own warning to one log line per run. They are static, so the
     * limit is shared by all instances.
     */
    private static volatile boolean nativeWindowWarned = false;
    private static volatile boolean jnaFallbackWarned = false;
    private static volatile boolean appleScriptWarned = false;
    private static volatile boolean appleScriptProbeWarned = false;
    private static volatile boolean screenRecordingWarned = false;

    private final CoreGraphicsWindowEnumerator windowEnumerator = new CoreGraphicsWindowEnumerator();

    // Cache for the AppleScript window list, refreshed at most once per second.
    private static volatile long lastAppleScriptTime = 0L;
    /**
     * The cached list is shown to callers while the one-second limit is in force, and also when an
     * AppleScript run fails.
     */
    private static volatile ImmutableList<OsWindow> cachedAppleScriptWindows = ImmutableList.of();

    MacWindowsGetter() {
        // Always force macOS to check for screen recording permission when an instance is created
        requestScreenRecordingPermission();
    }

    /**
     * True when at least one window of another process is listed.
     * <p>
     * The AppleScript probe is consulted only when the list holds no other process's window and the native enumeration has
     * failed before.
     */
    public static boolean hasOtherVisibleWindow() {
        // Current process id, to exclude our own windows from the count
        long ownPid;
        try {
            // If the process id cannot be read, the answer is "no other window", so the
            // AppleScript probe is never started.
            ownPid = ProcessMonitor.getInstance().getCurrentPid();
        } catch (Throwable t) {
            Log.warning("Unable to determine current process id for macOS window visibility check (" + t.getMessage() + ").");
            return false;
        }
        // The "native unavailable" signal is the one-time warning flag, so the fallback is
        // consulted only after a native enumeration has failed at least once.
        return hasOtherWindowOrFallback(getInstance().getAllWindows(), ownPid, nativeWindowWarned, () -> appleScriptHasOtherWindows(ownPid));
    }

    /**
     * Pure core of {@link #hasOtherVisibleWindow}: a list without another process's window answers "no" without consulting
     * the AppleScript fallback unless the native enumeration is unavailable.
     */
    static boolean hasOtherWindowOrFallback(List<OsWindow> windows, long ownPid, boolean nativeUnavailable, BooleanSupplier appleScriptFallback) {
        for (OsWindow window : windows) {
            // One window owned by any other process is enough, whatever its title.
            if (ownPid != window.getOwnerPid()) {
                return true;
            }
        }
        // Reached when no window of another process is listed
        if (!nativeUnavailable) {
            return false;
        }
        // This is reached only when no other-process window is listed and native enumeration has
        // failed before. In that case the slow osascript probe decides.
        return appleScriptFallback.getAsBoolean();
    }

    /**
     * True when the only other-app windows in a native list have no titles. macOS withholds another app's window title until the
     * app holds Screen Recording, so this signature means the permission is not in effect.
     */
    static boolean onlyUntitledOtherWindows(WindowInfo[] windows, long ownPid) {
        boolean sawOtherWindow = false;
        for (WindowInfo w : windows) {
            if (w.ownerPID == ownPid) {
                continue;
            }
            sawOtherWindow = true;
            if (w.title != null && !w.title.isEmpty()) {
                return false;
            }
        }
        // A list holding only our own windows, or no windows at all, returns false. Without this,
        // an empty list would wrongly signal a missing permission.
        return sawOtherWindow;
    }

    /**
     * AppleScript fallback probe: true when any application process other than ours has a window.
     * <p>
     * Unlike {@link #appleScriptWindows} it does not filter windows by title. Failures are logged once.
     */
    private static boolean appleScriptHasOtherWindows(long ownPid) {
        StringBuilder script = new StringBuilder()
                .append("tell application \"System Events\"\n")
                .append("  set myPid to ").append(ownPid).append("\n")
                .append("  repeat with p in application processes\n")
                .append("    try\n")
                .append("      if (unix id of p) is not myPid then\n")
                .append("        if (count of windows of p) > 0 then\n")
                .append("          return \"true\"\n")
                .append("        end if\n")
                .append("      end if\n")
                .append("    end try\n")
                .append("  end repeat\n")
                .append("end tell\n")
                .append("return \"false\"");
        try {
            Process process = new ProcessBuilder("osascript", "-e", script.toString())
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // The probe is given 5 seconds. On timeout the process is killed and the result is "no
            // other window".
            if (!process.waitFor(5000L, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                if (!appleScriptProbeWarned) {
                    appleScriptProbeWarned = true;
                    Log.warning("Broad AppleScript visibility probe timed out.");
                }
                return false;
            }
            if (process.exitValue() != 0) {
                if (!appleScriptProbeWarned) {
                    appleScriptProbeWarned = true;
                    Log.warning("Broad AppleScript visibility probe failed. Check macOS Accessibility/Automation permissions for the running Java process.");
                }
                return false;
            }
            // Only the first line of output is read, and any answer other than "true" counts as
            // false.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                return line != null && line.trim().equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            if (!appleScriptProbeWarned) {
                appleScriptProbeWarned = true;
                Log.warning("Broad AppleScript visibility probe unavailable (" + e.getMessage() + ").");
            }
            return false;
        }
    }

    private static void requestScreenRecordingPermission() {
        // Force macOS to check for screen recording permission by attempting to capture a very small screen area.
        Log.info("Forcing macOS to check screen recording permission");
        try {
            // The captured pixels are ignored. The 5x5 capture exists only to make macOS check the
            // permission.
            new Robot().createScreenCapture(new Rectangle(0, 0, 5, 5));
        } catch (AWTException e) {
            Log.warning("Attempt to trigger 'screen recording' permission dialog failed");
        }
        Log.info("macOS check for screen recording permission complete");
    }

    public static void main(String[] args) {
        System.out.println("MacWindowsGetter.main");

        List<OsWindow> windows = new MacWindowsGetter().getAllWindows();
        for (OsWindow window : windows) {
            System.out.println("window = " + window);
        }
    }

    @Override
    public ImmutableList<OsWindow> getAllWindows() {
        // Prefer the native enumeration; fall back to CGWindowListCopyWindowInfo through JNA, and only then to the slow
        // AppleScript path if that also fails or finds nothing.
        WindowInfo[] nativeWindows = nativeWindows();
        // Null means native enumeration threw. An empty array still counts as a valid native
        // result and skips both fallbacks.
        if (nativeWindows == null) {
            try {
                ImmutableList<OsWindow> jnaWindows = windowEnumerator.getAllWindows();
                // An empty JNA result is treated like a failure and falls on to AppleScript.
                if (!jnaWindows.isEmpty()) {
                    return jnaWindows;
                }
            } catch (Throwable t) {
                if (!jnaFallbackWarned) {
                    jnaFallbackWarned = true;
                    Log.warning("CGWindowListCopyWindowInfo via JNA also failed (" + t.getMessage() + "). Falling back to AppleScript.");
                }
            }
            return appleScriptWindows();
        }
        // This warning is logged at most once per run, and only when the other apps' windows
        // arrive with no titles.
        if (!screenRecordingWarned && onlyUntitledOtherWindows(nativeWindows, ProcessHandle.current().pid())) {
            screenRecordingWarned = true;
            Log.warning("macOS is withholding other apps' window titles, so the HUD cannot find any poker table. "
                    + "Screen Recording is not in effect for this app: remove it under System Settings > Privacy & Security > "
                    + "Screen & System Audio Recording, add it again, then quit and reopen the app.");
        }
        List<OsWindow> windows = new ArrayList<>();
        for (WindowInfo window : nativeWindows) {
            int pid = window.ownerPID;
            int windowId = window.windowNumber;
            String title = window.title;
            // Windows reported without a title are skipped
            if (title != null) {
                Rectangle bounds = new Rectangle(window.x, window.y, window.width, window.height);
                String ownerName = null;
                try {
                    ownerName = ProcessMonitor.getInstance().getProcessName(pid);
                } catch (Throwable t) {
                    // Process name lookup unavailable; fall back to the owner name reported by the window list
                }
                // The name from ProcessMonitor takes priority. The window list's owner name is
                // used only if that lookup fails or returns null.
                if (ownerName == null) {
                    ownerName = window.ownerName;
                }
                // Windows with no owner name from either source are dropped, because OsWindow
                // rejects a null owner name.
                if (ownerName != null) {
                    windows.add(new OsWindow(pid, windowId, title, bounds, ownerName));
                }
            }
        }
        return ImmutableList.copyOf(windows);
    }

    /**
     * Returns the native window list, or {@code null} when the native enumeration is unavailable (so the caller can fall back).
     */
    private WindowInfo[] nativeWindows() {
        try {
            return WindowGetter.findOnscreenWindows();
        } catch (Throwable t) {
            if (!nativeWindowWarned) {
                nativeWindowWarned = true;
                Log.warning("Native macOS window enumeration unavailable (" + t.getMessage() + "). "
                        + "Falling back to CGWindowListCopyWindowInfo via JNA, and to AppleScript only if that also fails.");
            }
            return null;
        }
    }

    private ImmutableList<OsWindow> appleScriptWindows() {
        // Rate-limit AppleScript window scans to once per second.
        long now = System.currentTimeMillis();
        // The timestamp is set before the script runs, so a failed run also blocks retries for one
        // second and serves the old cache.
        if (now - lastAppleScriptTime < 1000) {
            return cachedAppleScriptWindows;
        }
        lastAppleScriptTime = now;

        String script = AppleScriptSource.buildWindowListScript();
        String bundleId;
        try {
            Process process = new ProcessBuilder("osascript", "-e", script)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            if (!process.waitFor(5000L, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                warnOnce("AppleScript window enumeration timed out.");
                return cachedAppleScriptWindows;
            }
            if (process.exitValue() != 0) {
                warnOnce("AppleScript window enumeration failed. Check macOS Accessibility/Automation permissions for the running Java process.");
                return cachedAppleScriptWindows;
            }
            // Despite its name, this variable holds the full script output, one window per line,
            // and that output is fed to the parser.
            bundleId = readProcessOutput(process);
        } catch (Exception e) {
            warnOnce("AppleScript window enumeration unavailable (" + e.getMessage() + ").");
            return cachedAppleScriptWindows;
        }
        List<OsWindow> parsedWindows = WindowLineParser.parseWindows(bundleId);
        cachedAppleScriptWindows = parsedWindows.isEmpty() ? ImmutableList.of() : ImmutableList.copyOf(parsedWindows);
        return cachedAppleScriptWindows;
    }

    private static String readProcessOutput(Process process) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            // Each line is followed by '\n', so the parser receives newline-terminated lines.
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        }
    }

    private static void warnOnce(String message) {
        if (!appleScriptWarned) {
            appleScriptWarned = true;
            Log.warning(message);
        }
    }
}
