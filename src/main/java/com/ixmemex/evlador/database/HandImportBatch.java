package com.ixmemex.evlador.database;

import com.ixmemex.evlador.services.Services;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Run a group of hand imports in a single transaction on the main database, so they share one commit.
 *
 * <p>The transaction is opened lazily, just before the first hand's writes, so a group that happens to contain no
 * parsable hands never writes (or rolls back) anything.</p>
 *
 * @see DatabaseServer#getBatchImporter()
 */
public final class HandImportBatch {

    /** Hands committed per transaction. Overridable with {@code -Dpcp.import.batchSize}. */
    public static final int BATCH_SIZE = Integer.getInteger("pcp.import.batchSize", 10);

    /** Batch idle time in milliseconds. Overridable with {@code -Dpcp.import.batchIdleMillis}. */
    public static final long IDLE_MILLIS = Long.getLong("pcp.import.batchIdleMillis", 100);

    private final JdbcTemplate session;
    private final int maxBatch;
    // Hands stored in the open transaction but not yet committed. They are only promoted to the
    // seen-cache once the batch's commit succeeds, so a hand is never believed imported when its writes were rolled back.
    private final List<HandKey> pendingHands = new ArrayList<>();

    public HandImportBatch(JdbcTemplate session, int maxBatch) {
        this.session = session;
        this.maxBatch = maxBatch;
    }

    public int getMaxBatch() {
        return maxBatch;
    }

    /** Is the main-connection transaction open? */
    public boolean isInTransaction() {
        return currentSession().isTransactionActive();
    }

    /**
     * Run {@code work} inside the open transaction, opening it first if needed; commits once the batch is full. Each
     * hand is wrapped in a savepoint and its player last-seen writes are batched via {@link SeenTracker}.
     *
     * <p>A hand that fails is rolled back to its savepoint, its seen-stamps are discarded, the cache is cleared and the
     * exception is rethrown.</p>
     */
    public <T> T runInBatch(HandKey key, Callable<T> work) {
        // With batching off, each hand becomes seen-cached only after its work and its last-seen
        // flush both succeed.
        if (maxBatch <= 0) {
            // Grouping disabled: still run the hand's inserts and last-seen writes together.
            SeenTracker.begin();
            T result;
            try {
                result = work.call();
            } catch (Exception ex) {
                SeenTracker.end(false);
                throw sneakyThrow(ex);
            }
            SeenTracker.end(true);
            SeenTracker.flush(session);
            HandSeenCache.markSeen(key);
            return result;
        }
        // The transaction opens here, lazily, on the first hand of a batch.
        if (!isInTransaction()) {
            currentSession().beginTransaction();
        }
        // One savepoint per hand, so a failing hand undoes only its own writes.
        Savepoint savepoint = currentSession().setSavepoint();
        SeenTracker.begin();
        T result;
        try {
            result = work.call();
        } catch (Exception ex) {
            SeenTracker.end(false); // the hand isn't stored, so its seen-stamps must not be written
            currentSession().rollbackToSavepoint(savepoint);
            // Savepoint rollback does not undo identifiers already cached for rows that were never inserted,
            // so drop everything cached.
            Services.getInstance().getCache().invalidateAll();
            throw sneakyThrow(ex);
        }
        SeenTracker.end(true); // keep the hand's seen-stamps, to be written alongside the rest of the batch
        pendingHands.add(key);
        // When the batch reaches its limit it is committed here. Hands in a partial batch stay
        // uncommitted until flush is called from outside.
        if (pendingHands.size() >= maxBatch) {
            flush();
        }
        return result;
    }

    /** Commit any uncommitted hands now. A no-op when no transaction is open. */
    public void flush() {
        if (!isInTransaction()) {
            return;
        }
        // Write the players' last-seen times inside the batch's transaction, before committing: a flush failure then
        // rolls back the whole batch.
        try {
            // If this fails, the whole transaction is rolled back and no hand in the batch is
            // marked seen.
            SeenTracker.flush(session);
        } catch (RuntimeException e) {
            // Nothing is committed, so rolling the main transaction back undoes every hand in the batch; the buffered
            // stamps are discarded too.
            currentSession().rollbackTransaction();
            SeenTracker.discard();
            Log.error("Could not write players' last-seen times; " + pendingHands.size() + " imported hands were rolled back"
                    + " and will be read again when their files are next scanned: " + e.getMessage());
            Services.getInstance().getCache().invalidateAll();
            pendingHands.clear();
            return;
        }
        try {
            currentSession().commitTransaction();
            // Only hands that actually committed reach the seen-cache.
            pendingHands.forEach(HandSeenCache::markSeen);
        } catch (RuntimeException e) {
            SeenTracker.discard();
            Log.error("Could not commit a batch of " + pendingHands.size() + " imported hands;"
                    + " they will be read again when their files are next scanned: " + e.getMessage());
            // After a failed commit, the pending hands are never marked seen, so they are imported
            // again on the next scan.
            Services.getInstance().getCache().invalidateAll();
        } finally {
            pendingHands.clear();
        }
    }

    private TransactionalDataSource currentSession() {
        return session.getTransactionHandle();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // Generic erasure makes this cast unchecked, so any Throwable passes through as thrown.
        // The return type only lets callers write "throw".
        throw (E) thrown;
    }
}
