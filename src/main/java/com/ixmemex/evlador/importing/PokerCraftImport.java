/*
 * Counts hands and summaries, feeds each importable file to the sink while awaitRoom holds it back
 * until there is room, waits on awaitStored and counts again, so Result reports how much the
 * database grew rather than how many files were parsed. A folder is walked recursively and its
 * files are submitted where they are. Zip entries are first copied to temp files, which are
 * deleted once the run ends. Cancellation is checked before each file, and files already submitted
 * are still awaited.
 */
package com.ixmemex.evlador.importing;

import com.ixmemex.evlador.loader.FileLoader;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Imports a GG PokerCraft download, a zip file or a folder of hand history and tournament summary
 * files: each entry goes to a file sink (the loader's game producer), and the hands and tournament
 * summaries added are counted in the database before and after.
 */
public final class PokerCraftImport {

    private PokerCraftImport() {
    }

    /**
     * Where the entries go.
     */
    public interface FileSink {
        /**
         * The sink may read the file after submit returns; zip temp files stay on disk until run
         * reaches its finally block.
         */
        void submit(File file);

        /** Waits until everything submitted is stored. */
        void awaitStored() throws Exception;

        /** Waits until there is room for another file. */
        void awaitRoom() throws Exception;
    }

    public interface DatabaseCounter {
        long countHands();

        long countTournamentSummaries();
    }

    public interface ProgressListener {
        /**
         * Receives entry counts despite the parameter names: the third of 40 zip entries reports
         * (3, 40).
         */
        void progress(int processedHands, int totalHands);

        /**
         * Polled once before each entry, so a cancel takes effect only between files.
         */
        boolean isCancelRequested();
    }

    public static final class Result {
        private final long handsAdded;
        private final long tournamentSummariesAdded;
        private final int entriesRead;
        private final boolean cancelled;

        Result(long handsAdded, long tournamentSummariesAdded, int entriesRead, boolean cancelled) {
            this.handsAdded = handsAdded;
            this.tournamentSummariesAdded = tournamentSummariesAdded;
            this.entriesRead = entriesRead;
            this.cancelled = cancelled;
        }

        public long getHandsAdded() {
            return handsAdded;
        }

        public long getTournamentSummariesAdded() {
            return tournamentSummariesAdded;
        }

        public int getEntriesRead() {
            return entriesRead;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * True when no importable entry was submitted, including a cancel before the first one.
         */
        public boolean isNothingFound() {
            return entriesRead == 0;
        }
    }

    /**
     * Runs the whole import on the calling thread. Progress is reported per entry.
     */
    public static Result run(Path download, FileSink sink, DatabaseCounter counter, ProgressListener listener) {
        // Both counts are taken before any submit, so rows stored by other work during the run
        // also show up in the difference.
        long handsBefore = counter.countHands();
        long summariesBefore = counter.countTournamentSummaries();
        List<File> submitted = new ArrayList<>();
        int entriesRead = 0;
        boolean cancelled = false;
        try {
            if (download.toFile().isDirectory()) {
                List<File> files;
                try (Stream<Path> paths = java.nio.file.Files.walk(download)) {
                    // Sorting uses File's path ordering, so files go to the sink in a stable,
                    // path-sorted order.
                    files = paths.map(Path::toFile).filter(f -> f.isFile() && isImportable(f.getName())).sorted().collect(Collectors.toList());
                }
                for (File file : files) {
                    if (listener.isCancelRequested()) {
                        cancelled = true;
                        break;
                    }
                    sink.awaitRoom();
                    sink.submit(file);
                    listener.progress(++entriesRead, files.size());
                }
            } else {
                try (ZipFile zip = new ZipFile(download.toFile())) {
                    List<ZipEntry> entries = new ArrayList<>();
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = e.nextElement();
                        // Skips directory entries, macOS metadata under __MACOSX, and names whose
                        // extension is not supported.
                        if (!entry.isDirectory() && !entry.getName().startsWith("__MACOSX") && isImportable(entry.getName())) {
                            entries.add(entry);
                        }
                    }
                    for (ZipEntry entry : entries) {
                        if (listener.isCancelRequested()) {
                            cancelled = true;
                            break;
                        }
                        sink.awaitRoom();
                        // The entry's base name is kept as the suffix, so its extension survives:
                        // hh/day1.txt becomes a temp file named pokercraft_, then random digits,
                        // then _day1.txt.
                        File file = File.createTempFile("pokercraft_", "_" + new File(entry.getName()).getName());
                        // Only a backstop; the finally block deletes each submitted temp file as
                        // soon as the run ends.
                        file.deleteOnExit();
                        try (InputStream in = zip.getInputStream(entry)) {
                            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        }
                        // Recorded before submit, so the finally block deletes the file even if
                        // submit throws.
                        submitted.add(file);
                        sink.submit(file);
                        listener.progress(++entriesRead, entries.size());
                    }
                }
            }
            // Also reached after a cancel, so files already handed over are stored before the
            // counts are taken again.
            sink.awaitStored();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read PokerCraft download " + download + ": " + e.getMessage(), e);
        } catch (RuntimeException e) {
            // Rethrown unchanged, so the generic catch below wraps only checked exceptions
            // declared by awaitRoom and awaitStored.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on success, failure or cancel; a folder import leaves the list empty, so the
            // user's own files are never deleted.
            submitted.forEach(File::delete);
        }
        Log.info("PokerCraft import of " + download + ": " + entriesRead + " entries read" + (cancelled ? ", cancelled" : ""));
        // These are database differences, so one entry may account for many hands or none.
        return new Result(counter.countHands() - handsBefore, counter.countTournamentSummaries() - summariesBefore, entriesRead, cancelled);
    }

    private static boolean isImportable(String name) {
        // The extension is lower-cased before the lookup, so HH.TXT matches when txt is in
        // SUPPORTED_EXTENSIONS.
        return FileLoader.SUPPORTED_EXTENSIONS.contains(Files.getFileExtension(name).toLowerCase());
    }
}
