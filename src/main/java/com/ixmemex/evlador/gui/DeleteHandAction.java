/*
 * Deletes the hands selected in a recent-hands table after asking the user. actionPerformed takes
 * the hand ids from the selected table and the window holding the clicked component, then passes
 * them to confirmAndDelete, which can also be called directly with any window and id list. Each
 * confirmed id gets its own background worker that submits the delete to DatabaseTaskExecutor.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.services.DatabaseTaskExecutor;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.database.HandQueries;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class DeleteHandAction
        extends TableSelectionAction {

    public DeleteHandAction() {
        super(translate("action.deletehand"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {

        RecentHandsTable selection = getSelectedTable();
        // No selected table means there is nothing to delete.
        if (selection == null)
            return;
        // The event source must be a Component so its window can serve as the dialog parent.
        confirmAndDelete(SwingUtilities.getWindowAncestor((Component) e.getSource()), selection.getSelectedHandIds());
    }

    public static void confirmAndDelete(Window window, final List<Integer> handIds) {

        // A null or empty list returns before any dialog is shown.
        if (handIds == null || handIds.isEmpty()) {
            return;
        }

        String confirmDeleteMessage = translate("action.confirm.deletehandfromdatabase");
        // The detail line shows the count; for example, three ids give the selected-hands text
        // followed by ": 3". Declining stops before any delete is submitted.
        Boolean ok = MessageDialogs.confirm(window,
                confirmDeleteMessage,
                translate("action.confirm.selectedhands") + ": " + handIds.size(),
                translate("button.ok"),
                translate("button.cancel"));
        if (!ok) {
            return;
        }

        for (final Integer handId : handIds) {
            Log.info("Deleting hand with id: " + handId);
            // Each worker submits its deletion at HIGH priority and waits for it off the event
            // thread. Because every worker refreshes the screen in done(), the screen is refreshed
            // once per hand.
            new SwingWorker<Object, Object>() {
                // get() blocks the worker thread until the executor has run the delete, and passes
                // on its result or failure.
                protected Integer deleteHandInBackground()
                        throws InterruptedException, ExecutionException {
                    Callable<Integer> throwsFunction = () -> HandQueries.deleteHand(handId);
                    Integer handRowId = DatabaseTaskExecutor.getInstance().submitCallable(
                            throwsFunction, DatabaseTaskPriority.HIGH).get();
                    return handRowId;
                }

                // Runs on the event thread once the background step ends, logging the id and
                // refreshing the current screen.
                protected void done() {
                    Log.info("Deleted hand with id: " + handId);
                    Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
                }

                protected Object doInBackground()
                        throws InterruptedException, ExecutionException {
                    return deleteHandInBackground();
                }
            }.execute();
        }
    }
}
