/*
 * Registers a single application-wide AWT listener that reacts whenever any window is shown, and
 * raises that window above the others if it qualifies. The window qualifies if it is a decorated
 * dialog or frame that is focusable and not always on top. The installed flag makes installation
 * happen once. The shared seenWindowClasses set limits logging to one line per window class. The
 * decision itself lives in shouldBringToFront, which takes only booleans, so it does not depend on
 * a live window.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.jna.Foreground;
import com.evlador.parser.logger.Log;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * Brings Java's own windows in front of Electron's when they are shown.
 */
final class ElectronWindowFocus {

    /**
     * A concurrent key set, so the listener can add to it without a lock; add returns true only
     * the first time a class name is seen.
     */
    private static final Set<String> seenWindowClasses = ConcurrentHashMap.newKeySet();
    private static volatile boolean installed;

    private ElectronWindowFocus() {
    }

    /** Installs the application-wide window-shown listener; further calls are no-ops. */
    static synchronized void installWindowListener() {
        if (installed) {
            return;
        }
        installed = true;
        // COMPONENT_EVENT_MASK delivers component events from every component, so the test below
        // keeps only shown events whose source is a Window.
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() == ComponentEvent.COMPONENT_SHOWN && event.getSource() instanceof Window window) {
                bringToFront(window);
            }
        }, AWTEvent.COMPONENT_EVENT_MASK);
        Log.info("Electron shell: Java's own windows are brought in front of Electron's");
    }

    private static void bringToFront(Window window) {
        boolean isDialog = window instanceof Dialog;
        boolean isDecoratedFrame = window instanceof Frame frame && !frame.isUndecorated();
        // For a dialog the undecorated flag is its own setting. For any other window it is
        // !isDecoratedFrame, so an undecorated Frame passes undecorated=true. A plain Window fails
        // the first clause anyway, since it is neither a dialog nor a decorated frame.
        if (!shouldBringToFront(isDialog, isDecoratedFrame, isDialog ? ((Dialog) window).isUndecorated() : !isDecoratedFrame,
                window.isAlwaysOnTop(), window.getFocusableWindowState())) {
            return;
        }
        // Only dialogs and decorated frames get past the check above, so the cast to Frame holds
        // here.
        String title = window instanceof Dialog dialog ? dialog.getTitle() : ((Frame) window).getTitle();
        // Each window class is logged once.
        if (seenWindowClasses.add(window.getClass().getName())) {
            Log.info("Electron shell: Swing window " + window.getClass().getName() + " \"" + title + "\"");
        }
        // Raising is deferred to a later event-dispatch turn, and isShowing is checked again
        // because the window may have been hidden or disposed by then.
        SwingUtilities.invokeLater(() -> {
            if (window.isShowing()) {
                Foreground.bring(window);
            }
        });
    }

    /**
     * Only decorated dialogs and frames that are focusable and not always on top
     * are brought to front.
     */
    static boolean shouldBringToFront(boolean isDialog, boolean isDecoratedFrame, boolean undecorated, boolean alwaysOnTop, boolean focusableWindowState) {
        // Example: a decorated, focusable frame that is not on top gives (false, true, false,
        // false, true), which is true; the same frame marked always on top gives false.
        return (isDialog || isDecoratedFrame) && !undecorated && !alwaysOnTop && focusableWindowState;
    }
}
