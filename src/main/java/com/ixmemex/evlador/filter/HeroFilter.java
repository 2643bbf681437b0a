/*
 * Restricts rows to the players behind one or more heroes. Each hero is saved to JSON as an object
 * of seat, network internal name and player name, and fromJson rebuilds it from those three
 * fields. toSql expands each hero's seat through HeroGroupResolver into player ids and tests
 * f.playerid against them. Equality and hashing follow the hero array in order.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import org.annotation.marker.UiComponentMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeroFilter
        extends Criterion<SeatedPlayer[]> {

    public static final String NAME = "hero";
    private final SeatedPlayer[] heroes;

    public HeroFilter(SeatedPlayer... heroes) {
        // At least one hero is required, so fromJson throws IllegalArgumentException when the
        // array is empty or every stored hero is dropped.
        Preconditions.checkArgument(heroes.length > 0);
        this.heroes = heroes;
    }

    @Override
    String jsonKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        JsonArray jsonArray = new JsonArray();
        for (SeatedPlayer hero : heroes) {
            JsonObject jsonObject = new JsonObject();
            // The seat is written under "id", and fromJson reads "id" back as the seat, so the two
            // methods must keep this key in step.
            jsonObject.add("id", new JsonPrimitive(hero.getSeat()));
            jsonObject.add("pokerNetwork", new JsonPrimitive(hero.getPokerNetwork().getInternalName()));
            jsonObject.add("playerName", new JsonPrimitive(hero.getName()));
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    static Criterion<SeatedPlayer[]> fromJson(JsonElement jsonElement) {
        List<SeatedPlayer> decoded = new ArrayList<>();
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        for (JsonElement element : jsonArray) {
            JsonObject jsonObject = element.getAsJsonObject();
            int id = jsonObject.getAsJsonPrimitive("id").getAsInt();
            String pokerNetworkName = jsonObject.getAsJsonPrimitive("pokerNetwork").getAsString();
            PokerNetwork pokerNetwork = PokerNetwork.findByInternalName(pokerNetworkName);
            // A hero whose network name no longer matches is dropped instead of being kept with
            // no network.
            if (pokerNetwork == null) {
                continue;
            }
            String playerName = jsonObject.getAsJsonPrimitive("playerName").getAsString();
            // The player is rebuilt from network and name, then seated at the stored id.
            decoded.add(new SeatedPlayer(new Player(pokerNetwork, playerName), id));
        }
        SeatedPlayer[] heroes = decoded.toArray(new SeatedPlayer[0]);
        return new HeroFilter(heroes);
    }

    @Override
    @UiComponentMarker
    SqlClause toSql() {
        List<Integer> list = new ArrayList<>();
        for (SeatedPlayer player : heroes) {
            // Ids are merged across heroes without repeats and keep first-seen order; e.g. heroes
            // resolving to [5, 7] and [7, 9] yield [5, 7, 9]. The contains check scans the list,
            // so cost grows with the square of the id count.
            for (int playerId : HeroGroupResolver.resolvePlayerIds(player.getSeat())) {
                if (!list.contains(playerId)) {
                    list.add(playerId);
                }
            }
        }
        return Criteria.inListOrCompare("f.playerid", list, false, "in");
    }

    public SeatedPlayer[] getHeroes() {
        return heroes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HeroFilter heroFilter = (HeroFilter) o;

        if (!Arrays.equals(heroes, heroFilter.heroes)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(heroes);
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getHeroes();
    }
}
