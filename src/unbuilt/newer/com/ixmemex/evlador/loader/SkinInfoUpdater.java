/*
 * Keeps the local skin info folder in step with the skin catalog. Unless forced, updateSkinInfo
 * runs when no check is recorded or the last one is over ten days old. It fetches the file list
 * with hashes, lets SkinFileSelector pick the relevant entries and compares them with hashes of
 * local files. It downloads the ones that differ, writes each through a temporary file, records
 * their hashes in Preferences and reloads RoomModelResolver. The volatile notUpdating flag is
 * shared with hasSkinInfoFiles, which waits once while an update runs. Hashing and downloading are
 * passed in as functions.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.skins.SkinCatalog;
import com.ixmemex.evlador.skins.SkinFileInfo;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.HashUtil;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

public class SkinInfoUpdater {
    /**
     * False only while updateSkinInfo is running; every exit path sets it back to true.
     */
    private static volatile boolean notUpdating = true;

    public static boolean hasSkinInfoFiles() {
        if (!notUpdating) {
            Log.info("Poker room skin info file updating in progress, waiting 10 seconds.");
            try {
                // A single ten-second wait, not a wait for completion; an interrupt just cuts it
                // short, and the folder check goes ahead anyway.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }
        }
        return isNonEmptyDir(new File(AppConstants.SKIN_INFO_FOLDER));
    }

    static boolean isNonEmptyDir(File dir) {
        // listFiles returns null on an I/O error, and any entry counts, including a leftover .part
        // file.
        return dir.exists() && dir.isDirectory()
                && dir.listFiles() != null && dir.listFiles().length > 0;
    }

    @SneakyThrows
    static void writeFileAtomically(File target, byte[] content) {
        // The temporary file sits in the target's folder, so the move stays on one file system.
        File temp = new File(target.getParentFile(), target.getName() + ".part");
        FileUtils.writeByteArrayToFile(temp, content);
        try {
            // The atomic move means readers see either the old file or the new one, never a
            // partial write; when that is unsupported, a plain replacing move is used.
            Files.move(temp.toPath(), target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temp.toPath(), target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @SneakyThrows
    public static void updateSkinInfo(boolean force) {
        notUpdating = false;
        // The due check is skipped entirely when forced.
        if (!force && !isUpdateDue()) {
            notUpdating = true;
            Log.info("Poker room skin info files update check skipped, not yet required or forced.");
        } else {
            try {
                Log.info("-- Poker room skin info file updating started. --");
                // Stamped before any work, so even a failed update postpones the next unforced
                // attempt by ten days.
                Preferences.getInstance().setlastTimeCheckedToNow();

                Map<String, SkinFileInfo> localSkinFiles = loadLocalHashes();
                if (localSkinFiles == null) {
                    throw new IOException("Cannot get server poker room skin info hash file from server.");
                }

                Log.info("Skin info files available: " + localSkinFiles.size());
                File folder = new File(AppConstants.SKIN_INFO_FOLDER);
                if (!folder.exists()) {
                    // The folder must exist before local hashes are read or files are written.
                    folder.mkdirs();
                }

                Map<String, SkinFileInfo> skinFileList = SkinFileSelector.selectSkinFiles(localSkinFiles.values(), SkinFileSelector.isDevelopmentBuild());
                Collection<SkinFileInfo> filesToUpdate = SkinFileSelector.filesOf(skinFileList);
                List<String> filesChanged = findChangedFiles(filesToUpdate, (String filename) -> {
                    File file = new File(folder, filename);
                    try {
                        // A missing or unreadable local file yields null, which findChangedFiles
                        // treats as changed.
                        return file.exists() ? HashUtil.hashOf(FileUtils.readFileToByteArray(file)) : null;
                    } catch (IOException e) {
                        return null;
                    }
                });

                if (!filesChanged.isEmpty()) {
                    Log.info("Updating " + filesChanged.size() + " skin info file" + ((filesChanged.size() > 1) ? "s." : "."));
                    SkinCatalog catalog = SkinCatalog.getInstance();
                    Map<String, String> updatedFiles = downloadFiles(folder, filesChanged,
                            filename -> catalog.downloadSkinFile(skinFileList.get(filename).getFilename()));
                    for (Map.Entry<String, String> entry : updatedFiles.entrySet()) {
                        Log.info("Updating skin info file: " + entry.getKey());
                        // The recorded hash is of the downloaded bytes, not the hash listed by the
                        // server.
                        Preferences.getInstance().setSkinFile(new com.ixmemex.evlador.preferences.SkinFileHash(entry.getKey(), entry.getValue()));
                    }
                    // Reloads only when at least one file changed.
                    RoomModelResolver.reload();
                } else {
                    Log.info("All skin info files are already up to date.");
                }

                notUpdating = true;
                Log.info("-- Poker room skin info file updating ended. --");
            } catch (Exception e) {
                // The flag is reset before rethrowing so hasSkinInfoFiles does not wait; any
                // failure surfaces as an IOException through SneakyThrows.
                notUpdating = true;
                Log.error("Cannot update poker room skin files: " + e.getMessage());
                Log.info("-- Poker room skin info file updating ended. --");
                throw new IOException(e);
            }
        }
    }

    /**
     * Returns the filenames from the given list whose server hash differs from
     * {@code localHashFor}, sorted. Filenames must be plain names; anything with a
     * separator or traversal component is dropped before it reaches local
     * storage.
     */
    static List<String> findChangedFiles(Collection<SkinFileInfo> serverFiles,
                                          Function<String, String> localHashFor) {
        List<String> changed = new ArrayList<>();
        for (SkinFileInfo fileInfo : serverFiles) {
            String filename = fileInfo.getFilename();
            if (!isPlainFileName(filename)) {
                Log.error("Skin file list names something that is not a plain file name, skipping: " + filename);
                continue;
            }
            String localHash = localHashFor.apply(filename);
            // Hashes compare case-insensitively, so hex written in different case does not cause a
            // download.
            if (localHash == null || !localHash.equalsIgnoreCase(fileInfo.getHash())) {
                Log.info("Skin info file: " + filename + " differs from server, will be updated.");
                changed.add(filename);
            }
        }
        // Sorting gives a fixed download and write order.
        Collections.sort(changed);
        return changed;
    }

    private static boolean isPlainFileName(String filename) {
        // The first character must be a letter or digit, and the rest letters, digits, '.', '_' or
        // '-'. "skins-1.xml" passes, while "../x", "a/b" and ".hidden" are rejected.
        return filename != null && filename.matches("[A-Za-z0-9][A-Za-z0-9._-]*");
    }

    private static boolean isUpdateDue() {
        DateTime lastChecked = Preferences.getInstance().lastTimeChecked();
        if (lastChecked == null) return true;
        // For example, a check made on the 1st is due again once the 11th at that time has passed.
        DateTime nextDue = lastChecked.plusDays(10);
        return nextDue.isBeforeNow();
    }

    private static Map<String, SkinFileInfo> loadLocalHashes() {
        Map<String, SkinFileInfo> result = new HashMap<>();
        for (SkinFileInfo fileInfo : SkinCatalog.getInstance().fetchSkinInfos()) {
            // Duplicate file names keep the last entry.
            result.put(fileInfo.getFilename(), fileInfo);
        }
        return result;
    }

    /**
     * Downloads each file through {@code fetcher}, writes it to {@code folder},
     * and returns filename -> hash of what has just been written.
     */
    static Map<String, String> downloadFiles(File folder,
                                              List<String> filenames,
                                              SkinInfoFetcher fetcher) {
        // Every file is fetched before any is written, so a failed fetch leaves all local files
        // untouched; LinkedHashMap keeps the sorted order for writing.
        Map<String, byte[]> filesToUpdate = new LinkedHashMap<>();
        for (String filename : filenames) {
            Log.info("Downloading new skin info file for " + filename);
            filesToUpdate.put(filename, fetcher.fetch(filename));
        }

        Map<String, String> updatedHashes = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : filesToUpdate.entrySet()) {
            File outputFile = new File(folder, entry.getKey());
            writeFileAtomically(outputFile, entry.getValue());
            updatedHashes.put(entry.getKey(), HashUtil.hashOf(entry.getValue()));
            // The length is read after the move, so it is the size of the file now in place.
            Log.info("Skin info file downloaded: " + entry.getKey() + ", size: " + outputFile.length());
        }
        return updatedHashes;
    }

    /**
     * Supplies the bytes for one file name; updateSkinInfo passes a lambda that calls the skin
     * catalog.
     */
    interface SkinInfoFetcher {
        byte[] fetch(String filename);
    }
}
