/*
 * Periodically finds hand history folders from the registered poker rooms, fixed per-OS paths and
 * the optional archive path, and saves any that are not yet registered. start schedules
 * checkForNewFolders, which runs on the Swing event thread only to skip the poll while preferences
 * are open, then passes the scan to a single background thread. scanNow runs the same scan on the
 * caller's thread. Both paths do nothing unless the auto-detect preference is on, and they save
 * only when at least one new folder turns up.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.HandHistoryFolders;
import com.ixmemex.evlador.LoaderRegistry;
import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.KeyedValidationException;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeUtil;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.SystemInfo;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class PokerRoomDetector {

  /**
   * Fixed candidate folders, the first two built from the user's home directory; checkFolder
   * registers each one only if it exists on disk and is not already registered.
   */
  private static final String MAC_PROCESSED_PATH = SystemInfo.getUserHomeDir() + "/Documents/PokerTracker/Processed";
  private static final String WINDOWS_PROCESSED_PATH = SystemInfo.getUserHomeDir() + "\\AppData\\Local\\PokerTracker 4\\Processed";
  private static final String PT3_PROCESSED_PATH = "C:\\Program Files\\PokerTracker 3\\Processed";
  private static final String HM2_ARCHIVE_PATH = "C:\\HM2Archive";
  private static final String HM_ARCHIVE_PATH = "C:\\HMArchive";

  /**
   * With one worker, scans posted by the scheduler queue up and never run at the same time on this
   * executor; each scan builds a fresh detector, so no state carries between runs.
   */
  private static final ExecutorService SUB_THREAD_EXECUTOR = Executors.newSingleThreadExecutor(ThreadFactories.create("Poker Room Detector Sub-Thread"));

  public static void start() {
    // Each call creates its own scheduler thread, so calling start twice schedules two separate
    // periodic polls.
    final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("Poker Room Detector"));
    Runnable runnable = PokerRoomDetector::checkForNewFolders;

    // The first poll comes 30 seconds after start, and each later one 30 seconds after the
    // previous poll returns; the poll only posts work, so the scan's own duration does not delay
    // the next poll.
    service.scheduleWithFixedDelay(runnable, 30, 30, TimeUnit.SECONDS);
  }

  private static void checkForNewFolders() {
    // The preferences-open check reads UI state, so it runs on the event thread; the scan itself
    // is then moved off it.
    SwingUtilities.invokeLater(() -> {
      if (PreferencesAction.isPreferencesShowing()) {
        return;
      }

      SUB_THREAD_EXECUTOR.submit(() -> {
        PokerRoomDetector detector = new PokerRoomDetector();
        detector.detectIfAutoEnabled();
      });
    });
  }

  public void scanNow() {
    Log.info("Checking for new hand history folders");
    detectIfAutoEnabled();
  }

  private void detectIfAutoEnabled() {
    if (Preferences.getBoolean(UserDefaults.AUTO_DETECT)) {
      detectAndRegisterFolders();
    }
  }

  private void detectAndRegisterFolders() {
    // Load configured folders
    Set<String> registeredFolders = loadRegisteredFolders();

    // Find new folders to register
    Set<String> newFoldersToRegister = findNewFolders(registeredFolders);

    // Save all folders (existing + new) if there are new folders to register
    if (!newFoldersToRegister.isEmpty()) {
      // Registered folders keep their order and new ones are appended; for example registered {A,
      // B} plus new {C} saves [A, B, C].
      LinkedHashSet<String> allFolders = Sets.newLinkedHashSet(registeredFolders);
      allFolders.addAll(newFoldersToRegister);
      HandHistoryFolders.saveHandHistoryFolders(allFolders);
    }
  }

  private Set<String> findNewFolders(Set<String> registeredFolders) {
    Set<String> newFoldersToRegister = Sets.newLinkedHashSet();

    for (PokerRoomInfo pokerRoomInfo : LoaderRegistry.getInstance().getRooms()) {
      // When authenticated, a room contributes only with full access or a permission for its
      // network and skin; otherwise every room contributes its paths.
      if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
        String network = SharkScopeUtil.networkDisplayName(pokerRoomInfo.getPokerNetwork());
        String skinName = pokerRoomInfo.getSharkScopeName();
        final SharkScopeService service = SharkScopeService.getInstance();
        final boolean hasSharkScopePermission = service.hasPermission(new FullHandTrackerAccess())
          || service.hasPermission(new KeyedValidationException(network, skinName));

        if (!hasSharkScopePermission) {
          continue;
        }
      }

      final List<String> foldersFoundForCurrentPokerRoom = pokerRoomInfo.getHandHistoryPaths();

      for (String foundFolder : foldersFoundForCurrentPokerRoom) {
        // Matching is exact string equality, so the same folder spelled differently is treated as
        // new.
        if (!registeredFolders.contains(foundFolder)) {
          newFoldersToRegister.add(foundFolder);
        }
      }
    }

    // Other operating systems get only room folders and the archive path.
    if (SystemUtils.IS_OS_MAC) {
      newFoldersToRegister.addAll(checkFolder(registeredFolders, PokerRoomDetector.MAC_PROCESSED_PATH));
    }

    if (SystemUtils.IS_OS_WINDOWS) {
      newFoldersToRegister.addAll(checkFolder(registeredFolders, HM_ARCHIVE_PATH));
      newFoldersToRegister.addAll(checkFolder(registeredFolders, HM2_ARCHIVE_PATH));
      newFoldersToRegister.addAll(checkFolder(registeredFolders, PT3_PROCESSED_PATH));
      newFoldersToRegister.addAll(checkFolder(registeredFolders, WINDOWS_PROCESSED_PATH));
    }

    // Check HH File Archive path if enabled
    if (Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_ENABLED)) {
      final String archivePath = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
      // Unlike the fixed paths, the archive path is not checked for existence; blank values are
      // ignored.
      if (StringUtils.isNotBlank(archivePath) && !registeredFolders.contains(archivePath)) {
        newFoldersToRegister.add(archivePath);
      }
    }

    return newFoldersToRegister;
  }

  private List<String> checkFolder(Set<String> registeredFolders, String folderPath) {
    final File folder = new File(folderPath);
    // Returns an empty or single-item list so callers can addAll unconditionally.
    return folder.exists() && !registeredFolders.contains(folderPath)
      ? ImmutableList.of(folderPath)
      : ImmutableList.of();
  }

  private Set<String> loadRegisteredFolders() {
    // Copies into an insertion-ordered set so the later merge keeps the saved order.
    return Sets.newLinkedHashSet(HandHistoryFolders.getAllowedHandHistoryFolders());
  }
}
