/*
 * A snapshot of one operating system window: the owner pid, process name, window id, title and
 * bounds. Identity rests on the window id alone, so two snapshots of the same window with
 * different titles or bounds are equal and hash alike. On Windows the id can be used as a native
 * handle to make the window topmost. The title and bounds can also be checked against a poker
 * network's table-window rules.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.Rectangle;

import org.apache.commons.lang3.SystemUtils;

import static java.util.Objects.requireNonNull;

public class OsWindow {

  private final long ownerPid;
  private final String processName;
  private final long windowId;
  private final String title;
  private final Rectangle bounds;

  /**
   * The process name, title and bounds must not be null; requireNonNull throws
   * NullPointerException if one is.
   */
  public OsWindow(final long ownerPid, final long windowId, final String title, final Rectangle bounds,
                  final String processName) {
    this.ownerPid = ownerPid;
    this.processName = requireNonNull(processName);
    this.windowId = windowId;
    this.title = requireNonNull(title);
    this.bounds = requireNonNull(bounds);
  }

  public String getProcessName() {
    return processName;
  }

  public String getTitle() {
    return title;
  }

  public Rectangle getBounds() {
    return bounds;
  }

  public long getPid() {
    return ownerPid;
  }

  public long getWindowId() {
    return windowId;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final OsWindow window = (OsWindow) o;
    return windowId == window.windowId;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int the same way Long.hashCode does, which stays consistent with
    // equals comparing only windowId.
    return (int) (windowId ^ (windowId >>> 32));
  }

  @Override
  public String toString() {
    return "OSWindow{" +
      "pid=" + ownerPid +
      ", windowId=" + windowId +
      ", title='" + title + '\'' +
      ", bounds=" + bounds +
      '}';
  }

  /**
   * Throws UnsupportedOperationException on any platform other than Windows. The window id is used
   * directly as the HWND value, so it must be a native window handle.
   */
  public void setAlwaysOnTop() {
    if (!SystemUtils.IS_OS_WINDOWS) {
      throw new UnsupportedOperationException();
    }
    final WinDef.HWND hwnd = new WinDef.HWND(Pointer.createConstant(getWindowId()));
    // -1 is HWND_TOPMOST
    final WinDef.HWND hWndInsertAfter = new WinDef.HWND(Pointer.createConstant(-1));
    // SWP_SHOWWINDOW | SWP_NOSIZE | SWP_NOMOVE
    final int flags = 0x40 | 1 | 2;

    User32.INSTANCE.SetWindowPos(hwnd, hWndInsertAfter, 0, 0, 0, 0, flags);
  }

  /**
   * Passes this window's title and bounds to the table-window check for the room's poker network.
   */
  public boolean matchesWindow(final PokerRoomInfo pokerRoomInfo) {
    return WindowTitleParsers.isTableWindow(pokerRoomInfo.getPokerNetwork(), getTitle(), getBounds());
  }

}
