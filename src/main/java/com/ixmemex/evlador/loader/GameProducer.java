/*
 * Takes hand history files from a file queue, filters them, and (unless direct parsing is on)
 * copies each one to a temporary file on a single I/O thread. It then detects the file's network
 * and charset and hands the parse to a pool of six threads. The parses put hands and tournament
 * summaries on a shared import queue as tasks, then a FileRemovalTask for the file, and queue the
 * file for archiving. Two counters coordinate callers: pendingFiles throttles the take loop in
 * run, and runningParseTasks lets offerWithTimeout and waitForCapacity wait for parses to drain.
 * Hands above the stakes allowed by the edition flags or preferences are refused, tallied per file
 * and announced through limit events.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.LicenceLimitEvent;
import com.ixmemex.evlador.loader.unrecognised.UnrecognisedFileReporter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.importer.FileRemovalTask;
import com.ixmemex.evlador.importer.HandImportTask;
import com.ixmemex.evlador.importer.ImportTask;
import com.ixmemex.evlador.importer.ParserErrorReporterTask;
import com.ixmemex.evlador.importer.SyncCallback;
import com.ixmemex.evlador.importer.TournamentSummaryTask;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.StreamUtils;
import com.ixmemex.evlador.util.ThreadFactories;
import com.evlador.parser.SmallStakesChecker;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.filedetector.NetworkAndCharsetDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks.SmallStakesCheckerSelector;
import com.evlador.parser.util.UnicodeReader;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Run on its own thread to drive the take loop; submitFile lets callers push a file straight into
 * processFile without going through fileQueue.
 */
public class GameProducer implements Runnable {

    /**
     * Static, so it is shared by every instance; when true, processFile parses the original file
     * instead of a temporary copy.
     */
    private static boolean directParsing = false;
    /**
     * Source of files for run; each take increments pendingFiles, and processFile or the parse
     * task it queues decrements it again.
     */
    private final BlockingQueue<File> fileQueue;
    /**
     * Shared with the consumer side; receives HandImportTask, TournamentSummaryTask,
     * FileRemovalTask and SyncCallback entries in the order they are put.
     */
    private final BlockingQueue<ImportTask> handQueue;

    // --- Independent counters ---
    private final AtomicInteger pendingFiles = new AtomicInteger(0);      // backpressure
    /**
     * Incremented before a parse task is queued and decremented in its finally block, so it counts
     * queued plus running parses; offerWithTimeout waits for zero and waitForCapacity for fewer
     * than maxRunningParses.
     */
    private final AtomicInteger runningParseTasks = new AtomicInteger(0); // flush barrier

    /**
     * Files already reported as unrecognised, checked with contains before reporting again, so a
     * rescanned file is not reported twice.
     */
    private final Deque<File> recentFiles = new ArrayDeque<>(1000);
    /**
     * Parent folders already warned about, so the log names only the first unrecognised file in
     * each folder.
     */
    private final Map<String, Boolean> reportedFolders = new ConcurrentHashMap<>();

    /**
     * Started on a separate single-thread executor by run when error reporting is allowed, and
     * woken when run exits.
     */
    private final ParserErrorReporterTask cleanupTask = new ParserErrorReporterTask();
    /**
     * Read once at construction; later changes to the preference do not affect this instance.
     */
    private final boolean errorReportingAllowed = Preferences.getBoolean(UserDefaults.ERROR_REPORTING_ALLOWED);

    // --- Per-licence limit refusal tracking ---
    private final ConcurrentHashMap<String, Boolean> tableNotified = new ConcurrentHashMap<>();
    /**
     * Set by the first end-of-file refusal event and never reset, so at most one such event is
     * posted for the lifetime of this producer.
     */
    private final AtomicBoolean refusalNotified = new AtomicBoolean(false);

    // File copying on a single I/O thread
    private final ExecutorService copyExecutor = Executors.newSingleThreadExecutor();

