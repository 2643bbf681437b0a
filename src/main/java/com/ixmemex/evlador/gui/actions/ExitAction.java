/*
 * quit() logs and runs ShutdownHandler.shutdown, catching and logging any exception; the menu
 * action then terminates the JVM with status 0.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.ShutdownHandler;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExitAction extends AbstractAction {

    public ExitAction() {
        super(Translations.get("menu.file.exit"));
    }

    public static void quit() {
        Log.info("quitting");
        try {
            ShutdownHandler.shutdown();
        } catch (Exception e) {
            Log.error("Shutdown exit action error", e);
        }
    }

    public void actionPerformed(final ActionEvent event) {
        quit();
        // Reached even if shutdown failed, because quit never lets an exception escape; quit alone
        // does not exit.
        System.exit(0);
    }
}
