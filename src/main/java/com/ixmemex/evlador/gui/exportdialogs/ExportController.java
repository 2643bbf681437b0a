/*
 * Drives hand exports from the GUI. It opens an export dialog and fills its counts through
 * background workers that each wait on a database task. When the user picks an export, it asks for
 * a destination, builds a hand-history or CSV exporter and runs it behind a progress dialog.
 * Counting and exporting both go through the shared DatabaseTaskService at medium priority, so
 * these methods only wait on its futures. The frame and filter are fixed at construction and
 * shared by every export, and the dialog calls back into exportHandHistory or exportCsv after
 * setExportCallback hands it this controller.
 */
package com.ixmemex.evlador.gui.exportdialogs;

import com.ixmemex.evlador.export.ExportTasks;
import com.ixmemex.evlador.export.Exporter;
import com.ixmemex.evlador.export.HandFactsCsvExporter;
import com.ixmemex.evlador.export.HandHistoryFileExporter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.forms.ExportDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.FileChooser;
import com.ixmemex.evlador.web.WebSettings;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.FileDialog;
import java.io.File;
import java.text.NumberFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.SystemUtils;

public class ExportController {

    /**
     * Owner window for the file choosers; the progress dialog in runExport is created with a null
     * owner instead.
     */
    private final JFrame frame;
    /**
     * Filter applied to the filtered counts and to filtered exports; the same reference is passed
     * to every task and exporter built here.
     */
    private final FilterSet filter;

    public ExportController(final JFrame frame, final FilterSet filter) {
        this.frame = frame;
        this.filter = filter;
    }

    /**
     * Opens the export dialog and starts five SwingWorkers, one for each count shown in it. Each
     * worker computes its number in doInBackground, off the event thread, because the count
     * methods block on database futures. It delivers the number in done, on the event thread,
     * where Swing may touch the dialog. The workers are independent, so the counts arrive in any
     * order, and all of them are started before the dialog is shown.
     */
    public void loadHandCounts() {
        final ExportDialog exportDialog = new ExportDialog(frame);
        exportDialog.setExportCallback(this);
        new SwingWorker<Integer, Void>() {

            // countHands returns a long; the cast narrows it for the dialog setter, and a failure
            // result of -1 stays -1.
            protected Integer count() {
                return (int) countHands(TableType.RING_GAMES);
            }

            @Override
            protected void done() {
                try {
                    // get() does not block here because done runs after doInBackground has
                    // finished; an exception from the count arrives wrapped in ExecutionException
                    // and is only logged, leaving that count unset in the dialog.
                    exportDialog.setRingFilteredCounts(get());
                } catch (final InterruptedException | ExecutionException e) {
                    Log.error("Ring games filter hand count setting error", e);
                }
            }

            @Override
            protected Integer doInBackground() {
                return count();
            }
        }.execute();

        new SwingWorker<Integer, Void>() {

            protected Integer count() {
                return (int) countHands(TableType.TOURNAMENTS);
            }

            @Override
            protected void done() {
                try {
                    exportDialog.setTournamentFilteredCounts(get());
                } catch (final InterruptedException | ExecutionException e) {
                    Log.error("Tournament filter hand count setting error", e);
                }
            }

            @Override
            protected Integer doInBackground() {
                return count();
            }
        }.execute();

        new SwingWorker<Integer, Void>() {

            protected Integer count() {
                return countTotalHands();
            }

            @Override
            protected void done() {
                try {
                    exportDialog.setHandHistoryCount(get());
                } catch (final InterruptedException | ExecutionException e) {
                    Log.error("Total hand count setting error", e);
                }
            }

            @Override
            protected Integer doInBackground() {
                return count();
            }
        }.execute();

        new SwingWorker<Integer, Void>() {

            protected Integer count() {
                return countRingGameHands();
            }

            @Override
            protected void done() {
                try {
                    exportDialog.setRingTabularCount(get());
                } catch (final InterruptedException | ExecutionException e) {
                    Log.error("Ring games hand count setting error", e);
                }
            }

            @Override
            protected Integer doInBackground() {
                return count();
            }
        }.execute();

        new SwingWorker<Integer, Void>() {

            protected Integer count() {
                return countTournamentHands();
            }

            @Override
            protected void done() {
                try {
                    exportDialog.setTournamentTabularCount(get());
                } catch (final InterruptedException | ExecutionException e) {
                    Log.error("Tournament hand count setting error", e);
                }
            }

            @Override
            protected Integer doInBackground() {
                return count();
            }
        }.execute();

        WindowHelper.packAndShow(exportDialog);
    }

