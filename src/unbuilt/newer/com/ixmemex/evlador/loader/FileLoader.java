/*
 * Collects hand history files into a priority queue and runs the threads that turn them into
 * games. Files come from recursive walks of the configured paths, a FileWatcher run every second,
 * and a HandHistoryFileScanner run every ten seconds whose finds are handed to the watcher.
 * fileQueue and the bounded handQueue are shared with GameProducer and HandConsumer, each on its
 * own single thread. Construct, call start once, and call shutdown to end walks and stop the
 * executors.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.AppRegistry;
import com.ixmemex.evlador.ConfiguredPaths;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.preferences.DatabaseDates;
import com.ixmemex.evlador.games.ParsedGame;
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

public class FileLoader implements FileLoaderListener {

    public final static ImmutableSet<String> importableExtensions = ImmutableSet.of("txt", "xml", "log", "1", "", "ots", "json");
    public static final ImmutableSet<String> ignoredDirectoryNames = ImmutableSet.of(".idea", ".git", "TempData", "$RECYCLE.BIN");
    /**
     * With the root at depth 0, directories at depths 0 to 5 are listed, so files down to depth 6
     * can be queued.
     */
    public static final int maxDepth = 5;

    @SneakyThrows
    public static List<String> readResourceLines(String resource) {
        return Resources.readLines(Resources.getResource(resource), Charsets.UTF_8);
    }

    private final ExecutorService consumerExecutor = Executors.newSingleThreadExecutor(ThreadFactories.named("Hand Consumer"));
    private final ExecutorService producerExecutor = Executors.newSingleThreadExecutor(ThreadFactories.named("Hand Producer"));
    /**
     * Negating the natural order of lastModified takes the newest file first: files stamped 200
     * and 100 come out 200, then 100. The queue is unbounded, so add never blocks.
     */
    private final BlockingQueue<File> fileQueue = new PriorityBlockingQueue<>(11, (o1, o2) -> -Ordering.natural().compare(o1.lastModified(), o2.lastModified()));
    private final FileWatcher fileMonitor;
    private final HandHistoryFileScanner periodicScanner;
    /**
     * Holds at most 15000 games; a put on a full queue waits, holding back the producer until the
     * consumer catches up.
     */
    private final BlockingQueue<ParsedGame> handQueue = new LinkedBlockingQueue<>(15000);
    private final GameProducer fileProducer = new GameProducer(fileQueue, handQueue);
    private final HandConsumer handConsumer = new HandConsumer(handQueue);
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(6, new ThreadFactory() {
                private final AtomicInteger threadCounter = new AtomicInteger(0);
                @Override
                @NotNull
                public Thread newThread(@NotNull Runnable task) {
                    return new Thread(task, "File Producer Thread " + threadCounter.incrementAndGet());
                }
            });
    /**
     * Set only by shutdown; walks check it before each entry, so a long recursion ends early.
     */
    private final AtomicBoolean stopped = new AtomicBoolean();

    public GameProducer getFileProducer() {
        return fileProducer;
    }

    /**
     * Networks are tried in registry order and the first whose file finder matches wins; networks
     * without a detector are skipped, and null means none matched.
     */
    public static PokerNetwork identifyNetwork(File file, Charset charset) {
        for (PokerNetwork pokerNetwork : AppRegistry.getInstance().getPokerNetworks()) {
            FileDetector fileDetector = pokerNetwork.getFileDetector();
            if (fileDetector == null) {
                continue;
            }
            if (fileDetector.getFileFinder().match(file, charset)) {
                return pokerNetwork;
            }
        }
        return null;
    }

    private static boolean isImportable(File file) {
        if (!file.canRead()) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }
        if (file.isHidden()) {
            return false;
        }
        if (file.length() == 0) {
            return false;
        }
        // Lower-casing lets HANDS.TXT match; a name with no dot gives an empty extension, which
        // the set accepts.
        String ext = Files.getFileExtension(file.getAbsolutePath()).toLowerCase();
        // For example, hands.export (6 letters) passes without the set, while hands.exe (3, not
        // listed) is rejected.
        if (ext.length() > 5) { // unusually long extensions are accepted
            return true;
        }
        return importableExtensions.contains(ext);
    }

    public void start() {
        consumerExecutor.execute(handConsumer);
        producerExecutor.execute(fileProducer);

        int initialDelay = 1;
        int delay = 1;
        // With a fixed delay, each pause counts from the end of the previous run, so a slow run
        // never overlaps itself.
        scheduler.scheduleWithFixedDelay(fileMonitor, initialDelay, delay, TimeUnit.SECONDS);
        initialDelay = 0;
        delay = 10;
        scheduler.scheduleWithFixedDelay(periodicScanner, initialDelay, delay, TimeUnit.SECONDS);

        // Walks run on the calling thread and wait on the database for each file, so start returns
        // only after every configured path is walked.
        startWatching();

        LicenceLimitRefusals.forEachRefused(this);
    }

    @Override
    public void startWatching() {
        ConfiguredPaths.getPaths().forEach(this::addPath);
    }

    public void addPath(String path) {
        addFilesRecursively(new File(path), 0);
    }

    /**
     * Unlike queueFile, this skips the duplicate, importability and Services checks, so any file
     * given is deleted from the store and requeued.
     */
    public void importFile(final File file) {
        DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(new FileReimportTask(file, fileQueue)), DatabaseTaskPriority.LOW);
    }

    private void queueFile(final File file) {
        // contains compares File paths, so a repeated notification for a file already waiting is
        // dropped before any database job is submitted.
        if ( fileQueue.contains(file) ) return;
        if ( !isImportable(file) ) return;
        if ( Services.getInstance() == null ) return;
        final FileReimportTask handHistoryFileReimportJob = new FileReimportTask(file, fileQueue);
        DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(handHistoryFileReimportJob), DatabaseTaskPriority.LOW);
    }

    private void addFilesRecursively(final File file, int depth) {
        if ( stopped.get() ) return;
        if (isImportable(file) && isAfterIgnoreDate(file)) {
            if (DatabaseServer.getInstance().isTerminated()) {
                return;
            }
            // get blocks until the HIGH-priority check returns, so the walk moves one file at a
            // time behind the database. Each checked file goes to the archiver whatever the
            // result; only a file reported not current is queued.
            final FutureTask<Boolean> handHistoryFileCheckJob = DatabaseServer.getInstance().submitCallableWithPriority(new HandHistoryFileCurrentCheckTask(file), DatabaseTaskPriority.HIGH);
            try {
                final boolean current = handHistoryFileCheckJob.get();
                FileArchiver.getInstance().enqueue(new NetworkFile(null, file));
                if ( !current ) {
                    fileQueue.add(file);
                    Log.info("Added file to queue: " + file.getName() + ", queue size: " + fileQueue.size());
                }
            } catch (InterruptedException | ExecutionException ex) {
                Log.error("Recursive add files error", ex);
            }
        }
        if (file.isDirectory() && file.canRead()) {
            if (depth > maxDepth) return;
            if (ignoredDirectoryNames.contains(file.getName())) return;
            File[] fileList = file.listFiles();
            // listFiles returns null on an I/O error; that directory is then skipped.
            if (fileList == null) return;
            for (File f : fileList) {
                if ( stopped.get() ) return;
                addFilesRecursively(f, depth + 1);
            }
        }
    }

    @SneakyThrows
    public void shutdown() {
        // Setting the flag first stops any walk still in progress before the executors are torn
        // down.
        stopped.set(true);
        Log.info("shutting down file loader");
        Log.info("");
        Log.info("stopping game consumer");
        // Interrupts the consumer and waits up to five seconds; a timeout is only logged, so
        // shutdown can return with threads still running.
        consumerExecutor.shutdownNow();
        Log.info("awaiting consumerExecutor termination");
        Log.info("consumer executor shut down? " + consumerExecutor.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("");
        Log.info("stopping game producer");
        producerExecutor.shutdownNow();
        Log.info("producer executor shut down? " + producerExecutor.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("");
        Log.info("stopping file producer");
        // A plain shutdown lets a running scan finish while no further scheduled runs start.
        scheduler.shutdown();
        Log.info("file producer shut down? " + scheduler.awaitTermination(5, TimeUnit.SECONDS));

        Log.info("file loader shut down");
    }

    public BlockingQueue<File> getFileQueue() {
        return fileQueue;
    }

    public HandConsumer getHandConsumer() {
        return handConsumer;
    }

    @Override
    public void setPaused(boolean paused) {
        // Pauses only the two scheduled tasks; walks started by addPath are unaffected.
        fileMonitor.setPaused(paused);
        periodicScanner.setPaused(paused);
    }

    @Override
    public void stopWatching() {
        // Drops only files still waiting; the scheduled tasks keep running and may queue files
        // again.
        fileQueue.clear();
    }

    private boolean isAfterIgnoreDate(File file) {
        // The preference is parsed on each call, and the UNSET value turns filtering off.
        LocalDate ignoreBeforeDate = LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE));
        if (ignoreBeforeDate.equals(DatabaseDates.UNSET)) {
            return true;
        }
        LocalDateTime lastModified = LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault());
        // The file must be modified strictly after local midnight starting the ignore date, so one
        // stamped exactly at that midnight is excluded.
        return lastModified.isAfter(ignoreBeforeDate.atStartOfDay());
    }

    private boolean hasIgnoreDate() {
        LocalDate ignoreBeforeDate = LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE));
        return !ignoreBeforeDate.equals(DatabaseDates.UNSET);
    }

    public FileLoader() {
        if (hasIgnoreDate()) {
            Log.info("Ignoring files from before: " + LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE)));
        }
        // Watcher hits still pass the date check and then queueFile's guards before a reimport job
        // is submitted.
        fileMonitor = new FileWatcher(file -> { if (isAfterIgnoreDate(file)) queueFile(file); });
        // Scanner finds outside the archive path are handed to the watcher, not queued directly;
        // nothing is scheduled until start.
        periodicScanner = new HandHistoryFileScanner(file -> {
            if (isAfterIgnoreDate(file) && !FileArchiver.isInArchivePath(file)) fileMonitor.track(file);
        });
    }
}
