/*
 * Drives exporting of stored hands. startExport opens the export dialog on the main frame, hands
 * it this controller, and fills in its counts from five background workers, each blocking on a
 * database query submitted at medium priority. The public exportToFolder and exportToFile pick a
 * target with a native or Swing chooser, build a text or CSV exporter around the shared filter
 * set, and pass it to runWithProgress. That method ties the exporter's progress to a progress
 * dialog and runs the export on an ExportWorker.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.ExportDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ErrorReporter;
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
     * Applied to the ring and tournament counts and to filtered exports; unfiltered exporters
     * never receive it.
     */
    private final FilterSet filter;

    public ExportController(FilterSet filter) {
        this.filter = filter;
    }

    public void startExport() {
        JFrame mainFrame = Launcher.getInstance().getMainFrame();
        final ExportDialog dialog = new ExportDialog(mainFrame);
        dialog.setExporter(this);

        // Each worker computes its count off the event thread in doInBackground and delivers it in
        // done, which Swing runs on the event thread, so the dialog setters are only called there.
        // A failed count is only logged, and that dialog field keeps whatever it showed before.
        SwingWorker<Integer, Void> ringCountWorker = new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() {
                return count();
            }

            @Override
            protected void done() {
                try {
                    dialog.setRingFilterCounts(get());
                } catch (InterruptedException | ExecutionException e) {
                    Log.error(e);
                }
            }

            protected Integer count() {
                // Narrowing from long to int keeps only the low 32 bits, so a count above
                // Integer.MAX_VALUE would not survive. A failed query's -1 passes through
                // unchanged.
                return (int) countHandsOfType(TableType.RING_GAMES);
            }
        };
        ringCountWorker.execute();

        SwingWorker<Integer, Void> tournamentCountWorker = new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() {
                return count();
            }

            @Override
            protected void done() {
                try {
                    dialog.setTournamentFilterCounts(get());
                } catch (InterruptedException | ExecutionException e) {
                    Log.error(e);
                }
            }

            protected Integer count() {
                return (int) countHandsOfType(TableType.TOURNAMENTS);
            }
        };
        tournamentCountWorker.execute();

        SwingWorker<Integer, Void> allHandsWorker = new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() {
                return count();
            }

            @Override
            protected void done() {
                try {
                    dialog.setAllHandsCount(get());
                } catch (InterruptedException | ExecutionException e) {
                    Log.error(e);
                }
            }

            protected Integer count() {
                // Total of all stored hands, without the filter.
                return countHandHistories();
            }
        };
        allHandsWorker.execute();

        SwingWorker<Integer, Void> tournamentCountAllWorker = new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() {
                return count();
            }

            @Override
            protected void done() {
                try {
                    dialog.setRingTabularCount(get());
                } catch (InterruptedException | ExecutionException e) {
                    Log.error(e);
                }
            }

            protected Integer count() {
                // Submits the ring-game hero hand count, and its result goes to the dialog's ring
                // tabular count.
                return countTournaments();
            }
        };
        tournamentCountAllWorker.execute();

        SwingWorker<Integer, Void> tournamentSummaryWorker = new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() {
                return count();
            }

            @Override
            protected void done() {
                try {
                    dialog.setTournamentTabularCount(get());
                } catch (InterruptedException | ExecutionException e) {
                    Log.error(e);
                }
            }

            protected Integer count() {
                // Submits the hero hand count of TournamentQueries, and its result fills the
                // tournament tabular count.
                return countTournamentSummaries();
            }
        };
        tournamentSummaryWorker.execute();

        // Shown after all five workers have started, so the counts are computed while the dialog
        // is up and each fills in when its worker finishes.
        WindowUtils.showCentered(dialog);
    }

    /**
     * Submits the count to the database server and blocks the calling thread until it completes;
     * it is called only from a worker's background thread. Interruption or a query failure is
     * reported and turned into -1.
     */
    private int countHandHistories() {
        Callable<Integer> c = () -> StatisticsQueries.getInstance().countHands();
        DatabaseServer server = DatabaseServer.getInstance();
        Future<Integer> f = server.submit(c, DatabaseTaskPriority.MEDIUM);
        try {
            return f.get();
        } catch (InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
            return -1;
        }
    }

    /**
     * Same blocking submit-and-wait pattern as countHandHistories, over
     * TournamentQueries.countHeroHands.
     */
    private int countTournamentSummaries() {
        Callable<Integer> c = TournamentQueries::countHeroHands;
        DatabaseServer server = DatabaseServer.getInstance();
        Future<Integer> f = server.submit(c, DatabaseTaskPriority.MEDIUM);
        try {
            return f.get();
        } catch (InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
            return -1;
        }
    }

    /**
     * Same pattern again, over the ring-game hero hand count of StatisticsQueries.
     */
    private int countTournaments() {
        Callable<Integer> c = () -> StatisticsQueries.getInstance().countRingGameHeroHands();
        DatabaseServer server = DatabaseServer.getInstance();
        Future<Integer> f = server.submit(c, DatabaseTaskPriority.MEDIUM);
        try {
            return f.get();
        } catch (InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
            return -1;
        }
    }

    /**
     * Counts filtered hands of one table type. The FutureTask from sumTimesSeen is wrapped with
     * Executors.callable so the server can run it, and the result is read from the task itself
     * rather than from the future that submit returns. A null sum means no matching hands and
     * yields 0; a failure is reported and yields -1.
     */
    private long countHandsOfType(TableType tableType) {
        FutureTask<Long> query = StatisticsQueries.sumTimesSeen(filter, tableType, null);
        DatabaseServer server = DatabaseServer.getInstance();
        server.submit(Executors.callable(query), DatabaseTaskPriority.MEDIUM);
        try {
            Long result = query.get();
            return result == null ? 0 : result;
        } catch (InterruptedException | ExecutionException e) {
            ErrorReporter.report(e);
            return -1;
        }
    }

    /**
     * Asks for a folder and exports hand history text into it. With ring set, the exporter is
     * filtered to ring games; with only tournament set, to tournaments; with both false, all hands
     * go out unfiltered. Ring wins when both are set, e.g. (true, true) exports filtered ring
     * games only.
     */
    public void exportToFolder(final boolean ring, final boolean tournament) {

        JFrame mainFrame = Launcher.getInstance().getMainFrame();
        File exportDirectory;
        // On macOS a native FileDialog switched to folder mode is used; elsewhere a Swing chooser
        // limited to directories.
        if (SystemUtils.IS_OS_MAC) {
            exportDirectory = chooseFolderMac(mainFrame);
        } else {
            exportDirectory = chooseFolder(mainFrame);
        }
        // A cancelled chooser returns null, and nothing is exported.
        if (exportDirectory == null) {
            return;
        }


        Exporter exporter;
        final boolean filtered = ring || tournament;
        if (filtered) {
            TableType tableType = ring ? TableType.RING_GAMES : TableType.TOURNAMENTS;
            exporter = new HandHistoryTextExporter(exportDirectory, filter, tableType);
        } else {
            exporter = new HandHistoryTextExporter(exportDirectory);
        }

        runWithProgress(exporter, exportDirectory);
    }

    private File chooseFolder(JFrame mainFrame) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(Messages2.getMessage("export.chooseexportfolder"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        // Only an approved choice yields a folder; cancel or an error returns null.
        int result = fc.showOpenDialog(mainFrame);
        if (result == JFileChooser.APPROVE_OPTION) {
            fc.getCurrentDirectory();
            return fc.getSelectedFile();
        }
        return null;
    }

    private File chooseFolderMac(JFrame mainFrame) {
        FileDialog fileDialog = new FileDialog(mainFrame, Messages2.getMessage("export.chooseexportfolder"));
        // This macOS property makes the FileDialog pick folders; it is set before setVisible, when
        // the dialog is actually shown.
        System.setProperty("apple.awt.fileDialogForDirectories", "true");
        fileDialog.setMode(FileDialog.LOAD);
        // An AWT FileDialog is modal, so setVisible blocks until the user closes it, and the
        // directory and name are read only after that.
        fileDialog.setVisible(true);
        String directory = fileDialog.getDirectory();
        String filename = fileDialog.getFile();
        fileDialog.dispose();
        if (filename == null) return null; // cancelled
        // The chosen folder comes back as a parent directory plus a name, which are joined into
        // one path.
        return new File(directory + filename);
    }

    /**
     * Shows a progress dialog for one exporter and runs the export on an ExportWorker. Cancel
     * stops the exporter and disposes the dialog. Each change rebuilds the status line as the
     * state description followed by the progress in the default locale's number format, e.g. the
     * description plus 12,345 in an English locale.
     */
    private void runWithProgress(Exporter exporter, File dir) {
        final ProgressDialog progressDialog = new ProgressDialog(null, true, AppSettings.APP_NAME);
        WindowUtils.setWindowIcons(progressDialog);
        progressDialog.setCancelListener(actionEvent -> {
            exporter.cancel();
            progressDialog.dispose();
        });
        // The initial text comes from the exporter's current state, before any change has fired.
        progressDialog.setStatusText(exporter.getState().getDescription());
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        exporter.setListener(changeEvent -> {
            // called on background thread
            final int progress = exporter.getProgress();
            final String statusText = exporter.getState().getDescription() + " " + NumberFormat
                    .getInstance().format(progress);
            // move to EDT
            SwingUtilities.invokeLater(() -> progressDialog.setStatusText(statusText));
        });
        ExportWorker exportWorker = new ExportWorker(exporter, progressDialog, dir);
        // Started before the dialog is shown, so the export runs while the dialog is up;
        // ExportWorker hides and disposes the dialog when the export ends.
        exportWorker.execute();

        WindowUtils.showCentered(progressDialog);
    }

    /**
     * Asks for a CSV file name, defaulting to poker_hands_export.csv, and writes hands of one
     * table type there.
     */
    public void exportToFile(boolean filtered, boolean ring, boolean tournaments) {

        JFrame mainFrame = Launcher.getInstance().getMainFrame();

        FileDialog fileChooser = new FileDialog(mainFrame, Messages2.getMessage("export.chooseexportfilename"));
        fileChooser.setFile("poker_hands_export.csv");
        fileChooser.setMode(FileDialog.SAVE);
        fileChooser.setVisible(true);
        String directory = fileChooser.getDirectory();
        String fileName = fileChooser.getFile();
        if (fileName == null) {
            // no file selected
            return;
        }

        // The save dialog returns directory and name separately, and they are joined into the
        // output file.
        File selectedFile = new File(directory + fileName);
        File export = selectedFile;

        // Both flags false gives ring games, as does ring alone. Any combination with tournaments set
        // gives tournaments.
        TableType tableType = !tournaments ? TableType.RING_GAMES : TableType.TOURNAMENTS;
        Exporter exporter;
        // The filter set is passed when either filtered or ring is true. E.g. (false, true, false)
        // gives filtered ring games and (false, false, true) gives unfiltered tournaments.
        final boolean showFiltered = filtered || ring;
        if (showFiltered) {
            exporter = new HandHistoryCsvExporter(export, tableType, filter);
        } else {
            exporter = new HandHistoryCsvExporter(export, tableType);
        }
        runWithProgress(exporter, export);

    }

}
