/*
 * Undecorated overlay frame that does not take focus when shown and can be bound to a native poker
 * table window through TableWindowOwnership. Until attachToTable succeeds it stays always-on-top;
 * once attached, it stays on top only if keepOnTop was requested. setVisible and addNotify reapply
 * the table binding and the on-top flag whenever the frame is shown or gets a new native peer.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.jna.win.TableWindowOwnership;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;

public class HudOverlayFrame extends JFrame {
    /**
     * Native handle of the attached table; 0 means not attached, and every table call is skipped.
     */
    private long tableWindowHandle = 0;
    // overlay stays above other windows even after attach
    private boolean keepOnTop = false;

    public HudOverlayFrame(boolean draggableByBackground, Color background, String title, boolean keepOnTop) {
        super(title);
        this.keepOnTop = keepOnTop;
        setAlwaysOnTop(true);
        if (SystemUtils.IS_OS_WINDOWS) {
            setType(Type.UTILITY);
        }
        setAutoRequestFocus(false); // don't take focus when shown
        setUndecorated(true);
        setBackground(background);
        // Not yet attached, so this evaluates to true.
        setAlwaysOnTop(shouldStayOnTop(keepOnTop, false));
        if (SystemUtils.IS_OS_MAC) {
            getRootPane().putClientProperty("apple.awt.draggableWindowBackground", draggableByBackground);
        }
        else if (keepOnTop) {
            // Outside macOS, when on-top is requested, each state change that leaves the frame not
            // iconified toggles the flag off and on and brings the frame forward, deferred to the
            // event thread.
            addWindowStateListener(e -> {
                if ((e.getNewState() & Frame.ICONIFIED) == 0) {
                    SwingUtilities.invokeLater(() -> {
                        setAlwaysOnTop(false);
                        setAlwaysOnTop(true);
                        toFront();
                    });
                }
            });
        }
    }

    /** Attaches the overlay to the poker table window, if table window ownership is enabled. */
    public void attachToTable(long tableWindowHandle) {
        if (tableWindowHandle == 0 || !TableWindowOwnership.isEnabled()) {
            return;
        }
        this.tableWindowHandle = tableWindowHandle;
        setAlwaysOnTop(shouldStayOnTop(keepOnTop, true));
        TableWindowOwnership.attach(this, tableWindowHandle);
    }

    // Stays on top when requested, or while not attached to a table.
    static boolean shouldStayOnTop(boolean keepOnTopRequested, boolean attachedToTable) {
        return keepOnTopRequested || !attachedToTable;
    }

    @Override
    public void setVisible(boolean b) {
        boolean wasNotVisible = !isVisible();
        super.setVisible(b);
        // Only a hidden-to-shown transition of an attached frame repositions it, so repeated
        // setVisible(true) calls leave its stacking alone.
        if (b && wasNotVisible && tableWindowHandle != 0) {
            // newly shown: place the overlay above its table
            TableWindowOwnership.placeAboveTable(this, tableWindowHandle);
        }
        if (keepOnTop) {
            setAlwaysOnTop(keepOnTop);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify runs when a native peer is created, such as on showing again after dispose, so
        // the binding is reapplied to the new peer.
        if (tableWindowHandle != 0) {
            TableWindowOwnership.attach(this, tableWindowHandle);
        }
        if (keepOnTop) {
            setAlwaysOnTop(keepOnTop);
        }
    }
}
