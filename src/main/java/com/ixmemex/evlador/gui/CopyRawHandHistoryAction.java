/*
 * Copies the stored hand history text of every selected row in the hand table to the clipboard as
 * one block. Each selected row starts its own SwingWorker. That worker submits a high-priority
 * lookup to the database server and blocks off the Swing thread until the lookup returns. All
 * workers share pendingCount and collectedText: each finished worker counts itself and appends its
 * text plus CRLF. The worker that brings the count up to the number of selected rows copies the
 * whole buffer.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class CopyRawHandHistoryAction extends TableAction {

    /**
     * Reset at the start of each action and shared by every worker it starts; the worker whose
     * count reaches the selection size triggers the clipboard copy.
     */
    private AtomicInteger pendingCount = null;
    private StringBuffer collectedText = null;

    public CopyRawHandHistoryAction() {
        super(Messages2.getMessage("action.copyrawhandhistorytext"));
        // The shortcut is the platform menu key plus Shift plus C, e.g. Ctrl+Shift+C or
        // Cmd+Shift+C.
        int mod = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        int shortcutWithShift = mod | KeyEvent.SHIFT_DOWN_MASK;
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutWithShift));
        setEnabled(false);
    }

    @Override
    public synchronized void actionPerformed(ActionEvent actionEvent) {
        pendingCount = new AtomicInteger(0);
        collectedText = new StringBuffer();
        final HandHistoryTable handHistoryTable = getTable();
        if (handHistoryTable == null) {
            return;
        }
        final int[] selectedRows = handHistoryTable.getSelectedRows();

        if (selectedRows.length == 0) {
            return;
        }
        RecentHandsTableModel recentHandsTableModel = (RecentHandsTableModel) handHistoryTable.getModel();
        for (int selectedRow : selectedRows) {
            // Selected indices are view indices, so they are mapped through any sorting or
            // filtering before the hand number is read from the model.
            int row = handHistoryTable.convertRowIndexToModel(selectedRow);
            final int handId = recentHandsTableModel.getRow(row).getHandNumber();

            new SwingWorker() {
                @Override
                protected Object doInBackground() throws InterruptedException, ExecutionException {
                    return loadText();
                }

                protected String loadText() throws InterruptedException, ExecutionException {
                    Callable<String> r = () -> StatisticsQueries.getInstance().findHandHistoryText(handId);
                    Future<String> submit = DatabaseServer.getInstance().submit(r, DatabaseTaskPriority.HIGH);
                    return submit.get();
                }

                @Override
                protected void done() {
                    try {
                        // The count is taken before get(), so a worker whose lookup failed still
                        // counts toward the total. Texts are appended in the order workers finish,
                        // which need not match the row order.
                        int current = pendingCount.incrementAndGet();
                        String text = (String) get();
                        collectedText.append(text).append("\r\n");
                        if (current >= selectedRows.length) {
                            ClipboardUtils.copyText(collectedText.toString());
                        }
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                        Log.error("Failed to load hand history text(s)", e);
                    }
                }
            }.execute();
        }

    }
}
