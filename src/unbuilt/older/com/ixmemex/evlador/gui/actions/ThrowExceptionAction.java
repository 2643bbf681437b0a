/*
 * Asks for a message and throws an unchecked CrashException carrying it, on the thread that fired
 * the action.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.AppSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ThrowExceptionAction extends AbstractAction {

    public ThrowExceptionAction() {
        super("Throw Exception");
    }

    public void actionPerformed(ActionEvent e) {
        throwException();
    }

    public void throwException() {
        String s = JOptionPane.showInputDialog(null, "Enter message to send with exception", AppSettings.APP_NAME + " Crasher", JOptionPane.INFORMATION_MESSAGE);
        // showInputDialog returns null on cancel, and then nothing is thrown.
        if (s == null) return;
        throw new CrashException(s);
    }

    /**
     * Unchecked, so it leaves actionPerformed without any throws declaration and reaches whatever
     * handles uncaught exceptions on that thread.
     */
    public static class CrashException extends RuntimeException {
        public CrashException(String message) {
            super(message);
        }
    }
}
