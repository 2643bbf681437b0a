/*
 * Deletes the hands selected in the hand history table once the user confirms. Each deletion runs
 * as a separate background database task, and the main frame refreshes as each one completes.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.HandRecord;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class DeleteHandAction extends TableAction {
    public DeleteHandAction() {
        super(getMessage("action.deletehand"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {

        // sanity check
        HandHistoryTable table = getTable();
        if (table == null) {
            return;
        }

        int[] selectedRowIndices = table.getSelectedRows();
        if (selectedRowIndices == null || selectedRowIndices.length < 1) {
            return;
        }
        String title = getMessage("action.confirm.deletehandfromdatabase");
        String msg = getMessage("action.confirm.selectedhands");
        // The message ends with the selection count, so three selected rows give ": 3". The event
        // source must be a Component, because it is cast to one to find the parent window.
        boolean ok = DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()),
                title,msg + ": " + selectedRowIndices.length
                ,getMessage("button.ok"),
                getMessage("button.cancel"));
        if (! ok) {
            return;
        }

        RecentHandsTableModel tableModel = (RecentHandsTableModel) table.getModel();
        HandRecord handRecord = null;

        int[] gameIds = new int[selectedRowIndices.length];
        // View indices are mapped to model indices so that sorted or filtered rows still resolve
        // to the right records. All game ids are gathered before any deletion starts.
        for (int i = 0; i < selectedRowIndices.length; i++) {
            handRecord = tableModel.getRow(table.convertRowIndexToModel(selectedRowIndices[i]));
            gameIds[i] = handRecord.getGameId();
            Log.info("Deleting hand with id: " + gameIds[i] + ", " + handRecord.getPlayerCards());
        }

        for (final int gameId : gameIds) {
            // One worker runs per hand. doInBackground blocks on the high-priority database task
            // off the event thread, and done runs on the event dispatch thread, so the main frame
            // refreshes once per deleted hand.
            new SwingWorker<Integer, Object>() {
                @Override
                protected Integer doInBackground() throws InterruptedException, ExecutionException {
                    Callable<Integer> task = () -> HandQueries.deleteHand(gameId);
                    return DatabaseServer.getInstance().submit(task, DatabaseTaskPriority.HIGH).get();
                }

                @Override
                protected void done() {
                    Log.info("Deleted hand with id: " + gameId);
                    Launcher.getInstance().getMainFrameController().refresh();
                }
            }.execute();
        }

    }
}
