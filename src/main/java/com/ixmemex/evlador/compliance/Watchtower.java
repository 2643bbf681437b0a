package com.ixmemex.evlador.compliance;

import com.ixmemex.evlador.process.ProcessMonitor;
import com.ixmemex.evlador.util.ThreadFactories;
import com.evlador.parser.logger.Log;

import java.time.Clock;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.SystemUtils;

/**
 * Periodically checks the running processes for poker room clients that forbid other poker
 * software beside them, and reports each such client when it is newly seen. A failed scan is
 * logged and the next one tries again.
 */
public final class Watchtower {

  private final Supplier<Collection<String>> runningSupplier;
  private final Supplier<List<BannedClient>> clientsSupplier;
  private final String platform;
  private final Clock clock;
  private final Consumer<String> onForbidden;

  /**
   * Names found by the previous scan; starts empty so the first scan reports everything it finds.
   */
  private Set<String> reported = Set.of();
  private ScheduledExecutorService executor;

  Watchtower(final Supplier<Collection<String>> runningSupplier,
      final Supplier<List<BannedClient>> clientsSupplier, final String platform,
      final Clock clock, final Consumer<String> onForbidden) {
    this.runningSupplier = runningSupplier;
    this.clientsSupplier = clientsSupplier;
    this.platform = platform;
    this.clock = clock;
    this.onForbidden = onForbidden;
  }

  public static Watchtower create() {
    // Read once; the list is not reloaded while the watchtower lives.
    final List<BannedClient> clients = BannedClients.loadClients();
    return new Watchtower(
        () -> ProcessMonitor.getInstance().getProcessNames(),
        () -> clients,
        SystemUtils.IS_OS_WINDOWS ? "windows" : "mac",
        Clock.systemDefaultZone(),
        new WatchtowerDialog(
            app -> BannedClients.minWarningDelay(clients, app)));
  }

  /** Starts the periodic scan; does nothing when it is already running. */
  public synchronized void start() {
    if (executor != null) {
      return;
    }
    // One thread, so scans never overlap.
    executor = Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("Watchtower"));
    // The first scan runs at once; the interval is fixed when started, from the shortest close
    // delay.
    executor.scheduleWithFixedDelay(this::check, 0, delaySeconds(), TimeUnit.SECONDS);
  }

  /** The scan interval: the shortest close delay the list asks for. */
  int delaySeconds() {
    return BannedClients.minCloseDelay(clientsSupplier.get());
  }

  public synchronized void stop() {
    if (executor != null) {
      // Interrupts a scan in progress; a later start() builds a fresh executor.
      executor.shutdownNow();
      executor = null;
    }
  }

  /** One scan. Only a forbidden client not seen on the previous scan is reported. */
  synchronized void check() {
    try {
      final Set<String> forbidden = BannedClients.findRunningClients(runningSupplier.get(),
          clientsSupplier.get(), platform, LocalDate.now(clock));
      for (final String app : forbidden) {
        // A client that stays running is reported once; one that quits and restarts is reported
        // again.
        if (!reported.contains(app)) {
          Log.info("Watchtower: " + app + " started; it forbids other poker software alongside it");
          onForbidden.accept(app);
        }
      }
      // Replaced even when nothing was reported, so a client gone from this scan is forgotten.
      reported = forbidden;
    } catch (final RuntimeException e) {
      Log.warning("Watchtower check failed: " + e.getMessage());
    }
  }
}
