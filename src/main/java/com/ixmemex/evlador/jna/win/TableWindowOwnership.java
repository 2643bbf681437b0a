package com.ixmemex.evlador.jna.win;

import com.ixmemex.evlador.web.MatchException;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.Window;

import org.apache.commons.lang3.SystemUtils;

/**
 * Ties our HUD windows to their table&#8217;s top-level Windows window.
 * The HUD window gets the table window as its owner, so the OS z-orders it
 * with the table instead of the HUD floating above every other window.
 * <p>
 * Every native error is caught; after the first one the feature is switched
 * off for the rest of the session.
 */
public final class TableWindowOwnership {

    // Special insert-after handles for SetWindowPos.
    private static final WinDef.HWND HWND_TOP = new WinDef.HWND(Pointer.createConstant(0));
    /**
     * -1 and -2 are the values SetWindowPos reads as the topmost and non-topmost bands; they are
     * not real window handles.
     */
    private static final WinDef.HWND HWND_TOPMOST = new WinDef.HWND(Pointer.createConstant(-1));
    private static final WinDef.HWND HWND_NOTOPMOST = new WinDef.HWND(Pointer.createConstant(-2));
    /**
     * These flags make SetWindowPos change only the z-order; position, size and focus stay as they
     * are.
     */
    private static final int SWP_NOSIZE = 0x0001;
    private static final int SWP_NOMOVE = 0x0002;
    private static final int SWP_NOACTIVATE = 0x0010;

    /**
     * Set after a native failure; all further work is skipped for the rest of
     * the session.
     */
    private static volatile boolean failed = false;

    private TableWindowOwnership() {
    }

    /**
     * Whether a table window should own the HUDs: Windows only, switched off
     * with {@link UserDefaults#HUD_ATTACH_TO_TABLE_WINDOW}, and never
     * attempted again after a native failure.
     */
    public static boolean isEnabled() {
        // The preference is read on every call, so turning it off takes effect from the next
        // attach or placement without a restart.
        return SystemUtils.IS_OS_WINDOWS
                && !failed
                && Preferences.getBoolean(UserDefaults.HUD_ATTACH_TO_TABLE_WINDOW);
    }

    /**
     * Makes a HUD window owned by its table window.  Idempotent: a HUD that
     * is already owned by the table is left alone.
     *
     * @param hud         the HUD&#8217;s top-level window.
     * @param tableWindow the native handle of the table&#8217;s top-level
     *         window.
     */
    public static void attach(final Window hud, final long tableWindow) {
        // Zero is never a valid window handle, and a window that is not displayable has no native
        // peer for getWindowPointer to return.
        if (!isEnabled() || tableWindow == 0L || !hud.isDisplayable()) {
            return;
        }
        try {
            final WinDef.HWND table = new WinDef.HWND(Pointer.createConstant(tableWindow));
            // A handle stored earlier may name a table window that has since closed; without this
            // check SetWindowLong would target a dead handle.
            if (!User32.INSTANCE.IsWindow(table)) {
                // The table window no longer exists.
                return;
            }
            final WinDef.HWND hudHandle = new WinDef.HWND(Native.getWindowPointer(hud));
            // The owner is read back as an unsigned number, so it can be compared directly with
            // the long handle the caller passed in.
            if (getOwner(hudHandle) == tableWindow) {
                // Already attached.
                return;
            }
            setOwner(hudHandle, table);
            // Owned windows always stack above their owner, but a topmost HUD would also stay
            // above unrelated windows unless it leaves the topmost band.
            if (isTopmost(hudHandle) && !isTopmost(table)) {
                // Take the HUD out of the topmost band so it stacks with its
                // table instead of staying above every other window.
                User32.INSTANCE.SetWindowPos(hudHandle, HWND_NOTOPMOST, 0, 0, 0, 0,
                        SWP_NOSIZE | SWP_NOMOVE | SWP_NOACTIVATE);
            }
        } catch (Throwable t) {
            // Throwable is caught so that a missing native library or a JNA linkage error also
            // switches the feature off instead of reaching the caller.
            failed = true;
            Log.error("Unable to attach HUD window to its table window; reverting to always-on-top HUDs for this session");
            Log.error(t);
        }
    }

    /**
     * Where a HUD should sit relative to its table window and the window above
     * it.  See {@link #placementFor}.
     */
    public enum Placement {
        /** Already directly above the table; nothing to do. */
        KEEP,
        /** Directly below the window that sits above the table. */
        AFTER_WINDOW_ABOVE,
        /** At the top of the non-topmost band. */
        TOP,
        /** At the top of the topmost band. */
        TOPMOST
    }

