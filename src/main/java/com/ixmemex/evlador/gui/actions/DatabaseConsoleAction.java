/*
 * Asks the user to confirm, then starts the H2 web console on a background thread, passing it a
 * connection taken from the shared database server's data source so the console works on the
 * application's own database. Declining the dialog returns at once and touches nothing.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ThreadFactories;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;

import org.h2.tools.Server;

public class DatabaseConsoleAction extends AbstractAction {

    public DatabaseConsoleAction() {
        super(Messages2.getMessage("menu.tools.databaseconsole"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean openConsole = DialogUtils.showConfirmDialog(
                Launcher.getInstance().getMainFrame(), Messages2.getMessage("databaseconsole.warning.mainmessage"),
                Messages2.getMessage("databaseconsole.warning.submessage"),
                Messages2.getMessage("databaseconsole.warning.title"),
                Messages2.getMessage("button.cancel")
        );
        if (!openConsole) {
            return;
        }

        // The connection is opened inside the job, so a failure to get it is logged on the console
        // thread and never raised on the event thread.
        Runnable job = () -> {
            try {
                Server.startWebServer(DatabaseServer.getInstance().getDataSource().getConnection());
            } catch (SQLException e1) {
                Log.error("Database console connection error", e1);
            }
        };
        Executors.newSingleThreadExecutor(ThreadFactories.create("Database Console Thread")).execute(job);
    }

}
