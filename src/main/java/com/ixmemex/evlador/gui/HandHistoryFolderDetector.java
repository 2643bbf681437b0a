/*
 * Finds hand history folders that are not yet in the configured folder list and appends them to
 * it. Candidates come from each registered poker room loader, optionally gated by permission
 * checks, from fixed archive paths on macOS and Windows that exist on disk, and from the user's
 * archive folder preference. startPeriodicDetection runs a cycle every 30 seconds: each cycle
 * checks on the Swing event thread whether the preferences window is open, skipping if so, and
 * otherwise hands the scan to a single background thread. checkForNewFolders runs the same scan on
 * the caller's thread. Nothing is scanned unless the auto-detect preference is on.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.AppRegistry;
import com.ixmemex.evlador.ConfiguredPaths;
import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.BracketedAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Auto detects Hand History folders locations
 *
 */
public class HandHistoryFolderDetector {
    /**
     * The paths built from the default folder path are computed once, when the class loads.
     */
    private static final String documentsProcessedPath = DefaultFolderPath.getDefaultPath() + "/Documents/PokerTracker/Processed";
    private static final String windowsPokerTracker4Path = DefaultFolderPath.getDefaultPath() + "\\AppData\\Local\\PokerTracker 4\\Processed";
    private static final String windowsPokerTracker3Path = "C:\\Program Files\\PokerTracker 3\\Processed";
    private static final String hm2ArchivePath = "C:\\HM2Archive";
    private static final String hmArchivePath = "C:\\HMArchive";

    /**
     * A single thread means scans queued by successive cycles run one at a time, in order, and
     * never overlap each other.
     */
    private static final ExecutorService subThreadExecutor =
            Executors.newSingleThreadExecutor(ThreadFactories.named("Poker Room Detector Sub-Thread"));

    /**
     * The first cycle runs after 30 seconds, and each later one 30 seconds after the previous
     * cycle returns. A cycle only queues work, so the scan itself is not timed. Each call creates
     * a new scheduler, so calling this twice doubles the checks.
     */
    public static void startPeriodicDetection() {
        Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("Poker Room Detector"))
                .scheduleWithFixedDelay(HandHistoryFolderDetector::runDetectionCycle, 30, 30, TimeUnit.SECONDS);
    }

    private static void runDetectionCycle() {
        // The preferences check runs on the event thread. The scan is then submitted to
        // subThreadExecutor so that it does not block the GUI.
        SwingUtilities.invokeLater(() -> {
            if (PreferencesAction.isPreferencesShowing()) return;
            subThreadExecutor.submit(() -> new HandHistoryFolderDetector().detectIfEnabled());
        });
    }

    /**
     * Runs synchronously on the calling thread, and still does nothing if auto-detect is off.
     */
    public void checkForNewFolders() {
        Log.info("Checking for new hand history folders");
        detectIfEnabled();
    }

    private void detectIfEnabled() {
        if (Preferences.getBoolean(UserDefaults.AUTO_DETECT)) {
            detectAndRegister();
        }
    }

    /**
     * The folder list is saved only when something new was found. The linked sets keep existing
     * folders in their saved order, append new ones in discovery order and drop duplicates.
     */
    private void detectAndRegister() {
        Set<String> existing = loadExistingFolders();
        Set<String> found = findNewFolders(existing);
        if (!found.isEmpty()) {
            Set<String> updated = Sets.newLinkedHashSet(existing);
            updated.addAll(found);
            ConfiguredPaths.saveFolders(updated);
        }
    }

    /**
     * A loader that throws a RuntimeException yields an empty list, so one failing loader does not
     * stop the scan of the others.
     */
    static List<String> safeDetectFolders(PokerRoomInfo loader) {
        try {
            return loader.getNames();
        } catch (RuntimeException ex) {
            Log.error("Hand history folder detection failed for " + loader.getDisplayName());
            Log.error(ex);
            return ImmutableList.of();
        }
    }

    private Set<String> findNewFolders(Set<String> excludeList) {
        Set<String> result = Sets.newLinkedHashSet();
        for (PokerRoomInfo loader : AppRegistry.getInstance().getLoaders()) {
            // When permission checking is enabled, a loader is skipped unless the controller
            // grants full access or access for that loader's network and name.
            if (AppConstants.PERMISSION_CHECK_ENABLED) {
                String network = SharkScopeHttp.networkName(loader.getPokerNetwork());
                String name = loader.getSharkScopeName();
                SharkScopeController controller = SharkScopeController.getInstance();
                boolean showMenuItem = false;
                if (controller.hasPermission(new FullHandTrackerAccess()) || controller.hasPermission(new BracketedAccess(network, name))) {
                    showMenuItem = true;
                }
                if (!showMenuItem) {
                    continue;
                }
            }
            for (String value : safeDetectFolders(loader)) {
                // Matching is by exact string, so the same folder written differently, for example
                // with a trailing separator, counts as new.
                if (!excludeList.contains(value)) {
                    result.add(value);
                }
            }
        }
        // A fixed path is added only when it exists on disk and is not already configured.
        if (SystemUtils.IS_OS_MAC) {
            result.addAll(singleFolderIfNew(excludeList, documentsProcessedPath));
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            result.addAll(singleFolderIfNew(excludeList, hmArchivePath));
            result.addAll(singleFolderIfNew(excludeList, hm2ArchivePath));
            result.addAll(singleFolderIfNew(excludeList, windowsPokerTracker3Path));
            result.addAll(singleFolderIfNew(excludeList, windowsPokerTracker4Path));
        }

        // The archive folder is added only when archiving is enabled and the path is not blank;
        // unlike the fixed paths, its existence on disk is not checked.
        if (Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_ENABLED)) {
            String dir = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
            if (StringUtils.isNotBlank(dir) && !excludeList.contains(dir)) {
                result.add(dir);
            }
        }
        return result;
    }

    /**
     * Returns a zero- or one-element list so the result can go straight into addAll.
     */
    private List<String> singleFolderIfNew(Set<String> excludeSet, String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists() && !excludeSet.contains(dirPath)) {
            return ImmutableList.of(dirPath);
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * Copying into a linked set preserves the saved order and gives fast contains checks during
     * the scan.
     */
    private Set<String> loadExistingFolders() {
        return Sets.newLinkedHashSet(ConfiguredPaths.loadFolders());
    }
}
