/*
 * Looks in an install4j update descriptor for an entry compatible with the running version. If it
 * finds one, it shows an update dialog on the Swing event thread. start() runs a single check on a
 * new single-thread executor. The descriptor URL is built once, at class load, from a configured
 * base URL and the app name. getVersion fetches the same descriptor on its own and caches the
 * newest compatible version, falling back to the running version.
 */
package com.ixmemex.evlador.update;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.gui.dialogs.UpdateAvailableDialog;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ThreadFactories;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.evlador.parser.logger.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class UpdateChecker2 implements Runnable {

    /**
     * Must stay declared above updatesUrl: static fields initialize in textual order, and
     * buildUpdatesUrl reads this field.
     */
    private static final String productCode = AppConfig.getInstance().getAppName();

    @NotNull
    private static String buildUpdatesUrl() {
        String x;
        // The update feed folder is the app name plus a suffix: "evlador" maps to
        // "evlador7", any other name to name + "2".
        if (productCode.equals("evlador")) {
            x = productCode + "7";
        } else {
            x = productCode + "2";
        }
        // The base is concatenated with no separator, so it must end with one; the result has the
        // form base + "evlador7/updates.xml".
        return AppConfig.getProperty("updates_url") + x + "/updates.xml";
    }

    /**
     * Computed once at class initialization; changing the base URL property later has no effect.
     */
    private static final String updatesUrl = buildUpdatesUrl();


    /**
     * Runs on the calling thread. Only the dialog is handed to the event thread. A timeout or
     * unknown host is logged with likely causes, and any other exception is logged whole.
     */
    private static void checkForUpdates() {
        UpdateDescriptorEntry entry;
        try {
            entry = fetchCompatibleEntry();
            if (entry == null) {
                Log.info("No update available");
                return;
            } else {
                Log.info("Update available: " + entry.getNewMediaFileId() + ", " + entry.getNewVersion() + ", " + entry.getFileName());
            }
            final String updateVersion = entry.getNewVersion();
            SwingUtilities.invokeLater(() -> showUpdateDialog(entry, updateVersion));
        } catch (SocketTimeoutException e) {
            Log.error("Unable to check for updates at " + updatesUrl + " due to " + e.getMessage());
            Log.error("Possible causes: firewall blocking communcation to URL; Internet connection unavailable.");
        } catch (UnknownHostException e) {
            Log.error("Unable to check for updates at " + updatesUrl + " due to " + e.getMessage());
            Log.error("Possible causes: No connection to Internet.");
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("updatesUrl = " + updatesUrl);
        checkForUpdates();
    }

    private static void showUpdateDialog(UpdateDescriptorEntry entry, String updateVersion) {
        final DateTime publishDate = parsePublishDate(entry);

        final JDialog dialog = new UpdateAvailableDialog(updateVersion, publishDate, entry.getComment(), new UpdateLauncher());
        dialog.pack();
        dialog.setResizable(false);
        WindowUtils.showCentered(dialog);
    }

    /**
     * The optional publishDate attribute is read as eight digits: year, month, day. If the
     * attribute is absent, the current time is used.
     */
    private static DateTime parsePublishDate(UpdateDescriptorEntry entry) {
        final String publishDateString = entry.getAdditionalAttribute("publishDate", null);
        DateTime publishDate;
        if (publishDateString != null) {
            publishDate = DateTime.parse(publishDateString, DateTimeFormat.forPattern("yyyyMMdd"));
        } else {
            publishDate = new DateTime();
        }
        return publishDate;
    }

    private static UpdateDescriptorEntry fetchCompatibleEntry() throws Exception {
        // Fetches the descriptor in unattended mode, so no install4j user interface appears during
        // the check.
        final UpdateDescriptor updateDescriptor = UpdateChecker.getUpdateDescriptor(updatesUrl, ApplicationDisplayMode.UNATTENDED);
        final UpdateDescriptorEntry[] entries = updateDescriptor.getEntries();
        // The first compatible entry in descriptor order wins, even if a later one has a newer
        // version.
        return findCompatibleEntry(entries, AppSettings.VERSION);
    }

    private static class UpdateLauncher implements Runnable {

        @Override
        public void run() {
            // Starts the install4j launcher with this id inside the current process, in a frame
            // window. The callbacks only log the exit code and the shutdown notice.
            ApplicationLauncher.launchApplicationInProcess(("348"), null, new ApplicationLauncher.Callback() {
                @Override
                public void exited(int i) {
                    Log.info("Exited..." + i);
                }

                @Override
                public void prepareShutdown() {
                    Log.info("prepareShutdown...");
                }
            }, ApplicationLauncher.WindowMode.FRAME, null);
        }

    }

    /**
     * Returns null when the array is empty or no entry accepts currentVersion.
     */
    private static UpdateDescriptorEntry findCompatibleEntry(UpdateDescriptorEntry[] entries, String currentVersion) {
        for (UpdateDescriptorEntry entry : entries) {
            if (entry.checkVersionCompatible(currentVersion)) {
                return entry;
            }
        }
        return null;
    }

    private static String cachedVersion = null;

    /**
     * Being synchronized, concurrent first callers wait for one fetch. fetchVersion falls back to
     * AppSettings.VERSION, so a failed fetch is cached for the life of the process unless that
     * value is null.
     */
    public synchronized static String getVersion() {
        if (cachedVersion == null) {
            cachedVersion = fetchVersion();
        }
        return cachedVersion;
    }

    /**
     * Same selection as fetchCompatibleEntry, but returns the version string. Every failure or
     * missing entry returns the running version instead of null.
     */
    private static String fetchVersion() {
        try {
            final UpdateDescriptor updateDescriptor = UpdateChecker.getUpdateDescriptor(updatesUrl, ApplicationDisplayMode.UNATTENDED);
            for (UpdateDescriptorEntry entry : updateDescriptor.getEntries()) {
                if (entry.checkVersionCompatible(AppSettings.VERSION)) {
                    return entry.getNewVersion();
                }
            }
        } catch (SocketTimeoutException e) {
            Log.error("Unable to check for updates at " + updatesUrl + " due to " + e.getMessage());
            Log.error("Possible causes: firewall blocking communcation to URL; Internet connection unavailable.");
        } catch (UnknownHostException e) {
            Log.error("Unable to check for updates at " + updatesUrl + " due to " + e.getMessage());
            Log.error("Possible causes: No connection to Internet.");
        } catch (Exception e) {
            Log.error(e);
        }
        return AppSettings.VERSION;
    }

    public static void start() {
        // Each call creates a new executor and a new checker, so repeated calls run separate
        // checks.
        Executors.newSingleThreadExecutor(ThreadFactories.create("Update Check Thread")).execute(new UpdateChecker2());
    }

    @Override
    public void run() {
        Log.info("Checking for update on background thread");
        checkForUpdates();
    }

}