    /**
     * Z-order policy for one HUD and one table window.
     *
     * @param tableIsTopmost the table window carries WS_EX_TOPMOST.
     * @param hasAbove       something sits directly above the table.
     * @param isThisHud      that something is the HUD itself.
     * @param aboveIsTopmost the thing directly above carries WS_EX_TOPMOST.
     */
    static Placement placementFor(final boolean tableIsTopmost,
                                  final boolean hasAbove,
                                  final boolean isThisHud,
                                  final boolean aboveIsTopmost) {
        // The HUD is already the window directly above the table, so moving it again would only
        // cause needless repaints.
        if (isThisHud) {
            return Placement.KEEP;
        }
        // A topmost table can be followed right away by whatever is above it, because that window
        // must be in the topmost band too.
        if (tableIsTopmost) {
            // Without a window above the table the HUD goes to the top of the
            // topmost band.
            return hasAbove ? Placement.AFTER_WINDOW_ABOVE : Placement.TOPMOST;
        }
        // When the window above is topmost but the table is not, inserting after it would pull the
        // HUD into the topmost band, so TOP is used.
        return hasAbove && !aboveIsTopmost ? Placement.AFTER_WINDOW_ABOVE : Placement.TOP;
    }

    /**
     * Moves a HUD directly above its table window in the z-order without
     * activating anything, unless it is already there.  Errors are handled
     * like in {@link #attach}.
     */
    public static void placeAboveTable(final Window hud, final long tableWindow) {
        if (!isEnabled() || tableWindow == 0L || !hud.isDisplayable()) {
            return;
        }
        try {
            final WinDef.HWND table = new WinDef.HWND(Pointer.createConstant(tableWindow));
            if (!User32.INSTANCE.IsWindow(table)) {
                return;
            }
            final WinDef.HWND hudHandle = new WinDef.HWND(Native.getWindowPointer(hud));
            final boolean tableIsTopmost = isTopmost(table);
            // This has to happen before GetWindow runs, because leaving the topmost band changes
            // which window sits above the table.
            if (!tableIsTopmost && isTopmost(hudHandle)) {
                // A topmost HUD over a non-topmost table leaves the topmost
                // band first.
                User32.INSTANCE.SetWindowPos(hudHandle, HWND_NOTOPMOST, 0, 0, 0, 0,
                        SWP_NOSIZE | SWP_NOMOVE | SWP_NOACTIVATE);
            }
            // GW_HWNDPREV (3): the window directly above the table.
            final WinDef.HWND windowAbove = User32.INSTANCE.GetWindow(table, new WinDef.DWORD(User32.GW_HWNDPREV));
            final WinDef.HWND insertAfter;
            // The window above counts as the HUD only if its handle equals the HUD's handle; a
            // null result means the table is already at the top of its band.
            switch (placementFor(tableIsTopmost,
                    windowAbove != null,
                    windowAbove != null && windowAbove.equals(hudHandle),
                    windowAbove != null && isTopmost(windowAbove))) {
                case KEEP:
                    insertAfter = null;
                    break;
                case AFTER_WINDOW_ABOVE:
                    insertAfter = windowAbove;
                    break;
                case TOP:
                    insertAfter = HWND_TOP;
                    break;
                case TOPMOST:
                    insertAfter = HWND_TOPMOST;
                    break;
                default:
                    // Unreachable while Placement has four constants; it is there only so that
                    // insertAfter is definitely assigned.
                    throw new MatchException(null, null);
            }
            // A null insertAfter (KEEP) skips the native call.
            if (insertAfter != null) {
                User32.INSTANCE.SetWindowPos(hudHandle, insertAfter, 0, 0, 0, 0,
                        SWP_NOSIZE | SWP_NOMOVE | SWP_NOACTIVATE);
            }
        } catch (Throwable t) {
            failed = true;
            Log.error("Unable to place HUD window above its table window; reverting to always-on-top HUDs for this session");
            Log.error(t);
        }
    }

    private static boolean isTopmost(final WinDef.HWND window) {
        // GWL_EXSTYLE (-20), WS_EX_TOPMOST (0x8)
        return (User32.INSTANCE.GetWindowLong(window, User32.GWL_EXSTYLE) & User32.WS_EX_TOPMOST) != 0;
    }

    private static long getOwner(final WinDef.HWND hud) {
        // -8 is GWLP_HWNDPARENT, the owner of a top-level window.
        if (Platform.is64Bit()) {
            // On 64-bit Windows a handle does not fit in 32 bits, so the pointer-sized accessor is
            // used.
            return User32.INSTANCE.GetWindowLongPtr(hud, User32.GWL_HWNDPARENT).longValue();
        }
        // The mask stops sign extension. For example, a handle read back as -2 becomes 0xFFFFFFFE,
        // which matches the long the caller stored.
        return User32.INSTANCE.GetWindowLong(hud, User32.GWL_HWNDPARENT) & 0xFFFFFFFFL;
    }

    private static void setOwner(final WinDef.HWND hud, final WinDef.HWND owner) {
        if (Platform.is64Bit()) {
            User32.INSTANCE.SetWindowLongPtr(hud, User32.GWL_HWNDPARENT, owner.getPointer());
        } else {
            // 32-bit Windows only; a window handle fits in an int there.
            User32.INSTANCE.SetWindowLong(hud, User32.GWL_HWNDPARENT, (int) Pointer.nativeValue(owner.getPointer()));
        }
    }
}
