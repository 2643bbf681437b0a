/*
 * Extends IndefiniteWaitDialog with two static create factories and the method names startProgress
 * and stopProgress. Each of these forwards to the base class and adds no behaviour of its own.
 */
package com.ixmemex.evlador.gui.forms;

import java.awt.Component;
import java.awt.Window;

/**
 * The wait dialog of IndefiniteWaitDialog under the name and method names the newer code uses.
 */
public class ProgressDialog2 extends IndefiniteWaitDialog {

    /**
     * Private, so instances come only from the create factories.
     */
    private ProgressDialog2(Window owner, String title, String message) {
        super(owner, title, message);
    }

    public static ProgressDialog2 create(Window owner, String title, String message) {
        return new ProgressDialog2(owner, title, message);
    }

    /** A dialog owned by the window that holds the component. */
    public static ProgressDialog2 create(Component component, String title, String message) {
        return new ProgressDialog2(windowOf(component), title, message);
    }

    public void startProgress() {
        start();
    }

    public void stopProgress() {
        stop();
    }
}
