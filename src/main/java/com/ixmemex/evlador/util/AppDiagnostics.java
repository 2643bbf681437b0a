/*
 * Gathers facts about the running app and host (build, instance ID, licence or SharkScope user,
 * locales, OS, Java, disk, RAM, monitors, poker client status, preferences and hand history
 * folders). logAppProperties writes them to the log, and collectAppProperties returns them as an
 * ordered map. Both share getInstanceId, getFreeDiskSpace and scanHandHistoryFolder. The logging
 * path hands each folder scan to one background thread, so those lines reach the log after the
 * rest, while the map path scans inline.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.HandHistoryFolders;
import com.ixmemex.evlador.LoaderRegistry;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsRoom;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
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
     * With one worker thread, folder scans run one at a time in the order they were submitted. The
     * executor is created once per class load and shared by every call to logAppProperties.
     */
    private static final ExecutorService HAND_HISTORY_EXECUTOR = Executors.newSingleThreadExecutor(ThreadFactories.create("Hand History Startup Check Thread"));

    /**
     * Writes each property as one padded log line and returns before the hand history folder scans
     * finish, so their detail lines follow later in the log.
     */
    public static void logAppProperties() {
        Log.info("App properties:");
        logProperty("Session start time", String.valueOf(SessionManager.getInstance().getSessionStartTime()));
        logProperty("Product", AppSettings.APP_NAME_WITH_VERSION + " build " + AppSettings.BUILD_NUMBER);
        logProperty("Instance ID", getInstanceId());
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            logProperty("Sharkscope user", SharkScopeService.getInstance().getUserName());
        } else {
            logProperty("Registered to", LicenseManager.getDisplayName());
        }
        logProperty("Locale", Messages2.getInstance().describeDefaultLocale());
        logProperty("Locale (Display)", Messages2.getInstance().describeDisplayLocale());
        logProperty("Locale (Format)", Messages2.getInstance().describeFormatLocale());
        logProperty("Operating system", OsInfo.describe());
        logProperty("Java vendor", System.getProperty("java.vendor"));
        logProperty("Java version", System.getProperty("java.version"));
        logProperty("Free disk space", getFreeDiskSpace());
        // macOS asks MacSupport, and every other OS, Linux included, goes through WindowsHelper's
        // MXBean-based figure.
        logProperty("Total RAM", SystemUtils.IS_OS_MAC ? MacSupport.getSystemMemory(true) : WindowsHelper.getTotalPhysicalMemory(true));
        logProperty("User home", SystemInfo.getUserHomeDir());
        logProperty("Working dir", System.getProperty("user.dir"));
        logProperty("java.ext.dirs", System.getProperty("java.ext.dirs"));
        logProperty("Input arguments", ManagementFactory.getRuntimeMXBean().getInputArguments() != null ? ManagementFactory.getRuntimeMXBean().getInputArguments().toString() : "");

        // Monitors are numbered from 1 in the order the graphics environment lists them. Scaling
        // shows the default transform's x and y factors, such as "1.5, 1.5".
        GraphicsDevice[] gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < gd.length; i++) {
            DisplayMode dm = gd[i].getDisplayMode();
            logProperty("Monitor " + (1 + i), dm.getWidth() + " x " + gd[i].getDisplayMode().getHeight());
            logProperty("Monitor " + (1 + i) + " scaling (x,y)", gd[i].getDefaultConfiguration().getDefaultTransform().getScaleX() + ", " + gd[i].getDefaultConfiguration().getDefaultTransform().getScaleY());
        }

        // Set when any PokerStars settings directory or any installed client of another room is
        // logged; otherwise a single "No supported poker rooms" line is written.
        boolean foundAtLeastOne = false;
        for (PokerRoomInfo room : LoaderRegistry.getInstance().getRooms()) {
            // On Windows, PokerStars is reported per account settings directory rather than per
            // client, and the cast assumes the room for that network is a PokerStarsRoom.
            if (room.getPokerNetwork() == PokerNetwork.POKER_STARS && SystemUtils.IS_OS_WINDOWS) {
                PokerStarsRoom pokerStarsRoom = (PokerStarsRoom) room;
                // The first client's status stands for every account directory.
                ClientStatus status = AppDiagnostics.getClientStatus(pokerStarsRoom.getClients().get(0));
                String settingsDirName = pokerStarsRoom.getSettingsFolderName();
                for (File dir : pokerStarsRoom.getSettingsDirs()) {
                    String accountName = dir.getName();
                    ClientStatus userAccountStatus;
                    // Only the directory whose name equals the settings folder name in use is
                    // shown as launched, and only while the client runs; every other directory
                    // reads INSTALLED.
                    if (status == ClientStatus.INSTALLED_AND_LAUNCHED && accountName.equals(settingsDirName)) {
                        userAccountStatus = ClientStatus.INSTALLED_AND_LAUNCHED;
                    } else {
                        userAccountStatus = ClientStatus.INSTALLED;
                    }
                    logProperty(accountName, userAccountStatus.getDescription());
                    foundAtLeastOne = true;
                }
            } else {
                // Logs one line per installed or running client, keyed by the room's display name,
                // so two such clients give two lines with the same key; NOT_INSTALLED clients are
                // skipped.
                for (PokerRoomClient roomClient : room.getClients()) {
                    ClientStatus status = AppDiagnostics.getClientStatus(roomClient);
                    String pokerRoomClientName = room.getRoomDisplayName();
                    boolean okay = status == ClientStatus.INSTALLED_AND_LAUNCHED || status == ClientStatus.INSTALLED;
                    if (okay) {
                        logProperty(pokerRoomClientName, status.getDescription());
                        foundAtLeastOne = true;
                    }
                }
            }
        }
        if (!foundAtLeastOne) {
            logProperty("Poker rooms", "No supported poker rooms detected");
        }

        logProperty("View auto-refresh", String.valueOf(Preferences.getBoolean(UserDefaults.AUTO_REFRESH)));
        logProperty("Auto-detect hand histories", String.valueOf(Preferences.getBoolean(UserDefaults.AUTO_DETECT)));
        logProperty("Hand tracking enabled", String.valueOf(Preferences.getBoolean(UserDefaults.HAND_TRACKING_ENABLED)));
        logProperty("HUD enabled", String.valueOf(Preferences.getBoolean(UserDefaults.HUD_ENABLED)));
        logProperty("Statistic weighting enabled", String.valueOf(Preferences.getBoolean(UserDefaults.WEIGHTING_ACTIVE)));
        logProperty("File archive folder", Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH));
        logProperty("File archive moving files", String.valueOf(Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_MOVE_FILES)));
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            logProperty("Sharkscope: Minimum hands before fetching info", String.valueOf(Preferences.getInt(UserDefaults.SHARKSCOPE_MIN_HANDS)));
        }

        // Folders are numbered from 1 in the set's iteration order, and the same number tags both
        // the path line written now and the scan line written later.
        Set<String> folders = HandHistoryFolders.getAllowedHandHistoryFolders();
        int i = 0;
        for (final String s : folders) {
            i++;
            logProperty("Hand History Folder " + i, new File(s).getAbsolutePath());
            // The lambda needs an effectively final copy because i keeps changing.
            final int index = i;
            HAND_HISTORY_EXECUTOR.submit(() -> {
                long start = System.currentTimeMillis();
                // Only the scan is timed, giving a key such as "Hand History Folder 2 (scanned in
                // 340 ms)".
                String folderDetail = AppDiagnostics.scanHandHistoryFolder(new File(s));
                logProperty("Hand History Folder " + (index) + " (scanned in " + (System.currentTimeMillis() - start) + " ms)", folderDetail);
            });
        }
        logProperty("Hero hands maximum sampling size", String.valueOf(Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE)));
        logProperty("Automatic table player leak calculations", String.valueOf(Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)));
    }


    /**
     * Pads keys to 30 characters so values line up. Longer keys are not cut, so their colon sits
     * further right.
     */
    private static void logProperty(final String key, String value) {
        Log.info(StringUtils.rightPad(key, 30) + ": " + value);
    }

    /**
     * Unlike logAppProperties, adds uptime and a "Sharkscope mode" flag, uses raw os.name and
     * os.version, leaves out monitors, clients and preferences, and scans each folder on the
     * calling thread before returning.
     */
    public static Map<String, String> collectAppProperties() {
        Map<String, String> appProperties = new LinkedHashMap<>();
        appProperties.put("Product", AppSettings.APP_NAME_WITH_VERSION);
        appProperties.put("Build number", AppSettings.BUILD_NUMBER);
        appProperties.put("Instance ID", getInstanceId());
        appProperties.put("Uptime", getUptime());
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            appProperties.put("Sharkscope mode", String.valueOf(true));
            appProperties.put("Sharkscope user", SharkScopeService.getInstance().getUserName());
        } else {
            appProperties.put("Registered to", LicenseManager.getDisplayName());
        }
        appProperties.put("Locale", Messages2.getInstance().describeDefaultLocale());
        appProperties.put("Locale (Display)", Messages2.getInstance().describeDisplayLocale());
        appProperties.put("Locale (Format)", Messages2.getInstance().describeFormatLocale());
        appProperties.put("Operating system", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        appProperties.put("Java vendor", System.getProperty("java.vendor"));
        appProperties.put("Java version", System.getProperty("java.version"));
        appProperties.put("Free disk space", AppDiagnostics.getFreeDiskSpace());
        appProperties.put("Total RAM", SystemUtils.IS_OS_MAC ? MacSupport.getSystemMemory(true) : WindowsHelper.getTotalPhysicalMemory(true));
        appProperties.put("User home", SystemInfo.getUserHomeDir());
        // If reading the JVM arguments throws, the error is logged, the key is left out and the
        // rest of the map is still filled.
        try {
            appProperties.put("Input arguments", ManagementFactory.getRuntimeMXBean().getInputArguments().toString());
        } catch (Exception e) {
            Log.error("Cannot get input arguments: " + e.getMessage());
        }

        Set<String> folders = HandHistoryFolders.getAllowedHandHistoryFolders();
        int i = 0;
        for (String s : folders) {
            i++;
            String folderDetail = AppDiagnostics.scanHandHistoryFolder(new File(s));
            appProperties.put("Hand History Folder " + i, folderDetail);
        }
        return appProperties;
    }

    /**
     * Returns the absolute path followed by a bracketed note: "(Not found)", "(0 files).", "(Error
     * while scanning!)" or a count with the newest file's age. getHandHistorySummary relies on
     * that bracket.
     */
    private static String scanHandHistoryFolder(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return dir.getAbsolutePath() + " (Not found)";
        }
        try {
            // normalize non-breaking spaces in the path before scanning
            String s = dir.getAbsolutePath().trim().replace('\u00A0', ' ').trim();
            // Only the cleaned path is scanned; the returned text still shows dir's own absolute
            // path.
            File cleanedDir = new File(s);
            DirectoryScanner directoryScanner = new DirectoryScanner(cleanedDir.toPath());
            directoryScanner.scan();
            long fileCount = directoryScanner.getFileCount();
            if (fileCount == 0) {
                return dir.getAbsolutePath() + " (0 files).";
            }
            long newestModified = directoryScanner.getMostRecentlyModified();
            String elapsedTime = formatElapsedSince(newestModified);
            // The choice pattern picks the noun by count, so 1 gives "1 file" and 3 gives "3
            // files". With Locale.US, 1234 prints as "1,234 files".
            return new MessageFormat("{0} ({1,choice,1#1 file|1<{1} files}, newest modified {2} ago)", Locale.US)
                    .format(new Object[]{dir.getAbsolutePath(), fileCount, elapsedTime});
        } catch (Exception e) {
            Log.error("Error while scanning hand history folder: " + e.getMessage());
            return dir.getAbsolutePath() + " (Error while scanning!)";
        }
    }

    /**
     * Keeps only the text inside the last pair of brackets, for example "path (3 files, newest
     * modified 2 days ago)" gives "3 files, newest modified 2 days ago".
     */
    public static String getHandHistorySummary(File dir) {
        // A missing folder gives "Not found" without the path. Otherwise the text after the last
        // opening bracket is kept.
        if (!dir.isDirectory()) {
            return "Not found";
        }
        String folderDetail = scanHandHistoryFolder(dir);
        if (folderDetail != null) {
            if (folderDetail.contains("(")) {
                folderDetail = folderDetail.substring(folderDetail.lastIndexOf("(") + 1);
            }
            // The cut ends at the first closing bracket left, so "0 files)." becomes "0 files".
            if (folderDetail.contains(")")) {
                folderDetail = folderDetail.substring(0, folderDetail.indexOf(")"));
            }
        }
        return folderDetail;
    }

    /**
     * Ages under 2 days are spelled out word by word with milliseconds dropped, down to seconds.
     * From 2 days on, only whole days show, such as "45 days".
     */
    private static String formatElapsedSince(long time) {
        DateTime now = new DateTime();
        DateTime past = new DateTime(time);
        int days = Days.daysBetween(past, now).getDays();
        String elapsed;
        if (days < 2) {
            Locale locale = new Locale("");
            Period period = new Period(past, now);
            elapsed = period.withMillis(0).toString(PeriodFormat.wordBased(locale));
        } else {
            elapsed = NumberFormat.getIntegerInstance(Locale.US).format(days) + " days";
        }
        return elapsed;
    }

    /**
     * Any exception while reading SystemInfo's usable space becomes a "Can't be determined" text
     * holding the exception, instead of propagating.
     */
    public static String getFreeDiskSpace() {
        try {
            long usableSpace = SystemInfo.getHomeUsableSpace();
            // Dividing by 1024*1024*1024 gives whole GiB. For example,
            // 5,368,709,120 bytes shows as "5 GB".
            return NumberFormat.getIntegerInstance(Locale.US).format(usableSpace / (1024L * 1024 * 1024)) + " GB";
        } catch (Exception ieo) {
            return "Can't be determined: " + ieo;
        }
    }

    /**
     * Returns the stored ID. On first use it creates a random UUID and saves it in preferences, so
     * later calls return the same value.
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


    public static String getUptime() {
        return formatDuration((int) (ManagementFactory.getRuntimeMXBean().getUptime() / 1000));
    }

    /**
     * Uptime is first cut to whole seconds. Hours are not wrapped into days: 3725 seconds gives
     * 1h02m05s and 90000 gives 25h00m00s.
     */
    private static String formatDuration(long duration) {
        long seconds = duration % 60;
        long minutes = (duration / 60) % 60;
        long hours = (duration / (60 * 60));
        return String.format("%dh%02dm%02ds", hours, minutes, seconds);
    }

    /**
     * Asks a freshly created PlatformClientChecker about running processes only once
     * InstallationChecker says the client is installed.
     */
    public static ClientStatus getClientStatus(PokerRoomClient roomClient) {
        if (InstallationChecker.isInstalled(roomClient)) {
            if (PlatformClientChecker.create().isClientRunning(roomClient)) {
                return ClientStatus.INSTALLED_AND_LAUNCHED;
            } else {
                return ClientStatus.INSTALLED;
            }
        } else {
            return ClientStatus.NOT_INSTALLED;
        }
    }


}
