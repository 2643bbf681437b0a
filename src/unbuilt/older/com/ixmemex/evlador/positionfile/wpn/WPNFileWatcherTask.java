/*
 * Shared base for the seat-position watchers. It locates seatingFiles folders near known
 * hand-history folders and turns the first line of a changed file into a PositionInfo posted on
 * the app event bus. Subclasses supply run and call handlePositionFile for each modified file.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerSiteRegistry;
import com.ixmemex.evlador.positionfile.AuditFolderWatcher;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.HandHistoryFolders;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class WPNFileWatcherTask extends AuditFolderWatcher {

    public WPNFileWatcherTask() {
        super(null, PokerNetwork.WINNING_NETWORK.name());
    }

    @Override
    public List<File> findAuditFolders(File selectedDirectory) {

        List<File> auditFolders = new ArrayList<>();
        // Candidate folders come from the known hand-history locations.
        Set<String> candidateDirectories = HandHistoryFolders.getHandHistoryFolders3();
        ImmutableList<PokerRoomInfo> pokerSites = PokerSiteRegistry.getInstance().getSites();

        List<String> winningClients = null;
        // Only the first site on WINNING_NETWORK is consulted. Without clients for it, the search
        // is skipped and an empty list is returned.
        for (PokerRoomInfo pokerSite : pokerSites) {
            if (pokerSite.getPokerNetwork().equals(PokerNetwork.WINNING_NETWORK)) {
                winningClients = pokerSite.getClients();
                break;
            }
        }

        if (winningClients == null || winningClients.isEmpty()) {
            return auditFolders;
        }

        List<String> matchedFolders = new ArrayList<>();
        Map<String, Boolean> foundFolders = new HashMap<>();
        for (String folder : candidateDirectories) {
            String lowerCaseFolder = folder.toLowerCase();
            // Candidates whose lower-cased path contains any of three excluded room names are
            // skipped outright.
            if (lowerCaseFolder.contains("pokerstars") || lowerCaseFolder.contains("winamax") || lowerCaseFolder.contains("888poker")) {
                continue;
            }

            File folderFile = new File(folder);
            // Looks at most three levels: the folder, its parent and its grandparent.
            File auditFolder = findSeatingFilesFolder(folderFile, 3);

            if (auditFolder == null) {
                continue;
            }

            // Keys are lower-cased absolute paths, so two candidates that lead to the same folder,
            // even with different letter case, add it only once.
            if (!foundFolders.containsKey(auditFolder.getAbsolutePath().toLowerCase())) {
                Log.info("Found new WPN position file folder: " + auditFolder.getAbsolutePath());
                auditFolders.add(auditFolder);
                foundFolders.put(auditFolder.getAbsolutePath().toLowerCase(), true);
            }
        }

        Log.info("Found total of " + auditFolders.size() + " WPN position info folders.");

        return auditFolders;
    }

    /**
     * Returns a child directory of dir named seatingFiles in any letter case, and otherwise
     * retries one level up. For example, with levelBelow 3 and dir /a/b/c, it checks c, then b,
     * then a, and stops when the count reaches 0. An empty name, as a filesystem root has, also
     * stops the climb.
     */
    private File findSeatingFilesFolder(File dir, int levelBelow) {

        if (dir == null) {
            return null;
        }
        if (!dir.isDirectory()) {
            return null;
        }
        if (dir.getName().isEmpty() || levelBelow == 0) {
            return null;
        }

        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getName().equalsIgnoreCase("seatingFiles")) {
                    return true;
                }
                return false;
            }
        });
        if (files != null && files.length > 0) {
            // If several children match, the first one listed is used, and listFiles gives no
            // order guarantee.
            return files[0];
        } else {
            return findSeatingFilesFolder(dir.getParentFile(), levelBelow - 1);
        }
    }

    /**
     * Only the first line is parsed, and a blank one is ignored. Any failure while parsing or
     * posting is logged as a warning together with the line, so one bad file does not stop the
     * watcher.
     */
    protected void handlePositionFile(File auditFile) {
        String firstLine = readFirstLine(auditFile);
        if (StringUtils.isBlank(firstLine)) {
            return;
        }
        try {
            WPNPositionInfoParser parser = new WPNPositionInfoParser();
            PositionInfo positionInfo = parser.parseLine(firstLine);
            AppEventBus.getInstance().post(positionInfo);
        } catch (Exception e) {
            Log.warning("Error parsing WPN position file " + auditFile + ": " + e.getMessage());
            Log.warning("line = " + firstLine);
        }
    }

    /**
     * Does no watching. It polls once a second until the inherited auditFolders field is set, then
     * exits the JVM.
     */
    public static void main(String[] args) {

        WPNFileWatcherTask task = new WPNFileWatcherTask() {
            @Override
            public void run() {
            }
        };
        while (task.auditFolders == null) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.error(e.getMessage());
            }
        }

        System.exit(0);
    }
}
