/*
 * Immutable key made of a filter string, a player and a last-update timestamp, built for equality
 * and hashing. All three fields take part in equals and hashCode, so the same filter and player
 * with different timestamps are different keys. withLastUpdateTime produces such a variant, while
 * the public constructor always starts at timestamp 0.
 */
package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.model.Player;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class FilterKey {

    private final String filterString;
    private final Player player;
    private final long lastUpdateTime;

    public FilterKey(String filterString, Player player) {
        this(filterString, player, 0L);
    }
    
    private FilterKey(String filterString, Player player, long lastUpdateTime) {
        this.filterString = filterString;
        // The player is mandatory because equals and hashCode dereference it; filterString may be
        // null and is compared and hashed with null checks.
        this.player = Objects.requireNonNull(player);
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getFilterString() {
        return filterString;
    }

    public Player getPlayer() {
        return player;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        
        FilterKey filterKey = (FilterKey) other;
        
        if (lastUpdateTime != filterKey.lastUpdateTime) return false;
        if (!Objects.equals(filterString, filterKey.filterString)) return false;
        if (!player.equals(filterKey.player)) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        int result = filterString != null ? filterString.hashCode() : 0;
        result = 31 * result + player.hashCode();
        // Folds the 64-bit timestamp into an int by XORing its high and low halves; for 1L << 32
        // the result is 1.
        result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
        return result;
    }

    // Helper method to create a new key with updated timestamp
    @NotNull
    public FilterKey withLastUpdateTime(long newTimestamp) {
        return new FilterKey(filterString, player, newTimestamp);
    }
    
    @Override
    public String toString() {
        return "{filterString='" + filterString + '\'' +
                ", player=" + player +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }
}
