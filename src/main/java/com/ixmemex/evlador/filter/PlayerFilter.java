/*
 * Restricts rows to one player by binding the PlayerRef's getSeat value to the f.playerid column.
 * Equality and hashing defer to the PlayerRef, getValue exposes it for display, and toJson gives
 * null.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.PlayerRef;
import com.google.gson.JsonElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PlayerFilter extends Filter {

    private final PlayerRef player;

    public PlayerFilter(PlayerRef player) {
        this.player = player;
    }

    @Override
    String getKey() {
        return "player";
    }

    @Override
    JsonElement toJson() {
        return null;
    }

    @Override
    @NotNull
    String getSqlCondition() {
        return "f.playerid=?";
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        // This single value fills the one placeholder in getSqlCondition.
        return listOf(player.getSeat());
    }

    public PlayerRef getPlayer() {
        return player;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerFilter that = (PlayerFilter) o;

        return player.equals(that.player);
    }

    @Override
    public int hashCode() {
        return player.hashCode();
    }

    @Override
    public boolean isSingleValue() {
        // Reports true because the filter always holds exactly one player.
        return true;
    }

    @Override
    public Object getValue() {
        return getPlayer();
    }

}
