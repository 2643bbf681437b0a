/*
 * Starts a small standalone window holding one button that runs ResetPreferencesAction. main loads
 * the app config, sets JVM system properties, sets up console and file logging and then shows the
 * window; closing the window exits the JVM. The user agent comes from a config resource chosen by
 * the appName system property, which must be set at launch.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.actions.ResetPreferencesAction;
import com.ixmemex.evlador.logging.LogConfigurator;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Charsets;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.apache.commons.lang3.SystemUtils;

public class ResetPreferencesFrame extends JFrame {

  private void configureWindow() {
    setMinimumSize(new Dimension(400, 400));
    setPreferredSize(new Dimension(400, 400));
    setLocation(400, 400);

    JButton resetPreferencesButton = new JButton(Messages2.getMessage("menu.file.resetpreferences", new Object[] {}));
    resetPreferencesButton.addActionListener(new ResetPreferencesAction());
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setLayout(new GridLayout(1, 1));
    add(resetPreferencesButton);
    setVisible(true);
  }

  /**
   * AppConfig is initialized first because openLogFile reads the app name from it.
   */
  public static void main(String[] args) {
    AppConfig.getInstance();
    configureSystemProperties();
    openLogFile();
    new ResetPreferencesFrame().configureWindow();
  }

  private static void configureSystemProperties() {
    // Makes the JDK's object sorts use legacy merge sort, which does not throw when a comparator
    // breaks the general contract.
    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    if (SystemUtils.IS_OS_MAC) {
      System.setProperty("apple.laf.useScreenMenuBar", "true");
    }
    // Fails with an exception if the appName property is missing or its config resource cannot be
    // read.
    System.setProperty("http.agent", getUserAgent());
    System.setProperty("java.net.preferIPv4Stack", "true");
    // Tells JNA to look for native libraries in the current working directory.
    System.setProperty("jna.library.path", new File(".").getAbsolutePath());
  }

  private static void openLogFile() {
    String appName = AppConfig.getProperty("name");
    String fileName = logFilePath(appName);
    File logFile = new File(fileName);
    LogConfigurator.addConsoleHandler();
    LogConfigurator.addFileHandler(logFile);
  }

  /**
   * On macOS this is the user's Library/Logs folder. Elsewhere it uses LOCALAPPDATA, falling back
   * to APPDATA, then the company folder and an app folder; for example, app "x" gives
   * <LOCALAPPDATA>/<company folder>/x/x.log.
   */
  private static String logFilePath(String appName) {
    if (SystemUtils.IS_OS_MAC) {
      return SystemUtils.getUserHome() + "/Library/Logs/" + appName + ".log";
    } else {
      Map<String, String> envMap = System.getenv();

      String folder = (envMap.containsKey("LOCALAPPDATA")
          ? envMap.get("LOCALAPPDATA") : envMap.get("APPDATA")) + "/Example Vendor";

      String logFile = folder + '/' + appName + '/' + appName + ".log";

      return logFile;
    }
  }

  private static String getUserAgent() {
    return loadConfig(getAppName()).getProperty("name");
  }

  /**
   * Reads config/<appName>/config.properties from the classpath as UTF-8. A read failure becomes
   * IllegalStateException, which stops the launch; a missing resource already fails inside
   * Resources.getResource.
   */
  private static Properties loadConfig(String appName) {
    CharSource charSource = Resources.asCharSource(
        Resources.getResource("config/" + appName + "/config.properties"), Charsets.UTF_8);
    Properties properties = new Properties();
    try {
      BufferedReader bufferedReader = charSource.openBufferedStream();
      try {
        properties.load(bufferedReader);
      } finally {
        bufferedReader.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Can't load " + appName + " config; unable to continue launching");
    }
    return properties;
  }

  private static String getAppName() {
    String appName = System.getProperty("appName");
    if (appName != null) {
      return appName;
    } else {
      throw new RuntimeException("Can't find system property appName; unable to configure app.");
    }
  }
}
