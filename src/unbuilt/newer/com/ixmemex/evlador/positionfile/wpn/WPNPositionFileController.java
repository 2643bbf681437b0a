/*
 * Runs a WPN seat position watcher on one named background thread, using the Mac task when
 * SystemUtils reports macOS and the Windows task otherwise. main is a console harness that prints
 * PositionFile events from the event bus until input arrives, then stops the watcher and shuts
 * down the bus.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.positionfile.PositionFile;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;
import com.evlador.parser.util.SystemUtils;
import lombok.SneakyThrows;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WPNPositionFileController {

  private final ExecutorService fileWatcher = Executors.newSingleThreadExecutor(ThreadFactories.createThreadFactory(
      "WPN Seat Position File Watcher"));

  /**
   * This field is null until start is called.
   */
  private WPNFileWatcherTask watchingTask;

  public void start() {
    watchingTask = SystemUtils.IS_OS_MAC ? new WPNMacFileWatcherTask() : new WPNWindowsFileWatcherTask();
    fileWatcher.submit(watchingTask);
  }

  public WPNFileWatcherTask getWatchingTask() {
    return watchingTask;
  }

  public void stop() {
    // shutdownNow interrupts the running task, and the Mac task treats an interrupt during take as
    // its signal to exit.
    fileWatcher.shutdownNow();
  }

  @SuppressWarnings("unused")
  @SneakyThrows
  public static void main(String[] args) {
    AppEventBus.getInstance().register(new Object() {
      @Subscribe
      public void handlePositionInfo(PositionFile info) {
        System.out.println("info = " + info);
      }
    });

    WPNPositionFileController controller = new WPNPositionFileController();
    controller.start();

    // Blocks until a byte is read from standard input.
    System.in.read();

    Log.info("Shutting down");

    Log.info("Finished");
    controller.stop();
    AppEventBus.getInstance().shutdown();
  }

}
