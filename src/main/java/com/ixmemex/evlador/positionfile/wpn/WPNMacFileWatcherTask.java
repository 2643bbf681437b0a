/*
 * Watches each audit folder on macOS for newly created .osf files and hands each one to
 * handlePositionFile, blocking on the watch registry between batches. The loop ends when
 * interrupted while waiting, when a batch can no longer be reset, or on any exception, which is
 * logged.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.macwatchservice.EventKinds;
import com.ixmemex.evlador.macwatchservice.WatchEvent2;
import com.ixmemex.evlador.macwatchservice.WatchBatch;
import com.ixmemex.evlador.macwatchservice.WatchRegistry;
import com.ixmemex.evlador.macwatchservice.FolderWatch;
import com.evlador.parser.logger.Log;

import java.io.File;

public class WPNMacFileWatcherTask extends WPNFileWatcherTask {

  @Override
  public void run() {
    try {
      final WatchRegistry watchRegistry = WatchRegistry.newInstance();
      for (File folderToWatch : getAuditFolders()) {
        Log.info("Watching folder for WPN seat position file: " + folderToWatch);
        FolderWatch w = new FolderWatch(folderToWatch);
        w.register(watchRegistry, EventKinds.ENTRY_CREATE);
      }

      while (true) {
        final WatchBatch watchBatch;
        try {
          // take blocks until events arrive; an interrupt, such as the one the controller's
          // shutdownNow sends, ends the watcher.
          watchBatch = watchRegistry.take();
        }
        catch (InterruptedException e) {
          break;
        }

        for (WatchEvent2<?> event : watchBatch.pollEvents()) {
          WatchEvent2.Kind<?> kind = event.kind();
          // Overflow events are skipped without rescanning the folder.
          if (kind == EventKinds.OVERFLOW) {
            continue;
          }
          else if (kind.equals(EventKinds.ENTRY_CREATE)) {
            File file = (File) event.context();
            if (file.getName().endsWith(".osf")) {
              handlePositionFile(file);
            }
          }
        }

        if (!watchBatch.reset()) {
          break;
        }
      }
    }
    catch (Exception e) {
      Log.error("Error in WPN seat position file watcher", e);
    }
  }

}
