package com.ixmemex.evlador;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Locale;

/**
 * Detects whether the previous run of the application crashed before it
 * finished starting up (and therefore before it could call {@link #finish()}).
 * A marker file ("&lt;logname&gt;.starting") is created next to the log file
 * when the program starts and deleted once startup is complete.  On the next
 * start, an existing marker file means the previous run never finished
 * starting, i.e. it crashed during startup.
 */
final class StartupWatch {

  private static volatile StartupWatch instance;
  private static volatile boolean crashedLastRun;

  private final Path markerPath;

  StartupWatch(Path markerPath) {
    this.markerPath = markerPath;
  }

  /**
   * A ".log" ending is matched in any case and replaced: "app.LOG" becomes "app.starting", and
   * "app.txt" becomes "app.txt.starting".
   */
  static StartupWatch forLogFile(String logFileName) {
    String name = logFileName;
    if (name.toLowerCase(Locale.ENGLISH).endsWith(".log")) {
      name = name.substring(0, name.length() - 4);
    }
    return new StartupWatch(Paths.get(name + ".starting"));
  }

  Path getMarkerPath() {
    return markerPath;
  }

  /**
   * Creates the marker file, recording that startup has begun.
   *
   * @return true if a marker file already existed, i.e. the previous run did
   * not finish starting up (crashed during startup).
   */
  boolean createMarker() {
    // An exists check that throws leaves this false, so an unreadable marker counts as no crash.
    boolean crashedLastRun = false;
    try {
      crashedLastRun = Files.exists(markerPath);
      Files.writeString(markerPath, Instant.now().toString());
    } catch (Exception | Error e) {
      // never let this break startup
    }
    return crashedLastRun;
  }

  /**
   * Deletes the marker file, recording that startup has completed.
   */
  void deleteMarker() {
    try {
      Files.deleteIfExists(markerPath);
    } catch (Exception | Error e) {
      // ignore
    }
  }

  /**
   * Call when startup begins, before anything that might crash.  Creates the
   * marker file and registers a shutdown hook that removes it again on normal
   * termination.
   *
   * @param logFileName the active log file name
   */
  static void start(String logFileName) {
    try {
      StartupWatch watch = forLogFile(logFileName);
      crashedLastRun = watch.createMarker();
      instance = watch;
      // The hook deletes the marker on a normal exit even if finish was never called. Only a crash
      // or kill leaves the marker behind.
      Runtime.getRuntime().addShutdownHook(new Thread(watch::deleteMarker, "startup-watch"));
    } catch (Exception | Error e) {
      // never let this break startup
    }
  }

  /**
   * Call once startup has completed successfully.
   *
   * @return true if the previous run did not finish starting up (it crashed).
   */
  static boolean finish() {
    StartupWatch watch = instance;
    if (watch == null) {
      return false;
    }
    // The instance is cleared first, so a second call returns false and reports the crash only
    // once.
    instance = null;
    watch.deleteMarker();
    boolean previousCrashed = crashedLastRun;
    crashedLastRun = false;
    return previousCrashed;
  }

}
