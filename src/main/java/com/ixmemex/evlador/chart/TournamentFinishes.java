/*
 * Turns (ranking, count) pairs into ten labelled counts for a bar chart. toBuckets adds up the
 * counts per bucket, so several results at one ranking, including duplicates, are summed.
 */
package com.ixmemex.evlador.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * The distribution of tournament finishes. Each finish is placed on a 0 to 100 scale, 100 being
 * first place, and counted into ten buckets of ten points; 100 goes into the top bucket.
 */
public final class TournamentFinishes {

    private static final int BUCKETS = 10;
    private static final int BUCKET_SIZE = 10;

    private TournamentFinishes() {
    }

    /** Always ten buckets, "0-10%" to "90-100%", empty ones with a count of 0. */
    public static List<Bucket> toBuckets(List<Result> finishes) {
        int[] counts = new int[BUCKETS];
        for (Result finish : finishes) {
            // Integer division picks the bucket and the clamp keeps it in 0 to 9. Ranking 37 gives
            // 3 and 95 gives 9. Ranking 100 gives 10, which is clamped to 9. Any negative ranking
            // lands in 0.
            int bucket = Math.max(0, Math.min(BUCKETS - 1, finish.getRanking() / BUCKET_SIZE));
            counts[bucket] += finish.getCount();
        }
        List<Bucket> buckets = new ArrayList<>(BUCKETS);
        for (int b = 0; b < BUCKETS; b++) {
            // Each label comes from the bucket index, so b = 3 gives "30-40%". An empty input list
            // still yields all ten buckets with a count of 0.
            buckets.add(new Bucket((b * BUCKET_SIZE) + "-" + ((b + 1) * BUCKET_SIZE) + "%", counts[b]));
        }
        return buckets;
    }

    /** How many tournaments finished at one point of the 0 to 100 scale. */
    public static final class Result {
        private final int ranking;
        private final int count;

        public Result(int ranking, int count) {
            this.ranking = ranking;
            this.count = count;
        }

        public int getRanking() {
            return ranking;
        }

        public int getCount() {
            return count;
        }
    }

    /** One bar of the finishes chart. */
    public static final class Bucket {
        private final String label;
        private final int count;

        Bucket(String label, int count) {
            this.label = label;
            this.count = count;
        }

        public String getLabel() {
            return label;
        }

        public int getCount() {
            return count;
        }
    }
}
