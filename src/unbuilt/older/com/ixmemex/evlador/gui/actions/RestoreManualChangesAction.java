/*
 * Restores manual edits in two steps after one confirmation. Tournament edits load on a first
 * SwingWorker, hand edits are imported on a second, and each worker shows its own result dialog
 * and refreshes the main window. Confirming can therefore produce two dialogs and two refreshes.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.HandEditAudit;
import com.ixmemex.evlador.database.TournamentEditAuditLog;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

public class RestoreManualChangesAction extends AbstractAction {

    public RestoreManualChangesAction() {
        super(Messages2.getMessage("menu.tools.restoremanualchanges"));
    }

    public void actionPerformed(ActionEvent e) {
        if (!DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(),
                Messages2.getMessage("restoremanualchanges.mainmessage"),
                Messages2.getMessage("restoremanualchanges.submessage"),
                Messages2.getMessage("button.ok"),
                Messages2.getMessage("button.cancel"))) {
            // Cancelling returns before either worker starts.
            return;
        }

        // update the tournament records first
        new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() throws Exception {
                return restoreTournamentEdits();
            }

            @Override
            protected void done() {
                try {
                    Integer n = get();
                    // Reports only the tournament count; the hand count comes from the second
                    // worker's own dialog.
                    DialogUtils.showInfoDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("restoremanualtournamentchanges.tournamentsupdated", n),
                            "", Messages2.getMessage("button.ok"));
                } catch (InterruptedException e1) {
                    // ignore
                } catch (ExecutionException e1) {
                    Log.error("Error while restoring manual tournament changes", e1);
                    // The main line is tournament-specific, but the sub-message key is shared with
                    // the hand worker's warning.
                    DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
                            Messages2.getMessage("restoremanualtournamentchanges.error.mainmessage"),
                            Messages2.getMessage("restoremanualchanges.error.submessage"),
                            Messages2.getMessage("button.ok"));
                }
                // Each worker refreshes when it finishes, so the screen refreshes once per worker,
                // whether it succeeded or failed.
                Launcher.getInstance().getMainFrameController().refresh();
            }

            private Integer restoreTournamentEdits() {
                return TournamentEditAuditLog.loadEdits();
            }
        }.execute();

        // wait 2 seconds before starting the second worker
        try {
            // The pause runs on the thread that fired the action, and the second worker starts
            // only after it. Beyond this two-second head start, the two workers are not ordered,
            // so the first may still be running when the second begins.
            Thread.sleep(2000);
        } catch (InterruptedException e2) {
            // ignore
        }

        // then our hands
        new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() throws Exception {
                // Runs HandEditAudit.importAuditFile off the event thread; its count is shown in
                // done.
                return restoreHandEdits();
            }

            @Override
            protected void done() {
                try {
                    Integer n = get();
                    // The count returned by importAuditFile fills the ring-games message.
                    DialogUtils.showInfoDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("restoremanualringgameschanges.ringgamesupdated", n),
                            "", Messages2.getMessage("button.ok"));
                } catch (InterruptedException e1) {
                    // ignore
                } catch (ExecutionException e1) {
                    // The failure is logged with its cause before the warning dialog appears.
                    Log.error("Error while restoring manual ring game hand changes", e1);
                    DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
                            Messages2.getMessage("restoremanualringgameschanges.error.mainmessage"),
                            Messages2.getMessage("restoremanualchanges.error.submessage"),
                            Messages2.getMessage("button.ok"));
                }
                Launcher.getInstance().getMainFrameController().refresh();
            }

            private Integer restoreHandEdits() {
                return HandEditAudit.importAuditFile();
            }
        }.execute();
    }
}
