/*
 * Checks an install4j update feed for a newer version that suits this install and platform, and
 * offers it in a dialog. In the background path, startBackgroundCheck hands an instance to a
 * single-thread executor, whose run calls checkForUpdate. That calls findLatestEntry, which calls
 * fetchDescriptor and then UpdateSelector. A match is passed to the Swing event thread, where
 * showUpdateDialog attaches an UpdateInstallTask. getLatestVersion uses the same fetch and
 * selection on the calling thread and caches the answer. The channel and base URL are worked out
 * once per process and shared by both paths.
 */
package com.ixmemex.evlador.update;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.dialogs.UpdateAvailableDialog;
import com.ixmemex.evlador.gui.dialogs.UpdateDownloader;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.SystemInfo;
import com.ixmemex.evlador.util.ThreadFactories;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.jetbrains.annotations.NotNull;

public class AppUpdater implements Runnable {

  /**
   * Static initializers run in textual order, so this must stay above updatesBaseUrl: buildBaseUrl
   * reads productCode, and a null there would throw from equals.
   */
  private static final String productCode = AppConfig.getInstance().getAppName();

  private static final String updatesBaseUrl = buildBaseUrl();

  /** The beta/stable feed choice, made once at the first check and fixed thereafter; null until then. */
  private static UpdateChannel channel;

  /**
   * Synchronized so that the update-check thread and callers of getLatestVersion settle on one
   * channel, and the license lookup runs only once.
   */
  private static synchronized UpdateChannel currentChannel() {
    if (channel == null) {
      channel = UpdateChannel.forThisInstall();
    }
    return channel;
  }

  /**
   * Gives the base plus "beta/updates.xml" for BETA, or the base plus "updates.xml" for RELEASE.
   */
  private static String currentFeedUrl() {
    return UpdateChannel.feedUrl(updatesBaseUrl, currentChannel());
  }

  @NotNull
  static String buildBaseUrl() {
    // Product "evlador" maps to directory "evlador8"; any other product gets a "3"
    // suffix, so "x" becomes "x3".
    final String channelName = productCode.equals("evlador") ? productCode + "8" : productCode + "3";
    // The directory name is added straight onto the "updates_url" property, so that property must
    // already end with a separator. The trailing "/" lets feedUrl append a path segment directly.
    return AppConfig.getProperty("updates_url") + channelName + "/";
  }

  /**
   * On RELEASE, every exception reaches the caller. On BETA, only an IOException from the beta
   * feed, which includes timeouts and unknown hosts, leads to a second try on the stable feed;
   * errors from that second try reach the caller.
   */
  private static UpdateDescriptor fetchDescriptor() throws Exception {
    String url = currentFeedUrl();
    if (currentChannel() == UpdateChannel.RELEASE) {
      return UpdateChecker.getUpdateDescriptor(url, ApplicationDisplayMode.UNATTENDED);
    }
    try {
      // When the beta feed cannot be read, ask the stable feed instead.
      return UpdateChecker.getUpdateDescriptor(url, ApplicationDisplayMode.UNATTENDED);
    }
    catch (final IOException e) {
      String fallback = UpdateChannel.feedUrl(updatesBaseUrl, UpdateChannel.RELEASE);
      Log.info("No " + currentChannel() + " feed at " + url + " (" + e.getMessage() + "); falling back to " + fallback);
      return UpdateChecker.getUpdateDescriptor(fallback, ApplicationDisplayMode.UNATTENDED);
    }
  }

  /**
   * Cache for getLatestVersion, guarded by that method's lock.
   */
  private static String latestVersion = null;

