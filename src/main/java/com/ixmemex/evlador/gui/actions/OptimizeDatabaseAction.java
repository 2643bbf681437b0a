/*
 * Menu action that asks the user to confirm and then starts a database optimization through
 * DatabaseOptimizeWorker. optimizeDatabase holds the logic and is public, so it can be called
 * without an action event. It does nothing when the database is set to be deleted at startup.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.database.DatabaseOptimizeWorker;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OptimizeDatabaseAction extends AbstractAction
{
    public OptimizeDatabaseAction()
    {
        super(Translations.translate("menu.file.optimizedatabase"));
    }

    public void actionPerformed(ActionEvent e)
    {
        optimizeDatabase();
    }

    public void optimizeDatabase()
    {
        final boolean deleteDatabaseAtStartup = Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP);
        if (deleteDatabaseAtStartup)    // don't optimize if it will be deleted shortly
        {
            return;
        }

        String mainMessage = Translations.translate("optimizedatabase.confirmation.mainmessage");
        String subMessage = Translations.translate("optimizedatabase.confirmation.submessage");
        String yesButton = Translations.translate("optimizedatabase.confirmation.optimizedatabase");
        String noButton = Translations.translate("button.cancel");
        // The sub-message is wrapped in an HTML span styled red before it goes to the dialog. The
        // yes label is the optimize button text.
        boolean yesSelected = MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame(), mainMessage, "<span style=\"color:red;\">" + subMessage + "</span>", yesButton, noButton);
        if (yesSelected)
        {
            // Reached only after the user confirms; any other answer leaves the database
            // untouched.
            DatabaseOptimizeWorker.runOptimization();
        }

    }
}
