/*
 * setCurrency writes straight to CurrencyStore, and setRake keeps rakes in memory for the current
 * run. initialize starts one daemon thread that runs the backfill as a series of database jobs,
 * tournaments first and then hands.
 */
package com.ixmemex.evlador.currency;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.CurrencyStore;
import com.evlador.parser.logger.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Records the currency of what is imported, through {@link CurrencyStore}, and at start-up fills
 * in the currencies of the hands and tournaments imported before currencies were recorded.
 */
public final class CurrencyRegistry {

    /** How many rows one backfill pass selects. */
    static final int FILL_BATCH = 500;

    /** The rake of each tournament imported in this run, in the tournament's currency. */
    private static final Map<Integer, Long> tournamentRakes = new ConcurrentHashMap<>();

    private CurrencyRegistry() {
    }

    /** Records the currency of an imported hand. */
    public static void setCurrency(int gameId, Supplier<String> currency) {
        // The supplier is read at once, on the calling thread.
        CurrencyStore.setHandCurrency(gameId, currency.get());
    }

    /** Records the rake of an imported tournament; a tournament without rake records none. */
    public static void setRake(int tournamentId, LongSupplier rake) {
        // A second rake for the same tournament id replaces the first. The map is concurrent, so
        // calls from several threads do not corrupt it.
        tournamentRakes.put(tournamentId, rake.getAsLong());
    }

    /** Fills in the missing currencies in the background, batch by batch. */
    public static void initialize() {
        Thread thread = new Thread(() -> {
            try {
                // Each pass is one database job limited to FILL_BATCH rows, and the loop repeats
                // while a pass returns more than zero. All tournament passes finish before the
                // hand passes start.
                while (DatabaseServer.getInstance().submitAndWait(() -> CurrencyStore.fillTournamentCurrencies(FILL_BATCH)) > 0) {
                    // Lets other threads run between batches, since each pass goes through the
                    // shared database queue.
                    Thread.yield();
                }
                while (DatabaseServer.getInstance().submitAndWait(() -> CurrencyStore.fillHandCurrencies(FILL_BATCH)) > 0) {
                    Thread.yield();
                }
                // Runs on this thread, and only when both loops end without a RuntimeException. A
                // failure leaves the cache as it was.
                CurrencyStore.invalidateCache();
            } catch (RuntimeException e) {
                Log.warning("Currencies not filled in: " + e.getMessage());
            }
        }, "currency-fill");
        thread.setDaemon(true);
        thread.start();
    }
}
