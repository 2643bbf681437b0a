/*
 * Runs an Exporter on a SwingWorker background thread. When the export ends, it replaces the
 * progress dialog with either a dialog showing the exported file's absolute path or an error
 * message.
 */
package com.ixmemex.evlador.gui.exportdialogs;

import com.ixmemex.evlador.export.Exporter;
import com.ixmemex.evlador.gui.dialogs.FileLocationDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ExportWorker extends SwingWorker<Void, Void> {

    private final Exporter exporter;
    private final ProgressDialog dialog;
    private final File file;

    public ExportWorker(final Exporter exporter, final ProgressDialog dialog, final File file) {
        this.exporter = exporter;
        this.dialog = dialog;
        this.file = file;
    }

    /**
     * Runs the whole export on the worker thread; any exception it throws is captured by
     * SwingWorker and rethrown from get() in done.
     */
    protected Void exportInBackground() {
        exporter.execute();
        return null;
    }

    /**
     * Runs on the event thread after the export ends. The progress dialog is hidden first and
     * disposed last on every path, whether the export succeeded, failed or was interrupted. On
     * failure, the underlying cause rather than the ExecutionException wrapper is logged, and its
     * toString is shown to the user.
     */
    @Override
    protected void done() {
        dialog.setVisible(false);
        final JFrame owner = (JFrame) dialog.getOwner();
        try {
            get();
            final FileLocationDialog finishedDialog = new FileLocationDialog(owner, Translations.get("export.finished"));
            finishedDialog.setFilePath(file.getAbsolutePath());
            finishedDialog.pack();
            finishedDialog.setLocationRelativeTo(owner);
            WindowHelper.setWindowIcons(finishedDialog);
            finishedDialog.setVisible(true);
        } catch (final InterruptedException e) {
        } catch (final ExecutionException e) {
            final Throwable cause = e.getCause();
            Log.error("Error exporting", cause);
            JOptionPane.showMessageDialog(
                owner,
                String.format("Unexpected problem: %s", cause.toString()),
                "Error",
                JOptionPane.ERROR_MESSAGE
            );
        }
        dialog.dispose();
    }

    @Override
    protected Void doInBackground() {
        return exportInBackground();
    }
}
