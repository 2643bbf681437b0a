/*
 * Keeps the skin info files in AppSettings.SKINFILES_DIR in step with the server's copies. Unless
 * forced, updateSkinInfo runs only when ten days have passed since the last check. It takes the
 * expected file names from preferences or RoomInfoLoader.skinFileNames and compares each local
 * file's SHA-1 with the server's hash list. It then downloads only missing or differing files and
 * records their new hashes in preferences. The volatile updateComplete flag is lowered while this
 * runs, and hasSkinInfo waits once for it before saying whether files are usable.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.SkinFile;
import com.ixmemex.evlador.skins.SkinFileInfo;
import com.ixmemex.evlador.skins.SkinInfoService;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Hashes;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

public class SkinInfoUpdater {

    /**
     * False only while updateSkinInfo runs; the skip return, the success path and the Exception
     * handler each set it back to true.
     */
    private static volatile boolean updateComplete = true;

    /**
     * True only when no update is running and the skin folder lists at least one entry. If an
     * update is running it sleeps ten seconds once and then checks the flag again, so a longer
     * update still gives false.
     */
    public static boolean hasSkinInfo() {
        
        if (!updateComplete) {
            Log.info("Poker room skin info file updating in progress, waiting 10 seconds.");
            try {
                // An interrupt is logged but not re-asserted, and the method goes on to the folder
                // check.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                Log.error(e);
            }
        }
        File f = new File(AppSettings.SKINFILES_DIR);
        File[] matchingFiles = null;
        if (f != null && f.exists() && f.isDirectory()) {
            matchingFiles = f.listFiles();
        }
        return (updateComplete && matchingFiles != null && matchingFiles.length > 0);
    }

    /**
     * SneakyThrows lets the IOException thrown from the catch block escape without a throws
     * clause.
     */
    @SneakyThrows
    public static void updateSkinInfo(boolean forceUpdate) {
        // Lowered first; the skip branch just below raises it again before returning.
        updateComplete = false;
        
        if (!forceUpdate && !isUpdateDue()) {
            updateComplete = true;
            Log.info("Poker room skin info files update check skipped, not yet required or forced.");
            return;
        }
        try {
            Log.info("-- Poker room skin info file updating started. --");
            // Stamped before any download, so a failed run still counts as a check, and the next
            // unforced run waits another ten days.
            Preferences.getInstance().setlastTimeCheckedToNow();

            final String[] fileNamePaths = RoomInfoLoader.skinFileNames;

            Map<String, SkinFile> localMap = new HashMap<>();
            List<SkinFile> localChecksums = Preferences.getInstance().getSkinFiles();
            // Stored entries are used only when their count equals the fixed list's length.
            // Otherwise every fixed name is used, each with an empty stored hash.
            if (localChecksums == null || localChecksums.size() != fileNamePaths.length) {
                
                Log.info("Not all local skin file info stored, using fixed file set for download.");
                for (String filePath : fileNamePaths) {
                    // Keeps the part after the last '/', so "a/b/rooms.csv" gives "rooms.csv". A
                    // name without '/' is kept whole, because lastIndexOf returns -1 and -1+1 is
                    // 0.
                    String name = filePath.substring(filePath.lastIndexOf("/")+1);
                    SkinFile sf = new SkinFile(name, "");
                    localMap.put(sf.getFilename(), sf);
                }
            } else {
                
                Log.info("Local skin file info found, checking for updates.");
                for (SkinFile localSkinChecksum : localChecksums) {
                    
                    localMap.put(localSkinChecksum.getFilename(), localSkinChecksum);
                }
            }

            Map<String, SkinFileInfo> online = fetchServerHashes();

            if (online == null) {
                throw new IOException("Cannot get server poker room skin info hash file from server.");
            }
            Log.info("Skin info files available: " + online.size());

            List<String> skinFilesToDownload = new LinkedList<>();
            Iterator<String> localFiles = localMap.keySet().iterator();

            File folder = new File(AppSettings.SKINFILES_DIR);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String onlineHash = null;
            while (localFiles.hasNext()) {
                String localName = localFiles.next();
                File localFile = new File(folder, localName);
                String localHash = null;
                // A missing local file leaves localHash null, so the equality test below fails and
                // the file is queued for download.
                if (localFile.exists()) {
                    byte[] fileByteArray = FileUtils.readFileToByteArray(localFile);
                    localHash = Hashes.sha1Hex(fileByteArray);
                }

                SkinFileInfo onlineSkinFileInfo = online.get(localName);
                // Names the server does not list are logged and left untouched on disk.
                if (onlineSkinFileInfo == null) {
                    Log.error("Skin file info server map does not contain filename: " + localName + ", skipping.");
                    continue;
                }
                onlineHash = onlineSkinFileInfo.getHash();
                // Hex digests are compared ignoring case, so upper- and lower-case forms of the
                // same SHA-1 match.
                if (localHash != null && localHash.equalsIgnoreCase(onlineHash)) {
                    continue;
                }
                Log.info("Skin info file: " + localName + " differs from server, will be updated.");
                // The server filename is the online map's key, which equals localName here, so
                // later lookups in localMap by this name find the entry.
                skinFilesToDownload.add(onlineSkinFileInfo.getFilename());
            }
            if (!skinFilesToDownload.isEmpty()) {
                Log.info("Updating " + skinFilesToDownload.size() + " skin info file" + (skinFilesToDownload.size() > 1 ? "s." : "."));

                // An IOException partway through leaves the earlier files written to disk but
                // skips every preference update below, since control jumps to the catch block.
                Map<String, String> saved = downloadSkinInfo(folder, skinFilesToDownload);
                for (String filename : saved.keySet()) {
                    Log.info("Updating skin info file: " + filename);
                    String hash = saved.get(filename);
                    SkinFile skinFile = null;
                    if (localMap.containsKey(filename)) {
                        
                        skinFile = localMap.get(filename);
                    } else {
                        
                        skinFile = new SkinFile(filename, hash);
                    }
                    // The stored hash is the SHA-1 of the bytes just downloaded, not the hash the
                    // server listed.
                    skinFile.setHash(hash);
                    Preferences.getInstance().setSkinFile(skinFile);
                }

            } else {
                Log.info("All skin info files are already up to date.");
            }
            updateComplete = true;
            Log.info("-- Poker room skin info file updating ended. --");
        } catch (Exception e) {
            updateComplete = true;
            Log.error("Cannot update poker room skin files: " + e.getMessage());
            Log.info("-- Poker room skin info file updating ended. --");
            throw new IOException(e);
        }
    }

    private static boolean isUpdateDue() {
        
        DateTime lastTimeChecked = Preferences.getInstance().lastTimeChecked();
        // Due when never checked, or when the last check plus ten days lies in the past; a check
        // made ten days and one hour ago is due.
        return lastTimeChecked == null || lastTimeChecked.plusDays(10).isBeforeNow();
    }

    /**
     * Writes each named file into localFolder, replacing any existing copy, and returns a map from
     * filename to the SHA-1 hex of the downloaded bytes.
     */
    private static Map<String, String> downloadSkinInfo(File localFolder, List<String> skinInfoFilesToDownload) throws IOException {
        Map<String, String> downloaded = new HashMap<>();
        SkinInfoService skinInfoService = SkinInfoService.getInstance();
        for (String skinInfoFileName : skinInfoFilesToDownload) {
            Log.info("Downloading new skin info file for " + skinInfoFileName);

            byte[] data = skinInfoService.downloadSkinFile(skinInfoFileName);
            File target = new File(localFolder, skinInfoFileName);
            FileUtils.writeByteArrayToFile(target, data);
            downloaded.put(skinInfoFileName, Hashes.sha1Hex(data));
            Log.info("Skin info file downloaded: " + skinInfoFileName + ", size: " + target.length());
        }

        return downloaded;
    }

    /**
     * Indexes the server's file list by filename; when a name appears twice, the later entry is
     * kept.
     */
    private static Map<String, SkinFileInfo> fetchServerHashes() {
        Map<String, SkinFileInfo> skinFilesByName = new HashMap<>();
        List<SkinFileInfo> skinFiles = SkinInfoService.getInstance().listSkinFiles();
        for (SkinFileInfo skinFile : skinFiles) {
            skinFilesByName.put(skinFile.getFilename(), skinFile);
        }
        return skinFilesByName;
    }

}
