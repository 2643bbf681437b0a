/*
 * Gathers diagnostics about the running app, the machine, poker clients, preferences and hand
 * history folders. It either writes them to the log as padded key-value lines or returns them as
 * an ordered map. logAppProperties logs most entries at once but hands each folder scan to a
 * single background thread, so those lines arrive later, while collectAppProperties scans folders
 * inline. Both scan through scanHandHistoryFolder, whose "path (status)" text getFolderFileSummary
 * cuts down to the status. Client status combines InstallationChecker with a detector from
 * ClientLaunchDetector.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.AppRegistry;
import com.ixmemex.evlador.ConfiguredPaths;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsLoader;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;

public class AppDiagnostics {
    /**
     * One worker thread, so folder scans queued by logAppProperties run one after another and
     * never block the caller.
     */
    private static final ExecutorService startupCheckExecutor = Executors.newSingleThreadExecutor(ThreadFactories.createNamedThreadFactory("Hand History Startup Check Thread"));

    /**
     * Every line goes through logProperty. Mac adds installer and CPU lines, and Sharkscope mode
     * swaps the registration line for the plan name.
     */
    public static void logAppProperties() {
        Log.info("App properties:");
        logProperty("Session start time", String.valueOf(SessionManager.getInstance().getSessionStartTime()));
        logProperty("Product", AppConstants.PRODUCT_NAME + " build " + AppConstants.BUILD_NUMBER);
        logProperty("Instance ID", getInstanceId());
        if (AppConstants.SHARKSCOPE_MODE) {
            logProperty("Sharkscope user", SharkScopeController.getInstance().getPlanName());
        } else {
            logProperty("Registered to", LicenseManager.getLicenseHolder());
        }
        logProperty("Locale", Translations.getCurrent().getLocaleName());
        logProperty("Locale (Display)", Translations.getCurrent().getDisplayLocaleName());
        logProperty("Locale (Format)", Translations.getCurrent().getFormatLocaleName());
        logProperty("Operating system", OsInfo.describe());
        if (SystemUtils.IS_OS_MAC) {
            logProperty("Installer media", AppConstants.INSTALLER_MEDIA);
            logProperty("CPU", describeMacCpu());
        }
        logProperty("Java vendor", System.getProperty("java.vendor"));
        logProperty("Java version", System.getProperty("java.version"));
        logProperty("Statistics path", AppConstants.STATISTICS_USE_JAVA ? "Java (default)" : "SQL (fallback enabled)");
        logProperty("Free disk space", getFreeDiskSpace());
        logProperty("Total RAM", SystemUtils.IS_OS_MAC ? MacSupport.getSystemMemory(true) : WindowsSystemUtils.getTotalPhysicalMemory(true));
        logProperty("User home", DefaultFolderPath.getUserHome());
        logProperty("Working dir", System.getProperty("user.dir"));
        logProperty("java.ext.dirs", System.getProperty("java.ext.dirs"));
        // Falls back to an empty string when the runtime bean reports no argument list.
        logProperty("Input arguments", ManagementFactory.getRuntimeMXBean().getInputArguments() != null ? ManagementFactory.getRuntimeMXBean().getInputArguments().toString() : "");
        final GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < screenDevices.length; i++) {
            final DisplayMode displayMode = screenDevices[i].getDisplayMode();
            logProperty("Monitor " + (1 + i), displayMode.getWidth() + " x " + screenDevices[i].getDisplayMode().getHeight());
            // Scale factors come from each screen's default transform, for example "1.0, 1.0" on
            // an unscaled display.
            logProperty("Monitor " + (1 + i) + " scaling (x,y)", screenDevices[i].getDefaultConfiguration().getDefaultTransform().getScaleX() + ", " + screenDevices[i].getDefaultConfiguration().getDefaultTransform().getScaleY());
        }
        boolean pokerRoomFound = false;
        final List<PokerRoomInfo> loaders = AppRegistry.getInstance().getLoaders();
        for (PokerRoomInfo pokerRoomInfo : loaders) {
            // PokerStars on Windows is reported per settings folder. The status of the first
            // client alone decides it, so an empty client list would make get(0) throw.
            if (pokerRoomInfo.getNetwork() == PokerNetwork.POKER_STARS && SystemUtils.IS_OS_WINDOWS) {
                final PokerStarsLoader pokerStarsLoader = (PokerStarsLoader) pokerRoomInfo;


                final PokerRoomClient client = pokerStarsLoader.getClients().get(0);
                final ClientStatus clientStatus = getClientStatus(client);
                final String clientFolderName = pokerStarsLoader.getClientFolderName();

                final List<File> candidates = pokerStarsLoader.getSettingsCandidates();
                for (File candidate : candidates) {
                    String name = candidate.getName();
                    final ClientStatus status;

                    // Only the candidate whose name matches the client folder can show as
                    // launched. Every other candidate is logged as installed, even when the client
                    // check found it not installed.
                    if (clientStatus == ClientStatus.INSTALLED_AND_LAUNCHED && name.equals(clientFolderName)) {
                        status = ClientStatus.INSTALLED_AND_LAUNCHED;
                    } else {
                        status = ClientStatus.INSTALLED;
                    }
                    logProperty(name, status.getDescription());
                    pokerRoomFound = true;
                }
            } else {
                for (PokerRoomClient client : pokerRoomInfo.getClients()) {

                    final ClientStatus clientStatus = getClientStatus(client);
                    final String name = pokerRoomInfo.getDisplayName();

                    // Clients found NOT_INSTALLED are skipped, so only installed rooms produce a
                    // line.
                    final boolean pokerClientInstalledAndLaunched = ((clientStatus == ClientStatus.INSTALLED_AND_LAUNCHED) ||
                                                                     (clientStatus == ClientStatus.INSTALLED));

                    if (pokerClientInstalledAndLaunched) {
                        logProperty(name, clientStatus.getDescription());
                        pokerRoomFound = true;
                    }
                }
            }
        }
        // pokerRoomFound stays false when no room line was logged above, and then a single summary
        // line is logged instead.
        if (!pokerRoomFound) {
            logProperty("Poker rooms", "No supported poker rooms detected");
        }
        logProperty("View auto-refresh", String.valueOf(Preferences.getBoolean(UserDefaults.AUTO_REFRESH)));
        logProperty("Auto-detect hand histories", String.valueOf(Preferences.getBoolean(UserDefaults.AUTO_DETECT)));
        logProperty("Hand tracking enabled", String.valueOf(Preferences.getBoolean(UserDefaults.HAND_TRACKING_ENABLED)));
        logProperty("HUD enabled", String.valueOf(Preferences.getBoolean(UserDefaults.HUD_ENABLED)));
        logProperty("Statistic weighting enabled", String.valueOf(Preferences.getBoolean(UserDefaults.WEIGHTING_ACTIVE)));
        logProperty("File archive folder", Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH));
        logProperty("File archive moving files", String.valueOf(Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_MOVE_FILES)));
        logProperty("View mode: ", Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE) ? "Night view" : "Normal view");

        if (AppConstants.SHARKSCOPE_MODE) {
            logProperty("Sharkscope: Minimum hands before fetching info", String.valueOf(Preferences.getInt(UserDefaults.SHARKSCOPE_MIN_HANDS)));
        }

        final Set<String> handHistoryFolders = ConfiguredPaths.getHandHistoryFolders();
        int i = 0;
        // Folders are numbered from 1 in the set's iteration order, and the same number labels
        // both the path line and its later scan line.
        for (final String folder : handHistoryFolders) {
            i++;
            logProperty("Hand History Folder " + i, new File(folder).getAbsolutePath());

            // The lambda needs an effectively final copy because i keeps changing in the loop.
            final int index = i;
            // The scan runs on the startup thread and logs its result with the elapsed
            // milliseconds, so that line can appear after the lines logged below.
            startupCheckExecutor.submit(() -> {
                final long scanStart = System.currentTimeMillis();
                String message = scanHandHistoryFolder(new File(folder));
                logProperty("Hand History Folder " + index + " (scanned in " + (System.currentTimeMillis() - scanStart) + " ms)", message);
            });
        }

        logProperty("Hero hands maximum sampling size", String.valueOf(Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE)));
        logProperty("Automatic table player leak calculations", String.valueOf(Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)));
    }

    /**
     * Keys are padded to 30 characters so the values line up. Longer keys are kept whole and push
     * their value to the right.
     */
    private static void logProperty(final String key, final String value) {
        Log.info(StringUtils.rightPad(key, 30) + ": " + value);
    }

    /// normal HashMap loses order!
    public static Map<String, String> collectAppProperties() {
        final Map<String, String> properties = new LinkedHashMap<String, String>();
        properties.put("Product", AppConstants.PRODUCT_NAME);
        properties.put("Build number", AppConstants.BUILD_NUMBER);
        properties.put("Instance ID", getInstanceId());
        // Uptime of the JVM, formatted like "1h02m05s".
        properties.put("Uptime", getUptime2());
        if (AppConstants.SHARKSCOPE_MODE) {
            properties.put("Sharkscope mode", "true");
            properties.put("Sharkscope user", SharkScopeController.getInstance().getPlanName());
        } else {
            properties.put("Registered to", LicenseManager.getLicenseHolder());
        }
        properties.put("Locale", Translations.getCurrent().getLocaleName());
        properties.put("Locale (Display)", Translations.getCurrent().getDisplayLocaleName());
        properties.put("Locale (Format)", Translations.getCurrent().getFormatLocaleName());
        properties.put("Operating system", describeOperatingSystem());
        if (SystemUtils.IS_OS_MAC) {
            properties.put("Installer media", AppConstants.INSTALLER_MEDIA);
            properties.put("CPU", describeMacCpu());
        } else if (SystemUtils.IS_OS_WINDOWS) {
            properties.put("Installer media", AppConstants.INSTALLER_MEDIA);
            properties.put("CPU", describeWindowsCpu());
        }
        properties.put("Java vendor", System.getProperty("java.vendor"));
        properties.put("Java version", System.getProperty("java.version"));
        properties.put("Free disk space", getFreeDiskSpace());
        // Every non-Mac system, not only Windows, asks WindowsSystemUtils for the memory figure.
        properties.put("Total RAM", SystemUtils.IS_OS_MAC ? MacSupport.getSystemMemory(true) : WindowsSystemUtils.getTotalPhysicalMemory(true));
        properties.put("User home", DefaultFolderPath.getUserHome());
        properties.put("View mode: ", Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE) ? "Night view" : "Normal view");
        // If the argument list cannot be read, the error is logged and the key is left out of the
        // map.
        try {
            properties.put("Input arguments", ManagementFactory.getRuntimeMXBean().getInputArguments().toString());
        } catch (Exception e) {
            Log.error("Cannot get input arguments: " + e.getMessage());
        }
        final Set<String> handHistoryFolders = ConfiguredPaths.getHandHistoryFolders();
        int i = 0;
        // Unlike logAppProperties, this scans on the caller's thread, so the call takes as long as
        // all folder scans together.
        for (String folder : handHistoryFolders) {
            i++;
            String message = scanHandHistoryFolder(new File(folder));
            properties.put("Hand History Folder " + i, message);
        }
        return properties;
    }

    /**
     * Reports whether the process runs under Rosetta or natively, after the CPU model and
     * architecture.
     */
    private static String describeMacCpu() {
        return CpuInfo.getModelName() + " (running as " + CpuInfo.getArchitecture() +
                (MacSupport.isTranslated() ? ", Rosetta" : ", native") + ")";
    }

    private static String describeWindowsCpu() {
        return CpuInfo.getModelName() + " (running as " + CpuInfo.getArchitecture() +
                (WindowsSystemUtils.isRunningWow64() ? ", WOW64" : ", native") + ")";
    }

    /**
     * Mac and other non-Windows systems combine os.name with a version, while Windows relies on
     * WindowsSystemUtils alone.
     */
    private static String describeOperatingSystem() {
        if (SystemUtils.IS_OS_MAC) {
            return System.getProperty("os.name") + " " + MacSupport.getOsVersion();
        } else if (SystemUtils.IS_OS_WINDOWS) {
            return WindowsSystemUtils.getWindowsVersion();
        } else {
            return System.getProperty("os.name") + " " + System.getProperty("os.version");
        }
    }

    /**
     * Returns "path (status)". getFolderFileSummary depends on the status being the last
     * parenthesised part. A null folder reaches the else branch and throws there.
     */
    private static String scanHandHistoryFolder(File handHistoryFolder) {
        String folderStatus;
        if (handHistoryFolder != null && handHistoryFolder.isDirectory()) {
            try {
                // The scanned path is trimmed and has non-breaking spaces turned into plain ones,
                // while the returned text still shows the unaltered absolute path.
                final String folderName = handHistoryFolder.getAbsolutePath().trim().replace('\u00a0', ' ').trim();
                final File folderFile = new File(folderName);
                final DirectoryScanner directoryScanner = new DirectoryScanner(folderFile.toPath());
                // scan must run before the file count and newest modification time are read.
                directoryScanner.scan();

                final long fileCount = directoryScanner.getFileCount();
                if (fileCount == 0) {
                    folderStatus = handHistoryFolder.getAbsolutePath() + " (0 files)."; // the choice format below has no case for zero
                } else {
                    final String relativeTime = formatTimeSince(directoryScanner.getMostRecentlyModified());
                    Object[] params = {handHistoryFolder.getAbsolutePath(), fileCount, relativeTime};
                    // With Locale.US, 1 gives "1 file" and 1234 gives "1,234 files". A folder
                    // C:\HH with 3 files, the newest 2 days old, reads "C:\HH (3 files, newest
                    // modified 2 days ago)".
                    final MessageFormat messageFormat = new MessageFormat("{0} ({1,choice,1#1 file|1<{1} files}, newest modified {2} ago)", Locale.US);
                    folderStatus = messageFormat.format(params);
                }
            } catch (Exception e) {
                Log.error("Error while scanning hand history folder: " + e.getMessage());
                folderStatus = handHistoryFolder.getAbsolutePath() + " (Error while scanning!)";
            }
        } else {
            folderStatus = handHistoryFolder.getAbsolutePath() + " (Not found)";
        }
        return folderStatus;
    }

    /**
     * Returns only the text inside the last parentheses, for example "3 files, newest modified 2
     * days ago". Returns "Not found" when the argument is not a directory.
     */
    public static String getFolderFileSummary(File folder) {
        if (folder.isDirectory()) {
            String summary = scanHandHistoryFolder(folder);
            if (summary != null) {
                // For "C:\HH (3 files, newest modified 2 days ago)" the text after the last "(" is
                // kept first and then cut at ")". Brackets earlier in the path therefore do not
                // matter.
                if (summary.contains("(")) {
                    summary = summary.substring(summary.lastIndexOf("(") + 1);
                }
                if (summary.contains(")")) {
                    summary = summary.substring(0, summary.indexOf(")"));
                }
            }
            return summary;
        } else {
            return "Not found";
        }
    }

    /**
     * Under two whole days the gap is spelled out in words with milliseconds dropped. From two
     * days on it is a whole day count with US grouping, such as "1,234 days".
     */
    private static String formatTimeSince(long time) {
        final DateTime now = new DateTime();
        final DateTime then = new DateTime(time);
        final int days = Days.daysBetween(then, now).getDays();

        if (days < 2) {
            final Locale locale = new Locale("");
            final Period period = new Period(then, now).withMillis(0);
            return period.toString(PeriodFormat.wordBased(locale));
        } else {
            return NumberFormat.getIntegerInstance(Locale.US).format(days) + " days";
        }
    }

    public static String getFreeDiskSpace() {
        String free;
        try {
            final long freeSpaceInBytes = DefaultFolderPath.getUsableSpace();
            // Dividing by 1024 three times gives whole gigabytes. For example,
            // 10,737,418,240 bytes shows as "10 GB".
            final long freeSpaceInGb = freeSpaceInBytes / 1024 / 1024 / 1024;
            free = NumberFormat.getIntegerInstance(Locale.US).format(freeSpaceInGb) + " GB";
        } catch (IOException e) {
            free = "Can't be determined: " + e;
        }
        return free;
    }

    /**
     * The first call with no stored ID creates a random UUID and stores it in Preferences, so
     * later calls return that same value.
     */
    public static String getInstanceId() {
        String instanceId = Preferences.getString(UserDefaults.INSTANCE_ID);

        if (instanceId != null) {
            return instanceId;
        } else {
            instanceId = UUID.randomUUID().toString();
            Preferences.setString(UserDefaults.INSTANCE_ID, instanceId);
            return instanceId;
        }
    }

    public static String getUptime2() {
        RuntimeMXBean rb = ManagementFactory.getRuntimeMXBean();
        // Uptime is cut to whole seconds before formatting.
        return formatDuration((int) (rb.getUptime() / 1000));
    }

    /**
     * Hours are not wrapped at a day: 3725 seconds gives h 1, m 2 and s 5, printed as "1h02m05s",
     * and 90000 seconds gives "25h00m00s".
     */
    private static String formatDuration(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / 3600;

        return String.format("%dh%02dm%02ds", h, m, s);
    }

    /**
     * Installation is checked first, so launch detection only runs for installed clients. Each
     * call builds a fresh platform detector.
     */
    private static ClientStatus getClientStatus(PokerRoomClient client) {
        if (!InstallationChecker.isInstalled(client)) {
            return ClientStatus.NOT_INSTALLED;
        } else if (ClientLaunchDetector.forCurrentPlatform().isClientLaunched(client)) {
            return ClientStatus.INSTALLED_AND_LAUNCHED;
        } else {
            return ClientStatus.INSTALLED;
        }
    }
}
