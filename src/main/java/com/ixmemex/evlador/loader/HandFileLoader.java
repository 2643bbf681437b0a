/*
 * Turns hand-history files on disk into imported hands. A folder scan every 10 seconds registers
 * candidate files with the FileWatcher, whose reported changes become FileImportTasks on the
 * database server; an explicit rescan checks each file with a FileCheckTask and queues the
 * unimported ones. FileParser, which shares pendingFiles and the parsed-game queue, runs on the
 * producer thread, and HandImporter drains parsed games on the consumer thread. The ignore-before
 * date, the archive folder and the hand-tracking licence decide which files enter and whether the
 * watcher and scanner run.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.LoaderRegistry;
import com.ixmemex.evlador.WatchedFolders;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.games.ParsedGame;
import com.ixmemex.evlador.preferences.PreferenceDefaults;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Wires together the producer-consumer pipeline that turns raw hand-history files on disk into
 * rows in the database:
 * <pre>
 *   FileWatcher ─┐
 *                ▼
 *           pendingFiles (BlockingQueue)
 *                │
 *                ▼ producer thread
 *           FileParser ──▶ parsedHands (BlockingQueue) ──▶ consumer thread ──▶ HandImporter
 * </pre>
 * The threads run from {@link #start()} until {@link #shutdown()}.
 */
public class HandFileLoader implements FileLoaderEvents.FileLoaderListener {

    /**
     * Matched against the lowercased extension; the empty entry admits names with no dot, and
     * extensions longer than five characters pass without consulting this set.
     */
    public static final ImmutableSet<String> ALLOWED_EXTENSIONS = ImmutableSet.of("txt"
        , "xml"
        , "log"
        , "1"
        , "" // extensionless
        , "ots"
        , "json" // SharkScope pokerSIM analyses files
    );
    /**
     * Matched by exact, case-sensitive directory name during the recursive scan.
     */
    public static final ImmutableSet<String> IGNORED_DIRECTORIES = ImmutableSet.of(".idea", ".git", "TempData", "$RECYCLE.BIN");

    // deepest folder level the recursive scan descends into
    public static final int MAX_DEPTH = 5;

    private final ExecutorService consumerExecutor = Executors.newSingleThreadExecutor(ThreadFactories.named("Hand Consumer"));
    private final ExecutorService producerExecutor = Executors.newSingleThreadExecutor(ThreadFactories.named("Hand Producer"));
    // newest files first
    private final BlockingQueue<File> pendingFiles = new PriorityBlockingQueue<File>(11, new Comparator<File>() {
        // Negated natural order on lastModified puts newer files first: files modified at 2000 and
        // 1000 compare as -1, so the 2000 file is taken first.
        public int compare(File file, File file2) {
            return -Ordering.natural().compare(file.lastModified(), file2.lastModified());
        }
    });

    private final FileWatcher fileWatcher;
    private final FolderScanTask folderScanner;

