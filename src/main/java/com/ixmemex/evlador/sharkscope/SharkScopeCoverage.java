/*
 * Sums per-network tournament counts into coverage rows: of files each Count into one of four
 * buckets per network, and the totals add up the rows on every call. The rows are fixed when
 * built, so a new count needs a new SharkScopeCoverage.
 */
package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * How far SharkScope Sync has got with the tournaments in the database: how many are synced,
 * waiting, not found on SharkScope, or not syncable at all (play money, or a network or number
 * SharkScope does not carry), in total and per network.
 */
public final class SharkScopeCoverage {

    /** The number of tournaments of one network with one sync status, syncable or not. */
    public record Count(int networkId, SharkScopeSyncStatus status, boolean syncable, int tournaments) {
    }

    /** One network's tournaments by sync state; the network is null when it is not known. */
    public record NetworkCoverage(int networkId, PokerNetwork network, int tournaments, int synced, int waiting,
                                  int notFound, int notSyncable) {
    }

    private final List<NetworkCoverage> networks;

    private SharkScopeCoverage(List<NetworkCoverage> networks) {
        this.networks = networks;
    }

    public static SharkScopeCoverage empty() {
        return new SharkScopeCoverage(List.of());
    }

    /** The coverage of the counted tournaments, one row per network in network id order. */
    public static SharkScopeCoverage of(List<Count> counts, Map<Integer, PokerNetwork> networksById) {
        Map<Integer, int[]> byNetwork = new TreeMap<>();
        for (Count count : counts) {
            // Each network gets a row of four counters, in the order synced, waiting, not found,
            // not syncable.
            int[] row = byNetwork.computeIfAbsent(count.networkId(), id -> new int[4]);
            // Not syncable wins over status, so a status is read only for syncable counts; the
            // switch has no default, so a new SharkScopeSyncStatus constant fails to compile here
            // until it is mapped.
            int column = !count.syncable() ? 3 : switch (count.status()) {
                case SYNCED -> 0;
                case NOT_SYNCED -> 1;
                case NOT_FOUND_IN_SHARKSCOPE_DATABASE -> 2;
            };
            // Counts for the same network and column add up, so duplicate Counts are summed rather
            // than replaced.
            row[column] += count.tournaments();
        }
        List<NetworkCoverage> rows = new ArrayList<>();
        // Counts (7, SYNCED, syncable, 5), (7, NOT_SYNCED, syncable, 2) and (7, SYNCED, not
        // syncable, 1) give network 7 the row 5, 2, 0, 1 and 8 tournaments; an id missing from
        // networksById gets a null network.
        byNetwork.forEach((id, row) -> rows.add(new NetworkCoverage(id, networksById.get(id),
                row[0] + row[1] + row[2] + row[3], row[0], row[1], row[2], row[3])));
        return new SharkScopeCoverage(List.copyOf(rows));
    }

    public List<NetworkCoverage> networks() {
        return networks;
    }

    public int synced() {
        return networks.stream().mapToInt(NetworkCoverage::synced).sum();
    }

    public int waiting() {
        return networks.stream().mapToInt(NetworkCoverage::waiting).sum();
    }

    public int notFound() {
        return networks.stream().mapToInt(NetworkCoverage::notFound).sum();
    }

    public int notSyncable() {
        return networks.stream().mapToInt(NetworkCoverage::notSyncable).sum();
    }

    public int total() {
        return networks.stream().mapToInt(NetworkCoverage::tournaments).sum();
    }
}
