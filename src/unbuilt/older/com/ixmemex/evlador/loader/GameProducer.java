/*
 * Parse stage of a file import pipeline. run takes files from fileQueue one at a time. processFile
 * skips empty files and the WPN player name file, detects the network and charset, and sends the
 * file to either the tournament summary parser or the hand history parser. Each parsed hand or
 * summary goes onto parsedQueue as an insert task, a FileImportTask for the file follows, and the
 * file is then handed to FileArchiver unless it is already archived. Files with no detected
 * network are parked in pendingFiles, with one warning per folder.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.loadtask.FileImportTask;
import com.ixmemex.evlador.loadtask.HandInsertTask;
import com.ixmemex.evlador.loadtask.LoadTask;
import com.ixmemex.evlador.loadtask.ParserErrorReporter2;
import com.ixmemex.evlador.loadtask.TournamentInsertTask;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.filedetector.NetworkAndCharsetDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.util.UnicodeReader;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class GameProducer implements Runnable {

    /**
     * Holds files whose network could not be detected. The contains check keeps each file at most
     * once, and 1000 is only the ArrayDeque's initial capacity.
     */
    private final Deque<File> pendingFiles = new ArrayDeque<>(1000);
    /**
     * Used as a set of parent folders already warned about, so each folder is logged at most once
     * per producer.
     */
    private final Map<String, Boolean> warnedFolders = new ConcurrentHashMap<>();
    private final BlockingQueue<File> fileQueue;
    private final BlockingQueue<LoadTask> parsedQueue;
    private final ParserErrorReporter2 errorReporter = new ParserErrorReporter2();
    /**
     * Read once at construction, so a later preference change does not affect a running producer.
     */
    private final boolean errorReportingAllowed = Preferences.getBoolean(UserDefaults.ERROR_REPORTING_ALLOWED);

    public GameProducer(BlockingQueue<File> fileQueue, BlockingQueue<LoadTask> parsedQueue) {
        this.fileQueue = fileQueue;
        this.parsedQueue = parsedQueue;
    }

    @Override
    public void run() {
        if (errorReportingAllowed) {
            // When error reporting is allowed, the reporter runs on its own executor beside the
            // parse loop and is stopped after the loop exits.
            final Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(errorReporter);
        }
        while (true) {
            try {
                // A pending interrupt ends the loop before the next take.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                final File file = fileQueue.take();
                processFile(file);
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                // Any other failure while processing one file is logged, and the loop moves on to
                // the next file.
                Log.error(e);
            }
        }
        if (errorReportingAllowed) {
            errorReporter.stop();
        }
        Log.info("Leaving GameProducer");
    }

    private void processFile(final File file) {
        // Empty files, and missing ones (for which File.length returns 0), are dropped without
        // being queued or archived.
        if (file.length() == 0) {
            return;
        }

        if (file.getName().equalsIgnoreCase("wpn_player_name.txt")) {
            Log.info("WPN player name file skipped: " + file.getAbsolutePath());
            return;
        }

        NetworkAndCharsetDetector networkAndCharsetDetector = null;
        try {
            networkAndCharsetDetector = NetworkAndCharsetDetector.detect(file);
        } catch (IOException e) {
            Log.warning(e.getMessage());
            return;
        }

        if (networkAndCharsetDetector == null) {
            if (!pendingFiles.contains(file)) {
                boolean offered = pendingFiles.offerLast(file);
                String absFileParent = file.getAbsoluteFile().getParent();
                if (!warnedFolders.containsKey(absFileParent)) {
                    warnedFolders.put(absFileParent, true);
                    Log.warning("Folder '" + absFileParent + "' contains possible other files (only first one shown), file: '" + file.getName() + "'");
                }

                if (!offered) {
                    pendingFiles.removeFirst();
                    pendingFiles.addLast(file);
                }
            }
            return;
        }

        Charset charset;
        PokerNetwork network;

        try {
            charset = networkAndCharsetDetector.getDetectedCharset();
            network = networkAndCharsetDetector.getDetectedPokerNetwork();
            final FileDetector fileDetector = network.getFileDetector();

            Log.info("Detected charset: " + (charset != null ? charset.name() : "N/A") + ", file: " + file.getName());

            // The network's file detector uses the detected charset to decide which of the two
            // parsers reads the file.
            if (fileDetector.isTournamentSummaryFile(file, charset)) {
                parseTournamentSummary(file, charset, network);
            } else {
                parseHandHistory(file, charset, network);
            }

        } catch (IOException e) {
            Log.error(e);
        }
    }

    /**
     * Parse a complete hand history file and add all new parsed hands
     * to the BlockingQueue. The file is queued for archiving after
     * parsing its hands.
     *
     * @param file file in question
     */
    @SneakyThrows
    private void parseHandHistory(final File file, final Charset charset, final PokerNetwork network) {
        Log.info("Parsing " + network.getText() + " file " + file);
        final String archivePath = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
        try (final Reader reader = createReader(file, charset, network)) {
            // Atomic holders let the lambda update these values, since captured locals must be
            // effectively final.
            final AtomicInteger handCount = new AtomicInteger(0);
            // Starts at the epoch so that any real hand is later; a file with no hands logs the
            // epoch as its most recent hand.
            final AtomicReference<DateTime> mostRecentHand = new AtomicReference<>(new DateTime(0));
            final Consumer<Hand> handConsumer = hand -> {
                try {
                    parsedQueue.put(new HandInsertTask(hand, file));
                } catch (InterruptedException e) {
                    // Restoring the flag lets run see the interrupt and stop; the hand is still
                    // counted even though it was not queued.
                    Thread.currentThread().interrupt();
                }
                handCount.incrementAndGet();
                if (hand.getStartTime().isAfter(mostRecentHand.get())) {
                    mostRecentHand.set(hand.getStartTime());
                }
            };

            final FileDetector fileDetector = network.getFileDetector();
            fileDetector.createFileParser(reader, file).parse(handConsumer);
            final String mostRecentHandText = mostRecentHand.get().toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mmZ"));
            Log.info("Hands found: " + handCount + "; most recent: " + mostRecentHandText);

            // Queued only after parsing ends, so it comes after the insert tasks created for this
            // file.
            parsedQueue.put(new FileImportTask(file));

            if (!FileArchiver.isInArchive(file)) {
                FileArchiver archiver = FileArchiver.getInstance();
                archiver.enqueue(new NetworkFile(network, file));
            }
        }
    }

    @SneakyThrows
    private void parseTournamentSummary(final File file, final Charset charset, final PokerNetwork network) {
        Log.info("Parsing " + network.getText() + " tournament summary " + file);
        // The time difference is taken as an absolute value. For example, a summary modified 500
        // ms ago waits 1 second before reading, while one modified 3 seconds ago does not wait.
        if (Math.abs(System.currentTimeMillis() - file.lastModified()) < 2_000L) {
            Thread.sleep(1000L);
        }
        final String archivePath = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
        try (final Reader reader = createReader(file, charset, network)) {
            final AtomicInteger summariesCount = new AtomicInteger(0);

            final FileDetector fileDetector = network.getFileDetector();

            final Consumer<TournamentSummary> consumer = tournamentSummary -> {
                try {
                    parsedQueue.put(new TournamentInsertTask(tournamentSummary));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                summariesCount.incrementAndGet();
            };

            // This factory takes (file, reader), the reverse of createFileParser's argument order.
            fileDetector.createTournamentSummaryParser(file, reader).parseAll(consumer);
            Log.info("Tournament summaries found: " + summariesCount);

            parsedQueue.put(new FileImportTask(file));

            if (!FileArchiver.isInArchive(file)) {
                FileArchiver archiver = FileArchiver.getInstance();
                archiver.enqueue(new NetworkFile(network, file));
            }
        }
    }

    @SneakyThrows
    private Reader createReader(final File file, final Charset charset, final PokerNetwork network) {
        // A null charset becomes "utf-8" here, so it always takes the UnicodeReader branch and
        // never reaches InputStreamReader.
        String charsetName = charset != null ? charset.name().toLowerCase(Locale.ENGLISH) : "utf-8";
        if ((network == PokerNetwork.WINNING_NETWORK) || charsetName.contains("utf")) {
            return new UnicodeReader(new FileInputStream(file), charset);
        }
        try {
            return new InputStreamReader(new FileInputStream(file), charset);
        } catch (Exception e) {
            if (e instanceof FileNotFoundException) {
                // A missing file is rethrown and reaches processFile's IOException handler, which
                // logs it.
                throw e;
            }
            // fall back to UnicodeReader for character sets InputStreamReader cannot handle
            Log.error("Cannot create InputStreamReader for character set: " + charset.name() + ", error: " + e.getMessage());
            Log.error("Using UnicodeReader instead for " + charset.name());
            return new UnicodeReader(new FileInputStream(file), charset);
        }
    }


}
