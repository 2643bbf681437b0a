/*
 * Wraps TournamentFinishes.toBuckets and adds a paid flag to each bar, copying the labels and
 * counts unchanged.
 */
package com.ixmemex.evlador.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * The tournament finishes as the web page's histogram: the ten buckets of
 * {@link TournamentFinishes}, the top tenth of the field (90-100%, where the places are paid)
 * marked as paid.
 */
public final class TournamentFinishesHistogram {

    /** The lowest finish, on the 0 to 100 scale, of the paid bucket. */
    private static final int PAID_FROM = 90;

    private TournamentFinishesHistogram() {
    }

    public static List<Bin> toBins(List<TournamentFinishes.Result> finishes) {
        List<TournamentFinishes.Bucket> buckets = TournamentFinishes.toBuckets(finishes);
        List<Bin> bins = new ArrayList<>(buckets.size());
        // The size is worked out from the number of buckets rather than read from
        // TournamentFinishes. Ten buckets give 10, so bucket b starts at b * 10.
        int bucketSize = 100 / buckets.size();
        for (int b = 0; b < buckets.size(); b++) {
            // A bucket is paid when its lower edge reaches PAID_FROM. Bucket 9 starts at 90 and is
            // paid; bucket 8 starts at 80 and is not.
            bins.add(new Bin(buckets.get(b).getLabel(), buckets.get(b).getCount(), b * bucketSize >= PAID_FROM));
        }
        return bins;
    }

    /** One bar of the histogram. */
    public static final class Bin {
        private final String label;
        private final int count;
        private final boolean paid;

        Bin(String label, int count, boolean paid) {
            this.label = label;
            this.count = count;
            this.paid = paid;
        }

        public String getLabel() {
            return label;
        }

        public int getCount() {
            return count;
        }

        public boolean isPaid() {
            return paid;
        }
    }
}
