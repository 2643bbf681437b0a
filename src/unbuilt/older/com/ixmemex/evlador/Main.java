/*
 * Starts the desktop application by running startup steps in a fixed order: it rotates old log
 * files, loads app configuration, sets JVM system properties, configures console and file logging,
 * applies the translation locale, preloads JNA classes, bootstraps and then launches the GUI. Log
 * rotation runs before configureLogging, so earlier logs are shifted before the file handler opens
 * the current log. setSystemProperties needs the "appName" system property and a matching config
 * resource on the classpath, and fails early without them.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.AppBootstrap;
import com.ixmemex.evlador.logging.LogConfigurator;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.translations.OverriddenLocale;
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
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import javax.swing.ToolTipManager;

import org.apache.commons.lang3.SystemUtils;

public class Main {

  public static void main(String args[]) {

    copyOldLogFiles();
    AppConfig.getInstance();  // initialize app config early
    setSystemProperties();
    configureLogging();
    Messages2.getInstance();  // initialize translations early
    Messages2.setLocale(OverriddenLocale.fromString(Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE)));
    fixLocaleForThaiUsers();

    forceInit(Native.class);
    forceInit(Pointer.class);

    AppBootstrap.init();

    launchGui();
  }

  private static void copyOldLogFiles() {
    String logFilename = getLogFilename(AppConfig.getProperty("name"));
    // Strips a ".log" suffix in any case, so the rotation number goes before the extension, as in
    // "App_1.log".
    if (logFilename.toLowerCase(Locale.ENGLISH).endsWith(".log")) {
      logFilename = logFilename.substring(0, logFilename.length() - 4);
    }
    // Walks from the oldest slot to the newest, so each file is copied onward before it is
    // overwritten; with base "App", App_5.log is deleted, App_4.log is copied to App_5.log, and so
    // on until App.log is copied to App_1.log, which leaves App.log itself in place.
    for (int i = 5; i >= 0; i--) {
      String fileName = i > 0 ? logFilename + "_" + i + ".log" : logFilename + ".log";
      File file = new File(fileName);
      if (file.exists()) {
        if (i == 5) {
          file.delete();
        } else {
          try {
            // A failed copy is logged and the loop carries on with the newer files.
            copyFileUsingChannel(file, new File(logFilename + "_" + (i + 1) + ".log"));
          } catch (Exception e) {
            Log.error("Cannot copy old log files: " + e.getMessage());
          }
        }
      }
    }
  }

  private static void copyFileUsingChannel(File source, File dest) throws IOException {
    FileChannel inChannel = null;
    FileChannel outChannel = null;
    try {
      inChannel = new FileInputStream(source).getChannel();
      outChannel = new FileOutputStream(dest).getChannel();
      // Copies the whole source from position 0, and the FileOutputStream has already truncated
      // any existing destination.
      outChannel.transferFrom(inChannel, 0, inChannel.size());
    } finally {
      if (inChannel != null) {
        inChannel.close();
      }
      if (outChannel != null) {
        outChannel.close();
      }
    }
  }

  public static void fixLocaleForThaiUsers() {
    Locale locale = Locale.getDefault(Locale.Category.DISPLAY);
    Locale formatLocale = Locale.getDefault(Locale.Category.FORMAT);
    String tag = locale.toLanguageTag();
    String formatTag = formatLocale.toLanguageTag();
    // Acts only when the display and format tags differ and the format tag is "th-TH"; for
    // example, display "en-US" with format "th-TH" makes the format locale "en-US", while "th-TH"
    // for both leaves it unchanged.
    if (!Objects.equals(tag, formatTag)) {
      if (formatTag.equals("th-TH")) {
        Log.info("Overriding locale for Thai user to " + locale);
        Locale.setDefault(Locale.Category.FORMAT, locale);
      }
    }
  }

  @SuppressWarnings("SameParameterValue")
  private static <T> void forceInit(Class<T> clazz) {
    try {
      // Passing true runs the class's static initializers now; any Throwable is printed and
      // swallowed, so startup continues even if the JNA classes fail to load.
      Class.forName(clazz.getName(), true, clazz.getClassLoader());
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private static void launchGui() {
    try {
      ToolTipManager.sharedInstance().setDismissDelay(10000); // how long tooltips stay visible

      Launcher launcher = Launcher.getInstance();
      launcher.launch();

    } catch (Exception e) {
      // Any exception from launching is printed and then passed to CrashReporter with a null
      // thread.
      e.printStackTrace();
      CrashReporter exceptionHandler = new CrashReporter();
      exceptionHandler.uncaughtException(null, e);
    }
  }

  private static void setSystemProperties() {

    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

    if (SystemUtils.IS_OS_MAC) {
      System.setProperty("apple.laf.useScreenMenuBar", "true");
    }

    // The HTTP user agent becomes the "name" entry of the config resource chosen by the "appName"
    // property.
    System.setProperty("http.agent", findAppName());

    System.setProperty("java.net.preferIPv4Stack", "true");

    // Fix JNA library path
    System.setProperty("jna.library.path", (new File(".")).getAbsolutePath());

  }

  private static void configureLogging() {
    String logFilename = getLogFilename(AppConfig.getProperty("name"));
    File logFile = new File(logFilename);

    LogConfigurator.addConsoleHandler();
    LogConfigurator.addFileHandler(logFile);
  }

  private static String getLogFilename(String appName) {
    if (SystemUtils.IS_OS_MAC) {
      // On macOS, for example, appName "Foo" gives "<home>/Library/Logs/Foo.log".
      return SystemUtils.getUserHome() + "/Library/Logs/" + appName + ".log";
    } else {
      // LOCALAPPDATA is used when present; otherwise APPDATA is used.
      String baseDir = System.getenv().containsKey("LOCALAPPDATA") ? System.getenv("LOCALAPPDATA") : System.getenv("APPDATA");
      return baseDir + "/Example Vendor/" + appName + "/" + appName + ".log";
    }
  }

  private static String findAppName() {
    String appShortName = findAppShortName();
    Properties config = loadConfiguration(appShortName);
    return config.getProperty("name");
  }

  private static Properties loadConfiguration(String appShortName) {
    CharSource text = Resources.asCharSource(Resources.getResource("config/" + appShortName + "/config.properties"), Charsets.UTF_8);
    Properties properties = new Properties();
    try (BufferedReader reader = text.openBufferedStream()) {
      properties.load(reader);
      return properties;
    } catch (IOException e) {
      // I/O failures while reading become an IllegalStateException; a missing resource already
      // fails in Resources.getResource with IllegalArgumentException.
      throw new IllegalStateException("Can't load " + appShortName + " config; unable to continue launching");
    }
  }

  private static String findAppShortName() {
    String appShortName = System.getProperty("appName");
    if (appShortName != null) {
      return appShortName;
    } else {
      // Without "-DappName" no config can be chosen, so launching stops here.
      throw new RuntimeException("Can't find system property appName; unable to configure app.");
    }
  }

}
