/*
 * Starts and checks the database, loads the custom formulas, then opens the hand history tester
 * window on its own.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.DatabaseChecker;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

/**
 * Entry point that opens the hand history tester window on its own.
 */
public class HandTesterMain {

    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        // The database check is given a null first argument and a new JFrame that main never makes
        // visible.
        new DatabaseChecker().checkAndStartDatabase(null, new JFrame());
        CustomFormulaProcessor.getInstance().loadFormulas();
        HandHistoryTesterPanel panel = new HandHistoryTesterPanel();
        panel.show();
    }

}
