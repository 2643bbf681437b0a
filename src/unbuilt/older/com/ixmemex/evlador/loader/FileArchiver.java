/*
 * Background copier that files hand histories into an archive folder per poker network, optionally
 * deleting the originals. Scans call enqueue, which adds to a static pending queue only when
 * archiving is enabled. run waits out a startup delay, then repeatedly drains the queue, archiving
 * files older than 60 hours, and waits up to 15 seconds between passes. All waiting uses the
 * worker thread's monitor, so stop can wake it. Settings are read once, when the class loads.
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
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;

public class FileArchiver implements Runnable {

    /**
     * Shared by all callers and lock-free, so scanning threads can enqueue while the worker polls.
     */
    private static final ConcurrentLinkedQueue<NetworkFile> pendingFiles = new ConcurrentLinkedQueue<>();
    private static final String archivePath = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);

    private static final boolean moveFiles = Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_MOVE_FILES);

    private boolean running = true;

    private static final FileArchiver INSTANCE = new FileArchiver();

    private static final boolean enabled = Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_ENABLED);

    /**
     * Filled on the first isInArchive call and kept afterwards.
     */
    private static String archivePathPrefix;

    private Thread thread = null;

    private FileArchiver() {
    }

    public static FileArchiver getInstance() {
        return INSTANCE;
    }

    public static boolean isInArchive(File file) {
        if (archivePathPrefix == null) {
            // Forward slashes become backslashes in both this prefix and the tested path, so mixed
            // separators compare alike; the startsWith match is case-sensitive.
            archivePathPrefix = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH).replaceAll("/", "\\\\");
        }
        if (StringUtils.isBlank(archivePathPrefix)) {
            return false;
        }
        return file.getAbsolutePath().replaceAll("/", "\\\\").startsWith(archivePathPrefix);
    }

    public void start() {
        if (!enabled) {
            Log.info("File archiver not enabled, not starting. This can be changed from Preferences/Hand Histories.");
            return;
        }
        // A previous worker is told to stop and given one second before a new one replaces it.
        if (thread != null) {
            stop();
            try {
                Thread.sleep(1_000);
            } catch (InterruptedException e) {
            }
            thread = null;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        if (!enabled) {
            return;
        }
        running = false;
        // notify wakes the worker from its sleep or its 15-second wait so that it sees running set
        // to false.
        synchronized (thread) {
            thread.notify();
        }
    }

    public void enqueue(NetworkFile f) {
        if (enabled) {
            pendingFiles.add(f);
        }
    }

    @Override
    public void run() {
        int waited = 0;
        int waitPeriod;
        // A recent database deletion lengthens the delay to 240 seconds and clears the flag;
        // otherwise the delay is 125 seconds.
        if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_WAS_DONE)) {
            waitPeriod = 4 * 60;
            Preferences.setBoolean(UserDefaults.DELETE_DATABASE_WAS_DONE, false);
        } else {
            waitPeriod = 2 * 60 + 5;
        }
        Log.info("File archiver waiting " + waitPeriod + " seconds before starting.");
        do {
            sleep(1_000);
        } while (++waited < waitPeriod && running);
        Log.info("File archiver started. Archiving files older than 60 hours, archive mode set to: " + (moveFiles ? "moving files" : "copying files") + ", archive location: " + archivePath);
        File archiveDirectory = new File(archivePath);
        if (!archiveDirectory.exists()) {
            archiveDirectory.mkdirs();
        }
        int archivedFiles = 0;
        int skippedFiles = 0;
        while (running) {
            // Recomputed on each pass; 60*60*60*1000 is 216,000,000 ms, which fits in an int.
            long thresholdTime = System.currentTimeMillis() - 60 * 60 * 60 * 1_000; // 60 hours ago
            NetworkFile f;
            while (!pendingFiles.isEmpty()) {
                f = pendingFiles.poll();
                // Skips files whose grandparent is the archive folder itself, that is, files
                // already at archive/network/name; the comparison ignores case.
                if (f != null && f.getFile() != null && f.getFile().getParentFile() != null && f.getFile().getParentFile().getParentFile() != null && f.getFile().getParentFile().getParentFile().getAbsolutePath().equalsIgnoreCase(archiveDirectory.getAbsolutePath())) {
                    skippedFiles++;
                    continue;
                }
                // Newer files are not re-queued, so a file polled before it is 60 hours old leaves
                // the queue until it is enqueued again.
                if (f.getFile().lastModified() < thresholdTime) {
                    try {
                        // The player name file that archiveFile writes is never archived itself.
                        if ("wpn_player_name.txt".equals(f.getFile().getName())) {
                            Log.info("Skipping WPN player name file: " + f.getFile().getAbsolutePath());
                            continue;
                        }
                        // The network is detected only when the enqueuer left it null.
                        if (f.getNetwork() == null) {
                            detectNetwork(f);
                        }
                        if (f.getNetwork() == null) {
                            Log.warning("Cannot determine poker network file: " + f.getFile().getName() + ", skipping");
                            continue;
                        }

                        if (archiveFile(f)) {
                            Log.info("Archived file: " + f.getFile().getAbsolutePath() + ", moved=" + moveFiles);
                            ++archivedFiles;
                        } else {
                            ++skippedFiles;
                        }
                    } catch (Exception e) {
                        Log.error("Cannot archive file: " + f.getFile().getName() + ", error: " + e.getMessage());
                    }
                }

                // Pause briefly after every 50 moved files
                if (moveFiles && archivedFiles > 0 && archivedFiles % 50 == 0) {
                    sleep(2_500);
                }
            }
            // The counters reset after each summary, so the final stop message counts only the
            // files since the last summary.
            if (archivedFiles > 0 || skippedFiles > 0) {
                Log.info("File archiver: archived " + archivedFiles + " new files, skipped " + skippedFiles + " files.");
                archivedFiles = 0;
                skippedFiles = 0;
            }
            synchronized (thread) {
                try {
                    // Waits up to 15 seconds for new work or a stop notification.
                    thread.wait(15_000);
                } catch (InterruptedException e) {
                }
            }
        }
        Log.info("File archiver stopped, archived " + archivedFiles + " files.");
    }

    private void detectNetwork(NetworkFile f) {
        try {
            // An IOException during detection leaves the network null, and run then skips the file
            // with a warning.
            PokerNetwork network = NetworkAndCharsetDetector.detect(f.getFile()).getDetectedPokerNetwork();
            f.setNetwork(network);
        } catch (IOException e) {
            Log.warning(e.getMessage());
        }
    }

    /**
     * Waits on the thread's monitor rather than calling Thread.sleep, so the notify in stop can
     * cut the pause short.
     */
    private void sleep(long millisecond) {
        synchronized (thread) {
            try {
                thread.wait(millisecond);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the source to archivePath/NETWORK/name when no copy exists, or when the source is
     * non-empty and larger than the copy, and returns whether it copied. A 10 KB source over an 8
     * KB copy is recopied; an 8 KB source over a 10 KB copy is not.
     */
    private boolean archiveFile(NetworkFile archiveFile) throws IOException {
        boolean copy = false;
        File source = archiveFile.getFile();
        File targetDirectory = new File(archivePath + File.separator + archiveFile.getNetwork().name());
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        File target = new File(targetDirectory, source.getName());
        if (target.exists()) {
            if (source.length() > 0 && source.length() > target.length()) {
                copy = true;
            }
        } else {
            copy = true;
        }
        // For this network, the name of the source's parent folder is saved once per target
        // directory in the name file.
        if (archiveFile.getNetwork() == PokerNetwork.WINNING_NETWORK) {
            File usernameFile = new File(targetDirectory, "wpn_player_name.txt");
            if (!usernameFile.exists()) {
                String user = source.getParentFile().getName();
                FileWriter fileWriter = new FileWriter(usernameFile);
                fileWriter.write(user + "\r\n");
                fileWriter.flush();
                fileWriter.close();
            }
        }
        if (copy) {
            // Opening the output stream truncates the target; the channel transfer then writes the
            // source from byte zero.
            FileOutputStream out = new FileOutputStream(target);
            FileInputStream is = new FileInputStream(source.getAbsolutePath());
            FileChannel fc_in = is.getChannel();
            FileChannel fc_out = out.getChannel();
            fc_in.transferTo(0, fc_in.size(), fc_out);
            is.close();
            out.flush();
            out.close();
        }
        // Deletes the source in move mode whenever the sizes match, including when no copy was
        // made because an equal-length copy already existed.
        if (moveFiles && source.length() == target.length()) {
            source.delete();
        }
        return copy;
    }

}
