/*
 * Queues a database-optimization prompt on the Swing event thread. It does nothing if the database
 * is set to be deleted at startup or if the program is in demo mode. Otherwise it records the
 * current time as the last check time and asks the user, and the optimization runs only if they
 * confirm.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.database.DatabaseOptimizeWorker;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import javax.swing.SwingUtilities;

public class OptimizeDatabaseReminder {

    public static void showOptimizeDatabasePrompt() {
        Runnable runnable = () -> {
            if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP) || DemoMode.isDemo()) {
                return;
            }

            // Stored before the dialog opens, so the check time is updated whether the user
            // confirms or cancels.
            Preferences.setLong(UserDefaults.OPTIMIZE_DATABASE_CHECK_TIME, System.currentTimeMillis());

            String mainMessage = translate("optimizedatabase.confirmation.mainmessage.timer");
            String subMessage = translate("optimizedatabase.confirmation.submessage");
            String optimizeDatabaseText = translate("optimizedatabase.confirmation.optimizedatabase");
            String cancelText = translate("button.cancel");

            // The sub-message is wrapped in a red HTML span. confirmQuestion returns true only for
            // the optimize choice.
            if (MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame(), mainMessage, "<span style=\"color:red;\">" + subMessage + "</span>", optimizeDatabaseText, cancelText)) {
                DatabaseOptimizeWorker.runOptimization();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }
}
