/*
 * Runs an exporter on a SwingWorker background thread and, when it ends, replaces the progress
 * dialog with a result dialog on the event thread. done hides the progress dialog and calls get to
 * learn whether the export threw. It then shows either the output path or an error message before
 * disposing the progress dialog.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.dialogs.FileLocationDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class ExportWorker extends SwingWorker<Void, Integer> {

    private final Exporter exporter;
    private final ProgressDialog progressDialog;
    private final File outputFile;

    public ExportWorker(Exporter exporter, ProgressDialog progressDialog, File outputFile) {
        this.exporter = exporter;
        this.progressDialog = progressDialog;
        this.outputFile = outputFile;
    }

    protected Void doExport() {
        exporter.execute();
        return null;
    }

    @SuppressWarnings("EmptyCatchBlock")
    @Override
    protected void done() {
        progressDialog.setVisible(false);
        // Both result dialogs are parented to the progress dialog's owner.
        JFrame parentFrame = (JFrame) progressDialog.getOwner();
        try {
            get(); // to check if the export was interrupted
            FileLocationDialog finishedDialog = new FileLocationDialog(parentFrame, Messages2.getMessage("export.finished"));

            finishedDialog.setFilePath(outputFile.getAbsolutePath());
            finishedDialog.pack();
            finishedDialog.setLocationRelativeTo(parentFrame);
            WindowUtils.setWindowIcons(finishedDialog);
            finishedDialog.setVisible(true);
        } catch (InterruptedException e) {
            // we ignore
        } catch (ExecutionException e) {
            // The cause is the exception the exporter threw; it is logged and shown to the user
            // through its toString.
            Throwable underlyingException = e.getCause();
            Log.error("Error exporting", underlyingException);
            JOptionPane.showMessageDialog(parentFrame, String.format("Unexpected problem: %s", underlyingException.toString()), "Error", JOptionPane.ERROR_MESSAGE);
        }
        progressDialog.dispose();
    }

    @Override
    protected Void doInBackground() {
        return doExport();
    }
}
