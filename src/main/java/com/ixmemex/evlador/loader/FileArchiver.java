/*
 * Copies hand-history files into an archive folder with one subfolder per poker network, and in
 * move mode deletes the source afterwards, all on one background thread. Other threads call
 * enqueue. After a startup delay of 125 or 240 seconds, the worker drains the shared static queue
 * every 15 seconds and archives only files older than 60 hours whose network can be resolved.
 * start, stop and the waits all use the worker Thread as their monitor, so the notify in stop cuts
 * short both the startup wait and the pause between cycles. isInArchive is a separate static check
 * that keeps archive contents out of folder scanning.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.filedetector.NetworkAndCharsetDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * Background task that copies (or moves) hand-history files older than 60 hours into the
 * user-configured archive path, sub-divided by poker network.
 */
public class FileArchiver implements Runnable {

    /**
     * Static and concurrent, so producers on other threads can add while the worker polls; every
     * polled entry leaves the queue whatever its outcome.
     */
    private static final ConcurrentLinkedQueue<NetworkFile> pendingFiles = new ConcurrentLinkedQueue<NetworkFile>();

    /**
     * archivePath, moveFiles and enabled are read from preferences once, at class initialisation,
     * so later preference changes never reach these fields.
     */
    private static final String archivePath = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
    private static final boolean moveFiles = Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_MOVE_FILES);

    private boolean running = true;

    private static final FileArchiver instance = new FileArchiver();
    private static final boolean enabled = Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_ENABLED);
    private static String normalizedArchivePath;

    private Thread worker = null;

    private FileArchiver() {
    }

    public static FileArchiver getInstance() {
        return instance;
    }

    /**
     * Prefix test on absolute paths after turning every forward slash into a backslash on both
     * sides, so mixed separators compare equal: with archive path C:/hh/archive, the file
     * C:\hh\archive\X\a.txt gives true. A blank archive path gives false.
     */
    public static boolean isInArchive(File candidate) {
        if (normalizedArchivePath == null) {
            normalizedArchivePath = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH).replaceAll("/", "\\\\");
        }
        if (StringUtils.isBlank(normalizedArchivePath)) {
            return false;
        }
        return candidate.getAbsolutePath().replaceAll("/", "\\\\").startsWith(normalizedArchivePath);
    }

    /*
        Lifecycle
     */
    public void start() {
        if (!enabled) {
            Log.info("File archiver not enabled, not starting. This can be changed from Preferences/Hand Histories.");
            return;
        }
        if (worker != null) {
            stop();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // do nothing
            }
            worker = null;
        }

        running = true;
        worker = new Thread(this);
        worker.start();
    }

    public void stop() {
        if (!enabled) {
            return;
        }

        // Clearing running ends both the startup wait loop and the main loop; the notify wakes a
        // worker blocked in sleepQuietly or in the cycle wait, so it sees the flag without waiting
        // out the timeout.
        running = false;
        synchronized (worker) {
            worker.notify();
        }
    }

    /*
        Enqueue
     */
    public void enqueue(NetworkFile candidate) {
        if (enabled) {
            pendingFiles.add(candidate);
        }
    }

    /*
        Worker Thread
     */
    @Override
    public void run() {
        // Seconds of startup delay before archiving begins; raised to 240 when a database delete
        // has just been done, and that flag is then cleared so only the next start gets the longer
        // wait.
        int initialWaitSeconds = 125;
        int count = 0;

        // check if database maintenance operation is executing
        if (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
            Log.info("File archiver cancelled because database maintenance operation is in progress.");
            return;
        }

        // after the database was deleted, wait 4 minutes
        if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_WAS_DONE)) {
            initialWaitSeconds = 240;
            Preferences.setBoolean(UserDefaults.DELETE_DATABASE_WAS_DONE, false);
        }

        Log.info("File archiver waiting " + initialWaitSeconds + " seconds before starting.");
        // wait for initial loading of hand history files, several minutes
        while (true) {
            sleepQuietly(1000);
            if (++count >= initialWaitSeconds || !running) {
                break;
            }
        }

        // 60 * 60 * 60 * 1000 = 216,000,000 ms, which fits in an int; divided by 3,600,000 in the
        // log line it prints 60 hours.
        int interval = 60 * 60 * 60 * 1000; // 60 hours in milliseconds

        Log.info("File archiver started. Archiving files older than " + interval / 3600000 + " hours, archive mode set to: " + (moveFiles ? "moving files" : "copying files") + ", archive location: " + archivePath);
        File archiveDir = new File(archivePath);

        if (!archiveDir.exists()) {
            archiveDir.mkdirs();
        }

        int archiveFileCount = 0;
        int skippedFileCount = 0;
        while (running) {
            long threshold = System.currentTimeMillis() - interval;
            NetworkFile candidate = null;
            while (!pendingFiles.isEmpty()) {
                // Grandparent test: a file at archive/NETWORK/name has the archive as its parent's
                // parent, so it counts as skipped instead of being copied onto itself; the path
                // comparison ignores case.
                candidate = pendingFiles.poll();
                // skip files that already lie in a network folder of the archive
                if (candidate != null
                    && candidate.getFile() != null
                    && candidate.getFile().getParentFile() != null
                    && candidate.getFile().getParentFile().getParentFile() != null
                    && candidate.getFile().getParentFile().getParentFile().getAbsolutePath().equalsIgnoreCase(archiveDir.getAbsolutePath())) {
                    skippedFileCount++;
                    continue;
                }
                // A file not yet older than the threshold has already been removed by poll and is
                // not put back; it is archived only if it is enqueued again.
                if (candidate.getFile().lastModified() < threshold) {
                    try {
                        if ("wpn_player_name.txt".equals(candidate.getFile().getName())) {
                            Log.info("Skipping WPN player name file: " + candidate.getFile().getAbsolutePath());
                            continue;
                        }
                        if (candidate.getNetwork() == null) {
                            resolveNetwork(candidate);
                        }
                        if (candidate.getNetwork() == null) {
                            Log.warning("Cannot determine poker network file: " + candidate.getFile().getName() + ", skipping");
                            continue;
                        }
                        // false means the archive already holds a copy at least as large, which
                        // counts as skipped.
                        if (archiveFile(candidate)) {
                            Log.info("Archived file: " + candidate.getFile().getAbsolutePath() + ", moved=" + moveFiles);
                            archiveFileCount++;
                        } else {
                            skippedFileCount++;
                        }
                    } catch (Exception ex) {
                        Log.error("Cannot archive file: " + candidate.getFile().getName() + ", error: " + ex.getMessage());
                    }
                }
                // check if to slow down file archive work by sleeping for a couple of seconds
                if (moveFiles && (archiveFileCount > 0 && ((archiveFileCount % 50) == 0))) {
                    sleepQuietly(2500);
                }
            }
            if (archiveFileCount > 0 || skippedFileCount > 0) {
                Log.info("File archiver: archived " + archiveFileCount + " new files, skipped " + skippedFileCount + " files.");
                archiveFileCount = 0;
                skippedFileCount = 0;
            }

            // wait for a new scan cycle
            synchronized (worker) {
                try {
                    worker.wait(15000);
                } catch (InterruptedException e) {

                }
            }
        }
        Log.info("File archiver stopped, archived " + archiveFileCount + " files.");
    }

    /**
     * Case-insensitive name test: HH42.Analyses.JSON lowercases to hh42.analyses.json, starts with
     * hh and ends with the suffix, so it maps to SHARKSCOPE_POKER_SIM; any other name gives null.
     */
    static PokerNetwork detectAnalysesNetwork(File file) {
        String nameLower = file.getName().toLowerCase(Locale.ROOT);
        return nameLower.startsWith("hh") && nameLower.endsWith(ANALYSES_SUFFIX)
            ? PokerNetwork.SHARKSCOPE_POKER_SIM
            : null;
    }

    /**
     * Tries the name test first and falls back to reading the file with NetworkAndCharsetDetector;
     * on a null detector or an IOException the network stays unset and run() skips the file.
     */
    private void resolveNetwork(NetworkFile candidate) {
        PokerNetwork network = detectAnalysesNetwork(candidate.getFile());
        if (network != null) {
            candidate.setNetwork(network);
        } else {
            try {
                final NetworkAndCharsetDetector networkAndCharsetDetector = NetworkAndCharsetDetector.detect(candidate.getFile());
                if (networkAndCharsetDetector == null) {
                    return;
                }
                candidate.setNetwork(networkAndCharsetDetector.getDetectedPokerNetwork());
            } catch (IOException e) {
                Log.warning(e.getMessage());
            }
        }
    }

    /**
     * Waits on the worker monitor so the notify in stop can cut the sleep short; any exception,
     * including interruption, just ends the wait.
     */
    private void sleepQuietly(long duration) {
        synchronized (worker) {
            try {
                worker.wait(duration);
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Returns whether bytes were written to archivePath/NETWORK/name. A copy is made when that
     * target is missing, or when the source is non-empty and larger: a 1,200-byte source over an
     * archived 1,000 bytes is rewritten; equal sizes are left alone.
     */
    private boolean archiveFile(NetworkFile candidate) throws IOException {
        boolean write = false;
        File file = candidate.getFile();

        File networkDirectory = new File(archivePath + File.separator + candidate.getNetwork().name());
        if (!networkDirectory.exists()) {
            networkDirectory.mkdirs();
        }
        File out = new File(networkDirectory, file.getName());
        if (out.exists()) {
            if (file.length() > 0) {
                if (file.length() > out.length()) {
                    write = true;
                }
            }
        } else {
            write = true;
        }

        // create wpn_player_name.txt file in winning network directory on first file archive
        if (candidate.getNetwork() == PokerNetwork.WINNING_NETWORK) {
            File playerNameFile = new File(networkDirectory, "wpn_player_name.txt");
            if (!playerNameFile.exists()) {
                final String playerName = file.getParentFile().getName();
                FileWriter writer = new FileWriter(playerNameFile);
                writer.write(playerName + "\r\n");
                writer.flush();
                writer.close();
            }
        }

        if (write) {
            FileOutputStream fos = new FileOutputStream(out);
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            FileChannel fcin = fis.getChannel();
            FileChannel fcout = fos.getChannel();

            fcin.transferTo(0, fcin.size(), fcout);
            fis.close();

            fos.flush();
            fos.close();
        }

        // delete file after archive
        if (moveFiles && file.length() == out.length()) {
            file.delete();
        }
        return write;
    }

    /**
     * Compared against the lowercased file name, so it must stay lower case.
     */
    private static final String ANALYSES_SUFFIX = ".analyses.json";
}
