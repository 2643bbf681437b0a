/*
 * Swing action and static helper that copy stored text for selected hands to the clipboard.
 * actionPerformed takes the selected hand ids from the current RecentHandsTable and passes them to
 * copyHandHistories. That method builds the text on a SwingWorker background thread and hands the
 * finished string to ClipboardUtils in done(). A null or empty id list does nothing.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.evlador.parser.logger.Log;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class CopyHandHistoryAction extends TableSelectionAction {

    public CopyHandHistoryAction() {
        super(Translations.get("action.copyrawhandhistorytext"));
        // The shortcut is the platform menu key plus Shift plus C.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK));
        setEnabled(false);
    }

    @Override
    public synchronized void actionPerformed(final ActionEvent e) {
        final RecentHandsTable table = getSelectedTable();
        if (table == null) {
            return;
        }
        CopyHandHistoryAction.copyHandHistories(table.getSelectedHandIds());
    }

    public static void copyHandHistories(final List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Load each hand's text from the database in order and copy the texts,
        // one per line, to the system clipboard.
        new SwingWorker() {

            protected String buildText() throws InterruptedException, ExecutionException {
                final StringBuilder sb = new StringBuilder();
                for (final Integer id : ids) {
                    // Each id is queried through the database task service at HIGH priority, and
                    // result.get() blocks the worker thread until that query finishes, so ids are
                    // handled one at a time in list order. If any query fails, the
                    // ExecutionException ends the whole build and nothing is copied.
                    final Callable<String> callable = () -> DatabaseQueryService.getInstance().getChipTypeName(id);
                    final Future<String> result = DatabaseTaskService.getInstance().submitCallable(callable, DatabaseTaskPriority.HIGH);
                    sb.append(result.get()).append("\r\n");
                }
                return sb.toString();
            }

            @Override
            protected void done() {
                try {
                    ClipboardUtils.copyText((String) get());
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag instead of dropping it; nothing is copied in
                    // this case.
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    Log.error("Failed to load hand history text(s)", ex);
                }
            }

            // doInBackground only delegates to buildText, so the database waits happen off the
            // event thread, while done() runs on it.
            @Override
            protected Object doInBackground() throws InterruptedException, ExecutionException {
                return buildText();
            }

        }.execute();
    }

}
