package com.ixmemex.evlador.currency;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.ExchangeRateStore;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.util.DateFormatter2;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/** Keeps the cached exchange rates up to date in the background. */
public final class ExchangeRateUpdater {

    /** The most days fetched in one request. */
    static final int DAYS_PER_CHUNK = 366;

    private static volatile ExchangeRates cachedRates;

    private ExchangeRateUpdater() {
    }

    /** The cached rates, loaded from the database on first use; empty when they cannot be read. */
    public static ExchangeRates currentRates() {
        // Read once into a local, so a concurrent setRates cannot turn this into a null return.
        ExchangeRates snapshot = cachedRates;
        if (snapshot == null) {
            try {
                snapshot = ExchangeRateStore.loadRates();
            } catch (RuntimeException e) {
                Log.warning("Exchange rates not read: " + e.getMessage());
                // A failed read is not cached, so the next call tries the database again.
                return ExchangeRates.EMPTY;
            }
            // Two threads arriving together may both load; the last one to finish is kept.
            cachedRates = snapshot;
        }
        return snapshot;
    }

    private static ScheduledExecutorService scheduler;

    /** Starts the daily refresh, two minutes after the first call; later calls do nothing. */
    public static synchronized void startScheduler() {
        // Only the first call while the V9 gate is open starts anything; a call made while the
        // gate is closed may be followed by one that starts it.
        if (scheduler != null || !MajorVersionGate.isV9Enabled()) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "exchange-rates");
            // Daemon, so this thread does not keep the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        });
        // The delay is counted from the end of each run, so a slow fetch pushes back the next one.
        scheduler.scheduleWithFixedDelay(ExchangeRateUpdater::refreshRates, 2, 24 * 60, TimeUnit.MINUTES);
    }

    /** Fetches the missing rates up to today and stores them, one chunk at a time. */
    static void refreshRates() {
        try {
            int firstDay = AnalysisRepository.earliestDayKey();
            // A day key of zero or less means there are no hands yet, so nothing is fetched.
            if (firstDay <= 0) {
                return;
            }
            DateTime startDate = DateFormatter2.fromDayKey(firstDay);
            LocalDate from = LocalDate.of(startDate.getYear(), startDate.getMonthOfYear(),
                    startDate.getDayOfMonth());
            LocalDate to = LocalDate.now(ZoneOffset.UTC);
            DatabaseServer database = DatabaseServer.getInstance();
            // Read through the database thread, because a first call loads from the store.
            ExchangeRates cached = database.runAndWait(ExchangeRateUpdater::currentRates);
            ExchangeRateClient client = new ExchangeRateClient();
            for (LocalDate[] range : missingRanges(cached, from, to)) {
                ExchangeRates fetched = client.fetchRates(range[0], range[1]);
                cached = cached.merge(fetched);
                // Coverage is recorded no later than yesterday.
                LocalDate covered = range[1].isBefore(to) ? range[1] : to.minusDays(1);
                // Skipped when the range was only today, since covered would then fall before its
                // start.
                if (!covered.isBefore(range[0])) {
                    cached = cached.extendRange(range[0], covered);
                }
                // Published after each chunk, so the rates already fetched stay in use if a later
                // chunk fails.
                cachedRates = cached;
                ExchangeRates snapshot = cached;
                database.runAndWait(() -> {
                    ExchangeRateStore.saveRates(fetched, snapshot);
                    return null;
                });
            }
        } catch (IOException | ExecutionException | RuntimeException e) {
            // The last rates stay in use; the next scheduled run tries again.
            Log.warning("Exchange rates not updated: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The days before and after the cached range, split into chunks of at most
     *  {@link #DAYS_PER_CHUNK} days. */
    static List<LocalDate[]> missingRanges(ExchangeRates cached, LocalDate from, LocalDate to) {
        List<LocalDate[]> ranges = new ArrayList<>();
        if (cached.getStart() == null) {
            // With nothing covered yet, the whole span is one range.
            ranges.add(new LocalDate[]{from, to});
        } else {
            if (from.isBefore(cached.getStart())) {
                // Capped at the day before the cached start, or at to when that comes earlier.
                ranges.add(new LocalDate[]{from, earlierOf(to, cached.getStart().minusDays(1))});
            }
            if (to.isAfter(cached.getEnd())) {
                // Starts the day after the cached end, or at from when that comes later.
                ranges.add(new LocalDate[]{laterOf(from, cached.getEnd().plusDays(1)), to});
            }
        }
        List<LocalDate[]> chunks = new ArrayList<>();
        for (LocalDate[] range : ranges) {
            for (LocalDate chunkFrom = range[0];
                 !chunkFrom.isAfter(range[1]);
                 chunkFrom = chunkFrom.plusDays(DAYS_PER_CHUNK)) {
                // Example: from 1 Jan 2023 the chunk ends 1 Jan 2024, 366 days inclusive; the last
                // chunk is cut at the range end.
                LocalDate chunkTo = chunkFrom.plusDays(DAYS_PER_CHUNK - 1);
                chunks.add(new LocalDate[]{chunkFrom, chunkTo.isAfter(range[1]) ? range[1] : chunkTo});
            }
        }
        return chunks;
    }

    private static LocalDate earlierOf(LocalDate a, LocalDate b) {
        return a.isBefore(b) ? a : b;
    }

    private static LocalDate laterOf(LocalDate a, LocalDate b) {
        return a.isAfter(b) ? a : b;
    }

    /**
     * Replaces the cached snapshot directly; a null clears it, so the next currentRates call loads
     * from the store again.
     */
    static void setRates(ExchangeRates rates) {
        cachedRates = rates;
    }

    /** An amount converted at the day's rates, or null when a rate is missing. */
    public static Long convert(long amount, String from, String to, LocalDate day) {
        return currentRates().convert(amount, from, to, day);
    }
}
