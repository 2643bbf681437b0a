/*
 * Restores manual tournament edits after the user confirms. TournamentEditAuditLog.loadEdits runs
 * on a SwingWorker, and the finished handler shows either the updated count or a warning. The
 * selected screen is refreshed afterwards.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.TournamentEditAuditLog;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

public class RestoreTournamentChangesAction extends AbstractAction {

    public RestoreTournamentChangesAction() {
        super(Messages2.getMessage("menu.tools.restoremanualtournamentchanges"));
    }

    public void actionPerformed(ActionEvent e) {
        // Cancelling the confirmation returns before any worker is created, so nothing is read or
        // changed.
        if (!DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(),
                Messages2.getMessage("restoremanualtournamentchanges.mainmessage"),
                Messages2.getMessage("restoremanualtournamentchanges.submessage"),
                Messages2.getMessage("button.ok"),
                Messages2.getMessage("button.cancel"))) {
            return;
        }

        // doInBackground runs off the event thread, so the loading does not freeze the window;
        // done runs back on the event thread, where showing dialogs is allowed.
        new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() throws Exception {
                return restoreTournamentEdits();
            }

            @Override
            protected void done() {
                try {
                    // get() hands back the count from loadEdits, and that count is passed into the
                    // message. A failure inside the background work arrives here wrapped in
                    // ExecutionException.
                    Integer n = get();
                    DialogUtils.showInfoDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("restoremanualtournamentchanges.tournamentsupdated", n),
                            "", Messages2.getMessage("button.ok"));
                } catch (InterruptedException e1) {
                    // ignore
                } catch (ExecutionException e1) {
                    // The failure is logged with its cause before the user sees the generic
                    // warning, so the details stay in the log.
                    Log.error("Error while restoring manual tournament changes", e1);
                    DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
                            Messages2.getMessage("restoremanualtournamentchanges.error.mainmessage"),
                            Messages2.getMessage("restoremanualtournamentchanges.error.submessage"),
                            Messages2.getMessage("button.ok"));
                }
                // Placed after the try, so the screen refreshes on success, on failure and on
                // interruption alike.
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }

            private Integer restoreTournamentEdits() {
                return TournamentEditAuditLog.loadEdits();
            }
        }.execute();
    }
}