    // Parsing on a separate pool
    private final ExecutorService parseExecutor =
            Executors.newScheduledThreadPool(6,
                    ThreadFactories.named("Game Producer Queue Thread"));

    // Pause coordination
    private final Object waitLock = new Object();
    /**
     * Wait budget in milliseconds for one file, spent in 500 ms steps, which allows at most 20
     * steps before the file is processed anyway.
     */
    private final int maxWaitMillis = 10000;

    /**
     * File-queue length above which run starts waiting; pendingFiles must also be above it for the
     * wait to happen.
     */
    private final int maxQueueSize = 30;

    // --- Backpressure / flush thresholds ---
    private static final int maxRunningParses = 12;
    /**
     * waitForCapacity reports no room while 12 or more parses are queued or running, or while the
     * import queue holds 1000 or more tasks.
     */
    private static final int maxHandQueueSize = 1000;

    public GameProducer(BlockingQueue<File> fileQueue, BlockingQueue<ImportTask> handQueue) {
        this.fileQueue = fileQueue;
        this.handQueue = handQueue;
    }

    /**
     * Takes effect for files processed after the call; a file already copied keeps using its
     * temporary copy.
     */
    public static void enableDirectParsing() {
        directParsing = true;
        Log.info("Direct parsing, temporary files will be not used for processing.");
    }

    public static void disableDirectParsing() {
        directParsing = false;
        Log.info("Temporary files will be used for processing.");
    }

