package com.ixmemex.evlador.database;

import com.evlador.parser.logger.Log;

import org.apache.tomcat.jdbc.pool.DataSource;

/**
 * Switches off the connection pool's abandoned-connection reaper while a long database job runs, and restores its
 * previous setting once no such job remains.
 */
public final class LongJobGuard {

    private static final Object lock = new Object();

    /**
     * This is guarded by lock. The count lets nested or concurrent jobs share one switch-off and
     * one restore.
     */
    private static int activeJobs;

    // Saved with the first job and restored when the last job ends.
    private static DataSource savedSource;
    private static boolean savedRemoveAbandoned;

    private LongJobGuard() {
    }

    @FunctionalInterface
    public interface Job<T> {

        T run();
    }

    /**
     * Run {@code job} with the pool's abandoned-connection reaper switched off, re-enabling it once no job remains.
     * Reentrant.
     */
    public static <T> T run(Job<T> job) {
        return runWith(DataSourceFactory.currentDataSource(), job);
    }

    static <T> T runWith(javax.sql.DataSource source, Job<T> job) {
        synchronized (lock) {
            // Only the first job saves and turns off the reaper, and only when the source is a
            // Tomcat pool. With other sources the count still rises but nothing is saved.
            if (activeJobs++ == 0 && source instanceof DataSource pool) {
                savedSource = pool;
                savedRemoveAbandoned = pool.isRemoveAbandoned();
                pool.setRemoveAbandoned(false);
                Log.info("Long database job: abandoned-connection reaper switched off");
            }
        }
        try {
            return job.run();
        } finally {
            synchronized (lock) {
                // The last job to finish restores the setting saved by the first, even if that job
                // threw.
                if (--activeJobs == 0 && savedSource != null) {
                    savedSource.setRemoveAbandoned(savedRemoveAbandoned);
                    savedSource = null;
                    Log.info("Long database job: abandoned-connection reaper restored");
                }
            }
        }
    }

    public static boolean isLongJobRunning() {
        synchronized (lock) {
            return activeJobs > 0;
        }
    }
}
