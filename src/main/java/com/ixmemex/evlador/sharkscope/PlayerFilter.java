/*
 * Immutable pairing of a filter string and a non-null player with an update time. All three fields
 * take part in equals and hashCode.
 */
package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.model.Player;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class PlayerFilter {

    private final String filterString;
    private final Player player;
    private final long lastUpdateTime;

    public PlayerFilter(String filterString, Player player) {
        this(filterString, player, 0);
    }

    private PlayerFilter(String filterString, Player player, long lastUpdateTime) {
        this.filterString = filterString;
        // A null player throws NullPointerException here, which lets equals and hashCode call
        // player methods without null checks.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        PlayerFilter that = (PlayerFilter) o;

        // Because the update time is compared, a copy from withLastUpdateTime equals its source
        // only when the time is the same.
        return lastUpdateTime == that.lastUpdateTime && Objects.equals(filterString, that.filterString) && player.equals(that.player);

    }

    @Override
    public int hashCode() {
        int result = filterString != null ? filterString.hashCode() : 0;
        result = 31 * result + player.hashCode();
        result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
        return result;
    }

    /** Copy with {@link #getLastUpdateTime()} changed - the instances are immutable. */
    @NotNull
    public PlayerFilter withLastUpdateTime(long nanos) {
        // The new time replaces the old one, and the filter string and player are passed to the
        // copy unchanged.
        return new PlayerFilter(filterString, player, nanos);
    }

    @Override
    public String toString() {
        return "{" +
                "filterString='" + filterString + '\'' +
                ", player=" + player +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }

}
