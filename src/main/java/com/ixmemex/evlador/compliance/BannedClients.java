package com.ixmemex.evlador.compliance;

import com.ixmemex.evlador.util.AppConstants;
import com.csvreader.CsvReader;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The poker room clients that forbid running other poker software beside them, read from a CSV
 * list. A downloaded copy is read in preference to the bundled list when it can be read and is not
 * empty.
 */
public final class BannedClients {

  /**
   * Seconds; used when a row gives no close delay or an unreadable one, and as the scan interval
   * when the list is empty.
   */
  public static final int DEFAULT_CLOSE_DELAY = 5;
  /**
   * Seconds; used when a row gives no warning delay or an unreadable one, and for a name that no
   * entry carries.
   */
  public static final int DEFAULT_WARNING_DELAY = 15;

  // The bounds a timing read from the list is clamped to.
  static final int MIN_CLOSE_DELAY = 1;
  /**
   * A row asking for 300 reads as 60; one asking for 0 reads as 1, so the scan interval built on
   * it is never zero.
   */
  static final int MAX_CLOSE_DELAY = 60;
  /**
   * Zero is allowed here, unlike the close delay.
   */
  static final int MIN_WARNING_DELAY = 0;
  static final int MAX_WARNING_DELAY = 120;

  /** Where the list travels with the application. */
  public static final String BUNDLED_CLIENTS_PATH =
      "com/ixmemex/evlador/compliance/banned_clients.csv";

  private BannedClients() {}

  /**
   * The list in effect: the copy downloaded to the download directory when there is one to read,
   * otherwise the list travelling with the application.
   */
  public static List<BannedClient> loadClients() {
    // The downloaded copy carries the same file name as the bundled resource, so the two cannot
    // drift apart.
    final File downloaded = new File(AppConstants.DOWNLOAD_DIR, bundledFileName());
    // An empty file is passed over without an attempt to read it.
    if (downloaded.isFile() && downloaded.length() > 0) {
      try {
        final List<BannedClient> clients = readClients(Files.asByteSource(downloaded).asCharSource(Charsets.UTF_8));
        // A copy whose rows were all skipped counts as no copy, so the bundled list still applies.
        if (!clients.isEmpty()) {
          Log.info("Reading banned poker room clients from " + downloaded);
          return clients;
        }
      } catch (final IOException e) {
        Log.error("Cannot read downloaded banned poker room clients, using the bundled list: "
            + e.getMessage());
      }
    }
    // Reached on a missing, empty, unreadable or rowless download.
    return loadBundledClients();
  }

  /** The list that travels with the application itself. */
  public static List<BannedClient> loadBundledClients() {
    try {
      return readClients(Resources.asCharSource(Resources.getResource(BUNDLED_CLIENTS_PATH),
          Charsets.UTF_8));
    } catch (final IOException e) {
      // The bundled list must always load; failing here is loud, unlike the fallback for the
      // download.
      throw new IllegalStateException("The bundled banned poker room clients list is unreadable", e);
    }
  }

  /** The list's file name, as saved in the download directory. */
  static String bundledFileName() {
    // "…/compliance/banned_clients.csv" gives "banned_clients.csv".
    return BUNDLED_CLIENTS_PATH.substring(BUNDLED_CLIENTS_PATH.lastIndexOf('/') + 1);
  }

  private static List<BannedClient> readClients(final com.google.common.io.CharSource source) throws IOException {
    try (final Reader reader = source.openBufferedStream()) {
      return parseClients(reader);
    }
  }

  static List<BannedClient> parseClients(final Reader reader) throws IOException {
    final List<BannedClient> clients = new ArrayList<>();
    final CsvReader csv = new CsvReader(reader);
    // The first row is taken as headers and never becomes a client, even if it holds data.
    csv.readHeaders();
    while (csv.readRecord()) {
      // Columns 0 to 4 are required; the two timing columns after them may be missing.
      if (csv.getColumnCount() < 5) {
        Log.warning("Skipping incomplete banned poker room client row: " + csv.getRawRecord());
        continue;
      }
      try {
        clients.add(new BannedClient(
            csv.get(0).trim(),
            csv.get(1).trim().toLowerCase(Locale.ROOT),
            csv.get(2).trim(),
            LocalDate.parse(csv.get(3).trim()),
            csv.get(4).trim(),
            readTiming(csv, 5, DEFAULT_CLOSE_DELAY, MIN_CLOSE_DELAY, MAX_CLOSE_DELAY),
            readTiming(csv, 6, DEFAULT_WARNING_DELAY, MIN_WARNING_DELAY, MAX_WARNING_DELAY)));
      } catch (final DateTimeParseException e) {
        // Only a bad date drops a row; bad timings fall back to defaults instead.
        Log.warning("Skipping banned poker room client row with a bad date: " + csv.getRawRecord());
      }
    }
    // Callers get a list that cannot be changed.
    return ImmutableList.copyOf(clients);
  }

  /** A timing from the row; absent or unreadable falls back to the built-in default. */
  private static int readTiming(final CsvReader csv, final int column, final int fallback,
      final int min, final int max) throws IOException {
    // A row with a trailing empty cell is treated like one that lacks the column.
    if (csv.getColumnCount() <= column || csv.get(column).trim().isEmpty()) {
      return fallback;
    }
    try {
      // Clamped after parsing: "-5" with bounds 1 to 60 gives 1.
      return Math.max(min, Math.min(max, Integer.parseInt(csv.get(column).trim())));
    } catch (final NumberFormatException e) {
      Log.warning("Banned poker room client row has an unreadable timing, using " + fallback + ": "
          + csv.getRawRecord());
      return fallback;
    }
  }

  /** The shortest close delay the list asks for, or the default when the list is empty. */
  public static int minCloseDelay(final List<BannedClient> clients) {
    // The smallest across all entries, whatever their platform or start day.
    return clients.stream().mapToInt(BannedClient::closeDelay).min().orElse(DEFAULT_CLOSE_DELAY);
  }

  /**
   * The warning delay for a client: the shortest asked for by the entries with that name, or the
   * default when there is none.
   */
  public static int minWarningDelay(final List<BannedClient> clients, final String name) {
    // Matches by display name regardless of case; several entries may share a name.
    return clients.stream()
        .filter(client -> client.name().equalsIgnoreCase(name))
        .mapToInt(BannedClient::warningDelay)
        .min()
        .orElse(DEFAULT_WARNING_DELAY);
  }

  /**
   * The names of the clients for the platform, in effect by the given day, whose process names
   * appear among those running. Process names match without regard to case.
   */
  public static Set<String> findRunningClients(final Collection<String> runningProcesses,
      final List<BannedClient> clients, final String platform, final LocalDate today) {
    // Case-insensitive set so "Foo.exe" running matches an entry of "foo.exe".
    final Set<String> running = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    running.addAll(runningProcesses);
    // Sorted set, so clients are reported in name order; duplicates by name collapse.
    final Set<String> found = new TreeSet<>();
    for (final BannedClient client : clients) {
      // An entry takes effect on its effective-from day itself, not only after it.
      if (client.platform().equals(platform) && !client.effectiveFrom().isAfter(today)
          && running.contains(client.processName())) {
        found.add(client.name());
      }
    }
    return found;
  }
}
