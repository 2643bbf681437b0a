/*
 * Verifies hands in the background. verify queues one task per call on a single daemon thread; the
 * task asks HandAnalyzer about each hand in turn and tallies the outcomes into a Result delivered
 * through the Future.
 */
package com.ixmemex.evlador.verification;

import com.ixmemex.evlador.analysis.HandAnalyzer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Verifies chosen hands on request: each is checked by the {@link HandAnalyzer}, which writes its
 * result to the hand tables.
 */
public class HandVerifier {

    /** How many of the hands were found valid and how many invalid. */
    public static class Result {
        public final int verifiedCount;
        public final int failedCount;

        public Result(int verifiedCount, int failedCount) {
            this.verifiedCount = verifiedCount;
            this.failedCount = failedCount;
        }
    }

    private static final HandVerifier instance = new HandVerifier();

    /**
     * One thread, so requests run one at a time in submission order; as a daemon it does not keep
     * the JVM from exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "HandVerifier");
        thread.setDaemon(true);
        return thread;
    });

    public static HandVerifier getInstance() {
        return instance;
    }

    public Future<Result> verify(final List<Integer> handIds) {
        // The list is read later, on the worker thread, so the caller must not change it in the
        // meantime; an exception from verifyHand ends the task and is rethrown by Future.get.
        return executor.submit(() -> {
            int verified = 0;
            int failed = 0;
            for (Integer handId : handIds) {
                // Each hand counts exactly once, so verified plus failed equals the list size: for
                // example, three ids with one invalid give 2 and 1.
                if (HandAnalyzer.getInstance().verifyHand(handId).isInvalid()) {
                    failed++;
                } else {
                    verified++;
                }
            }
            return new Result(verified, failed);
        });
    }
}