  /**
   * Logs every outcome and lets no exception escape, so the background thread ends quietly when
   * the network fails.
   */
  private static void checkForUpdate() {
    try {
      final UpdateDescriptorEntry updateDescriptorEntry = findLatestEntry();
      if (updateDescriptorEntry != null) {
        Log.info("Update available: "
            + updateDescriptorEntry.getNewMediaFileId() + ", "
            + updateDescriptorEntry.getNewVersion() + ", "
            + updateDescriptorEntry.getFileName());
        final String newVersion = updateDescriptorEntry.getNewVersion();
        // The dialog is built on the event dispatch thread, because Swing components must be
        // created there and not on the check thread.
        SwingUtilities.invokeLater(() -> showUpdateDialog(updateDescriptorEntry, newVersion));
      }
      else {
        Log.info("No update available");
      }
    }
    catch (SocketTimeoutException e) {
      Log.error("Unable to check for updates at " + currentFeedUrl() + " due to " + e.getMessage());
      Log.error("Possible causes: firewall blocking communcation to URL; Internet connection unavailable.");
    }
    catch (UnknownHostException e) {
      Log.error("Unable to check for updates at " + currentFeedUrl() + " due to " + e.getMessage());
      Log.error("Possible causes: No connection to Internet.");
    }
    catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * Prints the resolved channel and feed URL, then runs one check on the calling thread instead of
   * the executor.
   */
  public static void main(String[] args) {
    System.out.println("channel    = " + currentChannel());
    System.out.println("updatesUrl = " + currentFeedUrl());
    checkForUpdate();
  }

  private static void showUpdateDialog(
      final UpdateDescriptorEntry updateDescriptorEntry, final String newVersion) {
    final DateTime date = getPublishDate(updateDescriptorEntry);
    final JDialog dialog = new UpdateAvailableDialog(
        newVersion, date, updateDescriptorEntry.getComment(),
        new UpdateInstallTask(updateDescriptorEntry));
    dialog.pack();
    dialog.setResizable(false);
    WindowHelper.packAndShow(dialog);
  }

  /**
   * Reads the "publishDate" attribute in yyyyMMdd form. When the entry has none, the current time
   * is shown instead.
   */
  private static DateTime getPublishDate(final UpdateDescriptorEntry updateDescriptorEntry) {
    String date = updateDescriptorEntry.getAdditionalAttribute("publishDate", null);
    if (date != null) {
      return DateTime.parse(date, DateTimeFormat.forPattern("yyyyMMdd"));
    }
    else {
      return new DateTime();
    }
  }

  private static UpdateDescriptorEntry findLatestEntry() throws Exception {
    return findCompatibleEntry(fetchDescriptor().getEntries(), AppConstants.currentVersion);
  }

  /**
   * Returns null when no entry suits this version and platform.
   */
  private static UpdateDescriptorEntry findCompatibleEntry(
      final UpdateDescriptorEntry[] entries, final String currentVersion) {
    return UpdateSelector.selectEntry(entries, currentVersion, Platform2.detect());
  }

  /**
   * Whatever comes back is cached, including the fallback to currentVersion after a failure or
   * when nothing matches. Later calls in the same process therefore never fetch again.
   */
  public synchronized static String getLatestVersion() {
    if (latestVersion == null) {
      latestVersion = fetchLatestVersion();
    }
    return latestVersion;
  }

  /**
   * Returns the offered version, or currentVersion when no entry is compatible or the fetch fails.
   * Callers always get a non-null string.
   */
  private static String fetchLatestVersion() {
    try {
      final UpdateDescriptor updateDescriptor = fetchDescriptor();
      final UpdateDescriptorEntry latestEntry =
          findCompatibleEntry(updateDescriptor.getEntries(), AppConstants.currentVersion);
      if (latestEntry != null) {
        return latestEntry.getNewVersion();
      }
    }
    catch (SocketTimeoutException e) {
      Log.error("Unable to check for updates at " + currentFeedUrl() + " due to " + e.getMessage());
      Log.error("Possible causes: firewall blocking communcation to URL; Internet connection unavailable.");
    }
    catch (UnknownHostException e) {
      Log.error("Unable to check for updates at " + currentFeedUrl() + " due to " + e.getMessage());
      Log.error("Possible causes: No connection to Internet.");
    }
    catch (Exception e) {
      Log.error(e);
    }
    return AppConstants.currentVersion;
  }

  /**
   * Each call creates its own single-thread executor, so the check runs off the caller's thread
   * and the caller returns at once.
   */
  public static void startBackgroundCheck() {
    ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named("Update Check Thread"));
    executor.execute(new AppUpdater());
  }

  public void run() {
    Log.info("Checking for update on background thread");
    checkForUpdate();
  }

  /**
   * Runs when the user accepts the update dialog. The 64-bit check only adds a log line; the
   * download goes through UpdateDownloader in either case.
   */
  private static class UpdateInstallTask implements Runnable {

    private final UpdateDescriptorEntry updateDescriptorEntry;

    UpdateInstallTask(final UpdateDescriptorEntry updateDescriptorEntry) {
      this.updateDescriptorEntry = updateDescriptorEntry;
    }

    public void run() {
      if (InstallerDownloader.shouldUseX64Installer(
          updateDescriptorEntry, Platform2.detect(), SystemInfo.arch())) {
        Log.info("Update is the 64-bit Windows build; handing over to its installer");
      }
      UpdateDownloader.download(updateDescriptorEntry);
    }
  }

}
