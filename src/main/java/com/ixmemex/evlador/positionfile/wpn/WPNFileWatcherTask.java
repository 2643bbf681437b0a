/*
 * Finds the folders where WPN clients write seat position files and turns each such file into a
 * PositionInfo event. findAuditFolders returns nothing unless the registry lists clients for
 * WINNING_NETWORK, then climbs from each configured path to find a seatingFiles directory.
 * handlePositionFile parses a file's first line and posts the result on the application event bus;
 * subclasses supply run(), which watches the found folders.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomRegistry;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.positionfile.PositionFileWatcher;
import com.ixmemex.evlador.ConfiguredPaths;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class WPNFileWatcherTask extends PositionFileWatcher {

  public WPNFileWatcherTask() {
    // No base folder is passed here; findAuditFolders supplies the folders and ignores its
    // argument.
    super(null, PokerNetwork.WINNING_NETWORK.name());
  }

  @Override
  public List<File> findAuditFolders(final File unused) {
    List<File> seatFileFolders = new ArrayList<File>();
    Set<String> possiblePartialPaths = ConfiguredPaths.loadFolders();

    ImmutableList<PokerRoomInfo> something = PokerRoomRegistry.getInstance().getRooms();
    List<?> allClients = null;
    for (PokerRoomInfo x : something) {
      if (x.getPokerNetwork().equals(PokerNetwork.WINNING_NETWORK)) {
        allClients = x.getClients();
        break;
      }
    }
    // The client list is only checked for emptiness: with no matching room or no clients, no
    // folder is searched.
    if (allClients == null || allClients.isEmpty()) {
      return seatFileFolders; // empty list
    }

    Map<String, Boolean> alreadyFound = new HashMap<String, Boolean>();
    for (String s : possiblePartialPaths) {
      String ss = s.toLowerCase();
      // Paths containing any of the three listed room names, compared in lower case, are never
      // searched.
      if (ss.contains("pokerstars") || ss.contains("winamax") || ss.contains("888poker")) continue;

      final File folder = findSeatingFilesFolder(new File(s), 3);
      if (folder != null) {
        // Folders are keyed by lower-cased absolute path, so two configured paths reaching the
        // same seatingFiles folder add it only once.
        if (!alreadyFound.containsKey(folder.getAbsolutePath().toLowerCase())) {
          Log.info("Found new WPN position file folder: " + folder.getAbsolutePath());
          seatFileFolders.add(folder);
          alreadyFound.put(folder.getAbsolutePath().toLowerCase(), Boolean.TRUE);
        }
      }
    }

    Log.info("Found total of " + seatFileFolders.size() + " WPN position info folders.");
    return seatFileFolders;
  }

  private File findSeatingFilesFolder(final File folder, int depth) {
    if (folder == null) return null;
    if (!folder.isDirectory()) return null;
    if (folder.getName().isEmpty()) return null;
    // Depth 3 checks the folder, its parent and its grandparent, then stops; a file with an empty
    // name, such as a filesystem root, also ends the climb.
    if (depth == 0) return null;

    final File[] matchingFiles = folder.listFiles(new FileFilter() {
      @Override
      public boolean accept(final File f) {
        return f.isDirectory() && f.getName().equalsIgnoreCase("seatingFiles");
      }
    });
    if (matchingFiles != null && matchingFiles.length > 0) {
      return matchingFiles[0];
    }

    return findSeatingFilesFolder(folder.getParentFile(), depth - 1); // recursive
  }

  protected void handlePositionFile(File seatFile) {
    String line = readFirstLine(seatFile);
    if (StringUtils.isBlank(line)) return;

    try {
      WPNPositionInfoParser parser = new WPNPositionInfoParser();
      final PositionInfo o = parser.parseLine(line);
      AppEventBus.getInstance().post(o);
    }
    catch (Exception e) {
      Log.warning("Error parsing WPN position file " + seatFile + ": " + e.getMessage());
      Log.warning("line = " + line);
    }
  }

  public static void main(String[] args) {
    WPNFileWatcherTask task = new WPNFileWatcherTask() {
      @Override
      public void run() {
      }
    };
    // Polls once a second until the inherited auditFolders field is set, then exits; an interrupt
    // is only logged and polling continues.
    while (task.auditFolders == null) {
      try {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e) {
        Log.error(e);
      }
    }

    System.exit(0);
  }

}
