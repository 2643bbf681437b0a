package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.titleparser.TitleParserRegistry;
import com.ixmemex.evlador.titleparser.WindowBounds;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.Rectangle;
import java.util.Objects;

import org.apache.commons.lang3.SystemUtils;

public class OsWindow {
    private final long ownerPid;
    private final String ownerName;
    private final long windowId;
    private final String title;
    private final Rectangle bounds;

    public OsWindow(long ownerPid, long windowId, String title, Rectangle bounds, String ownerName) {
        this.ownerPid = ownerPid;
        // Owner name, title and bounds must never be null; the constructor throws if any of them
        // is.
        this.ownerName = Objects.requireNonNull(ownerName);
        this.windowId = windowId;
        this.title = Objects.requireNonNull(title);
        this.bounds = Objects.requireNonNull(bounds);
    }

    public String getOwnerName() {
        return ownerName;
    }

    // This model assumes one OsWindow has only a single title per it's lifetime so work-arounds may be needed in cases where a window
    // title actually changes.
    public String getTitle() {
        return this.title;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public long getOwnerPid() {
        return ownerPid;
    }

    public long getWindowId() {
        return windowId;
    }

    public long getPid() {
        return ownerPid;
    }

    public String getProcessName() {
        return ownerName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final OsWindow osWindow = (OsWindow) o;
        // Intentionally only have windowId matter for identity uniqueness
        return windowId == osWindow.windowId;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into an int in the same way Long.hashCode does, which keeps it
        // consistent with equals.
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

    public void keepOnTop() {
        // This only works on Windows, because the window id is reused as a native window handle.
        if (!SystemUtils.IS_OS_WINDOWS) {
            throw new UnsupportedOperationException();
        }

        WinDef.HWND poker = new WinDef.HWND(Pointer.createConstant(this.getWindowId()));
        // A handle of -1 places the window at the top-most position in the z-order.
        WinDef.HWND copilot = new WinDef.HWND(Pointer.createConstant(-1));
        // SWP_SHOWWINDOW | SWP_NOSIZE | SWP_NOMOVE
        User32.INSTANCE.SetWindowPos(poker, copilot, 0, 0, 0, 0, User32.SWP_SHOWWINDOW | User32.SWP_NOSIZE | User32.SWP_NOMOVE);
    }

    /**
     * Works on Windows only, and treats windowId as the HWND value. Makes the window topmost.
     */
    public void setAlwaysOnTop() {
        keepOnTop();
    }

    public boolean matchesWindow(PokerRoomInfo pokerRoomInfo) {
        return WindowTitleParsers.isTableWindow(pokerRoomInfo.getPokerNetwork(), getTitle(), getBounds());
    }

    /**
     * Bridges this window's geometry to the shared {@link WindowBounds} carrier the title parsers consult.
     */
    public WindowBounds getBoundsRect() {
        // Bounds can never be null after the constructor, so the null branch is never taken.
        return bounds == null ? null : new WindowBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * True when this window's title and bounds pass the window-candidate check for the given screen's network.
     */
    public boolean matchesDisplay(PokerRoomInfo screen) {
        return TitleParserRegistry.isCandidateWindow(screen.getPokerNetwork(), getTitle(), getBoundsRect());
    }
}
