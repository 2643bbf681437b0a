package com.ixmemex.evlador.hud;

import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.platform.unix.X11;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the host's window list on a system that is neither Windows nor macOS: lists the
 * top-level windows of the X11 display ($DISPLAY) through jna-platform's Xlib binding, front-most
 * first, with their titles and bounds. The owner name is the window's WM_CLASS class (the
 * application name, as macOS reports it), else the name of the process in _NET_WM_PID. The
 * program's own windows are not listed.
 */
final class X11WindowsGetter extends WindowManager {

    private static final int IS_VIEWABLE = 2;
    private static final X11 X = X11.INSTANCE;

    private X11.Display display;
    private X11.XErrorHandler previousHandler;
    private final X11.XErrorHandler errorHandler = (errorDisplay, event) -> {
        // A window can close between two requests; errors on our own connection are ignored, the
        // others go to the handler installed before (the toolkit's).
        if (display != null && display.equals(errorDisplay)) {
            return 0;
        }
        return previousHandler == null ? 0 : previousHandler.apply(errorDisplay, event);
    };

    X11WindowsGetter() {
    }

    private boolean open() {
        if (display == null) {
            // The toolkit installs its own error handler first, so ours can hand errors on to it.
            Toolkit.getDefaultToolkit();
            display = X.XOpenDisplay(null);
            if (display == null) {
                Log.warning("Unable to open the X11 display " + System.getenv("DISPLAY") + "; no windows are listed.");
                return false;
            }
            previousHandler = X.XSetErrorHandler(errorHandler);
        }
        return true;
    }

    @Override
    public synchronized ImmutableList<OsWindow> getAllWindows() {
        if (!open()) {
            return ImmutableList.of();
        }
        X11.Window root = X.XDefaultRootWindow(display);
        List<OsWindow> windows = new ArrayList<>();
        List<X11.Window> topLevel = children(root);
        // XQueryTree lists the children bottom-most first.
        for (int i = topLevel.size() - 1; i >= 0; i--) {
            X11.Window frame = topLevel.get(i);
            X11.XWindowAttributes attributes = new X11.XWindowAttributes();
            if (X.XGetWindowAttributes(display, frame, attributes) == 0 || attributes.map_state != IS_VIEWABLE) {
                continue;
            }
            X11.Window client = findNamed(frame, 2);
            if (client == null) {
                continue;
            }
            String title = title(client);
            Rectangle bounds = bounds(client, root);
            if (title.isEmpty() || bounds == null) {
                continue;
            }
            long pid = cardinal(client, "_NET_WM_PID");
            if (pid == ProcessHandle.current().pid()) {
                // The program's own windows (the HUD among them) are left out, as the Windows list
                // leaves out the always-on-top HUD windows.
                continue;
            }
            windows.add(new OsWindow(pid, client.longValue(), title, bounds, ownerName(client, pid)));
        }
        return ImmutableList.copyOf(windows);
    }

    private List<X11.Window> children(X11.Window window) {
        X11.WindowByReference rootReturn = new X11.WindowByReference();
        X11.WindowByReference parentReturn = new X11.WindowByReference();
        PointerByReference childrenReturn = new PointerByReference();
        IntByReference count = new IntByReference();
        List<X11.Window> result = new ArrayList<>();
        if (X.XQueryTree(display, window, rootReturn, parentReturn, childrenReturn, count) == 0) {
            return result;
        }
        Pointer array = childrenReturn.getValue();
        if (array != null) {
            for (int i = 0; i < count.getValue(); i++) {
                result.add(new X11.Window(NativeLong.SIZE == 8 ? array.getLong(8L * i) : array.getInt(4L * i) & 0xFFFFFFFFL));
            }
            X.XFree(array);
        }
        return result;
    }

    /**
     * The window itself when it carries a title, else the first titled window below it (a window
     * manager puts the application's window inside its own frame).
     */
    private X11.Window findNamed(X11.Window window, int depth) {
        if (!title(window).isEmpty()) {
            return window;
        }
        if (depth > 0) {
            for (X11.Window child : children(window)) {
                X11.Window named = findNamed(child, depth - 1);
                if (named != null) {
                    return named;
                }
            }
        }
        return null;
    }

    private Rectangle bounds(X11.Window window, X11.Window root) {
        X11.XWindowAttributes attributes = new X11.XWindowAttributes();
        if (X.XGetWindowAttributes(display, window, attributes) == 0) {
            return null;
        }
        IntByReference x = new IntByReference();
        IntByReference y = new IntByReference();
        if (!X.XTranslateCoordinates(display, window, root, 0, 0, x, y, new X11.WindowByReference())) {
            return null;
        }
        return new Rectangle(x.getValue(), y.getValue(), attributes.width, attributes.height);
    }

    private String title(X11.Window window) {
        byte[] name = property(window, "_NET_WM_NAME");
        if (name == null || name.length == 0) {
            name = property(window, "WM_NAME");
        }
        return name == null ? "" : new String(name, StandardCharsets.UTF_8).trim();
    }

    private String ownerName(X11.Window window, long pid) {
        byte[] wmClass = property(window, "WM_CLASS");
        if (wmClass != null) {
            // res_name NUL res_class NUL
            String[] parts = new String(wmClass, StandardCharsets.UTF_8).split("\0");
            if (parts.length > 1 && !parts[1].isEmpty()) {
                return parts[1];
            }
        }
        if (pid > 0) {
            try {
                return new String(Files.readAllBytes(Paths.get("/proc", Long.toString(pid), "comm")), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                // the process has gone
            }
        }
        return "";
    }

    private long cardinal(X11.Window window, String name) {
        byte[] value = property(window, name);
        if (value == null || value.length < 4) {
            return 0;
        }
        // 32-bit properties arrive as native longs.
        return (value[0] & 0xFFL) | (value[1] & 0xFFL) << 8 | (value[2] & 0xFFL) << 16 | (value[3] & 0xFFL) << 24;
    }

    private byte[] property(X11.Window window, String name) {
        // Xlib reads only_if_exists as a Bool that must be 0 or 1; JNA passes true as another
        // value, so the atom is created when missing, which is harmless.
        X11.Atom atom = X.XInternAtom(display, name, false);
        X11.AtomByReference actualType = new X11.AtomByReference();
        IntByReference format = new IntByReference();
        NativeLongByReference items = new NativeLongByReference();
        NativeLongByReference bytesAfter = new NativeLongByReference();
        PointerByReference data = new PointerByReference();
        if (X.XGetWindowProperty(display, window, atom, new NativeLong(0), new NativeLong(1024), false,
                new X11.Atom(0), actualType, format, items, bytesAfter, data) != 0 || data.getValue() == null) {
            return null;
        }
        try {
            int unit = format.getValue() == 32 ? NativeLong.SIZE : format.getValue() / 8;
            return data.getValue().getByteArray(0, (int) (items.getValue().longValue() * unit));
        } finally {
            X.XFree(data.getValue());
        }
    }
}