    /**
     * Bounded at 15,000 parsed games; once it is full, put blocks and offer fails until the
     * importer takes entries.
     */
    private final BlockingQueue<ParsedGame> parsedHands = new LinkedBlockingQueue<ParsedGame>(15000);
    private final BooleanSupplier hasHandTracking;
    private final FileParser fileParser = new FileParser(pendingFiles, parsedHands);
    private final HandImporter handImporter = new HandImporter(parsedHands);
    private final ScheduledExecutorService fileProducerPool = Executors.newScheduledThreadPool(6, new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(0);

        @Override
        @NotNull
        public Thread newThread(@NotNull Runnable runnable) {
            return new Thread(runnable, "File Producer Thread " + threadCount.incrementAndGet());
        }
    });

    // Set once shutdown() begins, so a running recursive scan stops adding files.
    private final AtomicBoolean stopped = new AtomicBoolean();

    public HandFileLoader() {
        this(LicenceGate::hasHandTracking);
    }

    HandFileLoader(BooleanSupplier hasHandTracking) {
        this.hasHandTracking = hasHandTracking;
        // LocalDate.parse throws on a value that is not an ISO date, so a malformed preference
        // fails construction here.
        if (isIgnoringOldFiles()) {
            final String ignoreDate = Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE);
            final LocalDate date = LocalDate.parse(ignoreDate);
            Log.info("Ignoring files from before: " + date);
        }
        // Both callbacks apply the ignore date: the scanner applies it before a file is tracked,
        // and also excludes archive files; the watcher applies it again at each submission,
        // against the file's current modification time.
        fileWatcher = new FileWatcher(file -> {
            if (isAfterIgnoreDate(file)) {
                submitFile(file);
            }
        });
        folderScanner = new FolderScanTask(file -> {
            if (isAfterIgnoreDate(file) && !FileArchiver.isInArchive(file)) {
                fileWatcher.trackFile(file);
            }
        });
    }

    @SneakyThrows
    public static List<String> readResource(String resourceName) {
        return Resources.readLines(Resources.getResource(resourceName), Charsets.UTF_8);
    }

    public FileParser getFileParser() {
        return fileParser;
    }

    /**
     * Returns the first network, in registry order, whose detector matches the file read with the
     * given charset, or null when none does.
     */
    public static PokerNetwork detectNetwork(File file, Charset charset) {
        for (PokerNetwork pokerNetwork : LoaderRegistry.getInstance().getNetworks()) {
            final FileDetector fileDetector = pokerNetwork.getFileDetector();
            if (fileDetector != null && fileDetector.getFileFinder().match(file, charset)) {
                return pokerNetwork;
            }
        }
        return null;
    }

    private static boolean isCandidateFile(File file) {
        if (!file.canRead() || !file.isFile() || file.isHidden() || file.length() == 0) {
            return false;
        }
        String extension = Files.getFileExtension(file.getAbsolutePath()).toLowerCase();
        // Examples: hand.TXT gives txt and passes; a.backup1 has a seven-character extension and
        // passes; a.zip is rejected.
        if (extension.length() > 5) {
            // extensions longer than 5 characters are accepted as well
            return true;
        }
        return ALLOWED_EXTENSIONS.contains(extension);
    }

    public void start() {
        boolean hasTracking = hasHandTracking.getAsBoolean();
        if (!hasTracking) {
            setHandImportDisabled(true);
            Log.info("Hand import not started: this account's packs do not include hand tracking");
        }
        // The executors and scheduled tasks start even without hand tracking;
        // setHandImportDisabled(true) has already paused the watcher and scanner, so they stay
        // idle while paused.
        consumerExecutor.execute(handImporter);
        producerExecutor.execute(fileParser);
        // The watcher first runs one second after start, then one second after each run ends; the
        // scanner starts at once and repeats ten seconds after each run.
        fileProducerPool.scheduleWithFixedDelay(fileWatcher, 1, 1, TimeUnit.SECONDS);
        fileProducerPool.scheduleWithFixedDelay(folderScanner, 0, 10, TimeUnit.SECONDS);
        if (!hasTracking) {
            // without hand tracking the watched folders are not scanned
            return;
        }
        // rescanFolders checks every watched folder on the calling thread before start returns.
        rescanFolders();
        LicenceLimitRefusals.forEachRefusedFile(this);
    }

    @Override
    public void rescanFolders() {
        if (!hasHandTracking.getAsBoolean()) {
            return;
        }
        WatchedFolders.getPaths().forEach(this::scanPath);
    }

    public void scanPath(String path) {
        scanRecursive(new File(path), 0);
    }

    public void importFile(File file) {
        // Unlike submitFile, it makes no duplicate, candidate or shutdown check.
        DatabaseServer.getInstance().submit(Executors.callable(new FileImportTask(file, pendingFiles)), DatabaseTaskPriority.LOW);
    }

    private void submitFile(File file) {
        if (pendingFiles.contains(file)) return;
        if (!isCandidateFile(file)) return;
        // no more file submissions once the services manager is gone
        if (Services.getInstance() == null) return;

        FileImportTask importTask = new FileImportTask(file, pendingFiles);
        DatabaseServer.getInstance().submit(Executors.callable(importTask), DatabaseTaskPriority.LOW);
    }

    private void scanRecursive(File file, int i) {
        if (stopped.get()) {
            return;
        }
        if (isCandidateFile(file)
            && isAfterIgnoreDate(file)) {
            if (DatabaseServer.getInstance().isShuttingDown()) {
                return;
            }
            // get() blocks the scan until the database answers, so files are checked one at a time
            // in scan order.
            final FutureTask<Boolean> task = DatabaseServer.getInstance().submit(new FileCheckTask(file), DatabaseTaskPriority.HIGH);
            try {
                final boolean imported = task.get();
                // Every checked file goes to the archiver, imported or not; only files the check
                // reports as not imported join pendingFiles.
                FileArchiver.getInstance().enqueue(new NetworkFile(null, file));
                if (!imported) {
                    pendingFiles.add(file);
                    Log.info("Added file to queue: " + file.getName() + ", queue size: " + pendingFiles.size());
                }
            } catch (InterruptedException | ExecutionException e) {
                Log.error("Recursive add files error", e);
            }
        }
        // Directories are listed down to depth MAX_DEPTH, so entries are visited down to depth 6:
        // with the scan root at 0, a file in root/a/b/c/d/e is at depth 6 and is still checked.
        if (file.isDirectory()
            && file.canRead()
            && i <= MAX_DEPTH
            && !IGNORED_DIRECTORIES.contains(file.getName())) {
            final File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and in that case the subtree is skipped.
            if (files == null) {
                return;
            }
            for (File child : files) {
                if (stopped.get()) {
                    return;
                }
                scanRecursive(child, i + 1);
            }
        }
    }

    @SneakyThrows
    public void shutdown() {
        // Stop any in-flight recursive producer scans from enqueueing more work.
        stopped.set(true);
        // shutdownNow interrupts the consumer and producer threads, with up to five seconds of
        // waiting for each. The scheduled pool gets a plain shutdown, so a running watcher or scan
        // pass finishes; the stopped flag ends a recursive scan early.
        Log.info("shutting down file loader");
        Log.info("");
        Log.info("stopping game consumer");
        consumerExecutor.shutdownNow();
        Log.info("awaiting consumerExecutor termination");
        Log.info("consumer executor shut down? " + consumerExecutor.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("");
        Log.info("stopping game producer");
        producerExecutor.shutdownNow();
        Log.info("producer executor shut down? " + producerExecutor.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("");
        Log.info("stopping file producer");
        fileProducerPool.shutdown();
        Log.info("file producer shut down? " + fileProducerPool.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("file loader shut down");
    }

    public BlockingQueue<File> getPendingFiles() {
        return pendingFiles;
    }

    public HandImporter getHandImporter() {
        return handImporter;
    }

    boolean isFileWatcherPaused() {
        return fileWatcher.isPaused();
    }

    @Override
    public void setHandImportDisabled(boolean disabledByPlayer) {
        // Import runs only when the player has not disabled it and the licence grants hand
        // tracking: with disabledByPlayer false but no tracking, both tasks stay paused.
        boolean handImportEnabled = !disabledByPlayer && hasHandTracking.getAsBoolean();
        fileWatcher.setPaused(!handImportEnabled);
        folderScanner.setPaused(!handImportEnabled);
    }

    @Override
    public void clearPendingFiles() {
        pendingFiles.clear();
    }

    private boolean isAfterIgnoreDate(File file) {
        // The preference is parsed on every call; the NO_IGNORE_DATE sentinel accepts every file.
        final LocalDate date = LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE));
        boolean isSetToIgnore = !date.equals(PreferenceDefaults.NO_IGNORE_DATE);
        if (!isSetToIgnore) {
            return true;
        } else {
            // compare in local time: files modified after midnight of the ignore date are accepted
            final LocalDateTime fileModTimeLocal = LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault());
            return fileModTimeLocal.isAfter(date.atStartOfDay());
        }
    }

    /**
     * Same comparison as isAfterIgnoreDate without a file; the constructor uses it only to decide
     * whether to log the date.
     */
    private boolean isIgnoringOldFiles() {
        final String ignoreDate = Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE);
        final LocalDate date = LocalDate.parse(ignoreDate);
        return !date.equals(PreferenceDefaults.NO_IGNORE_DATE);
    }
}