    /**
     * Submits the total hand count task and waits for it on the calling thread, so it must run off
     * the event thread, as loadHandCounts does. A failure or interrupt is reported and yields -1,
     * which reaches the dialog like any other count.
     */
    private int countTotalHands() {
        final Callable<Integer> handCountTask = ExportTasks.handCountTask();
        final Future<Integer> submitted =
            DatabaseTaskService.getInstance().submitCallable(handCountTask, DatabaseTaskPriority.MEDIUM);
        try {
            return submitted.get();
        } catch (final InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
        }
        return -1;
    }

    /**
     * Works like countTotalHands but runs the tournament count task.
     */
    private int countTournamentHands() {
        final Callable<Integer> handCountTask = ExportTasks.tournamentCountTask();
        final Future<Integer> submitted =
            DatabaseTaskService.getInstance().submitCallable(handCountTask, DatabaseTaskPriority.MEDIUM);
        try {
            return submitted.get();
        } catch (final InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
        }
        return -1;
    }

    /**
     * Works like countTotalHands but runs the summary count task, whose result fills the ring game
     * tabular count.
     */
    private int countRingGameHands() {
        final Callable<Integer> handCountTask = ExportTasks.summaryCountTask();
        final Future<Integer> submitted =
            DatabaseTaskService.getInstance().submitCallable(handCountTask, DatabaseTaskPriority.MEDIUM);
        try {
            return submitted.get();
        } catch (final InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
        }
        return -1;
    }

