/*
 * Restores manually edited tournament and ring-game records from their audit files, either from a
 * menu command after the user confirms or silently through restoreIfDatabaseWasReset. Both paths
 * call restoreManualChanges. It starts a tournament worker, pauses the calling thread for two
 * seconds, then starts a ring-game worker. Each worker imports its audit edits off the event
 * thread. In done() it logs the count, shows the count only when showResult is set, shows an error
 * dialog on failure and refreshes the selected screen.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.ringgame.RingGameEditAudit;
import com.ixmemex.evlador.database.tournament.TournamentEditAudit;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

public class RestoreManualChangesAction extends AbstractAction {

    public RestoreManualChangesAction() {
        super(Translations.translate("menu.tools.restoremanualchanges"));
    }

    /**
     * Restores manually edited tournament and ring-game records from their
     * audit files, without showing result dialogs. Does nothing when neither
     * audit file exists.
     */
    public static void restoreIfDatabaseWasReset() {
        if (TournamentEditAudit.auditFile.exists() || RingGameEditAudit.auditFile.exists()) {
            Log.info("Restoring manual tournament and ring-game changes after the database reset");
            // Passing false means success counts are only logged, but a failed import still opens
            // an error dialog.
            new RestoreManualChangesAction().restoreManualChanges(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final JFrame parent = Launcher.getInstance().getMainFrame();
        boolean answer = MessageDialogs.confirmQuestion(parent,
                Translations.translate("restoremanualchanges.mainmessage"),
                Translations.translate("restoremanualchanges.submessage"),
                Translations.translate("button.ok"),
                Translations.translate("button.cancel")
        );
        // When the user does not confirm, nothing is imported and no worker starts.
        if (!answer) {
            return;
        }
        // This is the only caller that passes true, so only the menu path shows the updated
        // counts.
        restoreManualChanges(true);
    }

    /**
     * Tournament and ring-game restores run as two separate workers, each reporting its own count
     * or error and refreshing the main frame.
     */
    private void restoreManualChanges(final boolean showResult) {

        SwingWorker<Integer, Void> tournamentWorker = new SwingWorker<Integer, Void>() {

            protected Integer restoreTournamentChanges() {
                // The Integer returned here becomes the count that done() logs and may show.
                return TournamentEditAudit.importAuditEdits();
            }

            @Override
            protected Integer doInBackground() {
                return restoreTournamentChanges();
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows a failure from importAuditEdits as an ExecutionException. An
                    // interruption is swallowed with no dialog, yet the screen is still refreshed
                    // below.
                    final Integer updatedCount = get();
                    Log.info("Manual tournament changes restored: " + updatedCount);
                    if (showResult) {
                        JFrame parent = Launcher.getInstance().getMainFrame();
                        MessageDialogs.showWarning(parent,
                                Translations.translate("restoremanualtournamentchanges.tournamentsupdated", updatedCount),
                                "",
                                Translations.translate("button.ok"));
                    }
                } catch (InterruptedException ignore) {
                } catch (ExecutionException e) {
                    Log.error("Error while restoring manual tournament changes", e);
                    JFrame parent = Launcher.getInstance().getMainFrame();
                    MessageDialogs.showError(parent,
                            Translations.translate("restoremanualtournamentchanges.error.mainmessage"),
                            Translations.translate("restoremanualchanges.error.submessage"),
                            Translations.translate("button.ok"));
                }
                // Runs after success and failure alike, so the visible screen is reloaded whatever
                // the import did.
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }

        };
        tournamentWorker.execute();

        //noinspection CatchMayIgnoreException
        try {
            // The ring-game import starts at least two seconds after the tournament import, but
            // the first worker is not awaited, so the two may still overlap. An interrupted sleep
            // is ignored, and the second worker starts anyway.
            Thread.sleep(2000);  // 2 second delay
        } catch (InterruptedException e) {
        }

        // Mirrors the tournament worker but uses the ring-game audit and its own message keys.
        // Both share the same error sub-message.
        SwingWorker<Integer, Void> ringGameWorker = new SwingWorker<Integer, Void>() {

            protected Integer restoreRingGameChanges() {
                return RingGameEditAudit.importAuditEdits();
            }

            @Override
            protected Integer doInBackground() {
                return restoreRingGameChanges();
            }

            @Override
            protected void done() {
                try {
                    final Integer updatedCount = get();
                    Log.info("Manual ring-game changes restored: " + updatedCount);
                    if (showResult) {
                        JFrame parent = Launcher.getInstance().getMainFrame();
                        MessageDialogs.showWarning(parent,
                                Translations.translate("restoremanualringgameschanges.ringgamesupdated", updatedCount),
                                "",
                                Translations.translate("button.ok")
                        );
                    }
                } catch (InterruptedException ignore) {
                } catch (ExecutionException e) {
                    Log.error("Error while restoring manual ring game hand changes", e);
                    JFrame parent = Launcher.getInstance().getMainFrame();
                    MessageDialogs.showError(parent,
                            Translations.translate("restoremanualringgameschanges.error.mainmessage"),
                            Translations.translate("restoremanualchanges.error.submessage"),
                            Translations.translate("button.ok")
                    );
                }
                // Each worker refreshes on its own, so a full restore refreshes the selected
                // screen twice, once per finished worker.
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }

        };
        ringGameWorker.execute();
    }

}
