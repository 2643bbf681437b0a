/*
 * A standalone entry point that opens a window with a single reset-preferences button; closing the
 * window exits the JVM. main first bootstraps AppConfig, then sets JVM system properties, then
 * starts console and file logging, and only then builds the window. The HTTP user agent is the
 * "name" entry of config/<appName>/config.properties on the classpath, where appName comes from
 * the appName system property. A missing property throws a RuntimeException and an unreadable
 * config throws an IllegalStateException, and either one stops start-up before any window appears.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.actions.ResetPreferencesAction;
import com.ixmemex.evlador.logging.LoggerConfig;
import com.google.common.base.Charsets;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.apache.commons.lang3.SystemUtils;

import static com.ixmemex.evlador.translations.Translations.translate;

public class ResetPreferencesFrame extends JFrame {
    private void buildWindow() {
        setMinimumSize(new Dimension(400, 400));
        setPreferredSize(new Dimension(400, 400));
        setLocation(400, 400);

        JButton resetButton = new JButton(translate("menu.file.resetpreferences"));
        resetButton.addActionListener(new ResetPreferencesAction());

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLayout(new GridLayout(1, 1));
        add(resetButton);
        setVisible(true);
    }

    public static void main(String [] args)
    {
        AppConfig.getInstance(); // bootstrap app configuration

        // Properties are set before any Swing window is built, because settings such as the macOS
        // screen menu bar take effect only if they are present when Swing starts.
        configureSystemProperties();
        startLogging();
        new ResetPreferencesFrame().buildWindow();
    }

    private static void configureSystemProperties() {
        // Switches object-array sorting in java.util.Arrays from TimSort to the legacy merge sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        if (SystemUtils.IS_OS_MAC) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }
        System.setProperty("http.agent", getDisplayName());
        System.setProperty("java.net.preferIPv4Stack", "true");
        // JNA looks for native libraries in the absolute path of the current working directory.
        System.setProperty("jna.library.path", new File(".").getAbsolutePath());
    }

    private static void startLogging() {
        final String logFileName = logFilePath(AppConfig.getProperty("name"));
        final File logFile = new File(logFileName);
        LoggerConfig.addConsoleHandler();
        LoggerConfig.addFileHandler(logFile);
    }

    /**
     * On macOS the log goes to ~/Library/Logs/<app>.log. Elsewhere it goes under LOCALAPPDATA, or
     * under APPDATA when LOCALAPPDATA is not set. For example, an app named X logs to .../Example
     * Vendor/X/X.log.
     */
    private static String logFilePath(String appName) {
        String file;
        if (SystemUtils.IS_OS_MAC) {
            file = SystemUtils.getUserHome() + "/Library/Logs/" + appName + ".log";
        } else {
            if (System.getenv().containsKey("LOCALAPPDATA")) {
                file = System.getenv("LOCALAPPDATA") + "/Example Vendor/" + appName + "/" + appName + ".log";
            } else {
                file = System.getenv("APPDATA") + "/Example Vendor/" + appName + "/" + appName + ".log";
            }
        }
        return file;
    }

    private static String getDisplayName() {
        return loadConfig(getAppNameProperty()).getProperty("name");
    }

    @SuppressWarnings("UnstableApiUsage")
    private static Properties loadConfig(String appName) {
        // Guava's getResource throws an IllegalArgumentException when the config resource is not
        // on the classpath; only read failures reach the IOException catch.
        final CharSource configSource = Resources.asCharSource(Resources.getResource("config/" + appName + "/config.properties"), Charsets.UTF_8);
        final Properties properties = new Properties();
        try (final BufferedReader reader = configSource.openBufferedStream()) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Can't load " + appName + " config; unable to continue launching");
        }
        return properties;
    }

    private static String getAppNameProperty() {
        String appName = System.getProperty("appName");
        if (appName == null) {
            throw new RuntimeException("Can't find system property appName; unable to configure app.");
        }
        return appName;
    }
}