    /**
     * Counts the hands of one table type under the current filter. The FutureTask is wrapped with
     * Executors.callable, whose own result is null, so the count is read from the task itself
     * rather than from the future the service returns. A null count becomes 0, and a failure
     * becomes -1.
     */
    private long countHands(final TableType type) {
        final FutureTask<Long> exportTask = ExportTasks.exportTask(filter, type);
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(exportTask), DatabaseTaskPriority.MEDIUM);
        try {
            final Long count = exportTask.get();
            return count == null ? 0L : count;
        } catch (final InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
        }
        return -1;
    }

    /**
     * Asks for a destination folder and writes hand histories there. With either flag set, the
     * export is filtered and limited to one type; ring games take precedence, so with both flags
     * true only ring games are exported. With neither flag set, the exporter gets only the folder.
     * Cancelling the chooser returns without exporting.
     */
    public void exportHandHistory(final boolean includeRingGames, final boolean includeTournaments) {
        final JFrame frame = this.frame;
        File exportFolder;
        // On macOS the AWT FileDialog is always used; elsewhere chooseExportFolder decides by the
        // web setting.
        if (SystemUtils.IS_OS_MAC) {
            exportFolder = chooseFolderMac(frame);
        } else {
            exportFolder = chooseExportFolder(frame);
        }
        if (exportFolder == null) {
            return;
        }
        boolean filteredExport = includeRingGames || includeTournaments;
        Exporter exporter;
        if (filteredExport) {
            TableType type = (includeRingGames ? TableType.RING_GAMES : TableType.TOURNAMENTS);
            exporter = new HandHistoryFileExporter(exportFolder, filter, type);
        } else {
            exporter = new HandHistoryFileExporter(exportFolder);
        }
        runExport(exporter, exportFolder);
    }

    /**
     * Returns the chosen directory, or null on cancel. A Swing chooser limited to directories is
     * used unless the native-dialog setting is on, in which case the AWT path in chooseFolderMac
     * is taken on any OS.
     */
    private File chooseExportFolder(final JFrame frame) {
        if (!WebSettings.useNativeFileDialog()) {

            final JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle(Translations.get("export.chooseexportfolder"));
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            final int result = chooser.showOpenDialog(frame);
            if (result == JFileChooser.APPROVE_OPTION) {
                chooser.getCurrentDirectory();
                return chooser.getSelectedFile();
            }
            return null;
        } else {
            return chooseFolderMac(frame);
        }
    }

    /**
     * Shows an AWT FileDialog through FileChooser with its flag set to true, and builds the result
     * by joining the returned directory and file name as plain strings; for example, "/tmp/" and
     * "exports" give "/tmp/exports". A null file name means the user cancelled and yields null.
     * The dialog is disposed before the result is built.
     */
    private File chooseFolderMac(final JFrame frame) {
        final FileDialog fileDialog = new FileDialog(frame, Translations.get("export.chooseexportfolder"));
        fileDialog.setMode(FileDialog.LOAD);
        FileChooser.showFileDialog(fileDialog, true);
        final String dir = fileDialog.getDirectory();
        final String file = fileDialog.getFile();
        fileDialog.dispose();
        if (file == null) {
            return null;
        }
        return new File(dir + file);
    }

    /**
     * Shows a progress dialog while an ExportWorker runs the exporter. The cancel button both
     * tells the exporter to stop and closes the dialog. The worker is started before the dialog is
     * shown, so the export runs even if showing the dialog blocks until it closes.
     */
    private void runExport(final Exporter exporter, final File exportFolder) {
        final ProgressDialog progressDialog = new ProgressDialog(null, true, AppConstants.PROGRESS_DIALOG_TITLE);
        WindowHelper.setWindowIcons(progressDialog);
        progressDialog.setCancelListener(actionEvent -> {
            exporter.cancel();
            progressDialog.dispose();
        });
        progressDialog.setMessage(exporter.getState().getDescription());
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);

        // The message is built wherever the exporter calls this listener, but it is applied
        // through invokeLater, so the dialog is only changed on the event thread. With a state
        // description "Exporting" and a progress of 12500, the message reads "Exporting 12,500"
        // under a locale that groups thousands with commas.
        exporter.setListener(actionEvent -> {
            final int progress = exporter.getProgress();
            final String userMessage = exporter.getState().getDescription();
            final String message = userMessage + " " + NumberFormat.getInstance().format(progress);
            SwingUtilities.invokeLater(() -> progressDialog.setMessage(message));
        });

        new ExportWorker(exporter, progressDialog, exportFolder).execute();

        WindowHelper.packAndShow(progressDialog);
    }

    /**
     * Asks for a CSV file name and writes hand facts for one table type. Either tournament flag
     * selects TOURNAMENTS, otherwise RING_GAMES. The type also picks the default name, for example
     * "poker_tournament_hands_export.csv" for tournaments. A filtered exporter gets the
     * controller's filter, and the other constructor gets none. Cancelling the save dialog returns
     * without exporting.
     */
    public void exportCsv(
        final boolean includeFilteredRingGames,
        final boolean includeAllTournaments,
        final boolean includeFilteredTournaments
    ) {
        final boolean filteredExport = includeFilteredRingGames || includeAllTournaments;
        final TableType type = (includeAllTournaments || includeFilteredTournaments) ? TableType.TOURNAMENTS :
            TableType.RING_GAMES;

        final JFrame frame = this.frame;
        final FileDialog fileDialog = new FileDialog(frame, Translations.get("export.chooseexportfilename"));
        final String defaultFilename = "poker_" +
            (type == TableType.TOURNAMENTS ? "tournament" : "ring_game") +
            "_hands_export.csv";
        fileDialog.setFile(defaultFilename);
        fileDialog.setMode(FileDialog.SAVE);
        FileChooser.showFileDialog(fileDialog, false);
        final String dir = fileDialog.getDirectory();
        final String file = fileDialog.getFile();
        if (file == null) {
            return;
        }
        // Directory and name are joined exactly as the dialog returns them, and no extension is
        // added, so a name typed without ".csv" is used as it is.
        final String fullPath = dir + file;

        final File exportFile = new File(fullPath);

        final Exporter exporter;
        if (filteredExport) {
            exporter = new HandFactsCsvExporter(exportFile, type, filter);
        } else {
            exporter = new HandFactsCsvExporter(exportFile, type);
        }

        runExport(exporter, exportFile);
    }
}
