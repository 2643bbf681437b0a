/*
 * Finds hand-history files and feeds them through a staged import pipeline. A periodic scanner
 * passes recent, unarchived files to a FileWatcher, which submits each on first sight and again
 * whenever its size or timestamp changes. submitFile hands the file to the database server through
 * a FileSubmitter that is given the priority file queue. A GameProducer given both queues links
 * that queue to the bounded hand queue, which a HandConsumer drains; each runs on its own single
 * thread. start wires these together and runs a blocking scan of the allowed folders, and stop
 * sets a flag that ends scans and shuts the executors down.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.HandHistoryFolders;
import com.ixmemex.evlador.LoaderRegistry;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.importer.ImportTask;
import com.ixmemex.evlador.preferences.EpochDates;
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

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class FileLoader implements com.ixmemex.evlador.loader.HandHistoryFolders.FolderWatcher {

    /**
     * Lookup set for short extensions, compared after lowercasing in isSupportedFile.
     */
    public static final ImmutableSet<String> SUPPORTED_EXTENSIONS = ImmutableSet.of("txt", "xml", "log", "1", "", "ots", "json");
    /**
     * Directory names skipped by the recursive scan, matched exactly by name at any depth.
     */
    public static final ImmutableSet<String> IGNORED_DIRECTORIES = ImmutableSet.of(".idea", ".git", "TempData", "$RECYCLE.BIN");
    /**
     * Deepest level whose directories are still listed; the root is level 0, so files can be found
     * up to six levels below it.
     */
    public static final int MAX_DEPTH = 5;

    private final ExecutorService consumerExecutor = Executors.newSingleThreadExecutor(ThreadFactories.create("Hand Consumer"));
    private final ExecutorService producerExecutor = Executors.newSingleThreadExecutor(ThreadFactories.create("Hand Producer"));
    /**
     * The comparator negates the natural order of lastModified, so the most recently modified file
     * is taken first: a file stamped 2000 ms compares as -1 against one stamped 1000 ms.
     */
    private final BlockingQueue<File> fileQueue = new PriorityBlockingQueue<>(
            11,
            (f1, f2) -> -Ordering.natural().compare(f1.lastModified(), f2.lastModified()));
    private final FileWatcher fileWatcher;
    private final NewFileScanner fileProducer;
    /**
     * Bounded to 1000 import tasks between the game producer and the hand consumer.
     */
    private final BlockingQueue<ImportTask> handQueue = new LinkedBlockingQueue<>(1000);
    private final GameProducer producerTask = new GameProducer(fileQueue, handQueue);
    private final HandConsumer consumerTask = new HandConsumer(handQueue);

    /**
     * Runs the watcher and the scanner on fixed delays; threads are named with a counter that
     * starts at 1.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(6, new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(0);

        @NotNull
        @Override
        public Thread newThread(@NotNull Runnable r) {
            return new Thread(r, "File Producer Thread " + threadNumber.incrementAndGet());
        }
    });

    private final AtomicBoolean stopped = new AtomicBoolean();

    /**
     * fileWatcher is built first because the scanner's callback forwards into it.
     */
    public FileLoader() {
        if (isCutoffSet()) {
            Log.info("Ignoring files from before: " + LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE)));
        }
        // The watcher callback re-applies the date cutoff before submitting, since the preference
        // is read on each call.
        fileWatcher = new FileWatcher(file -> {
            if (isNewEnough(file)) {
                submitFile(file);
            }
        });
        // The scanner callback only starts tracking; trackFile then submits the file once through
        // the watcher callback above.
        fileProducer = new NewFileScanner(file -> {
            if (isNewEnough(file) && !FileArchiver.isInArchive(file)) {
                fileWatcher.trackFile(file);
            }
        });
    }

    /**
     * SneakyThrows lets the IOException from reading escape unchecked; lines are decoded as UTF-8.
     */
    @SneakyThrows
    public static List<String> readResource(String resource) {
        return Resources.readLines(Resources.getResource(resource), Charsets.UTF_8);
    }

    /**
     * Tries networks in registry order and returns the first whose detector matches, or null when
     * none does; networks without a detector are skipped.
     */
    public static PokerNetwork detectNetwork(File file, Charset charset) {
        for (PokerNetwork network : LoaderRegistry.getInstance().getNetworks()) {
            FileDetector fileDetector = network.getFileDetector();
            if (fileDetector == null) {
                continue;
            }
            if (fileDetector.getFileFinder().match(file, charset)) {
                return network;
            }
        }
        return null;
    }

    private static boolean isSupportedFile(File file) {
        if (file.canRead() && file.isFile() && !file.isHidden() && file.length() != 0) {
            String extension = Files.getFileExtension(file.getAbsolutePath()).toLowerCase();
            // Extensions longer than five characters are accepted without a set lookup; shorter
            // ones must be listed after lowercasing, so "TXT" passes as "txt".
            if (extension.length() > 5) {
                return true;
            } else {
                return SUPPORTED_EXTENSIONS.contains(extension);
            }
        }
        return false;
    }

    /**
     * The scanner fires at once and the watcher after one second; scanAllPaths then runs on the
     * calling thread and blocks until every folder has been walked.
     */
    public void start() {
        consumerExecutor.execute(consumerTask);
        producerExecutor.execute(producerTask);
        scheduler.scheduleWithFixedDelay(fileWatcher, 1, 1, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(fileProducer, 0, 10, TimeUnit.SECONDS);

        scanAllPaths();

        // Files refused under an earlier licence are handed back once the licence has changed.
        LicenceLimitRefusals.forEachRefusedFile(this);
    }

    public void scanAllPaths() {
        HandHistoryFolders.getAllowedHandHistoryFolders().forEach(this::scanPath);
    }

    public void scanPath(String path) {
        File directory = new File(path);
        scanRecursive(directory, 0);
    }

    /**
     * Clears the file's stored record and queues it again, whether or not it was loaded before.
     */
    public void importFile(File file) {
        // Unlike submitFile, this skips the queue, extension, services and date checks.
        DatabaseServer.getInstance().submit(Executors.callable(new FileSubmitter(file, fileQueue)), DatabaseTaskPriority.LOW);
    }

    /**
     * A producer that feeds this loader's hand queue, for imports that submit files themselves.
     */
    public GameProducer createGameProducer() {
        // Each call builds a new producer that shares the same two queues as the built-in one.
        return new GameProducer(fileQueue, handQueue);
    }

    private void submitFile(File file) {
        // contains compares File paths by a linear scan of the queue, so a file already waiting is
        // not submitted twice.
        if (fileQueue.contains(file)) {
            return;
        }
        if (!isSupportedFile(file)) {
            return;
        }
        // Nothing is submitted while the service registry is not set up; the file is simply not
        // submitted.
        if (Services.getInstance() == null) {
            return;
        }
        FileSubmitter fileSubmitter = new FileSubmitter(file, fileQueue);
        DatabaseServer.getInstance().submit(Executors.callable(fileSubmitter), DatabaseTaskPriority.LOW);
    }

    /**
     * Depth-first walk: a supported, recent path is checked against the database, then the path is
     * descended into if it is a directory.
     */
    private void scanRecursive(File file, int level) {
        if (stopped.get()) {
            return;
        }

        if (isSupportedFile(file) && isNewEnough(file)) {
            DatabaseServer databaseServer = DatabaseServer.getInstance();
            if (databaseServer.isTerminated()) {
                return;
            }

            // Blocks this scan on a HIGH-priority database check for each file, so the scan
            // proceeds one file at a time.
            FutureTask<Boolean> future = databaseServer.submit(new HandHistoryFileCheckTask(file), DatabaseTaskPriority.HIGH);
            try {
                boolean seenBefore = future.get();
                // Every checked file goes to the archiver, seen or not; only unseen ones are
                // queued for import.
                FileArchiver.getInstance().enqueue(new NetworkFile(null, file));
                if (!seenBefore) {
                    fileQueue.add(file);
                }
            } catch (InterruptedException | ExecutionException e) {
                Log.error(e);
            }
        }
        // level <= MAX_DEPTH with the root at 0 means directories at levels 0 to 5 are listed.
        if (file.isDirectory() && file.canRead() && level <= MAX_DEPTH && !IGNORED_DIRECTORIES.contains(file.getName())) {

            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and that branch of the scan simply ends.
            if (files == null) {
                return;
            }
            for (File f : files) {
                // Checked before each child, so stop ends a long walk promptly.
                if (stopped.get()) {
                    return;
                }
                scanRecursive(f, level + 1);
            }
        }
    }

    /**
     * SneakyThrows covers the InterruptedException that awaitTermination can throw.
     */
    @SneakyThrows
    public void stop() {
        // Set first so any running scan returns at its next check.
        stopped.set(true);
        Log.info("shutting down file loader");

        Log.info("");
        Log.info("stopping game consumer");
        // shutdownNow interrupts the worker threads; each stage waits up to five seconds, so stop
        // can take about fifteen.
        consumerExecutor.shutdownNow();
        Log.info("awaiting consumerExecutor termination");
        Log.info("consumer executor shut down? " + consumerExecutor.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("");
        Log.info("stopping game producer");
        producerExecutor.shutdownNow();
        Log.info("producer executor shut down? " + producerExecutor.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("");
        Log.info("stopping file producer");
        // Plain shutdown is enough for the scheduler: by default periodic tasks do not run again
        // after shutdown, and a run already in progress may finish.
        scheduler.shutdown();
        Log.info("file producer shut down? " + scheduler.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("file loader shut down");
    }

    public BlockingQueue<File> getFileQueue() {
        return fileQueue;
    }

    public HandConsumer getConsumerTask() {
        return consumerTask;
    }

    /**
     * Pauses only discovery; files already queued keep moving through the producer and the
     * consumer.
     */
    public void setPaused(boolean paused) {
        fileWatcher.setPaused(paused);
        fileProducer.setPaused(paused);
    }

    public void clearQueue() {
        // Empties only the pending files; import tasks already on the hand queue stay.
        fileQueue.clear();
    }

    private boolean isNewEnough(File file) {
        // The preference is re-read and parsed on every call, so a changed cutoff applies without
        // a restart.
        LocalDate cutoff = LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE));
        boolean shouldCheck = !cutoff.equals(EpochDates.EPOCH_DATE);
        // The epoch date means no cutoff, so every file counts as new enough.
        if (!shouldCheck) {
            return true;
        }
        // The file must be strictly after local midnight of the cutoff day, so a file stamped
        // exactly at that midnight is excluded.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault()).isAfter(cutoff.atStartOfDay());
    }

    /**
     * Same test as isNewEnough, used only to log the cutoff at construction.
     */
    private boolean isCutoffSet() {
        return !LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE)).equals(EpochDates.EPOCH_DATE);
    }
}
