/*
 * Restricts hands to the player ids that HeroGroupResolver returns for the chosen player's seat,
 * through an IN condition on f.playerid. Equality and hashing follow the SeatedPlayer alone, and
 * the criterion counts as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class PlayerCriterion extends Criterion<SeatedPlayer> {

    private final SeatedPlayer player;

    public PlayerCriterion(SeatedPlayer player) {
        this.player = player;
    }

    @Override
    String jsonKey() {
        return "player";
    }

    @Override
    JsonElement toJson() {
        return null;
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // Copies the resolver's int values into a boxed list because Criteria.inListOrCompare is
        // given a List of Integer.
        List<Integer> idList = new ArrayList<>();
        for (int id : HeroGroupResolver.getPlayerIds(player.getSeat())) {
            idList.add(id);
        }
        return Criteria.inListOrCompare("f.playerid", idList, false, "in");
    }


    public SeatedPlayer getPlayer() {
        return player;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerCriterion that = (PlayerCriterion) o;

        if (!player.equals(that.player)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return player.hashCode();
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getPlayer();
    }


}
