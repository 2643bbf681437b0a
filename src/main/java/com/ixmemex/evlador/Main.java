/*
 * Starts the desktop application. Command-line arguments are first queued as HUD configuration
 * directories. Start-up then runs under startSafely, which routes any failure to the crash
 * reporter. start runs its steps in a fixed order: it rotates the old log files, loads the app
 * config and starts the start-up watch, and sets system properties. It then configures logging,
 * initializes translations and the locale, forces the JNA classes to load and launches the GUI.
 * The log path, the HTTP agent and the config lookup come from the short app name and the appName
 * system property.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.hudconfig.HudConfigFiles;
import com.ixmemex.evlador.logging.LoggerConfig;
import com.ixmemex.evlador.gui.AppStartup;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Charsets;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.ToolTipManager;

import org.apache.commons.lang3.SystemUtils;

public class Main {

    public static void main(String[] args) {
        // Each argument is taken as a directory path and handed to HudConfigFiles before any other
        // start-up work runs, including the config and logging set-up.
        for (String hudPath : args) {
            File hudConfigDirectory = new File(hudPath);
            HudConfigFiles.queueOrLoad(hudConfigDirectory);
        }

        startSafely(Main::start, Main::reportStartupFailure);
    }

    /**
     * Calls {@link Runnable#run()} and safely calls the specified startup-failure handler in the event of errors.
     *
     * @param start                the start-up code to run
     * @param reportStartupFailure the handler to use in the event of failure
     */
    static void startSafely(Runnable start, Consumer<Throwable> reportStartupFailure) {
        // Throwable is caught, not just Exception, so linkage and initialization errors also reach
        // the handler.
        try {
            start.run();
        } catch (Throwable e) {
            try {
                reportStartupFailure.accept(e);
            } catch (Throwable tNew) {
                // When the handler itself fails, its throwable is attached as suppressed, so the
                // single stack trace printed to stderr shows both failures.
                e.addSuppressed(tNew);
                System.err.println("Start-up failed, and so did reporting it:");
                e.printStackTrace();
                try {
                    Log.error("Start-up failed, and so did reporting it", e);
                } catch (Throwable tLog) {
                    // Log must be broken; we have nothing else to do here.
                }
            }
        }
    }

    /**
     * Prints the trace, then hands the throwable to a new CrashReporter as an uncaught exception
     * on the current thread.
     */
    private static void reportStartupFailure(Throwable t) {
        t.printStackTrace();
        CrashReporter crashReporter = new CrashReporter();
        crashReporter.uncaughtException(Thread.currentThread(), t);
    }

    private static void start() {
        Main.copyOldLogFiles();

        AppConfig.load();
        String appShortName = AppConfig.getProperty("name");
        String logFilename = Main.getLogFilename(appShortName);
        StartupWatch.start(logFilename);

        // System properties are set before logging, translations and the forced JNA class loading,
        // so the code that runs later in this method already sees them.
        Main.setSystemProperties();
        Main.configureLogging();

        Translations.init();
        OverriddenLocale overriddenLocale = OverriddenLocale.parse(Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE));
        Translations.setOverriddenLocale(overriddenLocale);
        Main.fixLocaleForThaiUsers();

        // Class-load some classes that are supposed to load "immediately", so we can see the failures.
        forceInit(Native.class);
        forceInit(Pointer.class);

        AppStartup.initialize();
        Main.launchGui();
    }

    /**
     * Keeps up to six generations by copying, not moving, each file one slot up. Example with
     * "App.log": the loop runs i = 5 down to 0, deletes App_5.log, copies App_4.log to App_5.log
     * and so on, then copies App.log to App_1.log. The order is descending so that each file is
     * copied before its own slot is overwritten by the next one down. A failed copy is logged, and
     * the loop goes on with the next file.
     */
    private static void copyOldLogFiles() {
        String appShortName = AppConfig.getProperty("name");
        String logFilename = Main.getLogFilename(appShortName);
        // The check uses the English locale and ignores case, so "App.LOG" is also trimmed; 4 is
        // the length of ".log".
        if (logFilename.toLowerCase(Locale.ENGLISH).endsWith(".log")) {
            logFilename = logFilename.substring(0, logFilename.length() - 4);
        }
        for (int i = 5; i >= 0; i--) {
            String fn = (i > 0) ? (logFilename + "_" + i + ".log") : (logFilename + ".log");
            File fs = new File(fn);
            if (fs.exists()) {
                if (i == 5) {
                    fs.delete();
                } else {
                    try {
                        Main.copyFileUsingChannel(fs, new File(logFilename + "_" + (i + 1) + ".log"));
                    } catch (Exception e) {
                        Log.error("Cannot copy old log files: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Copies the whole source, from position 0 for sourceChannel.size() bytes. FileOutputStream
     * truncates an existing destination first. The finally block closes whichever channels were
     * opened, even if opening the destination throws.
     */
    private static void copyFileUsingChannel(File source, File dest) throws IOException {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(dest).getChannel();
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destChannel != null) {
                destChannel.close();
            }
        }
    }


    /**
     * The format locale is changed only when it differs from the display locale and is exactly
     * "th-TH". Example: display en-US with format th-TH gives en-US for formatting as well. If
     * both are th-TH, the tags are equal and nothing changes.
     */
    public static void fixLocaleForThaiUsers() {
        Locale defaultDisplayLocale = Locale.getDefault(Locale.Category.DISPLAY);
        Locale defaultFormatLocale = Locale.getDefault(Locale.Category.FORMAT);
        String displayTag = defaultDisplayLocale.toLanguageTag();
        String tag = defaultFormatLocale.toLanguageTag();
        if (!Objects.equals(displayTag, tag)) {
            // Thai format locale only: use the display locale for formatting as well.
            if (tag.equals("th-TH")) {
                Log.info("Overriding locale for Thai user to " + defaultDisplayLocale);
                Locale.setDefault(Locale.Category.FORMAT, defaultDisplayLocale);
            }
        }
    }

    /**
     * Class.forName with initialize set to true runs the static initializers now. Any failure is
     * only printed, so start-up continues.
     */
    private static <T> void forceInit(Class<T> clazz) {
        String className = clazz.getName();
        ClassLoader cl = clazz.getClassLoader();
        try {
            Class.forName(className, true, cl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Exceptions are caught here and reported with a null thread; Errors propagate up to the
     * handler in startSafely.
     */
    private static void launchGui() {
        try {
            // Keep tooltips visible for ten seconds.
            ToolTipManager.sharedInstance().setDismissDelay(10_000);
            Launcher.getInstance().launch();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter reporter = new CrashReporter();
            reporter.uncaughtException(null, e);
        }
    }

    private static void setSystemProperties() {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        if (SystemUtils.IS_OS_MAC) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }
        // findAppName throws if the appName property is missing or its config cannot be read,
        // which aborts start into the start-up failure handler.
        System.setProperty("http.agent", findAppName());
        System.setProperty("java.net.preferIPv4Stack", "true");
        // JNA is told to look for native libraries in the absolute path of the current working
        // directory.
        String jnaLibPath = new File(".").getAbsolutePath();
        System.setProperty("jna.library.path", jnaLibPath);
    }

    private static void configureLogging() {
        String appShortName = AppConfig.getProperty("name");
        String logFilename = Main.getLogFilename(appShortName);
        File logFile = new File(logFilename);
        LoggerConfig.addConsoleHandler();
        LoggerConfig.addFileHandler(logFile);
        Log.getInstance().addFileLogWriter(logFile);
    }

    /**
     * On macOS the log goes to ~/Library/Logs/<name>.log. Elsewhere the base is LOCALAPPDATA when
     * that variable is defined and APPDATA otherwise, followed by a vendor folder, then
     * <name>/<name>.log.
     */
    private static String getLogFilename(String appShortName) {
        String logFilename;
        if (SystemUtils.IS_OS_MAC) {
            logFilename = SystemUtils.getUserHome() + "/Library/Logs/" + appShortName + ".log";
        } else {
            String basePath = System.getenv().containsKey("LOCALAPPDATA") ? System.getenv("LOCALAPPDATA") : System.getenv("APPDATA");
            logFilename = basePath + "/Example Vendor/" + appShortName + "/" + appShortName + ".log";
        }
        return logFilename;
    }

    /**
     * The appName system property selects the classpath file config/<appName>/config.properties,
     * and that file's "name" entry is returned; the result is null if the entry is absent.
     */
    private static String findAppName() {
        String appShortName = Main.findAppShortName();
        Properties config = Main.loadConfiguration(appShortName);
        return config.getProperty("name");
    }

    private static Properties loadConfiguration(String appShortName) {
        String path = "config/" + appShortName + "/config.properties";
        // Guava's Resources.getResource throws IllegalArgumentException when the resource is not
        // on the classpath.
        URL url = Resources.getResource(path);
        final CharSource cs = Resources.asCharSource(url, Charsets.UTF_8);
        Properties config = new Properties();
        try (BufferedReader reader = cs.openBufferedStream()) {
            config.load(reader);
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, so it ends start-up through
            // startSafely.
            throw new IllegalStateException("Can't load " + appShortName + " config; unable to continue launching");
        }
        return config;
    }

    private static String findAppShortName() {
        String appName = System.getProperty("appName");
        if (appName != null) {
            return appName;
        }
        throw new RuntimeException("Can't find system property appName; unable to configure app.");
    }

}
