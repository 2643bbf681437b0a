/*
 * Lists the windows visible on screen on macOS as OsWindow values, built from the WindowInfo
 * records that WindowGetter.findOnscreenWindows returns. It skips a window with no title, or whose
 * owning pid has no process name in ProcessTracker. Before any listing, the constructor triggers
 * the screen recording permission check once. hasForeignWindow uses the listing to tell whether
 * some other process owns a window that passed those filters.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.process.ProcessTracker;
import com.ixmemex.evlador.windowgetter.WindowGetter;
import com.ixmemex.evlador.windowgetter.WindowInfo;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MacWindowGetter extends WindowsGetter {

  MacWindowGetter() {
    // To ensure the screen recording permission prompt appears, have Robot capture the screen once.
    requestScreenRecordingPermission();
  }

  /**
   * Returns true at the first window whose pid differs from the current process's pid, and false
   * if the list is empty or holds only this app's windows. The list comes from getWindows on the
   * getter returned by getInstance.
   */
  public static boolean hasForeignWindow() {
    final long appPid = ProcessTracker.getInstance().getCurrentPid();
    final ImmutableList<OsWindow> allWindows = getInstance().getWindows();
    for (final OsWindow window : allWindows) {
      if (appPid != window.getPid()) {
        return true;
      }
    }
    return false;
  }

  private static void requestScreenRecordingPermission() {
    Log.info("Forcing macOS to check screen recording permission");
    try {
      final Robot robot = new Robot();
      final Rectangle screenCapture = new Rectangle(0, 0, 5, 5); // Minimal screen capture region
      robot.createScreenCapture(screenCapture);
    } catch (AWTException e) {
      Log.warning("Attempt to trigger 'screen recording' permission dialog failed");
    }
    Log.info("macOS check for screen recording permission complete");
  }

  /**
   * Diagnostic entry point: it builds a getter, which also triggers the permission check, and
   * prints each window it lists.
   */
  public static void main(final String[] args) {
    System.out.println("MacWindowsGetter.main");
    final WindowsGetter getter = new MacWindowGetter();
    final Collection<OsWindow> windows = getter.getWindows();
    for (final OsWindow osWindow : windows) {
      System.out.println("window = " + osWindow);
    }
  }

  /**
   * Builds a fresh snapshot from the on-screen window list on every call and returns it as an
   * unmodifiable copy.
   */
  @Override
  public ImmutableList<OsWindow> getWindows() {
    final List<OsWindow> list = new ArrayList<>();

    final WindowInfo[] windows = WindowGetter.findOnscreenWindows();

    for (final WindowInfo info : windows) {
      final int pid = info.ownerPID;

      final int windowID = info.windowNumber;
      final String windowTitle = info.title;
      // A window without a title is skipped, since the OsWindow constructor rejects a null title.
      if (windowTitle == null) {
        continue;
      }

      final int x = info.x;
      final int y = info.y;
      final int width = info.width;
      final int height = info.height;
      final Rectangle windowDimensions = new Rectangle(x, y, width, height);
      // A window is dropped when ProcessTracker has no name for its pid, because OsWindow also
      // requires a non-null process name.
      final String processName = ProcessTracker.getInstance().getProcessName(pid);
      if (processName != null) {
        list.add(new OsWindow(pid, windowID, windowTitle, windowDimensions, processName));
      }
    }
    return ImmutableList.copyOf(list);
  }

}
