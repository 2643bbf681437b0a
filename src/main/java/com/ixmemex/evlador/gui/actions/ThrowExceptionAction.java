/*
 * Developer action that asks for a message and throws a CrashException carrying it out of the
 * action handler.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.AppConstants;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ThrowExceptionAction extends AbstractAction {

    public ThrowExceptionAction() {
        super("Throw Exception");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throwException();
    }

    /**
     * Cancelling or closing the input dialog returns null and nothing is thrown; an empty message
     * still throws.
     */
    public void throwException() {
        String message = JOptionPane.showInputDialog(null, "Enter message to send with exception", AppConstants.PRODUCT_NAME + " Crasher", JOptionPane.QUESTION_MESSAGE);
        if (message == null) {
            return;
        }

        throw new CrashException(message);
    }

    /**
     * Unchecked, so it can leave actionPerformed, which declares no checked exceptions; the
     * separate type lets this deliberate crash be told apart from other exceptions.
     */
    public static class CrashException extends RuntimeException {
        public CrashException(String message) {
            super(message);
        }
    }
}
