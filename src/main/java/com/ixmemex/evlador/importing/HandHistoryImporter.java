/*
 * Imports every "handhistory_" and "tournamentsummary_" file from a chosen folder on a background
 * SwingWorker while a progress dialog counts the files. start collects and sorts the files, shows
 * the dialog and launches the worker. The worker's doInBackground reaches importEntries, which
 * splits each file on blank lines and picks a parser-specific detector for each entry. It gathers
 * the entries into temporary files and submits those to one GameProducer. The cancel flag and the
 * dialog owner are static fields, shared by all instances and reset by every start, and done
 * reports the outcome and turns direct parsing off.
 */
package com.ixmemex.evlador.importing;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.loader.GameProducer;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.StreamUtils;
import com.google.common.base.Strings;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.filedetector.WinamaxPokerFileDetector;
import com.evlador.parser.filedetector._888PokerFileDetector;
import com.evlador.parser.logger.Log;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class HandHistoryImporter extends SwingWorker implements ActionListener {

    private final ProgressDialog progressDialog;
    private final File[] files;
    /**
     * Counts source files that got through reading, splitting and submission without an exception;
     * done shows it as "processed of total".
     */
    private int processedCount = 0;
    /**
     * Static and shared by every importer: set by the dialog's cancel listener, polled by the
     * worker before each file and each entry, then read by done to pick the message.
     */
    private static boolean cancelled = false;
    /**
     * Parent window for the dialogs shown in start and done; each call to start overwrites it.
     */
    private static Window owner;

    public HandHistoryImporter(ProgressDialog progressDialog, File[] filesToImport) {
        this.progressDialog = progressDialog;
        this.files = filesToImport;
    }

    public static void start(Window owner, File directory) {
        cancelled = false;
        HandHistoryImporter.owner = owner;
        // listFiles returns null when the path is not a readable directory, so null and empty
        // results are both replaced by an empty array before the lengths are summed.
        File[] handHistoryFiles = directory.listFiles(pathname -> pathname.getName().startsWith("handhistory_"));
        if (handHistoryFiles == null || handHistoryFiles.length == 0) {
            handHistoryFiles = new File[0];
        }
        Log.info("Hand history files found for import: " + handHistoryFiles.length);
        File[] tournamentSummaryFiles = directory.listFiles(pathname -> pathname.getName().startsWith("tournamentsummary_"));
        if (tournamentSummaryFiles == null || tournamentSummaryFiles.length == 0) {
            tournamentSummaryFiles = new File[0];
        }
        Log.info("Tournament summary files found for import: " + tournamentSummaryFiles.length);
        // When both searches find nothing the array has length zero, a warning is shown and no
        // dialog or worker is created.
        final File[] filesToImport = new File[handHistoryFiles.length + tournamentSummaryFiles.length];
        if (0 == filesToImport.length) {
            Log.info("No files found for import found from folder: " + directory.getAbsolutePath());
            MessageDialogs.showWarning(HandHistoryImporter.owner,
                    Translations.get("importfiles.no.files", directory.getAbsolutePath()),
                    Translations.get("importfiles.info.submessage"),
                    Translations.get("button.close"));
            return;
        }
        System.arraycopy(handHistoryFiles, 0, filesToImport, 0, handHistoryFiles.length);
        System.arraycopy(tournamentSummaryFiles, 0, filesToImport, handHistoryFiles.length, tournamentSummaryFiles.length);
        // Both prefixes differ at the first letter ('h' before 't'), so the name sort places all
        // hand histories first and then all tournament summaries, each group in name order.
        Arrays.sort(filesToImport, Comparator.comparing(File::getName));
        ProgressDialog progressDialog = new ProgressDialog(HandHistoryImporter.owner);
        // The listener only flips the static flag; the worker notices it at its next check, so the
        // current entry still finishes.
        ActionListener cancelListener = e -> cancelled = true;
        progressDialog.setIndeterminate(false);
        // The bar runs from 0 to the file count; process sets it to the published 1-based file
        // index, so it reaches the maximum when the last file starts.
        progressDialog.setMaximum(filesToImport.length);
        progressDialog.setMinimum(0);
        progressDialog.setValue(0);
        progressDialog.addCancelListener(cancelListener);
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(HandHistoryImporter.owner);
        progressDialog.setVisible(true);
        HandHistoryImporter importer = new HandHistoryImporter(progressDialog, filesToImport);
        // execute runs doInBackground on a worker thread, so start returns at once with the dialog
        // still open.
        importer.execute();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        cancelled = true;
    }

    /**
     * The worker's result is null; done calls get only so that an exception from the worker
     * reaches its error branch.
     */
    protected Void doImport() {
        importEntries();
        return null;
    }

    private void importEntries() {
        // One fresh GameProducer per import; every temporary file of this run is submitted to it.
        GameProducer gameProducerCopy = Services.getInstance().getLoader().getLoader().createGameProducer();
        // Direct parsing stays on for the whole loop and is switched off after it and again in
        // done, so it is also turned off when the worker throws.
        GameProducer.enableDirectParsing();
        // Maps a detector class name to the temporary file that collects that parser's entries; it
        // is cleared for each source file, so one temporary file never holds entries from two
        // source files.
        Map<String, File> detectorsAndFiles = new HashMap<>();
        int i = 0;

        PokerStarsFileDetector pokerStarsFileDetector = new PokerStarsFileDetector();
        _888PokerFileDetector _888PokerFileDetector = new _888PokerFileDetector();
        var winamaxPokerFileDetector = new WinamaxPokerFileDetector();

        for (File file : files) {
            detectorsAndFiles.clear();
            i++;
            // Cancelling before a file breaks out of the loop, leaving the remaining files unread;
            // direct parsing is still switched off after the loop.
            if (cancelled) {
                Log.info("Hand history import cancelled by user");
                break;
            }
            String fileNameIndex = file.getName() + " (" + i + "/" + files.length + ")...";
            Log.info("Processing file: " + fileNameIndex);
            SwingUtilities.invokeLater(() -> progressDialog.setMessage(Translations.get("importfiles.processing.file", fileNameIndex)));
            // Each published file index reaches process on the event thread, which shows the
            // latest one.
            publish(i);
            try {
                String fileContent = StreamUtils.readString(new FileInputStream(file), StandardCharsets.UTF_8);
                // Only two consecutive '\n' characters separate entries; each piece is trimmed
                // below before use.
                String[] entries = fileContent.split("\n\n");
                Log.info("Entries to be processed: " + entries.length);
                FileDetector fileDetector = null;
                File currentTempFile = null;
                int j = 0;
                for (String entry : entries) {
                    // Breaking here ends only the entry loop: the entries already collected are
                    // still submitted and the file is still counted in processedCount.
                    if (cancelled) {
                        break;
                    }
                    entry = entry.trim();
                    String substring = entry;
                    j++;
                    // j also counts empty entries because it is incremented before the empty
                    // check; at j = 300 of 1200 in file 2 of 5 the label reads "name (2:
                    // (300/1200)/5)...".
                    if (j % 100 == 0) {
                        Log.info("Processed " + j + " entries from file: " + file.getName());
                        int finalJ = j;
                        int finalI = i;
                        String progressLabel = file.getName() + " (" + finalI + ": (" + finalJ + "/" + entries.length + ")/" + files.length + ")...";
                        SwingUtilities.invokeLater(() -> progressDialog.setMessage(Translations.get("importfiles.processing.file", progressLabel)));
                    }
                    if (Strings.isNullOrEmpty(substring)) {
                        continue;
                    }
                    boolean xmlFormat = substring.contains("<?xml ");
                    // The first matching marker wins: an entry holding both "PokerStars " and
                    // "Winamax Poker " goes to PokerStars, and the 888 detector needs both " 888"
                    // and "Hand History for Game".
                    if (substring.contains("PokerStars ")) {
                        fileDetector = pokerStarsFileDetector;
                    } else if (substring.contains(" 888") && substring.contains("Hand History for Game")) {
                        fileDetector = _888PokerFileDetector;
                    } else if (substring.contains("Winamax Poker ")) {
                        fileDetector = winamaxPokerFileDetector;
                    } else {
                        fileDetector = FileDetector.findFileDetectorFor(substring.trim());
                    }
                    // An entry with no detector is logged with at most its first 100 characters
                    // and skipped; the rest of the file goes on.
                    if (fileDetector == null) {
                        Log.error("Could not find file detector for: " + substring.substring(0, Math.min(100, substring.length())));
                    } else if (xmlFormat) {
                        // Each XML entry gets its own temporary file named from the source name up
                        // to its last '.'; a name without '.' gives index -1, substring throws and
                        // the catch below abandons the file.
                        File tempFile = File.createTempFile(
                                file.getName().substring(0, file.getName().lastIndexOf('.')) + "_one_hand", ".xml");
                        FileWriter fileWriter = new FileWriter(tempFile, false);
                        fileWriter.write(substring);
                        fileWriter.write("\n");
                        fileWriter.flush();
                        fileWriter.close();
                        gameProducerCopy.submitFile(tempFile);
                        tempFile.deleteOnExit();
                    } else {
                        String detectorClassName = fileDetector.getClass().getName();
                        // Non-XML entries for the same detector class share one temporary file per
                        // source file, named from the source name plus the lowercased class name
                        // with "detector" removed.
                        if (detectorsAndFiles.containsKey(detectorClassName)) {
                            currentTempFile = detectorsAndFiles.get(detectorClassName);
                        } else {
                            currentTempFile = File.createTempFile(file.getName() + "_" + detectorClassName.toLowerCase(Locale.ENGLISH).replace("detector", ""), ".txt");
                            detectorsAndFiles.put(detectorClassName, currentTempFile);
                        }
                        // The writer is opened in append mode for each entry and the entry is
                        // followed by a blank line, so the collected file keeps the same separator
                        // as the source.
                        FileWriter fileWriter = new FileWriter(currentTempFile, true);
                        fileWriter.write(substring);
                        fileWriter.write("\n\n");
                        fileWriter.flush();
                        fileWriter.close();
                    }
                }
            } catch (Exception e) {
                Log.error("Error processing hand history file: " + file.getName() + ", error: " + e.getMessage());
                continue;
            }
            for (File fileToSubmit : detectorsAndFiles.values()) {
                try {
                    // Files of 20 bytes or less are not submitted, but every collected file is
                    // still marked for deletion at exit.
                    if (fileToSubmit != null && fileToSubmit.length() > 20) {
                        gameProducerCopy.submitFile(fileToSubmit);
                    }
                } catch (Exception ex) {
                    // A failed submission is only logged, so the other detectors' files of the
                    // same source still go.
                    Log.error(ex.getMessage());
                }
                fileToSubmit.deleteOnExit();
            }
            processedCount++;
            Log.info("Processed " + file.getName());
        }
        GameProducer.disableDirectParsing();
    }

    @Override
    protected void process(List chunks) {
        super.process(chunks);
        if (!chunks.isEmpty()) {
            int n = (int) chunks.get(chunks.size() - 1);
            progressDialog.setValue(n);
        }
    }

    @Override
    protected void done() {
        try {
            get();
            progressDialog.dispose();
            // A cancelled run shows only the cancel message; otherwise the message reports
            // processedCount against the number of files found.
            if (!cancelled) {
                MessageDialogs.showWarning(owner,
                        Translations.get("importfiles.completed", processedCount, files.length),
                        "",
                        Translations.get("button.close"));
            } else {
                MessageDialogs.showWarning(owner,
                        Translations.get("importfiles.cancelled"),
                        "",
                        Translations.get("button.close"));
            }
        } catch (Exception e) {
            progressDialog.dispose();
            Log.error("Error while importing files: " + e.getMessage());
            MessageDialogs.showError(owner,
                    Translations.get("importfiles.error.occurred", e.getMessage()),
                    "", Translations.get("button.close"));
        }
        // Runs on every outcome, including after an exception in the worker.
        GameProducer.disableDirectParsing();
    }

    @Override
    protected Object doInBackground() {
        return doImport();
    }

}
