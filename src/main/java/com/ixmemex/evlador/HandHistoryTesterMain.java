/*
 * Launches the hand history tester standalone: it checks and starts the database, loads the custom
 * formulas, and only after both calls return does it open the tester window.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.DatabaseChecker;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

public class HandHistoryTesterMain {
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        new DatabaseChecker().checkAndStartDatabase(null, new JFrame());
        CustomFormulaProcessor.getInstance().loadFormulas();
        // Entry point that opens the tester window.
        new HandHistoryTester().show();
    }
}
