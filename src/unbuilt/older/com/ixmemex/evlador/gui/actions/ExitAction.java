/*
 * Quits from the File menu. quit() logs a message and runs the application shutdown, logging and
 * swallowing any exception so the action still goes on to end the JVM with status 0.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Application;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExitAction extends AbstractAction {

    public ExitAction() {
        super(Messages2.getMessage("menu.file.exit"));
    }

    public static void quit() {
        Log.info("quitting");
        try {
            Application.shutdown();
        } catch (Exception e) {
            Log.error("Shutdown error", e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        quit();
        System.exit(0);
    }

}
