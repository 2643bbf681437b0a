/*
 * Periodically walks the configured hand history folders, plus one fixed folder on macOS, and
 * passes each file with an accepted extension that changed within the last hour to the
 * FileHandler2 given at construction. run performs one pass: getScanRoots supplies the roots,
 * scanFolders opens each existing root, and scanDirectory recurses through subfolders, filtering
 * by name, extension and modification time. Two caches persist across passes, one remembering
 * whether a path is a directory and one remembering files found older than thirty days, so later
 * passes skip those checks. setPaused may be called from another thread to make run skip its
 * passes.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.ConfiguredPaths;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.StopWatch;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;

public class HandHistoryFileScanner implements Runnable {
  /**
   * A file counts as new when it was modified within this many minutes before the pass starts.
   */
  private static final int SCAN_WINDOW_MINUTES = 60;
  // Deepest level below a scan root whose subfolders are still descended into.
  private static final int MAX_SCAN_DEPTH = 5;
  private final FileHandler2 handler;
  private final AtomicBoolean paused = new AtomicBoolean(false);
  /**
   * Directory-or-not answer per path, filled on first sight and never cleared, so a path keeps its
   * first classification for the scanner's lifetime.
   */
  private final Map<File, Boolean> directoryCache = new HashMap<>();
  /**
   * Files seen to be over thirty days old; once added, isModifiedSince returns false for them on
   * every later pass without reading the timestamp again.
   */
  private final Set<File> staleFiles = new HashSet<>();

  public HandHistoryFileScanner(FileHandler2 handler) {
    this.handler = handler;
  }

  private void scanFolders(final DateTime since, final FileHandler2 handler) {
    for (final String root : getScanRoots()) {
      // A failure on one root is logged, and the remaining roots are still scanned.
      try {
        final File rootFile = new File(root);
        if (rootFile.exists()) {
          scanDirectory(rootFile, since, 0, handler);
        }
      } catch (final Exception ex) {
        Log.error("Unable to scan folder " + root);
        Log.error(ex);
      }
    }
  }

  private void scanDirectory(final File directory, final DateTime since, final int depth, final FileHandler2 handler) {
    // listFiles returns null when the path is not a readable directory, in which case nothing
    // below it is scanned.
    final File[] children = directory.listFiles();
    if (children == null) {
      return;
    }

    for (final File child : children) {
      try {
        if (isDirectoryCached(child)) {
          // Ignored folder names are skipped at every level.
          if (depth > MAX_SCAN_DEPTH || FileLoader.IGNORED_DIRECTORIES.contains(child.getName())) {
            continue;
          }
          // The root is depth 0, and a subfolder is entered only while the current depth is at
          // most 5, so at depth 5 subfolders are still scanned at depth 6, but their own
          // subfolders are skipped.
          scanDirectory(child, since, depth + 1, handler);
          continue;
        }

        if (isDsStore(child)) {
          continue;
        }
        if (!hasScannableExtension(child)) {
          continue;
        }
        if (isModifiedSince(since, child)) {  // Check to see whether the last time a file is modified, is after our 'since'
          handler.handle(child); // send to the provided handler for further processing
        }
      } catch (final Exception e) {
        // Errors are caught per entry, so one bad file or folder does not stop the rest of the
        // listing.
        Log.error("Error handling file: " + child);
        Log.error(e);
      }
    }
  }

  private boolean isDsStore(File child) {
    return child.getName().equals(".DS_Store");
  }

  private boolean hasScannableExtension(File child) {
    // Guava gives an empty extension for names without a dot, which then goes through the set
    // lookup; the lookup is lowercased, so report.TXT matches txt.
    final String extension = Files.getFileExtension(child.getName());
    if (extension.length() > 5) {
      return true; // extensions longer than 5 characters are always accepted
    }
    return FileLoader.SUPPORTED_EXTENSIONS.contains(extension.toLowerCase());
  }

  private boolean isModifiedSince(DateTime since, File child) {
    if (staleFiles.contains(child)) {
      return false;
    }
    final long lastModified = child.lastModified();
    // The age check runs after the timestamp is read, so an old file is still compared against
    // since on this call and skipped only on later calls.
    if (lastModified < DateTime.now().minusDays(30).getMillis()) {
      staleFiles.add(child);
    }
    // Strictly after since: a file stamped exactly at the window start is not handed on.
    return lastModified > since.getMillis();
  }

  private boolean isDirectoryCached(File child) {
    if (directoryCache.containsKey(child)) {
      return directoryCache.get(child);
    } else {
      boolean isDirectory = child.isDirectory();
      directoryCache.put(child, isDirectory);
      return isDirectory;
    }
  }

  private List<String> getScanRoots() {
    // A fresh list is built so the macOS folder is added to this copy rather than to what
    // ConfiguredPaths returned.
    final List<String> scanRoots = Lists.newArrayList(ConfiguredPaths.loadFolders());
    if (SystemUtils.IS_OS_MAC) {
      scanRoots.add(AppConstants.MAC_FOLDER);
    }
    return scanRoots;
  }

  @Override
  public void run() {
    // Pausing is checked only at the start of a pass; a scan already under way runs to completion.
    if (!paused.get()) {
      try {
        StopWatch clock = StopWatch.start();
        final DateTime min = new DateTime().minusMinutes(SCAN_WINDOW_MINUTES);
        scanFolders(min, handler);

        // Log scans that take longer than 100 ms.
        final long elapsedMillis = clock.stop().getElapsedMillis();
        if (elapsedMillis > 100L) {
          Log.info(MessageFormat.format("Scanner for new files took {0} ms", Long.valueOf(elapsedMillis)));
        }
      } catch (Exception ex) {
        Log.error(ex);
      }
    }
  }

  public void setPaused(boolean paused) {
    this.paused.set(paused);
  }


}