    @Override
    public void run() {

        // The error reporter runs on its own executor created here, not on copyExecutor or
        // parseExecutor.
        if (errorReportingAllowed) {
            Executors.newSingleThreadExecutor().execute(cleanupTask);
        }

        // Reset to maxWaitMillis after each file, so every file gets the full budget.
        int remainingWaitMs = maxWaitMillis;
        // Counts waits rather than steps, because it is incremented only on the first step of each
        // wait.
        int waitLoops = 0;
        // Time of the previous loop pass, used to notice a pass that started more than three
        // minutes after the last one.
        DateTime lastTime = DateTime.now();
        DateTime lastFileQueueLog = DateTime.now();

        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Optional “stuck” safety valve
                if (DateTime.now().isAfter(lastTime.plusMinutes(3))) {
                    // After a gap of more than three minutes, such as a long blocking take,
                    // pendingFiles restarts from zero so that later backpressure starts from a
                    // fresh count.
                    pendingFiles.set(0);
                }
                lastTime = DateTime.now();

                // Blocks until a file arrives; an interrupt here reaches the InterruptedException
                // catch and ends the loop.
                File file = fileQueue.take();
                // Counted before the backpressure check so that this file is included; processFile
                // or its parse task decrements it.
                pendingFiles.incrementAndGet();


                // Backpressure based on queue size
                while (fileQueue.size() > maxQueueSize
                        && remainingWaitMs > 0
                        && pendingFiles.get() > maxQueueSize) {

                    if (remainingWaitMs == maxWaitMillis) waitLoops++;
                    Log.info("Waiting for hand history parsing file queue to drop below "
                            + maxQueueSize + ", wait count: " + waitLoops);
                    // Example: with a 10000 ms budget the loop makes at most 20 steps of 500 ms
                    // and then lets the file through.
                    remainingWaitMs -= 500;
                    synchronized (waitLock) {
                        // Nothing in this class notifies waitLock, so this is a timed 500 ms pause
                        // that still responds to interrupts.
                        waitLock.wait(500);
                    }
                }

                // If the budget ran out while both the queue and pendingFiles are still above 30,
                // pendingFiles is set to 15, so the next file starts below the threshold.
                if (fileQueue.size() > maxQueueSize && remainingWaitMs < 1000 && pendingFiles.get() > maxQueueSize) {
                    pendingFiles.set(maxQueueSize / 2);
                }
                remainingWaitMs = maxWaitMillis;

                // In copy mode this blocks for up to 10 seconds on the copy; the parse itself runs
                // on parseExecutor and does not hold up this loop.
                processFile(file);

                // Logs the queue size at most once every four seconds, and only when a file has
                // been processed.
                if (lastFileQueueLog.plusSeconds(4).isBeforeNow()) {
                    Log.info("File queue size: " + fileQueue.size());
                    lastFileQueueLog = DateTime.now();
                }

            } catch (InterruptedException ignored) {
                // An interrupt leaves the loop; any other exception is logged and the loop moves
                // on to the next file.
                break;
            } catch (Exception e) {
                Log.error(e);
            }
        }

        // Cleanup
        if (errorReportingAllowed) cleanupTask.wakeUp();
        // Lets any copy already submitted finish and then stops the copy thread.
        copyExecutor.shutdown();

        Log.info("Leaving GameProducer");
    }

    /**
     * Bypasses fileQueue and the backpressure wait: the file is counted in pendingFiles and
     * processed on the caller's thread, including the wait of up to 10 seconds for the copy.
     */
    public void submitFile(File file) {
        pendingFiles.incrementAndGet();
        try {
            processFile(file);
        } catch (InterruptedException e) {
            // An interrupt during processing is logged here instead of being passed on to the
            // caller.
            Log.error("Error while processing file: " + file.getAbsolutePath() +", error: " + e.getMessage());
        }
    }



    /**
     * Flush barrier: returns true once no parse task is pending and the barrier queued behind
     * their tasks has been reached. Polling, offer and await all share one deadline, and the
     * method returns false as soon as any step runs past it. Example: with 5 seconds and parses
     * draining after 2, the offer and the await share the remaining 3.
     */
    public boolean offerWithTimeout(long timeout, TimeUnit unit) throws Exception {
        long deadline = System.nanoTime() + unit.toNanos(timeout);

        // 1) wait for parse drain
        while (runningParseTasks.get() > 0) {
            if (System.nanoTime() > deadline) return false;
            TimeUnit.MILLISECONDS.sleep(50);
        }

        // 2) place barrier, then wait for consumer to reach it
        SyncCallback done = new SyncCallback();
        // The remaining time is clamped at zero, so a passed deadline makes offer and await give
        // up at once instead of receiving a negative timeout.
        if (!handQueue.offer(done, Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)) {
            return false;
        }
        return done.await(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
    }

    /**
     * Polls every 20 ms until fewer than 12 parses are pending and the import queue holds fewer
     * than 1000 tasks, and returns false if the deadline passes first. The room is not reserved,
     * so callers that check at the same moment can all see it.
     */
    public boolean waitForCapacity(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (runningParseTasks.get() >= maxRunningParses || handQueue.size() >= maxHandQueueSize) {
            if (System.nanoTime() > deadline) return false;
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return true;
    }

    /**
     * The filter and error paths decrement pendingFiles before returning; for a file handed to
     * parseExecutor, the parse task does the decrement when it finishes.
     */
    private void processFile(final File file) throws InterruptedException {

        // ---- file filters ----
        if (file.length() == 0) {
            // Empty files are dropped without logging.
            pendingFiles.decrementAndGet();
            return;
        }
        // 41,943,040 bytes is 40 × 1024 × 1024, the 40 MB limit named in the warning.
        if (file.length() > 41_943_040L) {
            pendingFiles.decrementAndGet();
            Log.warning("Hand history file is too large (over 40MB), skipping: " + file.getAbsolutePath());
            return;
        }
        // The name is compared without regard to case, so any capitalisation of this file name is
        // skipped.
        if (file.getName().equalsIgnoreCase("wpn_player_name.txt")) {
            pendingFiles.decrementAndGet();
            Log.info("WPN player name file skipped: " + file.getAbsolutePath());
            return;
        }

        // ---- IO + detect ----
        File theFile = null;
        final NetworkAndCharsetDetector networkAndCharsetDetector;
        try {
            // In copy mode, detection and hand parsing read the temporary copy, while the original
            // File is still the one that is logged, queued for removal and archived.
            if (!directParsing) {
                Log.info("Taking for processing: hand history file: " + file.getName());

                // Runs on the single copy thread, so copies happen one at a time even when
                // submitFile is called from several threads.
                Future<File> future = copyExecutor.submit(() -> StreamUtils.copyToTemp(file));
                try {
                    // Waits at most 10 seconds; on a timeout or a failed copy, theFile stays null
                    // because get never returned a value.
                    theFile = future.get(10, TimeUnit.SECONDS);
                } catch (TimeoutException te) {
                    future.cancel(true); // stop the copy in progress
                    Log.error("Copy operation took too long for file: " + file.getAbsolutePath());

                    if (theFile != null) theFile.deleteOnExit();
                    pendingFiles.decrementAndGet();
                    return;
                } catch (ExecutionException ee) {
                    Log.error("Error copying file: " + file.getAbsolutePath(), ee);
                    pendingFiles.decrementAndGet();
                    return;

                } finally {
                    if (theFile != null) {
                        Log.info("Copied OK for processing: hand history file to temp file: " + theFile.getAbsolutePath());
                    }
                }
            } else {
                theFile = file;
            }

            // Reads theFile, which is the copy in copy mode; a null result means the network was
            // not recognised.
            networkAndCharsetDetector = NetworkAndCharsetDetector.detect(theFile);

        } catch (IOException e) {
            Log.warning(e.getMessage());
            // Only the temporary copy may be deleted, never the original hand history file
            if (theFile != file && theFile != null) theFile.delete();

            pendingFiles.decrementAndGet();
            return;
        }

        // Unrecognised file: it is reported once, the folder is warned about once, and the file is
        // then dropped.
        if (networkAndCharsetDetector == null) {
            // contains is a linear scan over every file recorded in recentFiles.
            if (!recentFiles.contains(file)) {
                boolean ok = recentFiles.offerLast(file);
                String folderName = file.getAbsoluteFile().getParent();
                if (!reportedFolders.containsKey(folderName)) {
                    reportedFolders.put(folderName, true);
                    Log.warning("Folder '" + folderName + "' contains possible other files (only first one shown), file: '" + file.getName() + "'");
                }
                if (!ok) {
                    recentFiles.removeFirst();
                    recentFiles.addLast(file);
                }
                // Reports the temporary copy when there is one, otherwise the original file.
                UnrecognisedFileReporter.getInstance().report(theFile != null ? theFile : file);
            }

            pendingFiles.decrementAndGet();
            return;
        }

        // ---- choose parser ----
        final PokerNetwork[] detectedPokerNetwork = new PokerNetwork[1];
        try {

            final Charset detectedCharset = networkAndCharsetDetector.getDetectedCharset();
            // A one-element array lets the lambdas below read a value assigned after the array is
            // created, while the array reference itself stays effectively final.
            detectedPokerNetwork[0] = networkAndCharsetDetector.getDetectedPokerNetwork();
            FileDetector fileDetector = detectedPokerNetwork[0].getFileDetector();

            Log.info("Detected charset: " + ((detectedCharset != null) ? detectedCharset.name() : "N/A") + ", file: " + file.getName());

            // Summary detection and summary parsing both use the original file, not the temporary
            // copy.
            if (fileDetector.isTournamentSummaryFile(file, detectedCharset)) {

                // Incremented before execute, so offerWithTimeout cannot miss a task that is
                // queued but has not started yet.
                runningParseTasks.incrementAndGet();
                parseExecutor.execute(() -> {
                    try {
                        parseTournamentSummary(file, detectedCharset, detectedPokerNetwork[0]);
                    } catch (Exception e) {
                        // IMPORTANT: don't rethrow — keep pool alive
                        Log.error("Error while processing tournament summary file: " + file.getName() + ", error: " + e.getMessage());
                    } finally {
                        runningParseTasks.decrementAndGet();
                    }
                    // Runs after the finally block, so runningParseTasks drops before pendingFiles
                    // does.
                    pendingFiles.decrementAndGet();
                });

            } else {

                // An effectively final alias of theFile for the lambda, needed because theFile is
                // assigned more than once above.
                final File theFileCopy = theFile;
                runningParseTasks.incrementAndGet();
                parseExecutor.execute(() -> {
                    try {
                        parseHandHistory(file, theFileCopy, detectedCharset, detectedPokerNetwork[0]);
                    } catch (Exception e) {
                        Log.error("Error while processing hand history file: " + file.getName() + ", error: " + e.getMessage());
                    } finally {
                        runningParseTasks.decrementAndGet();
                    }
                    pendingFiles.decrementAndGet();
                });
            }

        } catch (IOException e) {
            // Reached when file-type detection throws; the file is dropped.
            pendingFiles.decrementAndGet();
            Log.error(e);

            // On this path the copy is only marked for deletion when the JVM exits, not deleted
            // right away.
            if (theFile != file && theFile != null && theFile.exists()) theFile.deleteOnExit();

        }
    }

    /**
     * Runs on parseExecutor. It streams hands from theFile and applies the stake limits, then
     * queues each accepted hand that BaseTable does not report as cached. After that it queues a
     * FileRemovalTask for the original file, passes the file to the archiver and removes the
     * temporary copy.
     */
    private void parseHandHistory(File file, File theFile, Charset detectedCharset, PokerNetwork detectedPokerNetwork) throws InterruptedException {
        Log.info("Parsing " + detectedPokerNetwork.getText() + " file " + file + ", temporary file: " + theFile);
        Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
        // Together with the edition flags, these two preferences switch on the limit checks below;
        // TESTDET also applies the micro stakes tournament cap.
        boolean translateNonUsCurrencies = Preferences.getBoolean(UserDefaults.TADQQSST);
        boolean translateLargeTables = Preferences.getBoolean(UserDefaults.TESTDET);

        // Track refused hands per import run.
        RefusalTally refusalTally = new RefusalTally();
        // The reader is closed when parsing ends, including when an IOException is thrown.
        try (Reader r = openReader(theFile, detectedCharset, detectedPokerNetwork)) {
            // Atomic holders are used because the parse lambda cannot assign local variables.
            AtomicInteger handCount = new AtomicInteger(0);
            // Starts at the epoch, so any later hand start time replaces it.
            AtomicReference<DateTime> lastHandEndTime = new AtomicReference<>(new DateTime(0L));

            var fileParser = detectedPokerNetwork.getFileDetector().createFileParser(r, theFile);
            fileParser.parse(hand -> {
                // Keeps the latest start time seen, whatever order the hands appear in within the
                // file.
                if (hand.getStartTime().isAfter(lastHandEndTime.get())) {
                    lastHandEndTime.set(hand.getStartTime());
                }
                // Limits apply only to real-money hands, and only when an edition flag or one of
                // the two preferences turns them on.
                if (!hand.isPlayMoney() && (
                        AppConstants.smallStakesEdition || translateNonUsCurrencies || translateLargeTables ||
                                AppConstants.microStakesEdition)) {
                    if (hand.isTournament() && !AppConstants.unlimitedEdition) {
                        GameProperties properties = hand.getProperties();
                        if (properties != null) {
                            // Buy-ins are compared in cents, like getBuyInCents below: 1000 is $10
                            // and 3000 is $30. Example: a buy-in of 1100 is refused as micro
                            // stakes when microStakesEdition or TESTDET is on, and otherwise
                            // passes because it is not above 3000.
                            Object buyIn = properties.get(GameProperties.Key.TOURNAMENT_BUY_IN);
                            if (buyIn != null) {
                                long value = (Long) buyIn;
                                if ((AppConstants.microStakesEdition || translateLargeTables) && value > 1000L) {
                                    Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " +
                                            hand.getTableName() + ", Micro Stakes limited up to $11 dollar buy-in tournaments.");
                                    handCount.incrementAndGet();
                                    refuseHand(hand, LicenceLimitRefusals.Licence.MICRO_STAKES,
                                            LicenceLimitRefusals.Edition.forTournament(LicenceLimitRefusals.Licence.MICRO_STAKES, value),
                                            refusalTally);
                                    // return skips only this hand; the parser goes on to the next
                                    // one.
                                    return;
                                }
                                if (value > 3000L) {
                                    Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " +
                                            hand.getTableName() + ", Small Stakes limited up to $30 dollar buy-in tournaments.");
                                    handCount.incrementAndGet();
                                    refuseHand(hand, LicenceLimitRefusals.Licence.SMALL_STAKES,
                                            LicenceLimitRefusals.Edition.forTournament(LicenceLimitRefusals.Licence.SMALL_STAKES, value),
                                            refusalTally);
                                    return;
                                }
                            }
                        }

                        // A second check based on the raw hand text, for networks that have a
                        // checker; it runs when the properties hold no buy-in or the buy-in passed
                        // the first check.
                        SmallStakesChecker smallStakesChecker = SmallStakesCheckerSelector.getSmallStakesChecker(hand.getPokerNetwork());
                        if (smallStakesChecker != null) {
                            long value = smallStakesChecker.getBuyInCents(hand.getHandHistoryText());
                            if ((AppConstants.microStakesEdition || translateLargeTables) && value > 1000L) {
                                Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " +
                                        hand.getTableName() + ", Micro Stakes limited up to $10 dollar buy-in tournaments.");
                                handCount.incrementAndGet();
                                refuseHand(hand, LicenceLimitRefusals.Licence.MICRO_STAKES,
                                        LicenceLimitRefusals.Edition.forTournament(LicenceLimitRefusals.Licence.MICRO_STAKES, value),
                                        refusalTally);
                                return;
                            }
                            if (value > 3000L) {
                                Log.warning("Not processing this tournament hand: " + hand.getHandNumber() + " from table: " +
                                        hand.getTableName() + ", Small Stakes limited up to $30 dollar buy-in tournaments.");
                                handCount.incrementAndGet();
                                refuseHand(hand, LicenceLimitRefusals.Licence.SMALL_STAKES,
                                        LicenceLimitRefusals.Edition.forTournament(LicenceLimitRefusals.Licence.SMALL_STAKES, value),
                                        refusalTally);
                                return;
                            }
                        }
                    } else if (!AppConstants.unlimitedEdition) {
                        // Big blind compared in cents: above 10 ($0.10) is refused under
                        // microStakesEdition, and otherwise above 100 ($1.00) is refused. Example:
                        // a 25 big blind is refused only under microStakesEdition.
                        long bigBlind = hand.getBigBlindAmount();
                        if (AppConstants.microStakesEdition && bigBlind > 10L) {
                            Log.warning("Not processing this ring games hand: " + hand.getHandNumber() + " from table: " +
                                    hand.getTableName() + ", Micro Stakes limited up to $0.05/$0.10 tables.");
                            refuseHand(hand, LicenceLimitRefusals.Licence.MICRO_STAKES,
                                    LicenceLimitRefusals.Edition.forRingGame(LicenceLimitRefusals.Licence.MICRO_STAKES, bigBlind),
                                    refusalTally);
                            return;
                        }
                        if (bigBlind > 100L) {
                            Log.warning("Not processing this ring games hand: " + hand.getHandNumber() + " from table: " +
                                    hand.getTableName() + ", Small Stakes limited up to $0.5/$1.00 tables.");
                            handCount.incrementAndGet();
                            refuseHand(hand, LicenceLimitRefusals.Licence.SMALL_STAKES,
                                    LicenceLimitRefusals.Edition.forRingGame(LicenceLimitRefusals.Licence.SMALL_STAKES, bigBlind),
                                    refusalTally);
                            return;
                        }
                    }
                }
                // Hands already cached by BaseTable are not queued again, but they still count
                // toward handCount.
                try {
                    if (!BaseTable.isCachedHand(hand)) {
                        // If the import queue is bounded and full, put waits for space, so the
                        // parse slows to the consumer's pace.
                        handQueue.put(new HandImportTask(hand, file));
                    }
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag because the callback cannot throw
                    // InterruptedException; the callback then returns normally.
                    Thread.currentThread().interrupt();
                }
                handCount.incrementAndGet();
            });

            // Minute precision with a zone offset; the value stays at the epoch when no hand was
            // read.
            String lastHandEndTimeString = lastHandEndTime.get().toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mmZ"));
            Log.info("Hands found: " + handCount + "; most recent: " + lastHandEndTimeString);

            // One warning per file: it gives the refusal count and the table and licence of the
            // last refused hand, and the tally keeps the largest edition seen.
            if (refusalTally.count > 0) {
                Log.warning(refusalTally.count + " hands above the " + refusalTally.licence +
                        " licence limits not imported from " + file);
                // Remember the file together with the licence that refused its hands.
                LicenceLimitRefusals.recordRefusal(file, refusalTally.licence);
                // Post the dialog event at most once, and only when the run refused older hands.
                if (refusalTally.hasOldRefusals && refusalNotified.compareAndSet(false, true)) {
                    AppEventBus.getInstance().post(new LicenceLimitEvent(
                            refusalTally.tableName, refusalTally.licence, refusalTally.edition, false));
                }
            }

            // Queued after every hand of the file; this step is not reached when parsing throws
            // IOException.
            handQueue.put(new FileRemovalTask(file));
            // Files already in the archive are not queued for archiving again.
            if (!FileArchiver.isInArchive(file)) {
                FileArchiver.getInstance().enqueue(new NetworkFile(detectedPokerNetwork, file));
            }

        } catch (IOException ex) {
            Log.error("Error parsing file: " + file + ", error: " + ex);
        }

        // Only a temporary copy is removed; in direct mode theFile is the original and is left
        // alone. If delete leaves the file in place, deleteOnExit tries again when the JVM exits.
        if (theFile != file) {
            if (theFile != null && theFile.exists()) {
                theFile.delete();
            }
            if (theFile != null && theFile.exists()) {
                theFile.deleteOnExit();
            }
        }
    }

    /**
     * Runs on parseExecutor and reads the original file. Each summary becomes a
     * TournamentSummaryTask, followed by a FileRemovalTask and an archive request, in the same way
     * as the hand history path.
     */
    private void parseTournamentSummary(File file, Charset detectedCharset, PokerNetwork detectedPokerNetwork) throws InterruptedException, IOException {
        Log.info("Parsing " + detectedPokerNetwork.getText() + " tournament summary " + file);
        long now = System.currentTimeMillis();
        long lastModified = file.lastModified();
        // ensure last modified is old enough to parse the file - a file that is being written to is not ready for parsing
        long diff = Math.abs(now - lastModified);
        // Example: a file modified 500 ms ago waits one second before it is read, while one
        // modified 3 seconds ago is read at once; abs also treats a timestamp in the future as
        // recent. The age is not checked again after the pause.
        if (diff < 2000) {
            long sleepTime = 1000;
            Thread.sleep(sleepTime);
        }
        Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
        try (Reader r = this.openReader(file, detectedCharset, detectedPokerNetwork)) {
            AtomicInteger summaryCount = new AtomicInteger(0);
            var tsParser = detectedPokerNetwork.getFileDetector().createTournamentSummaryParser(file, r);
            tsParser.parseAll(ts -> {
                try {
                    handQueue.put(new TournamentSummaryTask(ts));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that the next blocking put or the caller can
                    // react to it.
                    Thread.currentThread().interrupt();
                }
                summaryCount.incrementAndGet();
            });

            Log.info("Tournament summaries found: " + summaryCount);
            handQueue.put(new FileRemovalTask(file));
            if (!FileArchiver.isInArchive(file)) {
                FileArchiver.getInstance().enqueue(new NetworkFile(detectedPokerNetwork, file));
            }
        }
    }

    /**
     * Winning Network files, and files whose lowercased charset name contains utf, are read
     * through UnicodeReader; all others use InputStreamReader with the detected charset. A null
     * charset defaults the name to utf-8, so it also takes the UnicodeReader path.
     */
    private Reader openReader(File file, Charset detectedCharset, PokerNetwork detectedPokerNetwork) throws IOException {
        String charsetName = detectedCharset != null ? detectedCharset.name().toLowerCase(Locale.ENGLISH) : "utf-8";

        if (detectedPokerNetwork == PokerNetwork.WINNING_NETWORK || charsetName.contains("utf")) {
            // UTF charsets and Winning Network files are read through the UnicodeReader
            return new UnicodeReader(new FileInputStream(file), detectedCharset);
        } else {
            // default to the classic reader with a specific charset
            try {
                return new InputStreamReader(new FileInputStream(file), detectedCharset);
            } catch (Exception e) {
                // A missing file is rethrown; any other failure to build the reader falls back to
                // UnicodeReader.
                if (e instanceof FileNotFoundException) throw e;
                Log.error("Cannot create InputStreamReader for character set: " + detectedCharset.name() + ", error: " + e.getMessage());
                Log.error("Using UnicodeReader instead for " + detectedCharset.name());
                return new UnicodeReader(new FileInputStream(file), detectedCharset);
            }
        }
    }

    /**
     * Counts hands refused during one file's import, so a single summary warning
     * covers them all.
     */
    private static final class RefusalTally {
        private int count;
        private String tableName;
        private LicenceLimitRefusals.Licence licence;
        private LicenceLimitRefusals.Edition edition;
        /**
         * True once any refused hand started ten or more minutes ago or had no start time; only
         * then does the end-of-file event fire.
         */
        private boolean hasOldRefusals;

        /**
         * Table and licence are overwritten by each call, so when both limits refuse hands in one
         * file, the summary names the later one.
         */
        synchronized void record(String tableName, LicenceLimitRefusals.Licence licence,
                                 LicenceLimitRefusals.Edition edition, boolean recent) {
            count++;
            this.tableName = tableName;
            this.licence = licence;
            // Keep the largest edition seen in the run.
            this.edition = edition.orLarger(this.edition);
            // Set once any refused hand was not played recently.
            hasOldRefusals |= !recent;
        }
    }

    /**
     * Records a hand refused for exceeding the user's licence limits and, for a hand
     * played within the last ten minutes, posts a limit event once per table.
     */
    private void refuseHand(Hand hand, LicenceLimitRefusals.Licence licence,
                            LicenceLimitRefusals.Edition edition, RefusalTally refusalTally) {
        // Recent means the hand started less than ten minutes ago; a hand with no start time
        // counts as old.
        boolean recent = hand.getStartTime() != null
                && hand.getStartTime().plusMinutes(10).isAfter(DateTime.now());
        refusalTally.record(hand.getTableName(), licence, edition, recent);
        // putIfAbsent makes the live event fire once per table name for the lifetime of this
        // producer, across files and parse threads.
        if (recent && tableNotified.putIfAbsent(hand.getTableName(), true) == null) {
            AppEventBus.getInstance().post(new LicenceLimitEvent(
                    hand.getTableName(), licence, edition, true));
        }
    }
}
